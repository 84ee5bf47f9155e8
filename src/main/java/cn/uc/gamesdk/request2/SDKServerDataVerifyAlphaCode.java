/*
 * Builds a two-key body from a session id and an alpha code, writing an empty string for whichever
 * of the two is null.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class SDKServerDataVerifyAlphaCode implements DataPackage {

    private static final String TAG = "SDKServerDataVerifyAlphaCode";

    private String sid;

    private String alphaCode;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != sid) {
                jsonObject.put("sid", sid);
            } else {
                jsonObject.put("sid", "");
            }
            // Unlike VerifyCodeData, a missing alphaCode here still produces the key, with an
            // empty value, rather than dropping it.
            if (null != alphaCode) {
                jsonObject.put("alphaCode", alphaCode);
            } else {
                jsonObject.put("alphaCode", "");
            }
        } catch (Exception e) {
            UCLogger.logWarnWithException(TAG, "toJsonObject", "", e);
        }
        return jsonObject;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setAlphaCode(String alphaCode) {
        this.alphaCode = alphaCode;
    }

}
