/*
 * Builds a request body from a session id, a domain and a ver string.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class GetRSACertData implements DataPackage {

    private static final String TAG = "GetRSACertData";

    private String sid;

    private String domain;

    private String ver;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != sid) {
                jsonObject.put("sid", sid);
            } else {
                jsonObject.put("sid", "");
            }
            // domain and ver have no empty-string fallback as sid does; putting null removes the
            // key, so an unset domain or ver is simply absent from the object.
            jsonObject.put("domain", domain);
            jsonObject.put("ver", ver);
        } catch (Exception e) {
            UCLogger.logWarnWithException(TAG, "toJsonObject", "", e);
        }
        return jsonObject;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

}
