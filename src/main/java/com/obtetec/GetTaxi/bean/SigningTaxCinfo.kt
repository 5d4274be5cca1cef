package com.obtetec.gettaxi.bean

import java.io.Serializable
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Fields bind to the JSON keys named in JsonName; isMemIdNotTel is true only for exact uppercase
 * "Y".
 */
data class SigningTaxCinfo(
    /** 公司代碼 */
    @JsonName(value = "ppe_comid")
    val companyId: String,
    /** 公司名稱 */
    @JsonName(value = "cname")
    val companyName: String,
    @JsonName(value = "ver")
    private val version: String,
    /** Y: 使用會員號碼而非手機號碼 */
    @JsonName(value = "memIdNotTel")
    private val memIdNotTel: String
) : Serializable {
    /** 是否使用會員號碼而非手機號碼 */
    fun isMemIdNotTel() = memIdNotTel == "Y"
}
