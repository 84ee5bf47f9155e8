/*
 * Keeps the shared loggedIn flag in step with SDK login results, which getSessionId reads. Success
 * sets the flag, LOGIN_FAIL clears it, and any other code leaves it unchanged.
 */
package sky.aoshi.app.uc;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDKStatusCode;

final class LoginCallback implements UCCallbackListener {
	final J2ABMIDletActivity activity;

	LoginCallback(J2ABMIDletActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void callback(int actionId, Object data) {
		if (actionId == UCGameSDKStatusCode.SUCCESS) {
			J2ABMIDletActivity.loggedIn = true;
		}

		if (actionId == UCGameSDKStatusCode.LOGIN_FAIL) {
			J2ABMIDletActivity.loggedIn = false;
		}
	}
}
