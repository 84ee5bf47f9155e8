package cn.uc.gamesdk.control;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.control.cmcc.CmccAuthRequest;
import cn.uc.gamesdk.control.cmcc.CmccAuthResult;
import cn.uc.gamesdk.c.cmcc.CmccPayUtil;
import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.d.cmccauth.CmccAuthDao;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.GameInfo;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.SignParams;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.http.HttpClientWrapper;

public class CmccGamePayController {

    private static final String tag = "CmccGamePayCtrl";

    GameInfo account;

    private String token;
    private String payUrl;
    private String orderKey;
    private String rsaKey;
    private int payType;
    private String extraInfo;
    float amount;

    public CmccGamePayController(GameInfo account, String token, String payUrl, String orderKey, int payType, float amount,
            String extraInfo, String rsaKey) {
        this.account = account;
        this.token = token;
        this.payUrl = payUrl;
        this.orderKey = orderKey;
        this.payType = payType;
        this.amount = amount;
        this.extraInfo = extraInfo;
        this.rsaKey = rsaKey;
    }

    private SdkResponse getPendingResult() {
        JSONObject data = new JSONObject();
        try {
            data.put("status", 1);
            data.put("msg", "用户未下载鉴权");
            data.put("code", -7);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkResponse response = null;
        long lastBuyTime = SdkPreference.getCmccDownloadAuthTime();
        // 15分钟内不允许重复提交
        if (lastBuyTime > 0 && System.currentTimeMillis() - lastBuyTime <= 900000L) {
            return SdkResponse.createFailure(-8, "充值提交失败。上次充值正在处理中,请不要重复提交。建议您15分钟后再次尝试。");
        } else {
            startAuthThread();
            response = SdkResponse.createSuccess(data, "充值过程可能需要1-2分钟,请您稍候。您可以返回游戏,但暂时不要退出游戏,避免充值失败。\n如充值成功,您将收到短信扣费通知。请以短信扣费结果为准。");
        }
        return response;
    }

    private void startAuthThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SdkPreference.setCmccDownloadAuthTime(System.currentTimeMillis());
                CmccAuthRequest request = new CmccAuthRequest(account.getAuthor(), account.getImageUrl(),
                        account.getSubtitle());
                request.setGameInfo(account);

                String phone = DeviceInfo.getPhoneNumber(AppUtils.getContext());
                if (null != phone && phone.length() > 0) {
                    account.setDescription(phone);
                }
                account.setPageIndex(30);
                account.setPageSize(30);
                boolean isAuthOk = false;
                if (request.getResultCode() == -1) {
                    CmccAuthResult authResult = request.getResult();
                    if (authResult != null) {
                        account.setDescription(authResult.getDescription());
                        account.setUrl(authResult.getUrl());
                    }

                    CmccAuthDao dao = DaoFactory.createCmccAuthDao();
                    String imsi = DeviceInfo.getImsi(GlobalState.appContext);
                    account.setTitle(imsi);
                    GameInfo temp = dao.findByImsi(imsi);
                    // 把解析出的信息保存
                    if (temp != null) {
                        dao.updateByImsi(account);
                    } else {
                        dao.save(account);
                    }

                    try {
                        // 等待一段时间
                        Thread.sleep(account.getPageSize() * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    SdkResponse loginResponse = loginAndPay();
                    if (loginResponse.isSuccess()) {
                        JSONObject status = (JSONObject) loginResponse.getData();
                        if (status.optInt("status", 2) == 0) {
                            isAuthOk = true;
                            AppUtils.showToast("移动话费支付成功。支付游戏:" + GlobalState.channelId + ",支付金额:" + amount);
                            SdkPreference.setCmccDownloadAuthTime(-1);
                        }
                    }
                }
                if (!isAuthOk) {
                    SdkPreference.setCmccDownloadAuthTime(-1);
                    AppUtils.showToast("移动话费支付失败。支付游戏:" + GlobalState.channelId);
                }
            }
        }).start();
    }

    final SdkResponse loginAndPay() {
        CmccPayUtil payUtil = new CmccPayUtil();
        payUtil.setAuthInfo(account);
        SdkResponse response = null;
        if (payUtil.fetchConfig() == -1) {
            // 获取用户信息
            UCLogger.logDebug(tag, "loginAndPay", "支付中心－移动话费－登录移动游戏平台成功");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String cmccUserId = payUtil.getAuthConfig().getUserId();
            String cmccLoginKey = payUtil.getAuthConfig().getLoginKey();
            String cmccPayKey = account.getUrl();

            // 获取手机号
            String phone = DeviceInfo.getPhoneNumber(AppUtils.getContext());
            CmccAuthDao dao = DaoFactory.createCmccAuthDao();
            if (StringUtil.isEmpty(phone)) {
                GameInfo authData = dao.findByImsi(DeviceInfo.getImsi(GlobalState.appContext));
                if (authData != null) {
                    phone = authData.getDescription();
                }
                if (StringUtil.isEmpty(phone)) {
                    phone = account.getDescription();
                }
            }
            Map<String, String> dataMap = new HashMap<String, String>();

            dataMap.put("token", token);
            dataMap.put("ucid", String.valueOf(GlobalState.ucid));
            dataMap.put("cmccUserId", cmccUserId);
            dataMap.put("cmccPayKey", cmccPayKey);
            dataMap.put("cmccLoginKey", cmccLoginKey);
            dataMap.put("phone", phone);
            dataMap.put("payUrl", payUrl);
            SdkResponse signResult = SignCtrl.sign(SignParams.toSignString(dataMap), rsaKey, orderKey, "rsa");
            if (signResult.isSuccess()) {
                dataMap.put("sign", signResult.getDataJson().optString("result"));
                HttpClientWrapper context = new HttpClientWrapper();
                String payResult = context.post(payUrl, dataMap);

                try {
                    JSONObject payJson = new JSONObject(payResult);
                    if ("1".equals(payJson.optString("status"))) {
                        payJson.put("status", 2);
                    }
                    if (payJson.has("code")) {
                        String code = payJson.optString("code");
                        if ("USER_NOT_LOGIN".equals(code) || "INVALID_LOGIN_KEY".equals(code)) {
                            SdkPreference.setCmccLoginResult(null);
                        }
                    }

                    response = SdkResponse.createSuccess(payJson, "");
                } catch (JSONException e) {
                    UCLogger.logErrorWithException(tag, "loginAndPay", "cmcc auth error", "向支付中心提交订单失败", e);
                    response = SdkResponse.createError("充值失败,请稍候再次尝试");
                }
            } else {
                response = SdkResponse.createError("充值失败,请稍候再次尝试");
            }
        } else {
            JSONObject data = new JSONObject();
            UCLogger.logDebug(tag, "loginAndPay", "支付中心－移动话费－登录移动游戏平台失败");
            try {
                data.put("code", 1199);
                data.put("status", 2);
                data.put("msg", "移动话费登录失败");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            response = SdkResponse.createSuccess(data, "充值失败,请稍候再次尝试");
        }
        return response;
    }

    /**
     * 按支付类型处理支付
     */
    public SdkResponse getPayResult() {

        if (payType == 0) {
            return loginAndPay();
        } else if (payType == 1) {
            return getPendingResult();
        } else {
            return SdkResponse.createFailure(-1, "cmccGamePay的type参数错误");
        }
    }
}
