package cn.uc.gamesdk.core;

import org.json.JSONObject;

/**
 * Request body of an SDK server call. Implementations override one of the two methods; each
 * default answers with the other.
 */
public interface DataPackage {
	default JSONObject toJsonObject() {
		return toJson();
	}

	default JSONObject toJson() {
		return toJsonObject();
	}
}
