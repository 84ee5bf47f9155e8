package cn.uc.gamesdk.control.cmcc;

import java.util.HashMap;
import java.util.Map;

import cn.uc.gamesdk.c.cmcc.CmccAuthConfig;
import cn.uc.gamesdk.c.cmcc.CmccHttpClient;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.GameInfo;

/**
 * The CMCC "download auth": with the user agent from queryKUL, open the game's store page
 * (referUrl), download from downUrl as that page would, wait delayDown seconds (GameInfo
 * pageIndex), and read phone and payKey from the download answer (key=value fields). It runs on the
 * first getResultCode(): -1 when done, else the failed step (1 page, 2 download, 3 no pay key).
 * On success the game info gets the phone (the known one when the answer has none) as description
 * and the pay key as url.
 */
public class CmccAuthRequest {
    private static final String TAG = "CmccAuthRequest";

    private final String referUrl;
    private final String ua;
    private final String downUrl;
    private GameInfo gameInfo;
    private CmccAuthResult result;
    private int resultCode = 0;

    public CmccAuthRequest(String referUrl, String ua, String downUrl) {
        this.referUrl = referUrl;
        this.ua = ua;
        this.downUrl = downUrl;
    }

    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public GameInfo getGameInfo() {
        return gameInfo;
    }

    public CmccAuthResult getResult() {
        return result;
    }

    public synchronized int getResultCode() {
        if (resultCode == 0) {
            resultCode = run();
        }
        return resultCode;
    }

    private int run() {
        CmccHttpClient client = new CmccHttpClient(ua);
        HashMap<String, String> headers = new HashMap<String, String>();
        client.get(referUrl, headers);
        if (client.getStatusCode() != 200) {
            UCLogger.logWarn(TAG, "run", "store page status " + client.getStatusCode());
            return 1;
        }
        headers.put("Referer", referUrl);
        String answer = client.get(downUrl, headers);
        if (client.getStatusCode() != 200) {
            UCLogger.logWarn(TAG, "run", "download status " + client.getStatusCode());
            return 2;
        }
        if (gameInfo != null && gameInfo.getPageIndex() > 0) {
            try {
                Thread.sleep(gameInfo.getPageIndex() * 1000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Map<String, String> fields = CmccAuthConfig.parseFields(answer);
        String payKey = fields.get("payKey");
        if (payKey == null || payKey.length() == 0) {
            return 3;
        }
        String phone = fields.get("phone");
        if (gameInfo != null) {
            if (phone == null || phone.length() == 0) {
                phone = gameInfo.getDescription();
            }
            gameInfo.setDescription(phone);
            gameInfo.setUrl(payKey);
        }
        result = new CmccAuthResult(phone, payKey);
        return -1;
    }
}
