/*
 * Reads key=value pack parameters from the UCGameConfig.ini asset: each line is decrypted with
 * ByteCipher, decoded with Codec, then split at the first '='. getChannelId goes through
 * getPackParam, which parses the file once and keeps the result in a static map for later calls.
 * getPackParamsWithKeyPrefix instead reparses the asset on every call, using the context from
 * AppUtils. savePackFileMd5 stores the asset's MD5 digest in SdkPreference, and isPackFileChanged
 * compares a fresh digest with that stored value, so the save must run before a later check can
 * return false.
 */
package cn.uc.gamesdk.storage;

import android.content.Context;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.util.crypto.ByteCipher;
import cn.uc.gamesdk.util.crypto.Codec;
import cn.uc.gamesdk.log.UCLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 联运打包参数读取类
 * 从assets 目录读取，用于区分联运打包用的.ini 文件
 *
 */
public class PackParamIni {
	private static final String TAG = "PackParamIni";
	private static String configFileName = "UCGameConfig.ini";
	/**
	 * Cache filled by the first getPackParam call; null means the asset has not been parsed yet.
	 */
	private static HashMap packParams = null;

	public static String getChannelId(Context context){
        // getPackParam returns an empty string rather than null for a missing key, so the length
        // test is what selects the fallback channel id.
        String channelId = getPackParam(context, "channelId");
        if (channelId == null || channelId.length() <= 0) {
            channelId = "JY_2";
        }
		return channelId;
	}

	private static String getPackParam(Context context, String key) {
		String line = null; // 每一行的字符串
		// The map is created before reading, so if opening or parsing fails it stays empty or
		// partly filled, and later calls return "" without trying the file again.
		if (packParams == null) {
			packParams = new HashMap();
			try {
				InputStream is = context.getAssets().open(configFileName);
				InputStreamReader inputStreamReader = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(inputStreamReader, 1024);
				while ((line = reader.readLine()) != null) {
					String plainText = ByteCipher.decrypt(line);
					plainText = Codec.decode(plainText);
					// With limit 2 the split happens only at the first '=': "a=b=c" gives key "a"
					// and value "b=c", while a line with no '=' gives one element and is skipped.
					String plainKeyValuePair[] = plainText.split("=", 2);
					// The first occurrence of a key wins; later lines with the same key are
					// ignored.
					if (2 == plainKeyValuePair.length && !packParams.containsKey(plainKeyValuePair[0])) {
						packParams.put(plainKeyValuePair[0], plainKeyValuePair[1]);
					}
				}
				reader.close();
			}
			catch (IOException e) {
				UCLogger.logWarn(TAG, "getPackParam", "\u89e3\u6790\u6253\u5305\u6e20\u9053\u53c2\u6570\u4fe1\u606f\u9519\u8bef");
			}
			catch (Exception e) {
				UCLogger.logError(TAG, "getPackParam", "parse json or int problem", "\u89e3\u6790\u6253\u5305\u6e20\u9053\u53c2\u6570\u4fe1\u606f\u9519\u8bef");
			}
		}

		return (packParams.get(key) != null) ? (String) packParams.get(key) : "";
	}
	
	/**
	 * 根据key前缀来获取联运打包参数
	 * @param keyPrifix key的前缀
	 */
	public static HashMap getPackParamsWithKeyPrefix(String keyPrifix){
		String line = null; // 每一行的字符串
		final String method = "getPackParamsWithKeyPrefix";
		HashMap params = new HashMap();
		try {
			InputStream is = AppUtils.getContext().getAssets().open(configFileName);
			InputStreamReader inputStreamReader = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(inputStreamReader, 1024);
			while ((line = reader.readLine()) != null) {
				String plainText = ByteCipher.decrypt(line);
				plainText = Codec.decode(plainText);
				String plainKeyValuePair[] = plainText.split("=", 2);
				if (2 == plainKeyValuePair.length){
					// A key is kept only when it starts with the prefix and is not yet present,
					// and an empty prefix matches every key. For prefix "ext_" and lines ext_a=1,
					// ext_a=2, foo=3, the result is {ext_a=1}, with one warning for the duplicate
					// and one debug entry for foo.
					if(!params.containsKey(plainKeyValuePair[0]) && plainKeyValuePair[0].startsWith(keyPrifix)){
						params.put(plainKeyValuePair[0], plainKeyValuePair[1]);
					}
					else if(params.containsKey(plainKeyValuePair[0])){
						UCLogger.logWarn(TAG, method, "\u6253\u5305\u6e20\u9053\u53c2\u6570\u5b58\u5728\u76f8\u540c\u7684\u53c2\u6570");
					}
					else{
						UCLogger.logDebug(TAG, method, "\u6253\u5305\u6e20\u9053\u53c2\u6570\u4e0d\u5b58\u5728\u6269\u5c55\u53c2\u6570");
					}
				}
			}
			reader.close();
		}
		catch (IOException e) {
			UCLogger.logWarn(TAG, method, "\u89e3\u6790\u6253\u5305\u6e20\u9053\u53c2\u6570\u4fe1\u606f\u9519\u8bef\uff1a" + e.getMessage());
		}
		catch (Exception e) {
			UCLogger.logError(TAG, method, "parse json or int problem", "\u89e3\u6790\u6253\u5305\u6e20\u9053\u53c2\u6570\u4fe1\u606f\u9519\u8bef\uff1a" + e.getMessage());
		}
		// The map is empty when the asset is missing or unreadable, and it may hold the entries
		// parsed before a failure.
		return params;
	}

	public static void savePackFileMd5() {
		final String mathod = "savePackFileMd5";
		InputStream is = null;
		try {
			is = AppUtils.getContext().getAssets().open(configFileName);
		} catch (IOException e) {
			// If opening fails, the stream stays null and is still passed to Codec.md5; a null
			// digest leaves the stored value unchanged.
			UCLogger.logWarn(TAG, mathod, "\u6253\u5305\u6e20\u9053\u6587\u4ef6\u8bfb\u53d6\u5f02\u5e38\uff1a" + e.getMessage());
		}
		String cipherText = Codec.md5(is) ;
		if (cipherText != null) {
			SdkPreference.setPackFileMd5(cipherText);
		}
	}

	/**
	 * 判断打包参数文件是否被改变。
	 */
	public static boolean isPackFileChanged(Context context) {

		InputStream is = null;
		String cipherText = null;
		try {
			is = context.getAssets().open(configFileName);
			cipherText = Codec.md5(is) ;
		} catch (IOException e) {
			e.printStackTrace();
		}
		String recorded = SdkPreference.getPackFileMd5();
		// Returns true when no digest was recorded, when the digests differ, or when the asset
		// could not be read and cipherText stayed null.
		if (recorded != null && recorded.equals(cipherText)) {
			return false;
		}
		return true;
	}
}
