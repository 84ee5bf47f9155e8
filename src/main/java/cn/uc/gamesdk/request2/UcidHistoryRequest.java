package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;

/**
 * Body of ucid.user.ucidHistory: the server finds the device's accounts from the client part of
 * the request, so the data is empty.
 */
public class UcidHistoryRequest implements DataPackage {

    @Override
    public JSONObject toJsonObject() {
        return new JSONObject();
    }
}
