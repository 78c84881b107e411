package ts.sipl.robbooker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONSerializer {

	private Context mContext;
	
	public JSONSerializer(Context c) {
		this.mContext = c;
	}
	
	/**
	 * "data" must hold a JSON array, given either directly or as a string. If "data" is absent,
	 * the result is an empty list.
	 */
	public ArrayList<Feed> getFeedObjectFromJSONString(String jsonString) throws JSONException {
		
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		
		JSONObject json = new JSONObject(jsonString);
		
		if (json.has("data")) {
			JSONArray jsonArray = (JSONArray) new JSONTokener(json.getString("data")).nextValue();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				// get each json feed object and create a feed object from it
				feeds.add(new Feed (jsonArray.getJSONObject(i)));
			}
		}
		
		return feeds;
	}

	/**
	 * Reads only the first element of a top-level array. When statusKey is present with a
	 * value other than successValue, login fails with that value. Returns the "id" inside "data", or
	 * -1 when either is missing.
	 */
	public long isAuthenticated(String jsonString, String statusKey, String successValue) throws JSONException, InvalidLoginException {
		
		JSONObject json = ((JSONArray) new JSONTokener(jsonString).nextValue()).getJSONObject(0);
		
		if (json.has(statusKey)) {
			String auth = json.getString(statusKey);
			
			if (!auth.equals(successValue)) {
				throw new InvalidLoginException(auth);
			}
		}
		
		// now get data here
		if (json.has("data")) {
			String data = json.getString("data");
			
			Log.d("data", data);
			JSONObject dataObj = new JSONObject(data);
			if (dataObj.has("id")) {
				String id = dataObj.getString("id");
				// The id must be numeric; otherwise NumberFormatException propagates to the
				// caller.
				return Long.parseLong(id);
			}
		}
		return -1;
	}
	
	/**
	 * Same format as isAuthenticated. A missing status key counts as complete; only a present,
	 * different value returns false.
	 */
	public boolean isRegistrationComplete (String jsonString, String statusKey, String successValue) throws JSONException {
		
		JSONArray jsonArr = (JSONArray) new JSONTokener(jsonString).nextValue();
		
		JSONObject json = jsonArr.getJSONObject(0);
		
		if (json.has(statusKey)) {
			String reg_status = json.getString(statusKey);
			
			if (!reg_status.equals(successValue)) {
				return false;
			}
		}
		return true;
	}
}
