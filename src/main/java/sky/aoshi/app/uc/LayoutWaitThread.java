/*
 * Background thread that polls the activity's splash view every 500 ms until it has a width. It
 * then builds the MIDlet through createMidlet, publishes it in the shared static field and starts
 * it.
 */
package sky.aoshi.app.uc;

import midp.core.midlet.Midlet;

final class LayoutWaitThread extends Thread {
	final J2ABMIDletActivity activity;

	LayoutWaitThread(J2ABMIDletActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// 必须等到主布局对象准备好了才启动。
		while (activity.gameView.getWidth() == 0) {
			try {
				sleep(500L);
				System.out.println("W:" + activity.gameView.getWidth() + ",H:"
						+ activity.gameView.getHeight() + ",MW:"
						+ activity.gameView.getMeasuredWidth() + ",MH:"
						+ activity.gameView.getMeasuredHeight());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 加载所需的MIDLET
		Midlet midlet = activity.createMidlet();
		J2ABMIDletActivity.midlet = midlet;
		if (null != midlet) {
			try {
				// Startup errors are only printed.
				midlet.startApp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
