/*
 * Wraps a single integer pay way and serializes it under the lowercase key payway.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class ChargeChannelDetailData implements DataPackage {

    private static final String TAG = "ChargeChannelDetailData";

    private int payWay;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {            
            // An int cannot be null, so no empty-string fallback is needed; a pay way that was
            // never set goes out as 0.
            jsonObject.put("payway", payWay);
        } catch (Exception e) {
            UCLogger.logWarnWithException(TAG, "toJsonObject", "", e);
        }
        return jsonObject;
    }

    public void setPayWay(int payway) {
        this.payWay = payway;
    }

}
