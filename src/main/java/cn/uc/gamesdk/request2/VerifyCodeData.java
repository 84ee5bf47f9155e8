/*
 * Builds a body from a session id and an alpha code; only sid gets the empty-string fallback.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class VerifyCodeData implements DataPackage {

    private static final String TAG = "VerifyCodeData";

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
            // A null alphaCode makes org.json drop the key, so the body then holds just sid.
            jsonObject.put("alphaCode", alphaCode);
        } catch (Exception e) {
            // A failed put is logged as a warning and the partial object is still returned.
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
