/*
 * Holds a login name and password and writes them as the keys name and password, replacing either
 * with an empty string when null so both keys are written.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class LoginData implements DataPackage {

    private static final String TAG = "LoginData";
    
    private String name;

    private String password;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != name) {
                jsonObject.put("name", name);
            } else {
                jsonObject.put("name", "");
            }

            if (null != password) {
                jsonObject.put("password", password);
            } else {
                jsonObject.put("password", "");
            }
        } catch (Exception e) {
            // A JSON error is logged at error level rather than as a warning, and the object is
            // still returned as far as it was built.
            UCLogger.logErrorWithException(TAG, "toJsonObject", "json exception", "生成JSON对象出错", e);
        }
        return jsonObject;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
