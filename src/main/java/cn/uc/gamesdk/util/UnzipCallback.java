package cn.uc.gamesdk.util;

/**
 * Told each file an unzip has written.
 */
public interface UnzipCallback<T> {
	public void onUnzipfile(T file);
}
