package cn.uc.gamesdk.control;

import android.content.Context;

import org.json.JSONObject;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.CallbackDispatcher;
import cn.uc.gamesdk.control.cmcc.CmccAuthRequest;
import cn.uc.gamesdk.c.cmcc.CmccPayUtil;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.GameInfo;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.JsonUtil;
import cn.uc.gamesdk.util.StringUtil;

/**
 * 移动话费支付入口
 */
public class CmccPayController {

    private static final String tag = "CmccPayCtrl";

    private Context context;

    float amount;

    String gameName;

    // 支付参数
    PaymentInfo paymentInfo;

    // 返回结果
    SdkResponse payResult = null;

    public CmccPayController(Context context, float amount, PaymentInfo paymentInfo, String gameName) {
        this.context = context;
        this.amount = amount;
        this.paymentInfo = paymentInfo;
        this.gameName = gameName;

        if (this.paymentInfo == null) {
            this.paymentInfo = new PaymentInfo();
        }
    }

    /**
     * 处理移动话费的支付请求
     */
    public SdkResponse pay() {
        final CmccPayUtil payUtil = new CmccPayUtil();
        if (payUtil.queryCache() == -1) {
            if (payUtil.fetchConfig() == -1) {
                payResult = payUtil.pay(amount, paymentInfo);
                if (payResult.isSuccess()) {
                    LoginController.saveSidFromResponse(payResult);
                }
            } else {
                payResult = SdkResponse.createFailure(-8, "充值失败,请稍候再次尝试");
                UCLogger.logError(tag, "pay", "cmcc auth error",
                        "提示信息：充值失败,请稍候再次尝试。\r\n" + "失败步骤：成功获取已保存KUL信息后,登录步骤。\r\n");
            }
        } else {
            int queryAuth = payUtil.queryAuth();
            if (queryAuth == 1) {
                payResult = SdkResponse.createFailure(-8, "充值失败,请稍候再次尝试");
                UCLogger.logError(tag, "pay", "cmcc auth error",
                        "提示信息：充值失败,请稍候再次尝试。\r\n" + "失败步骤：调用查询接口时验证失败或者查询接口网络出现问题。\r\n");
            } else if (queryAuth == 0) {
                Thread downloadAuth = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        SdkPreference.setCmccDownloadAuthTime(System.currentTimeMillis());
                        GameInfo account = payUtil.getAuthInfo();
                        CmccAuthRequest request = new CmccAuthRequest(account.getAuthor(), account.getImageUrl(),
                                account.getSubtitle());
                        request.setGameInfo(payUtil.getAuthInfo());
                        String tempTitle = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称：" + gameName + ",充值" + String.valueOf(amount)
                                + "元）";

                        int resultCode = request.getResultCode();
                        if (resultCode == -1) {
                            payUtil.setAuthInfo(request.getGameInfo());
                            payUtil.saveAuth();

                            try {
                                // 等待鉴权信息指定的秒数
                                Thread.sleep(payUtil.getAuthInfo().getPageSize() * 1000);
                            } catch (InterruptedException e) {
                            }
                            if (payUtil.fetchConfig() == -1) {
                                payResult = payUtil.pay(amount, paymentInfo);
                                if (payResult.isSuccess()) {
                                    tempTitle = "您的充值请求已提交,正在处理中。请2-3分钟后查看游戏帐户（游戏名称：" + gameName + ",充值"
                                            + StringUtil.formatAmount(amount) + "元）";
                                    LoginController.saveSidFromResponse(payResult);
                                    // 充值成功时回调通知
                                    OrderInfo info = new OrderInfo();
                                    info.setOrderAmount(amount);
                                    info.setPayWay(1021);
                                    info.setPayWayName("中国移动手机话费充值");
                                    JSONObject tempObject = (JSONObject) payResult.getData();
                                    String orderId = JsonUtil.getString(tempObject, "orderId", "");
                                    info.setOrderId(orderId);
                                    CallbackDispatcher.postPayResult(0, info);
                                } else {
                                    UCLogger.logError(tag, "pay thread", "cmcc auth error", "提示信息：充值失败,请稍候再次尝试。\r\n"
                                            + "失败步骤：成功获取已保存KUL信息后,登录步骤。\r\n");
                                    tempTitle = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称：" + gameName + ",充值"
                                            + StringUtil.formatAmount(amount) + "元）";
                                }
                            } else {
                                UCLogger.logError(tag, "pay thread", "cmcc auth error", "提示信息：充值失败,请稍候再次尝试。\r\n"
                                        + "出错步骤：下载鉴权出错,出错的具体步骤为：" + resultCode + "\r\n");
                                tempTitle = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称：" + gameName + ",充值"
                                        + StringUtil.formatAmount(amount) + "元）";
                            }
                            // 清除下载鉴权时间
                            SdkPreference.setCmccDownloadAuthTime(-1);
                            AppUtils.showToast(tempTitle);
                        } else {
                            // 清除下载鉴权时间
                            SdkPreference.setCmccDownloadAuthTime(-1);
                        }
                    }
                });

                boolean interval = false;
                long lastBuyTime = SdkPreference.getCmccDownloadAuthTime();
                if (lastBuyTime > 0 && System.currentTimeMillis() - lastBuyTime <= 900000L) {
                    // 两次请求的间隔小于15分钟
                    interval = true;
                } else {
                    // 两次请求大于15分钟
                    interval = false;
                    downloadAuth.start();
                }
                if (interval) {
                    payResult = SdkResponse.createFailure(-8, "充值提交失败。上次充值正在处理中,请不要重复提交。建议您15分钟后再次尝试。");
                } else {
                    payResult = SdkResponse.createSuccessCode(-7,
                            "充值过程可能需要1-2分钟,请您稍候。您可以返回游戏,但暂时不要退出游戏,避免充值失败。\n如充值成功,您将收到短信扣费通知。请以短信扣费结果为准。");
                }
            } else if (queryAuth == -1) {
                GameInfo account = payUtil.getAuthInfo();
                // 获取到手机号时用作描述
                String phone = DeviceInfo.getPhoneNumber(context);
                if (null != phone && phone.length() > 0) {
                    account.setDescription(phone);
                }
                account.setPageIndex(30);
                account.setPageSize(30);
                payUtil.saveAuth();

                if (payUtil.fetchConfig() == -1) {
                    payResult = payUtil.pay(amount, paymentInfo);
                    if (payResult.isSuccess()) {
                        LoginController.saveSidFromResponse(payResult);
                    }
                } else {
                    payResult = SdkResponse.createFailure(-8, "充值失败,请稍候再次尝试");
                    UCLogger.logError(tag, "pay thread", "cmcc auth error",
                            "提示信息：充值失败,请稍候再次尝试。\r\n" + "失败步骤：通过查询接口成功获取KUL信息后,登录步骤。\r\n");
                }
            }
        }
        return payResult;
    }
}
