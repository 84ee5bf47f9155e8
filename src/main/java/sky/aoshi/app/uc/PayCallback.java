/*
 * Sends a paid order's id to the game server. On action 0 with an order id present, the id is
 * encoded as UTF-8, encrypted and sent through Game.net.
 */
package sky.aoshi.app.uc;

import app.ui.Game;
import app.ui.ByteUtil;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.info.OrderInfo;

final class PayCallback implements UCCallbackListener {
	final J2ABMIDletActivity activity;

	PayCallback(J2ABMIDletActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void callback(int actionId, Object data) {
		// The cast happens before any check, so data must be an OrderInfo or null.
		OrderInfo info = (OrderInfo) data;
		if (actionId == 0 && info != null) {
			String orderId = info.getOrderId();
			if (orderId == null) {
				return;
			} else if (Game.net != null) {
				byte[] msg = ByteUtil.toUtf8Bytes(orderId);
				msg = Game.net.encrypt(msg);
				Game.net.send(1959, (byte) 0, msg, 90000);
			}
		}
	}
}
