/*
 * Builds the JSON body for a charge request that carries an integer udCount instead of an amount,
 * along with the session id, pay way, callback info and role details set through its setters.
 * String fields become empty strings when null, ints default to 0, and the object is returned even
 * if a put fails, after a warning is logged.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class ChargeUPointData implements DataPackage {

    private static final String TAG = "ChargeUPointData";

    private int udCount;

    private String sid;

    private int payWay;

    private String callbackInfo;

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
            // payWay and udCount are written as ints with no null handling; unset values go out as
            // 0.
            jsonObject.put("payWay", payWay);
            jsonObject.put("udCount", udCount);
            if (null != callbackInfo) {
                jsonObject.put("callbackInfo", callbackInfo);
            } else {
                jsonObject.put("callbackInfo", "");
            }
            // No field backs callbackUrl, so this key is written with an empty string on every
            // call and callers cannot set it.
            jsonObject.put("callbackUrl", "");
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
            UCLogger.logWarnWithException(TAG, "toJsonObject", "", e);
        }
        return jsonObject;
    }

    public void setPayWay(int payway) {
        this.payWay = payway;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUdCount(int udCount) {
        this.udCount = udCount;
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
