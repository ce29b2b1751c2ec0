/*
 * Holds an "out_no" value and a "sign" string read from JSON; parse builds one with a fresh Gson,
 * leaving either field null when its key is absent.
 */
package api.response;

import java.io.Serializable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PaySignInfo implements Serializable  {

    @SerializedName("out_no")
    public String outNo;

    @SerializedName("sign")
    public String sign;

    public static PaySignInfo parse(String jsonString) {
        return new Gson().fromJson(jsonString, PaySignInfo.class);
    }

    public String getOutNo() {
        return outNo;
    }

    public String getSign() {
        return sign;
    }

    public void setOutNo(String outNo) {
        this.outNo = outNo;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
