/*
 * Collects a payment request's session, key, amount, phone, callback and role fields through
 * setters and writes them into one JSON object in toJsonObject. Null strings become empty strings
 * and the unset float amount becomes 0. A failing put stops the remaining keys, after which the
 * error is logged and the partial object returned.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class CmccPayData implements DataPackage {

    private static final String TAG = "CmccPayData";

    private String sid;

    private String payKey;

    private String payUserId;

    /**
     * Stored as a float, so amounts such as 0.1 are not exact; the value written is the float
     * widened to double.
     */
    private float payAmount;

    private String callbackInfo;

    private String loginKey;

    private String phone;

    private String roleId;

    private String roleName;

    private String grade;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != sid) {
                jsonObject.put("sid", sid);
            } else {
                jsonObject.put("sid", "");
            }
            // The float is widened to double here; NaN or infinity makes org.json throw, so no key
            // after this one would be written.
            jsonObject.put("payAmount", payAmount);
            if (null != payUserId) {
                jsonObject.put("payKey", payKey);
            } else {
                jsonObject.put("payKey", "");
            }
            if (null != payKey) {
                jsonObject.put("payKey", payKey);
            } else {
                jsonObject.put("payKey", "");
            }
            if (null != loginKey) {
                jsonObject.put("loginKey", loginKey);
            } else {
                jsonObject.put("loginKey", "");
            }
            if (null != phone) {
                jsonObject.put("phone", phone);
            } else {
                jsonObject.put("phone", "");
            }
            if (null != payUserId) {
                jsonObject.put("payUserId", payUserId);
            } else {
                jsonObject.put("payUserId", "");
            }
            if (null != callbackInfo) {
                jsonObject.put("callbackInfo", callbackInfo);
            } else {
                jsonObject.put("callbackInfo", "");
            }

            // The role fields follow the same null-to-empty rule, so a payment built without role
            // details still carries roleId, roleName and grade as empty strings.
            if (null != roleId) {
                jsonObject.put("roleId", roleId);
            } else {
                jsonObject.put("roleId", "");
            }

            if (null != roleName) {
                jsonObject.put("roleName", roleName);
            } else {
                jsonObject.put("roleName", "");
            }
            
            if (null != grade) {
                jsonObject.put("grade", grade);
            } else {
                jsonObject.put("grade", "");
            }
        } catch (Exception e) {
            // Errors are logged at error level with a readable message, not as a warning as in
            // ChargeData.
            UCLogger.logErrorWithException(TAG, "toJsonObject", "json exception", "生成JSON对象出错", e);
        }
        return jsonObject;
    }

    public void setPayAmount(float payAmount) {
        this.payAmount = payAmount;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setPayUserId(String payUserId) {
        this.payUserId = payUserId;
    }

    public void setPayKey(String payKey) {
        this.payKey = payKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
