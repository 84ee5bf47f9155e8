package cn.uc.gamesdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Loads the SDK's asset images scaled to the screen, copies asset folders and tells whether the
 * SD card can be written.
 */
public class ImageLoader {

	// the asset images are drawn for high-density screens
	private static final int ASSET_DENSITY = DisplayMetrics.DENSITY_HIGH;

	private static Context appContext;
	private static final HashMap bitmapCache = new HashMap();

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static boolean isSdcardAvailable() {
		File dir = Environment.getExternalStorageDirectory();
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && dir != null && dir.canWrite();
	}

	/**
	 * Copies the asset folder src (recursively) to the directory dst and passes each copied File
	 * to the visitor. Returns false when src holds nothing or a copy fails.
	 */
	public static boolean copyAssetDir(AssetManager assets, String src, String dst, FileVisitor visitor) {
		try {
			String[] names = assets.list(src);
			if (names == null || names.length == 0) {
				return false;
			}
			new File(dst).mkdirs();
			for (String name : names) {
				String srcPath = src + File.separator + name;
				String dstPath = dst + File.separator + name;
				String[] children = assets.list(srcPath);
				if (children != null && children.length > 0) {
					if (!copyAssetDir(assets, srcPath, dstPath, visitor)) {
						return false;
					}
				} else {
					File file = new File(dstPath);
					copyAsset(assets, srcPath, file);
					visitor.onFileFound(file);
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void copyAsset(AssetManager assets, String srcPath, File file) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assets.open(srcPath);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			IoUtils.closeQuietly(in);
			IoUtils.closeQuietly(out);
		}
	}

	/**
	 * Decodes an asset image scaled from ASSET_DENSITY to the screen density; null when missing.
	 */
	public static Bitmap loadBitmap(Context context, String assetPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = ASSET_DENSITY;
			options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
			options.inScaled = true;
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	public static Bitmap loadBitmapCached(Context context, String assetPath) {
		synchronized (bitmapCache) {
			Bitmap bitmap = (Bitmap) bitmapCache.get(assetPath);
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = loadBitmap(context, assetPath);
				if (bitmap != null) {
					bitmapCache.put(assetPath, bitmap);
				}
			}
			return bitmap;
		}
	}

	public static Drawable toDrawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(appContext.getResources(), bitmap);
	}

	public static BitmapDrawable loadDrawable(Context context, String assetPath) {
		Bitmap bitmap = loadBitmapCached(context, assetPath);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}
