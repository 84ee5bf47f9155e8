/*
 * Assembles the client section of each request: a session id read from and written back to
 * SdkPreference, a fixed channel, OS and version, and an extension string describing the device.
 * The device part of that string is built once into a static template holding {net} and {orient}
 * placeholders, and buildExParams fills those with the current network type and orientation on
 * every call. RequestParams calls refreshExParams just before toJsonObject, so the extension
 * string matches the state at send time.
 */
package cn.uc.gamesdk.request;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import cn.uc.gamesdk.storage.PackParamIni;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.SdkConstants;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.net.NetworkUtil;

public class ClientParams {
    private static final String TAG = "ClientParams";
    /**
     * Device template shared by all instances; it is set only when null, so IMEI, screen size or
     * MAC read on the first buildExParams call are reused for the life of the process.
     */
    private static String baseInfo = null;
    private String channel;
    private String exParams;
    private String os;
    private String sessionId;
    private String version;

    /**
     * Runs only from the constructor, so a new instance picks up whatever session id is stored at
     * that moment.
     */
    private void initDefaults() {
        this.sessionId = SdkPreference.getSi();
        this.channel = SdkConstants.SYSTEM_DESCRIPTION;
        this.os = "android";
        this.version = "2.2.1.1";
    }

    /**
     * Returns pipe-separated key:value pairs. For example, with network type wifi and no stored
     * orientation, net:{net} becomes net:wifi and orient:{orient} becomes orient: with an empty
     * value. When flag is true, each entry that PackParamIni returns for the ex_ prefix is
     * appended as |key:value, in the map's iteration order.
     */
    public static String buildExParams(boolean flag) {
        String netStr;
        String orientStr;
        Context context = AppUtils.getContext();
        // The placeholders stay literal in the cached template so it remains valid while network
        // and orientation change between requests.
        if (baseInfo == null) {
            String imei = DeviceInfo.getImei(context);
            String imsi = DeviceInfo.getImsi(context);
            String terminal = DeviceInfo.getMobileInfo(context);
            StringBuilder sb = new StringBuilder();
            sb.append("imei:").append(imei);
            sb.append("|imsi:").append(imsi);
            sb.append("|model:").append(SdkConstants.DEVICE_MODEL);
            sb.append("|net:{net}");
            sb.append("|mobi:").append(terminal);
            sb.append("|resX:").append(DeviceInfo.getScreenWidth(context));
            sb.append("|resY:").append(DeviceInfo.getScreenHeight(context));
            sb.append("|mac:").append(DeviceInfo.getMacAddress(context));
            sb.append("|orient:{orient}");
            baseInfo = sb.toString();
        }
        // A null network type or orientation is turned into an empty string because String.replace
        // throws on a null replacement.
        String net = NetworkUtil.getNetworkType(context);
        if (net == null) {
            netStr = "";
        } else {
            netStr = net;
        }
        String ort = SdkPreference.getOrient();
        if (ort == null) {
            orientStr = "";
        } else {
            orientStr = ort;
        }
        String baseinfo_str = baseInfo.replace("{net}", netStr).replace("{orient}", orientStr);
        StringBuffer sb2 = new StringBuffer();
        sb2.append(baseinfo_str);
        if (flag) {
            Iterator<Map.Entry> entries = ((Set<Map.Entry>) PackParamIni.getPackParamsWithKeyPrefix("ex_").entrySet()).iterator();
            while (entries.hasNext()) {
                Map.Entry entry = entries.next();
                sb2.append("|" + (String) entry.getKey() + ":").append((String) entry.getValue());
            }
        }
        return sb2.toString();
    }

    public ClientParams() {
        initDefaults();
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        // The id is persisted before the field is updated, so ClientParams instances created later
        // by RequestParams read the same id through initDefaults.
        SdkPreference.setSi(sessionId);
        this.sessionId = sessionId;
    }

    /**
     * On failure, exParams keeps its previous value (null on a fresh instance), which toJsonObject
     * then sends, or sends as an empty string.
     */
    public void refreshExParams(boolean flag) {
        try {
            this.exParams = buildExParams(flag);
        } catch (Exception e) {
            UCLogger.logErrorWithException(TAG, "genExParas", "SDK INNER API call error", "生成扩展参数异常", e);
        }
    }

    public String getExParams() {
        return this.exParams;
    }

    public void setExParams(String exParams2) {
        this.exParams = exParams2;
    }

    public String getVersion() {
        return this.version;
    }

    public String getOs() {
        return this.os;
    }

    public String getChannel() {
        return this.channel;
    }

    /**
     * RequestParams uses this to decide whether to replace its shared instance: a null or empty id
     * causes a fresh ClientParams that re-reads the stored id.
     */
    public boolean hasSessionId() {
        return this.sessionId != null && this.sessionId.length() > 0;
    }

    /**
     * Keys ex, fr, os, si and ve are always written; a null field becomes an empty string rather
     * than being omitted or sent as JSON null.
     */
    public JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        try {
            if (this.exParams != null) {
                jo.put("ex", this.exParams);
            } else {
                jo.put("ex", "");
            }
            if (this.channel != null) {
                jo.put("fr", this.channel);
            } else {
                jo.put("fr", "");
            }
            if (this.os != null) {
                jo.put("os", this.os);
            } else {
                jo.put("os", "");
            }
            if (this.sessionId != null) {
                jo.put("si", this.sessionId);
            } else {
                jo.put("si", "");
            }
            if (this.version != null) {
                jo.put("ve", this.version);
            } else {
                jo.put("ve", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            UCLogger.logDebugWithException(TAG, "toJsonObject", "", e);
        }
        return jo;
    }

    /**
     * Builds the same keys as toJsonObject but returns the JSON text; a failure is logged as an
     * error and the partly filled object is still serialized.
     */
    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            if (this.exParams != null) {
                jo.put("ex", this.exParams);
            } else {
                jo.put("ex", "");
            }
            if (this.channel != null) {
                jo.put("fr", this.channel);
            } else {
                jo.put("fr", "");
            }
            if (this.os != null) {
                jo.put("os", this.os);
            } else {
                jo.put("os", "");
            }
            if (this.sessionId != null) {
                jo.put("si", this.sessionId);
            } else {
                jo.put("si", "");
            }
            if (this.version != null) {
                jo.put("ve", this.version);
            } else {
                jo.put("ve", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            UCLogger.logErrorWithException(TAG, "toString", "json exception", e.getMessage(), e);
        }
        return jo.toString();
    }
}
