/*
 * Snapshot of the game identity sent with each request, copied from GlobalState.gameParams and
 * GlobalState.appKey. Values are reloaded every time toJsonObject runs, so setServerId and
 * setServerName last only until the next serialization.
 */
package cn.uc.gamesdk.request;

import org.json.JSONObject;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.log.UCLogger;

public class GameParams {
    private static final String TAG = "GameParams";
    private int cpId;
    private String channelId;
    private int gameId;
    private int serverId;
    private String serverName;

    public GameParams() {
        loadFromSdk();
    }

    /**
     * GlobalState.gameParams must be set before construction and before each toJsonObject call,
     * since its getters are called directly.
     */
    private void loadFromSdk() {
        this.cpId = GlobalState.gameParams.getCpId();
        this.gameId = GlobalState.gameParams.getGameId();
        this.channelId = GlobalState.appKey;
        this.serverId = GlobalState.gameParams.getServerId();
        this.serverName = GlobalState.gameParams.getServerName();
    }

    public int getCpId() {
        return this.cpId;
    }

    /**
     * Overwritten by loadFromSdk the next time toJsonObject runs.
     */
    public void setServerId(int serverId2) {
        this.serverId = serverId2;
    }

    public void setServerName(String serverName2) {
        this.serverName = serverName2;
    }

    public int getGameId() {
        return this.gameId;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public int getServerId() {
        return this.serverId;
    }

    public String getServerName() {
        return this.serverName;
    }

    public JSONObject toJsonObject() {
        JSONObject jo = new JSONObject();
        // Refreshed first so the payload follows current global state, even though RequestParams
        // keeps one shared instance.
        loadFromSdk();
        try {
            jo.put("cpId", this.cpId);
            jo.put("gameId", this.gameId);
            jo.put("channelId", this.channelId);
            jo.put("serverId", this.serverId);
            jo.put("serverName", this.serverName);
        } catch (Exception e) {
            UCLogger.logDebugWithException(TAG, "toJsonObject", "", e);
        }
        return jo;
    }

    public String toString() {
        return toJsonObject().toString();
    }
}
