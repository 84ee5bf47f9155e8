/*
 * Apart from isLandscape, which reads SdkPreference, these static helpers reach Android services
 * through GlobalState.appContext, so that field must be set before any of them is called. They
 * convert dp to pixels, open and read assets, load drawables from assets or app resources, post
 * toasts to the main thread, measure free internal storage, and find this package's activity
 * entries. Asset and package lookup failures are logged or printed and come back as null or an
 * empty string. openAsset is the exception and lets its IOException reach the caller.
 */
package cn.uc.gamesdk.core;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.widget.Toast;

import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.IoUtils;
import cn.uc.gamesdk.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUtils {
	
	private static final String LOG_TAG = "UCApplication";

	/**
	 * 将dp值转化为pixels
	 * 
	 * @param dpValue
	 */
	public static int dipToPx(int dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 3 dp gives
		// 4.5, then 5.0, so the result is 5 px.
		float pxValue = dpValue
				* GlobalState.appContext.getResources().getDisplayMetrics().density;
		return (int) (pxValue + 0.5f);
	}

	/**
	 * 获取应用程序的 asset manager
	 */
	public static AssetManager getAssetManager() {
		return GlobalState.appContext.getAssets();
	}

	/**
	 * 在主线程用toast显示提示信息
	 * 
	 * @param message
	 */
	public static void showToast(final String message) {
		// Posting to the main-looper handler lets callers on any thread ask for a toast. The toast
		// shows later, after this method has returned.
		GlobalState.mainHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(GlobalState.appContext, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 获取全局Context
	 */
	public static Context getContext() {
		return GlobalState.appContext;
	}

	/**
	 * 获得asset下的图片资源
	 * 
	 * @param assetName
	 */
	public static Drawable getAssetDrawable(String assetName) {
		Drawable drawable = null;
		InputStream stream = null;
		try {
			// A missing asset or a read error leaves drawable null. The stream is closed here on
			// success and again through closeQuietly in finally, which also covers the exception
			// path.
			stream = GlobalState.appContext.getAssets().open(assetName);
			drawable = new BitmapDrawable(stream);
			stream.close();
		} catch (IOException e) {
			UCLogger.logDebugWithException(LOG_TAG,
					"getAssetDrawable", "", e);
		} finally {
			IoUtils.closeQuietly(stream);
		}
		return drawable;
	}

	/**
	 * 检查内部存储的可用空间是否够用
	 * 
	 * @param requiredMegaBytes
	 *            最小要求的存储空间大小（单位：M）
	 * 
	 * @return 是否足够
	 */
	public static boolean hasEnoughStorage(int requiredMegaBytes) {

		// The comparison is strict, so exactly 50.0 MB free against a requirement of 50 gives
		// false.
		return getAvailableStorageMb() > requiredMegaBytes;
	}
	/**
	 * 从SdkPreference中读取当前屏幕的方向
	 */
	public static boolean isLandscape() {
		// Calling equals on the constant means a null stored orientation gives false instead of
		// throwing.
		return SdkConstants.ORIENTATION_LANDSCAPE_CODE.equals(SdkPreference.getOrient());
	}
	/**
	 * 读取asset中的文件
	 * 
	 * @param assetPath
	 *            asset中的相对路径
	 * @return 文件输入流
	 * @throws IOException
	 */
	public static InputStream openAsset(String assetPath) throws IOException {
		AssetManager assets = GlobalState.appContext.getAssets();
		return assets.open(assetPath);
	}

	/**
	 * 获得应用内部存储可用空间大小
	 * 
	 * @return Mb为单位的大小
	 */
	public static double getAvailableStorageMb() {
		// Measures the partition that holds the app's private files directory.
		String path = GlobalState.appContext.getFilesDir().getPath();
		StatFs fs = new StatFs(path);
		long blockSize = fs.getBlockSize();
		long availableBlocks = fs.getAvailableBlocks();

		// Bytes are computed in double and divided by 1048576 (1024 × 1024). For example,
		// 4096-byte blocks × 25600 available blocks = 104857600 bytes, which gives 100.0 MB.
		return (((double) blockSize * availableBlocks) / 1048576);
	}

	/**
	 * 从asset中读取文本文件的内容
	 * 
	 * @param fileName
	 */
	public static String readAssetText(String fileName) {

		InputStream stream = null;
		try {
			stream = openAsset(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 4 KB chunks until read returns -1, so the whole asset is in memory before
			// decoding.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = stream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Decodes with the platform default charset.
			return new String(out.toByteArray());
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// 资源清理
			IoUtils.closeQuietly(stream);
		}

		// Reached only when opening or reading fails, so callers cannot tell a failed read from an
		// empty asset.
		return "";
	}

	/**
	 * 在当前应用的Activity中查找指定类名的ActivityInfo
	 */
	public static ActivityInfo findActivityInfo(String activityClassName) {
		ActivityInfo actInfo = null;
		// When StringUtil.isEmpty accepts the name, no lookup happens and null is returned.
		if (!StringUtil.isEmpty(activityClassName)) {
			PackageManager pm = GlobalState.appContext.getPackageManager();
			String pkgName = GlobalState.appContext
					.getApplicationInfo().packageName;
			try {
				// Without GET_ACTIVITIES, PackageInfo.activities is not filled in.
				PackageInfo packageInfo = pm.getPackageInfo(pkgName,
						PackageManager.GET_ACTIVITIES);
				ActivityInfo [] actInfoArr = packageInfo.activities;
				for(ActivityInfo tempInfo : actInfoArr){
					System.out.println("Activity name = " + tempInfo.name + ", screenOrientation = " + tempInfo.screenOrientation);
					// ActivityInfo.name holds the fully qualified class name, so callers must pass
					// that form. The first match wins, and the result is null if none matches.
					if(activityClassName.equals(tempInfo.name)){
						actInfo = tempInfo;
						break;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return actInfo;
	}
	
	/**
	 * 按名称获取应用的drawable资源
	 */
	public static Drawable getDrawableByName(String drawableName) {
		Drawable drawable = null;
		Context ctx = GlobalState.appContext;
		ApplicationInfo appInfo = ctx.getApplicationInfo();
		// getIdentifier returns 0 when this package has no drawable of that name. That is the only
		// path that returns null.
		int resId = ctx.getResources()
				.getIdentifier(drawableName, "drawable", appInfo.packageName);
		if (resId != 0) {
			drawable = ctx.getResources().getDrawable(resId);
		} else {
			System.out.println("resId ----------------- 00000");
		}
		return drawable;
	}
}
