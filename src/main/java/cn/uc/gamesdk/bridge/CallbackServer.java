package cn.uc.gamesdk.bridge;

import java.util.LinkedList;

/**
 * Queue of statements for the page. The page collects them by polling through the chrome
 * client's prompt ("bridge_poll:") and runs them.
 */
public class CallbackServer {
	private final LinkedList<String> javascript = new LinkedList<String>();

	public CallbackServer() {
	}

	public void sendJavascript(String statement) {
		synchronized (javascript) {
			javascript.add(statement);
		}
	}

	/**
	 * Takes every queued statement, one per line; null when nothing is queued.
	 */
	public String getJavascript() {
		synchronized (javascript) {
			if (javascript.isEmpty()) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			while (!javascript.isEmpty()) {
				sb.append(javascript.removeFirst()).append('\n');
			}
			return sb.toString();
		}
	}
}
