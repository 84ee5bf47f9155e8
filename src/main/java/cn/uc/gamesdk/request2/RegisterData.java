/*
 * Gathers five registration strings through setters and writes each into the JSON body under its
 * own key, using an empty string in place of null so all five keys are sent. A failed put ends the
 * building early, leaving only the keys added before it.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class RegisterData implements DataPackage {

    private static final String TAG = "RegisterData";

    private String password;

    private String mobile;

    private String email;

    private String name;

    private String nickName;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != password) {
                jsonObject.put("password", password);
            } else {
                jsonObject.put("password", "");
            }

            if (null != mobile) {
                jsonObject.put("mobile", mobile);
            } else {
                jsonObject.put("mobile", "");
            }

            if (null != email) {
                jsonObject.put("email", email);
            } else {
                jsonObject.put("email", "");
            }

            if (null != name) {
                jsonObject.put("name", name);
            } else {
                jsonObject.put("name", "");
            }

            if (null != nickName) {
                jsonObject.put("nickName", nickName);
            } else {
                jsonObject.put("nickName", "");
            }
        } catch (Exception e) {
            // The failure is logged as a warning and the keys added before it are kept in the
            // returned object.
            UCLogger.logWarnWithException(TAG, "toJsonObject", "", e);
        }
        return jsonObject;
    }

    /**
     * 
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * 
     * @return the password has been set
     */
    public String getPassword() {
        // Returns the stored field as is, so it yields null when no password was set, even though
        // toJsonObject sends an empty string for that case; callers comparing it with the request
        // body must handle both.
        return password;
    }

    /**
     * 
     * @param mobile the mobile to set
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }
    
    /**
     * 
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @param nickName the nickName to set
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

}
