/*
 * Listener passed when refresh opens the SDK user center; it ignores every action and its data.
 */
package sky.aoshi.app.uc;

import cn.uc.gamesdk.UCCallbackListener;

final class UserCenterCallback implements UCCallbackListener {
	final J2ABMIDletActivity activity;

	UserCenterCallback(J2ABMIDletActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void callback(int actionId, Object data) {
	}
}
