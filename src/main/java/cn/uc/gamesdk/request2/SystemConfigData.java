/*
 * Encodes a single debug switch as the integer flag debug, 1 when on and 0 when off; the switch
 * can be given to either constructor or changed through setDebug before toJsonObject is called.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class SystemConfigData implements DataPackage {

    private static final String TAG = "SystemConfigData";
    
    private boolean debug = false;
    
    public SystemConfigData() {
        // The no-argument constructor delegates with false, so debug stays off unless turned on.
        this(false);
    }
    
    public SystemConfigData(boolean debug) {
        this.debug = debug;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            if (debug) {
                jsonObject.put("debug", 1);
            } else {
                jsonObject.put("debug", 0);
            }
        } catch (Exception e) {
            UCLogger.logWarnWithException(TAG, "toString", "", e);
        }

        return jsonObject;
    }

    /**
     * 设置请求参数中的调试开关
     * 
     * @param debug true-开,false-关
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
