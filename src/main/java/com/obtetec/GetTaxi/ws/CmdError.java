/*
 * Holds a web-service command's error reply as public fields: an error code, a description, phone
 * numbers and the texts and retry settings used by the login and registration screens. The JSON
 * constructor reads each key in its own try block, so a missing or mistyped key only swaps in a
 * built-in default for that one field and the rest still parse. Top-level keys fill the code,
 * description and phone fields, and the nested "add" object fills the retry settings and
 * registration prompts. The (code, desc) constructor builds an error without JSON and sets only a
 * few fields.
 */
package com.obtetec.GetTaxi.ws;

import org.json.JSONException;
import org.json.JSONObject;

public final class CmdError {
    /**
     * Stays -1 when the JSON has no readable integer "code".
     */
    public int mCode;
    public String mDescription;
    /**
     * After the JSON constructor this and mPhoneI always hold either the received value or a
     * built-in fallback. The (code, desc) constructor leaves both null.
     */
    public String mPhone;
    public String mPhoneI;
    /**
     * These SMS phone fields have no fallback, so they stay null when their keys are absent and
     * readers must allow for null.
     */
    public String mSmsPhone;
    public String mSmsPhonI;
    public String mPhoneCaption;
    public String mSmsCap;
    public String mSmsing;
    public String prompt;           // 登入連線中訊息
    public String abort_btn;        // 登入中中斷鈕
    /**
     * Retry intervals and counts are kept as the strings received or defaulted. Nothing here
     * checks that they are numeric.
     */
    public String retry_dur;        // 登入中retry間隔
    public String retry_max;        // 登入中retry 最大次數
    public String sms_retry_first;  // sms登入中首次retry間隔
    public String sms_help;         // sms帳號器材配對問句
    public String sms_prompt;       // sms登入中等待驗證文字
    public String sms_abort_btn;    // sms登入中之中斷鈕
    public String sms_retry_dur;    // sms登入中retry間隔
    public String sms_retry_max;    // sms登入中retry 最大次數
    public String first_sim;        // 首次帳號器材配對說明
    public String new_sim;          // 舊會員換新SIM, 要求重新註冊
    public String first_no_sim;     // 新裝置, 無SIM卡(例如平板), 需會員輸入電話門號
    public String upgrade_no_sim;   // 舊會員無SIM, 可直接登入或重新註冊
    public String first_no_binding_prompt;
    public String prompt_new_sim;
    public String prompt_no_sim;
    public String prompt_phone;     // 撥號註冊說明

    /**
     * The top-level blocks catch Exception, so a null json passes them and takes the defaults. The
     * "add" lookup catches only JSONException, so the NullPointerException raised there leaves the
     * constructor.
     */
    public CmdError(JSONObject json) {
        // Defaults are set before parsing so every failed read leaves a defined value. "Unknown
        // error" never survives this constructor, because the catch for "desc" assigns its own
        // text.
        mCode = -1;
        mDescription = "Unknown error";
        mPhone = null;
        mPhoneCaption = null;
        mSmsPhone = null;
        mSmsCap = null;

        try {
            // getInt throws when the key is missing or not convertible to an int, and the empty
            // catch keeps the -1 default.
            mCode = json.getInt("code");
        } catch (Exception e) {
        }

        try {
            mCode = json.getInt("code");
        } catch (Exception e) {
        }

        try {
            mDescription = json.getString("desc");
        } catch (Exception e) {
            mDescription = "為了您手機以後能自動登入，需您確認這是您本人手機，請按『撥號認證』鍵撥打02-5550-123進行手機認證，語音會通知您認證結果，然後請您再點開叫車APP就可自行登入。\n" +
                    "如您手機無法撥號，譬如沒裝SIM卡的平板，請利用您自己的手機現在播04-5550-1234進行認證。\n" +
                    "如有疑問，請點『幫助』鍵協助。";
        }

        try {
            mPhoneI = json.getString("phone_i");
        } catch (Exception e) {
            mPhoneI = "+886+2+5550123";
        }

        try {
            mPhone = json.getString("phone");
        } catch (Exception e) {
            mPhone = "025550123";
        }

        // No fallback is given here, so the caption keeps the null set above when "phone_cap1" is
        // absent.
        try {
            mPhoneCaption = json.getString("phone_cap1");
        } catch (Exception e) {
        }

        try {
            mSmsPhone = json.getString("sms_phone");
        } catch (Exception e) {
        }

        try {
            mSmsPhonI = json.getString("sms_phone_i");
        } catch (Exception e) {
        }

        try {
            mSmsCap = json.getString("sms_cap");
        } catch (Exception e) {
            mSmsCap = "為了您手機以後能自動登入，及防止他人使用您的手機門號登入，需以簡訊送一組密碼給中心進行手機認證。點選簡訊認證後等電訊公司送達(約1至20秒)後，點選APP就可以自動登入。如有疑問可點選[幫助]鍵協助。";
        }

        try {
            mSmsing = json.getString("smsing");
        } catch (Exception e) {
            mSmsing = "等待中心驗證您的密碼，請稍候，由電信公司傳送簡訊可能延遲或遺失，如果超過兩分鐘，請再做一次手機簡訊認證。";
        }

        // If "add" is missing or not an object, every field backed by it gets a default in this
        // single block and the constructor returns. These literals are separate copies of the
        // per-key defaults below, and the numbers differ: retry_dur is "10" here but "5" when only
        // that key is missing. A default changed in one place is therefore not changed in the
        // other.
        JSONObject add = null;
        try {
            add = json.getJSONObject("add");
        } catch (JSONException e) {
            prompt = "登入連線中....";
            abort_btn = "取消登入";
            retry_dur = "10";
            retry_max = "3";
            sms_help = "請問您手機可以傳送簡訊嗎?\n\n若可以，請按『單鍵自動註冊』送認證碼簡訊註冊，最簡便。\n\n如不能傳簡訊或要快速完成註冊，請選『快速手動註冊』鍵。\n\n如有疑問，請點『幫助』鍵協助。";
            sms_prompt = "等待中心驗證您的門號與裝置配對。如未成功您可改用『手動註冊』。";
            sms_abort_btn = "取消登入";
            sms_retry_dur = "5";
            sms_retry_max = "12";
            sms_retry_first = "5";
            first_sim = "請於下列門號欄位, 輸入您手機門號, 再按『下一步』。\n\n如下方欄位已有舊門號, 請檢視是否正確,再按『下一步』。\n\n如本裝置沒有SIM 卡門號或不能撥號, 請輸入您身邊可撥號的的手機門號, 再按『下一步』。";
            new_sim = "舊會員請按『舊會員登入』直接登入看看。\n\n如不能登入，再重新註冊。若您手機可以傳送簡訊，建議選『單鍵自動註冊』送認證碼註冊最簡便。如不能傳簡訊或要快速完成註冊，請選『快速手動註冊』鍵。\n\n如有疑問，請點『幫助』鍵協助。";
            first_no_sim = "本裝置內可能沒有SIM 卡或通訊，請於下列門號欄位，輸入您身邊可撥號的的手機門號, 再按『下一步』。";
            upgrade_no_sim = "舊會員請按『舊會員登入』直接登入看看。\n如需重新註冊，請按『快速手動註冊』";
            prompt_phone = "\n請按『撥號註冊』鍵自動撥打02-5550-123 進行快速門號認證，語音會告知您結果，2 秒鐘就可掛機。撥號時請打開免持聽筒。通過後，點開APP 就可自動登入。\n\n如本機不能撥號，請您現在用另外一支電話(門號需與前一步輸入會員門號一樣)，撥打02-5550-123 進行門號認證。如有疑問，請點『幫助』鍵協助。\n";
            first_no_binding_prompt = "您手機可能在飛航模式、或沒SIM卡、或超出服務區，如您已修改本機通訊設定，可按『重試』。\n\n如需其他手機認證，請按『繼續』。";
            prompt_new_sim = "您的手機SIM卡門號有更改，需重新註冊。";
            prompt_no_sim = "本裝置可能沒有SIM 卡(例如無SIM 卡的平板)或在飛航模式，無法撥號認證。\n\n請您現在用另外一支電話(門號需與前一步輸入會員門號一樣)，撥打02-5550-123 進行門號認證，語音會告知您結果，接通2 秒鐘就可掛機。通過後再按『完成』就可自動登入。\n\n如您用國外手機門號，請撥+886-2-5550-123。";
            return;
        }

        // From here each key of "add" is read on its own. A missing key takes its default without
        // affecting the others.
        try {
            prompt = add.getString("prompt");
        } catch (JSONException e) {
            prompt = "登入連線中....";
        }

        try {
            abort_btn = add.getString("abort_btn");
        } catch (JSONException e) {
            abort_btn = "取消登入";
        }

        try {
            retry_dur = add.getString("retry_dur");
        } catch (JSONException e) {
            retry_dur = "5";
        }

        try {
            retry_max = add.getString("retry_max");
        } catch (JSONException e) {
            retry_max = "12";
        }

        try {
            sms_retry_first = add.getString("sms_retry_first");
        } catch (JSONException e) {
            sms_retry_first = "5";
        }

        try {
            sms_help = add.getString("sms_help");
        } catch (JSONException e) {
            sms_help = "請問您手機可以傳送簡訊嗎?\n\n若可以，請按『單鍵自動註冊』送認證碼簡訊註冊，最簡便。\n\n如不能傳簡訊或要快速完成註冊，請選『快速手動註冊』鍵。\n\n如有疑問，請點『幫助』鍵協助。";
        }

        try {
            sms_prompt = add.getString("sms_prompt");
        } catch (JSONException e) {
            sms_prompt = "等待中心驗證您的門號與裝置配對。如未成功您可改用『手動註冊』。";
        }

        try {
            sms_abort_btn = add.getString("sms_abort_btn");
        } catch (JSONException e) {
            sms_abort_btn = "取消登入";
        }

        try {
            sms_retry_dur = add.getString("sms_retry_dur");
        } catch (JSONException e) {
            sms_retry_dur = "10";
        }

        try {
            sms_retry_max = add.getString("sms_retry_max");
        } catch (JSONException e) {
            sms_retry_max = "3";
        }

        try {
            first_sim = add.getString("first_sim");
        } catch (JSONException e) {
            first_sim = "請於下列門號欄位, 輸入您手機門號, 再按『下一步』。\n\n如下方欄位已有舊門號, 請檢視是否正確,再按『下一步』。\n\n如本裝置沒有SIM 卡門號或不能撥號, 請輸入您身邊可撥號的的手機門號, 再按『下一步』。";
        }

        try {
            first_no_sim = add.getString("first_no_sim");
        } catch (JSONException e) {
            first_no_sim = "本裝置內可能沒有SIM 卡或通訊，請於下列門號欄位，輸入您身邊可撥號的的手機門號, 再按『下一步』。";
        }

        try {
            new_sim = add.getString("new_sim");
        } catch (JSONException e) {
            new_sim = "舊會員請按『舊會員登入』直接登入看看。\n\n如不能登入，再重新註冊。若您手機可以傳送簡訊，建議選『單鍵自動註冊』送認證碼註冊最簡便。如不能傳簡訊或要快速完成註冊，請選『快速手動註冊』鍵。\n\n如有疑問，請點『幫助』鍵協助。";
        }

        try {
            upgrade_no_sim = add.getString("upgrade_no_sim");
        } catch (JSONException e) {
            upgrade_no_sim = "舊會員請按『舊會員登入』直接登入看看。\n如需重新註冊，請按『快速手動註冊』";
        }

        try {
            prompt_phone = add.getString("prompt_phone");
        } catch (JSONException e) {
            prompt_phone = "\n請按『撥號註冊』鍵自動撥打02-5550-123 進行快速門號認證，語音會告知您結果，2 秒鐘就可掛機。撥號時請打開免持聽筒。通過後，點開APP 就可自動登入。\n\n如本機不能撥號，請您現在用另外一支電話(門號需與前一步輸入會員門號一樣)，撥打02-5550-123 進行門號認證。如有疑問，請點『幫助』鍵協助。\n";
        }

        try {
            first_no_binding_prompt = add.getString("first_no_binding_prompt");
        } catch (JSONException e) {
            first_no_binding_prompt = "您手機可能在飛航模式、或沒SIM卡、或超出服務區，如您已修改本機通訊設定，可按『重試』。\n\n如需其他手機認證，請按『繼續』。";
        }

        try {
            // The JSON key is "new_sim_prompt", not the field's name, so a server sending
            // "prompt_new_sim" would get the default.
            prompt_new_sim = add.getString("new_sim_prompt");
        } catch (JSONException e) {
            prompt_new_sim = "您的手機SIM卡門號有更改，需重新註冊。";
        }

        try {
            prompt_no_sim = add.getString("prompt_no_sim");
        } catch (JSONException e) {
            prompt_no_sim = "本裝置可能沒有SIM 卡(例如無SIM 卡的平板)或在飛航模式，無法撥號認證。\n\n請您現在用另外一支電話(門號需與前一步輸入會員門號一樣)，撥打02-5550-123 進行門號認證，語音會告知您結果，接通2 秒鐘就可掛機。通過後再按『完成』就可自動登入。\n\n如您用國外手機門號，請撥+886-2-5550-123。";
        }

    }

    /**
     * Builds an error from a known code and text. Only four fields are assigned. Every prompt,
     * retry and SMS field keeps Java's default of null, so readers of a CmdError made this way
     * must not assume the texts that the JSON constructor guarantees.
     */
    public CmdError(int code, String desc) {
        mCode = code;
        mDescription = desc;
        mPhone = null;
        mPhoneCaption = null;
    }
}
