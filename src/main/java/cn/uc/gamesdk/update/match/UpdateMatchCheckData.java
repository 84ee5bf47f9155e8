/*
 * Builds the JSON body for an update match check: a project number plus an array of node objects,
 * each produced by UpdateMatchCheckNodesData.toJsonObject. The setters fill the fields before
 * toJsonObject is called.
 */
package cn.uc.gamesdk.update.match;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMatchCheckData implements DataPackage {
	
	private static final String TAG = "UpdateMatchCheckData";

	private String projectNbr;
	private ArrayList nodes;
	
	@Override
	public JSONObject toJsonObject() {
		final String method = "toJsonObject";
		
		JSONObject mJsonObject = new JSONObject();
		try {
			// org.json removes the key when the value is null, so an unset projectNbr is left out
			// of the object.
			mJsonObject.put("projectNbr", projectNbr);
			JSONArray jsonArray = new JSONArray();
			if (nodes != null) {
				for (Object object : nodes) {
					// Every element of nodes must be an UpdateMatchCheckNodesData; any other type
					// throws ClassCastException, which the JSONException handler does not catch.
					UpdateMatchCheckNodesData mUpdateMatchCheckNodesData = (UpdateMatchCheckNodesData) object;
					jsonArray.put(mUpdateMatchCheckNodesData.toJsonObject());
				}
				mJsonObject.put("nodes", jsonArray);
			}
			else{
				// A null list is sent as an empty string rather than an array, while an empty list
				// gives [].
				mJsonObject.put("nodes", "");
			}
			
		} catch (JSONException e) {
			UCLogger.logWarnWithException(TAG, method, "", e);
		}
		return mJsonObject;
	}

	public void setProjectNbr(String projectNbr) {
		this.projectNbr = projectNbr;
	}

	public void setNodes(ArrayList nodes) {
		this.nodes = nodes;
	}

}
