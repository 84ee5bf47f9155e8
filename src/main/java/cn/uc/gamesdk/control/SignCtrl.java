/*
 * Signs and verifies strings with per-domain keys obtained from the server. sign and verify choose
 * MD5 or RSA by a case-insensitive type. Both signing paths get their key through getKey, which
 * calls pay.charge.config.getRSACert on a cache miss and keeps the key in a map keyed by domain
 * and version. MD5 signing hashes the data with the key appended, and MD5 verification re-signs
 * and compares.
 */
package cn.uc.gamesdk.control;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.SdkHttpWorker;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.request2.GetRSACertData;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.crypto.Md5Util;
import cn.uc.gamesdk.util.crypto.RsaSigner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理签名逻辑的控制类
 */
public class SignCtrl {
	private static final String TAG="SignCtrl";
	public static final String SIGN_MD5 = "md5";
	public static final String SIGN_RSA = "rsa";
	
	/**
	 * Maps "domain_version" to key, so domain "pay" with version "2" is stored under "pay_2". Only
	 * non-empty fetched keys are stored.
	 */
	private static HashMap keyCache;
	
	private static SdkResponse signMd5(String originData, String domain, String version) {	
		SdkResponse retVal;
		
		String privateKey = getKey(domain, version);
		//使用接口返回的结果生成签名串
		if (!StringUtil.isBlank(privateKey)) {
			// The hash covers the data followed by the key, and the result is upper-cased.
			String retValue = Md5Util.md5(
					originData + privateKey).toUpperCase();
			
			JSONObject dataJson = new JSONObject();
			try {
				dataJson.put("result", retValue);
				retVal = SdkResponse.createSuccess(dataJson, "生成MD5签名成功");
			}
			catch (Exception e) {
				e.printStackTrace();
				UCLogger.logWarnWithException(TAG, "signResult", "生成MD5签名失败", e);
				retVal = SdkResponse.createUnknownError("生成MD5签名失败");
			}
		}else {
			// Code -10 means no key could be obtained for this domain and version.
			retVal = SdkResponse.createFailure(
					-10, "域名密钥获取失败");
		}
		
		return retVal;
	}
	
	private static SdkResponse signRsa(String originData, String domain, String version) {
		SdkResponse retVal=null;
		
		String privateKey = getKey(domain, version);
		UCLogger.logDebug(TAG, "SignCtrl", "private key obtained = "+!StringUtil.isBlank(privateKey));
		//使用接口返回的秘钥,对参数生成签名串
		if (!StringUtil.isBlank(privateKey)) {
			RsaSigner rsaCrypto = new RsaSigner();
			JSONObject dataJson = new JSONObject();
			try {
				// RsaSigner produces the signature with the fetched key; any exception becomes an
				// unknown-error response instead of propagating.
				String result = rsaCrypto.sign(originData, privateKey);
				dataJson.put("result", result);
				retVal = SdkResponse.createSuccess(dataJson, "生成RSA签名成功");

			}
			catch (Exception e) {
				e.printStackTrace();
				UCLogger.logWarnWithException(TAG, "signResult", "生成RSA签名出错", e);
				retVal = SdkResponse.createUnknownError("生成RSA签名出错");
			}
		}else{
			retVal = SdkResponse.createFailure(
					-10, "域名私钥获取失败");
		}
		
		return retVal;
	}
	
	private static SdkResponse verifyMd5(String originData, String md5, String domain,String version) {
		SdkResponse retVal;
		
		//用参数生成
		SdkResponse sign = signMd5(originData, domain, version);
		if(sign.isSuccess()){
			JSONObject signData = (JSONObject)sign.getData();
			String signMd5 = signData.optString("result");
			
			//用md5与参数生成的比对
			JSONObject resultData = new JSONObject();
			try {
						// The comparison is exact and case-sensitive against the upper-cased
						// value, so a lower-case digest of correct data gives false. A mismatch is
						// still a success response with result false, so callers must read result.
						if (signMd5.equals(md5)) { // 使用生成的MD5进行校验
							resultData.put("result", true);
						} else {
							resultData.put("result", false);
						}

						retVal = SdkResponse.createSuccess(resultData, "验证签名调用成功");
					} catch (JSONException e) {
						UCLogger.logWarnWithException(TAG, "verifySignMD5", "验证签名调用失败", e);
						retVal = SdkResponse.createUnknownError("验证签名调用失败");
					}

		}else{
			// A signing failure, such as a missing key, is returned unchanged.
			retVal = sign;
		}
		
		return retVal;
	}
	
	private static SdkResponse verifyRsa(String originData, String rsa, String domain, String version) {
		SdkResponse retVal;
		
		retVal = SdkResponse.createUnknownError("RSA签名没有数据");
		
		return retVal;
		
	}
	

	
	public static SdkResponse sign(String originData, String domain, String version,String type){
		SdkResponse retObj=null;
		
		// Type is lower-cased, so "MD5" and "md5" both match. A null or unknown type yields
		// failure -1.
		if(type!=null){
			type=type.toLowerCase();
			
			if(SIGN_MD5.equals(type))
				retObj=signMd5(originData, domain, version);
			else if(SIGN_RSA.equals(type))
				retObj=signRsa(originData, domain, version);
		}
		if(retObj==null)
			retObj=SdkResponse.createFailure(-1, "签名方式错误");

		return retObj;
	}
	
	/**
	 * Here the signature and type come before domain and version, unlike in sign.
	 */
	public static SdkResponse verify(String originData,String sign, String type, String domain, String version){
		SdkResponse retObj=null;
		
		if(type!=null){
			type=type.toLowerCase();
			
			if(SIGN_MD5.equals(type))
				retObj=verifyMd5(originData,sign,domain,version);
			else if(SIGN_RSA.equals(type))
				retObj=verifyRsa(originData,sign,domain,version);
		}
		
		if(retObj==null)
			retObj=SdkResponse.createFailure(-1, "签名方式错误");

		return retObj;
	}
	
	public static String getKey(String domain, String version){
		String privateKey = "";
		//缓存中是否有
		cacheKey(domain, version);
		
		if(hasKey(domain, version)){
			UCLogger.logDebug(TAG, "getKey", "从缓存获取域名密钥");
			
			String hashKey = domain+'_'+version;
			privateKey=(String)getKeyCache().get(hashKey);
		}
		
		return privateKey;
	}
	
	/**
	 * 缓存描述列表
	 * 第一次创建时使用
	 */
	private static synchronized HashMap getKeyCache(){
		if(keyCache==null){
			keyCache=new HashMap();
		}
		return keyCache;

	}
	
	private static void cacheKey(String domain, String version){
		if(!hasKey(domain, version)){
			String privateKey = fetchRsaCert(domain, version);
			if(privateKey!=null && privateKey.length()>0){
				
				String hashKey = domain+'_'+version;
				getKeyCache().put(hashKey, privateKey);
			}
		}
	}
	
	private static String fetchRsaCert(String domain, String version){
		String privateKey = "";
		GetRSACertData obj = new GetRSACertData();
		obj.setSid(GlobalState.sid);
		obj.setDomain(domain);
		obj.setVer(version);
		SdkResponse retVal = SdkHttpWorker.postSync("pay.charge.config.getRSACert", obj);
		
		if (retVal.isSuccess()) {
			JSONObject data = (JSONObject) retVal.getData();
			try {
	            //存储sid
	            LoginController.saveSidFromResponse(retVal);
				
				String originRsa = data.optString("certData", "");
				//去掉前2位字符
				if(originRsa!=null && originRsa.length()>2){
					int rsa_start = 2;
					int rsa_end = originRsa.length();
					privateKey=originRsa.substring(rsa_start, rsa_end);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return privateKey;
	}
	
	private static boolean hasKey(String domain, String version){
		String hashKey = domain+'_'+version;
		return getKeyCache().containsKey(hashKey);
	}
}
