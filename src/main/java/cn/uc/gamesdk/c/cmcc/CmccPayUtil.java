/*
 * Runs phone-bill payment through the mobile operator in steps that share this object's state.
 * queryCache looks up a stored authorization record by the SIM's IMSI, queryAuth asks the server
 * for one, fetchConfig downloads and keeps the login configuration, saveAuth writes the record
 * back, and pay posts a charge. authInfo, a GameInfo reused to hold the authorization fields, and
 * authConfig are filled by the query and fetch steps and read by pay. So fetchConfig and pay need
 * authInfo set first, and pay also needs authConfig.
 */
package cn.uc.gamesdk.c.cmcc;

import android.content.Context;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.control.LoginController;
import cn.uc.gamesdk.d.cmccauth.CmccAuthDao;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.GameInfo;
import cn.uc.gamesdk.request.SdkHttpWorker;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.request2.CmccAuthQueryData;
import cn.uc.gamesdk.request2.CmccPayData;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.DeviceInfo;
import cn.uc.gamesdk.util.JsonUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class CmccPayUtil {
    private static final String TAG = "CmccPayUtil";
  
    /*
     * 免认证额度
     */
    private GameInfo authInfo;    
    /*
     * 免认证额度是否过期
     */
    private boolean authExpired = false;
    /*
     * 免认证登录配置
     */
    private CmccAuthConfig authConfig;
    
    private String authUrl;    
    
    /**
     * Taken from AppUtils once, when this object is built, and used for the IMSI and phone-number
     * lookups.
     */
    private Context context = AppUtils.getContext();
    
    /**
     * Local store of authorization records keyed by IMSI; queryCache reads it and saveAuth writes
     * to it.
     */
    private CmccAuthDao authDao = new CmccAuthDao();
    
    /**
     * 检查本地保存的免认证登录结果，与当前号码不符或已过期时返回true
     */
    private boolean isAuthValid() {
        String res = SdkPreference.getCmccLoginResult();
        if(res != null) {
            // Besides the check, this leaves authConfig holding the stored result, so pay can use
            // it even when fetchConfig downloads nothing.
            this.authConfig = new CmccAuthConfig(res,true);
            // The stored phone is compared with authInfo's description; a match that is not
            // expired gives false, meaning no download is needed.
            if(this.authConfig.getPhone().equals(this.authInfo.getDescription())
                    && !this.authConfig.isExpired()) {
                return false;
            }
        }
        // With no stored result this also returns true, so fetchConfig goes on to download the
        // configuration.
        return true;
    }
    
    /**
     * 移动话费支付
     */
    public SdkResponse pay(float aPrice,PaymentInfo aInfo) {
        // Combines the payKey kept in authInfo.url with the phone, login key and pay user id from
        // authConfig and the role data from aInfo; if authInfo or authConfig is still null this
        // throws a NullPointerException.
        CmccPayData aData = new CmccPayData();
        aData.setPayAmount(aPrice);
        aData.setSid(GlobalState.sid);
        aData.setPayKey(this.authInfo.getUrl());
        aData.setPhone(this.authConfig.getPhone());
        aData.setLoginKey(this.authConfig.getLoginKey());
        aData.setPayUserId(this.authConfig.getPayUserId());
        aData.setCallbackInfo(aInfo.getCustomInfo());
        aData.setGrade(aInfo.getGrade());
        aData.setRoleId(aInfo.getRoleId());
        aData.setRoleName(aInfo.getRoleName());
        return SdkHttpWorker.postSync("pay.charge.cmcc.pay", aData);

    }

    public GameInfo getAuthInfo() {
        return authInfo;
    }
    
    public void setAuthInfo(GameInfo authInfo) {
        this.authInfo = authInfo;
    }    
    
    public CmccAuthConfig getAuthConfig() {
        return this.authConfig;
    }
    
    public String getAuthUrl() {
        return this.authUrl;
    }


    /**
     * 查询本地KUL缓存
     * @return: -1, 有效KUL; 0, 无KUL; other 过期
     */
    public int queryCache() {
        // -1 means a fresh cached record, 2 a stale one that saveAuth will update instead of
        // insert, and 0 no record.
        int ret = -1;
        String imsi = DeviceInfo.getImsi(this.context);
        // The lookup result replaces authInfo even when it is null, so authInfo stays null until
        // queryAuth or setAuthInfo fills it.
        this.authInfo = authDao.findByImsi(imsi);
        if(this.authInfo != null) {
            // A record is stale when now is more than 604800000 ms past its stored expire time:
            // with expire time T, now T+604800001 gives 2 and now T+604800000 still gives -1.
            long currentTime = System.currentTimeMillis();
            //通过判断缓存日期，判断是否过期
            if ( (currentTime - this.authInfo.getExpireTime()) > 604800000) {
                // saveAuth reads this flag; nothing in this class sets it back to false.
                this.authExpired = true;
                ret = 2;
            }            
        } else {            
            ret = 0;
        }
        return ret;
    }
    
    
    /**
     * 查询免认证KUL
     * @return: -1, 有效KUL; 0, 未获得授权; other 查询出错
     */
    public int queryAuth() {
        // Starts at 1, so a failed request, an empty sid or an exception before a branch finishes
        // all report an error. The branches below set -1 when a payKey is granted, and 0 when
        // access is not authorized but download and refer details are kept.
        int ret = 1;
        CmccAuthQueryData aData = new CmccAuthQueryData();
        String phoneNumber = DeviceInfo.getPhoneNumber(this.context);
        aData.setPhone(phoneNumber);
        aData.setSid(GlobalState.sid);

        SdkResponse aResp = SdkHttpWorker.postSync("pay.charge.cmcc.queryKUL", aData);
        
        if (aResp.isSuccess()){
            String imsi = DeviceInfo.getImsi(this.context);
            // A new record is built only for a successful reply, with the current IMSI as its
            // title; when the request fails, the earlier authInfo stays.
            this.authInfo = new GameInfo();
            this.authInfo.setTitle(imsi);
            JSONObject aJson = (JSONObject) aResp.getData();
            try {
                String sid = JsonUtil.getString(aJson, "sid", "");
                int timeout = JsonUtil.getInt(aJson, "timeout", 0);
                // An empty sid counts as a failed query; a present sid also starts the session
                // refresh timer with the returned timeout, or 0 if it is missing.
                if (sid != null && sid.length() > 0) {
                    LoginController.startRefreshTimer(sid, timeout);
                    // fetchConfig later uses this login URL and this user agent to download the
                    // configuration.
                    this.authInfo.setIconUrl(JsonUtil.getString(aJson, "loginUrl", ""));
                    this.authInfo.setImageUrl(JsonUtil.getString(aJson, "ua", ""));                    
                    
                    //查询支付授权是否成功，0：表示授权成功，1：表示授权失败。默认值是1。
                    int result = JsonUtil.getInt(aJson, "result", 1);
                    if (result == 0) {
                        String payKey = JsonUtil.getString(aJson, "payKey", "");
                        // A grant without a payKey is still an error, because pay reads the key
                        // from authInfo.url.
                        if (payKey != null && payKey.length() > 0) {
                            this.authInfo.setUrl(payKey);
                            ret = -1;
                        }else{
                            ret = 1;
                            UCLogger.logError(TAG, "queryCmccAuthInfo", "cmcc auth error", "查询成功，但未获得正确授权。" + aJson.toString());
                        }
                    } else {
                        String referUrl = JsonUtil.getString(aJson, "referUrl", "");
                        String downUrl = JsonUtil.getString(aJson, "downUrl", "");

                        // The delays default to 30 and 40 when missing; they are stored in the
                        // pageIndex and pageSize fields for the caller to read back.
                        int delayDown = JsonUtil.getInt(aJson, "delayDown", 30);
                        int delayLogin = JsonUtil.getInt(aJson, "delayLogin", 40);
                        this.authInfo.setSubtitle(downUrl);
                        this.authInfo.setAuthor(referUrl);
                        this.authInfo.setPageIndex(delayDown);
                        this.authInfo.setPageSize(delayLogin);
                        ret = 0;
                    }                                                                                 
                }else{
                    ret = 1;
                    UCLogger.logError(TAG, "queryCmccAuthInfo", "cmcc auth error", "查询移动话费计费授权请求出错。" + aJson.toString());
                }
            } catch(Exception e) {
                // ret keeps the value it had before the exception, normally 1.
                UCLogger.logWarnWithException(TAG, "queryCmccAuthInfo", "查询移动话费计费授权时出错。", e);
            }
        }
        return ret;
    } 
    
    /**
     * 查询授权参数配置文件
     * @return: -1, 无需更新或获取成功; 0, 获取失败
     */
    public int fetchConfig() {
    
        // -1 covers both a still-valid stored result, where nothing is downloaded, and a
        // successful download; 0 means there is no http login URL or the result code is not zero.
        int ret = -1;

        if (this.isAuthValid()) {

            if (authInfo.getIconUrl() != null && authInfo.getIconUrl().startsWith("http://")) {

                CmccHttpClient aClient = new CmccHttpClient(authInfo.getImageUrl());
                String message = aClient.get(authInfo.getIconUrl(), new HashMap<String, String>());
                // After the first request, at most two retries (three requests in all) run until
                // one returns HTTP 200; the last body is parsed even if every request failed.
                int repeat = 2;
                while (repeat > 0 && aClient.getStatusCode() != HttpURLConnection.HTTP_OK) {
                    message = aClient.get(authInfo.getIconUrl(), new HashMap<String, String>());
                    --repeat;
                }
                
                this.authConfig = new CmccAuthConfig(message);
                // A result code of "0", ignoring case and surrounding spaces, is success: the
                // phone from authInfo is attached, and any login result is saved so isAuthValid
                // can reuse it on the next run.
                if (this.authConfig.getResultCode().trim().equalsIgnoreCase("0")) {
                    this.authConfig.setPhone(this.authInfo.getDescription());
                    String loginResult = this.authConfig.getLoginResult();
                    if(loginResult!=null && loginResult.length()>0) {
                        SdkPreference.setCmccLoginResult(loginResult);
                    }
                } else {
                    ret = 0;
                }
            } else {
                ret = 0;
            }
        }
        return ret;
    }
    
    /**
     * 保存额度信息
     */
    public void saveAuth() {        
        if(authExpired) {//过期，则更新
            authDao.updateByImsi(this.authInfo);
        } else {//否则保存
            authDao.save(authInfo);
        }        
    }
}
