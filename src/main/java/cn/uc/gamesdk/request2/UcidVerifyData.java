/*
 * Puts the session id into a one-key JSON object under sid.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

/**
 * ucid真实性校验数据包
 */
public class UcidVerifyData implements DataPackage {

    private static final String TAG = "UcidVerifyData";

    private String sid;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // No null check: a null sid removes the key, so the object comes back empty instead of
            // holding an empty string.
            jsonObject.put( "sid", sid );
        } catch (Exception e) {
            // The stack trace is printed and the error is also logged, then the object is returned
            // in either case.
            e.printStackTrace();
            UCLogger.logErrorWithException( TAG,"toString", "json exception", e.getMessage(), e);
        }
        
        return jsonObject;
    }

    /**
     * 设置sid到请求参数对象中
     * 
     * @param sid
     */
    public void setSid(String sid) {
        this.sid = sid;
    }
}
