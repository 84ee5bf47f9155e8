/*
 * Runs the task that post hands to the UI thread while holding the activity's lock, then wakes one
 * thread waiting on that lock.
 */
package sky.aoshi.app.uc;

final class ActivityRunnable implements Runnable {
	private final Runnable runnable;
	final J2ABMIDletActivity activity;

	ActivityRunnable(J2ABMIDletActivity activity, Runnable runnable) {
		this.activity = activity;
		this.runnable = runnable;
	}

	@Override
	public final void run() {
		synchronized (activity.lock) {
			runnable.run();
			activity.lock.notify();
		}
	}
}
