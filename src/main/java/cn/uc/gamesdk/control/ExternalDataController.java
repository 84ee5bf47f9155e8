package cn.uc.gamesdk.control;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.ResponseCallback;
import cn.uc.gamesdk.request.SdkHttpWorker;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.request2.ExternalGameInfoData;

/**
 * 推送自定义数据
 */
public class ExternalDataController {

    protected static final String tag = "ExternalDataCtrl";

    /**
     * 推送游戏自定义数据，请求体包含category和content两个字段
     */
    public static void submitExternalData(String category, JSONObject content) {

        final ExternalGameInfoData request = new ExternalGameInfoData();
        request.setSid(GlobalState.sid);
        try {
            request.setGameData(buildExternalDataJson(category, content));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkHttpWorker.postAsync("ucid.game.gameData", request, new ResponseCallback() {

            @Override
            public void onResponse(SdkResponse response) {
                if (!response.isSuccess()) {
                    UCLogger.logWarn(tag, "submitExternalData", "游戏数据收集接口出错," + "出错代码:" + response.getCode() + ",出错信息:"
                            + response.getMessage());
                }
            }
        });
    }

    private static JSONObject buildExternalDataJson(String category, JSONObject content) throws JSONException {
        JSONObject parameter = new JSONObject();
        parameter.put("content", content);
        parameter.put("category", category);
        return parameter;
    }
}
