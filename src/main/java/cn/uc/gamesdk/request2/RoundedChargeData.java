/*
 * Builds a charge request body from a session id, pay way, amount, callback info and role fields,
 * rounding the amount to two decimal places before it is written. Null strings are written as
 * empty strings, ints and the float default to 0, and any exception is logged with the partly
 * built object still returned.
 */
package cn.uc.gamesdk.request2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

/**
 * 小数位保留两位的充值请求对象
 */
public class RoundedChargeData implements DataPackage {

    private static final String TAG = ChargeData.class.getName();

    /**
     * Kept as a float; the rounding happens only while serializing, so the stored value itself is
     * never changed.
     */
    private float payAmount;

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
            jsonObject.put("payWay", payWay);
            // Locale.US fixes the decimal separator as a period, which Double.parseDouble needs;
            // the pattern #.00 keeps exactly two fraction digits using DecimalFormat's default
            // half-even rounding.
            DecimalFormat decimalFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            // For example 3.14159f formats as 3.14 and goes out as 3.14; 0.125f formats as .12
            // because half-even rounds toward the even digit, and parseDouble reads .12 as 0.12.
            jsonObject.put("payAmount", Double.parseDouble(decimalFormat.format(payAmount)));

            if (null != callbackInfo) {
                jsonObject.put("callbackInfo", callbackInfo);
            } else {
                jsonObject.put("callbackInfo", "");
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
