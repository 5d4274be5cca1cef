package com.obtetec.gettaxi.bean

import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * Fields bind to the JSON keys named in SerializedName; isMemIdNotTel is true only for exact uppercase
 * "Y".
 */
data class SigningTaxCinfo(
    /** 公司代碼 */
    @SerializedName(value = "ppe_comid")
    val companyId: String,
    /** 公司名稱 */
    @SerializedName(value = "cname")
    val companyName: String,
    @SerializedName(value = "ver")
    private val version: String,
    /** Y: 使用會員號碼而非手機號碼 */
    @SerializedName(value = "memIdNotTel")
    private val memIdNotTel: String
) : Serializable {
    /** 是否使用會員號碼而非手機號碼 */
    fun isMemIdNotTel() = memIdNotTel == "Y"
}
