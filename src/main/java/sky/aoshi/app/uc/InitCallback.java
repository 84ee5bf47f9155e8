/*
 * Records the result of game-SDK initialization in the shared sdkInitialized flag, which isEmpty
 * reports. INIT_FAIL clears it, SUCCESS sets it, and any other code leaves it unchanged.
 */
package sky.aoshi.app.uc;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDKStatusCode;

final class InitCallback implements UCCallbackListener {
	final J2ABMIDletActivity activity;

	InitCallback(J2ABMIDletActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void callback(int actionId, Object data) {
		switch (actionId) {
		case UCGameSDKStatusCode.INIT_FAIL:
			J2ABMIDletActivity.sdkInitialized = false;
			break;
		case UCGameSDKStatusCode.SUCCESS:
			J2ABMIDletActivity.sdkInitialized = true;
			break;
		}
	}
}
