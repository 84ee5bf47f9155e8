/*
 * Gathers the fields of a charge request through setters, then toJsonObject writes them into one
 * JSON object. Each string field falls back to an empty string when null, so its key is written
 * anyway; payWay and payAmount are primitives and default to 0 when unset. The puts run in a fixed
 * order inside one try block, so an exception stops the remaining keys from being added and the
 * object is returned as far as it got.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class ChargeData implements DataPackage {

    private static final String TAG = "ChargeData";

    /**
     * Widened to double when put; a NaN or infinite amount makes org.json throw, which skips every
     * key after it.
     */
    private float payAmount;

    private String sid;

    private int payWay;

    private String callbackInfo;

    private String cardNo;

    private String cardPassword;

    private String callbackUrl;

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
            jsonObject.put("payWay", payWay);
            // No rounding is applied here: 12.5f goes out as 12.5, but 0.1f widens to
            // 0.10000000149011612 and is written with those extra digits.
            jsonObject.put("payAmount", payAmount);

            if (null != callbackInfo) {
                jsonObject.put("callbackInfo", callbackInfo);
            } else {
                jsonObject.put("callbackInfo", "");
            }

            if (null != cardNo) {
                jsonObject.put("cardNo", cardNo);
            } else {
                jsonObject.put("cardNo", "");
            }

            if (null != cardPassword) {
                jsonObject.put("cardPassword", cardPassword);
            } else {
                jsonObject.put("cardPassword", "");
            }

            if (null != callbackUrl) {
                jsonObject.put("callbackUrl", callbackUrl);
            } else {
                jsonObject.put("callbackUrl", "");
            }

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
            // The failure is logged as a warning, and callers cannot tell a partial object from a
            // complete one.
            UCLogger.logWarnWithException(TAG, "toJsonObject", "", e);
        }
        return jsonObject;
    }

    public void setPayAmount(float payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardPassword(String cardPassword) {
        this.cardPassword = cardPassword;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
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
