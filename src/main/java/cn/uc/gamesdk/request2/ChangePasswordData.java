/*
 * Holds a session id, the current password and a new password set by the caller, and toJsonObject
 * writes them as a JSON object with the keys sid, password and newPassword. A null field is
 * written as an empty string, so each key is present even when its setter was never called.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class ChangePasswordData implements DataPackage {

    private static final String TAG = "ChangePasswordData";

    private String sid;

    private String password;

    private String newPassword;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != sid) {
                jsonObject.put("sid", sid);
            } else {
                jsonObject.put("sid", "");
            }

            if (null != password) {
                jsonObject.put("password", password);
            } else {
                jsonObject.put("password", "");
            }

            if (null != newPassword) {
                jsonObject.put("newPassword", newPassword);
            } else {
                jsonObject.put("newPassword", "");
            }
        } catch (Exception e) {
            // Any failure while building is only logged as a warning; the caller still gets the
            // object with whatever keys were added before the failure.
            UCLogger.logWarnWithException(TAG, "toJsonObject", "", e);
        }
        return jsonObject;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

}
