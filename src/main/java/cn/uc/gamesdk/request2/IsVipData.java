/*
 * Sends a single session id as the key sid; a null or never-set id becomes an empty string rather
 * than dropping the key.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class IsVipData implements DataPackage {

    private static final String TAG = "IsVipData";

    private String sid;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != sid) {
                jsonObject.put("sid", sid);
            } else {
                jsonObject.put("sid", "");
            }
        } catch (Exception e) {
            // With only one key, a failure here leaves the returned object empty; the exception is
            // only logged.
            UCLogger.logWarnWithException(TAG, "toJsonObject", "", e);
        }
        return jsonObject;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

}
