/*
 * Wraps one pay type string and serializes it under the short key ptype, writing an empty string
 * when the pay type is null or was never set.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class ChargeChannelData implements DataPackage {

    private static final String TAG = "ChargeChannelData";

    private String payType;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != payType) {
                // The key is ptype, not payType, so renaming the field does not change the output.
                jsonObject.put("ptype", payType);
            } else {
                jsonObject.put("ptype", "");
            }
        } catch (Exception e) {
            UCLogger.logWarnWithException(TAG, "toJsonObject", "", e);
        }
        return jsonObject;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }    

}
