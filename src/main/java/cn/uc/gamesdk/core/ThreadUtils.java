package cn.uc.gamesdk.core;

/**
 * 线程控制工具类
 * 
 */
public class ThreadUtils {

	/**
	 * 开启一个线程
	 * 
	 * @param runnable
	 *            线程运行的代码
	 * @return 创建的线程句柄
	 */
	public static Thread startThread(Runnable runnable) {

		// Starts the thread at once; the returned handle lets the caller join or interrupt it.
		Thread thread = new Thread(runnable);
		thread.start();
		return thread;
	}
}
