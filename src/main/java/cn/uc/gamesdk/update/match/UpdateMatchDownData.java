/*
 * Holds a file name and a download key and writes them as a JSON object with keys "file" and
 * "downKey".
 */
package cn.uc.gamesdk.update.match;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMatchDownData implements DataPackage {
	
	private static final String TAG = "UpdateMatchDownData";
	
	private String file;
	private String downKey;

	@Override
	public JSONObject toJsonObject() {
		final String method = "toJsonObject";
		
		JSONObject mJsonObject = new JSONObject();
		try {
			// Unset fields are left out, because put with null removes the mapping. A
			// JSONException is only logged, and the partly filled object is still returned.
			mJsonObject.put("file", file);
			mJsonObject.put("downKey", downKey);
		} catch (JSONException e) {
			UCLogger.logWarnWithException(TAG, method, "", e);
		}
		return mJsonObject;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFile() {
		return file;
	}

	public void setDownKey(String downKey) {
		this.downKey = downKey;
	}

	public String getDownKey() {
		return downKey;
	}

}
