package cn.uc.gamesdk;

/**
 * Thrown when a required listener or context is null.
 */
public class UCCallbackListenerNullException extends Exception {
	private static final long serialVersionUID = 1L;

	public UCCallbackListenerNullException(String message) {
		super(message);
	}
}
