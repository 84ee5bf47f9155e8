package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;

/**
 * Body of si.apply: the device is described by the client part of the request, so the data is
 * empty.
 */
public class SiApplyRequest implements DataPackage {

    @Override
    public JSONObject toJsonObject() {
        return new JSONObject();
    }
}
