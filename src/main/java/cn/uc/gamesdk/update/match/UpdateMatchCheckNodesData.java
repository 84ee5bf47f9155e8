/*
 * Holds one node's number and version and writes them as a JSON object with keys "nbr" and "ver".
 * UpdateMatchCheckData collects these objects into its "nodes" array.
 */
package cn.uc.gamesdk.update.match;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMatchCheckNodesData implements DataPackage {
	
	private static final String TAG = "UpdateMatchCheckNodesData";
	
	private String nbr;
	private String ver;
	
	public UpdateMatchCheckNodesData(){
		
	}
	
	public UpdateMatchCheckNodesData(String nbr, String ver){
		this.nbr = nbr;
		this.ver = ver;
	}
	
	@Override
	public JSONObject toJsonObject() {
		final String method = "toJsonObject";
		JSONObject mJsonObject = new JSONObject();
		try {
			// A null field is left out of the output, because put with a null value removes the
			// key.
			mJsonObject.put("nbr", nbr);
			mJsonObject.put("ver", ver);
		} catch (JSONException e) {
			UCLogger.logWarnWithException(TAG, method, "", e);
		}
		return mJsonObject;
	}

	public void setNbr(String nbr) {
		this.nbr = nbr;
	}

	public String getNbr() {
		return nbr;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getVer() {
		return ver;
	}

}
