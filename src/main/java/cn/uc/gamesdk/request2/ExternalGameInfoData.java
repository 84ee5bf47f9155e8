/*
 * Pairs a session id with an arbitrary JSON object of game data and nests that object under the
 * key gameData in the request body.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class ExternalGameInfoData implements DataPackage {

    private static String TAG = "ExternalGameInfoData";

    private String sid;

    private JSONObject gameData;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != sid) {
                jsonObject.put("sid", sid);
            } else {
                jsonObject.put("sid", "");
            }
            // No fallback here: if gameData is null, org.json removes the key instead of writing
            // an empty value, so the body then holds only sid.
            jsonObject.put("gameData", gameData);
        } catch (Exception e) {
            UCLogger.logWarnWithException(TAG, "toJsonObject", "", e);
        }
        return jsonObject;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setGameData(JSONObject gameData) {
        this.gameData = gameData;
    }

}
