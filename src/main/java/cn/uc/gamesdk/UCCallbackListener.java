package cn.uc.gamesdk;

/**
 * Result listener of every SDK call; code is a UCGameSDKStatusCode value.
 */
public interface UCCallbackListener {
	public void callback(int code, Object data);
}
