/*
 * Packs a session id and a phone number into a two-key JSON object, substituting an empty string
 * for either one when it is null.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class CmccAuthQueryData implements DataPackage {

    private static final String TAG = "CmccAuthQueryData";

    private String sid;

    private String phone;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != sid) {
                jsonObject.put("sid", sid);
            } else {
                jsonObject.put("sid", "");
            }
            if (null != phone) {
                jsonObject.put("phone", phone);
            } else {
                jsonObject.put("phone", "");
            }
        } catch (Exception e) {
            // Unlike most of the request classes beside it, a failure here is logged at error
            // level, with a readable message alongside the exception.
            UCLogger.logErrorWithException(TAG, "toJsonObject", "json exception", "生成JSON对象出错", e);
        }
        return jsonObject;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
