package cn.uc.gamesdk.core;

public abstract class AsyncTaskRunner {

	private static final int STATE_IDLE = 0;

	private static final int STATE_RUNNING = 1;

	private static final int STATE_DONE = 2;

	Object lock = new Object();

	int state = STATE_IDLE;

	/**
	 * 检查是否运行
	 */
	public boolean isRunning() {
		synchronized (lock) {
			return this.state == STATE_RUNNING;
		}
	}

	/**
	 * 检查是否已执行完毕
	 */
	public boolean isDone() {
		synchronized (lock) {
			return this.state == STATE_DONE;
		}
	}

	/**
	 * 开启一个新线程执行一个异步方法。
	 * 如果前一次任务没有执行完毕，则忽略这一次任务。
	 * @param message
	 */
	public void execute(final Object message) {
		// A call made while a task is running is dropped, not queued, and its message is lost.
		synchronized(this.lock) {
			if (this.state == STATE_RUNNING) {
				return;
			}
			this.state = STATE_RUNNING;
			new Thread(new Runnable() {
				public void run() {
					boolean ran = false;
					try {
						runTask(message);
						ran = true;
					} finally {
						// The state becomes done once runTask returns, and idle again if it throws.
						synchronized (lock) {
							state = ran ? STATE_DONE : STATE_IDLE;
						}
					}
				}
			}).start();
		}
	}
	/**
	 * 异步方法
	 * @param message
	 */
	public abstract void runTask(Object message);

}
