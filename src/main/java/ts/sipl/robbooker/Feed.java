/*
 * Holds one alert record, with every field kept as a string. A record is filled either by position
 * or from a JSON object. The JSON constructor sets only the fields whose keys are present and
 * leaves the rest null. It is Serializable, so it can travel in an Intent or Bundle. Group id and
 * delete flag are stored but have no accessors here.
 */
package ts.sipl.robbooker;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Feed implements Serializable {

	// JSON data feed contstants
	private static final String JSON_ID = "id";
	private static final String JSON_USER_ID = "user_id";
	private static final String JSON_PRODUCT_ID = "product_id";
	private static final String JSON_MESSAGE = "message";
	private static final String JSON_URL = "url";
	private static final String JSON_GROUP_ID = "groupid";
	private static final String JSON_IS_DELETE = "is_delete";
	private static final String JSON_CREATED_AT = "created_at";
	
	
	/**
	 * ListViewAdapter.getItemId passes this to Long.parseLong, so it must hold a decimal number or
	 * row id lookup throws.
	 */
	private String mId;
	
	private String mUserId;
	
	private String mProductId;
	
	private String mMessage;
	
	/**
	 * Null when the key is absent or the caller passes null; ListActivity's click handler checks
	 * for null, empty and a non-http scheme before opening it.
	 */
	private String mUrl = null; // can be null
	
	private String mGroupId;
	
	private String mIsDelete;
	
	private String mCreatedAt;
	
	public Feed (String id, String user_id, String product_id, String message, String url, 
			String groupid, String is_delete, String created_at) {
		mId = id;
		mUserId = user_id;
		mProductId = product_id;
		mMessage = message;
		mUrl = url;
		mGroupId = groupid;
		mIsDelete = is_delete;
		mCreatedAt = created_at;
	}

	/**
	 * Each key is tested with has() first, so a missing key leaves its field null instead of
	 * raising JSONException; only a present key whose value cannot be read as a string throws.
	 */
	public Feed (JSONObject json) throws JSONException {
		
		if (json.has(JSON_ID))
			mId = json.getString(JSON_ID);
		
		if (json.has(JSON_USER_ID))
			mUserId = json.getString(JSON_USER_ID);
		
		if (json.has(JSON_PRODUCT_ID))
			mProductId = json.getString(JSON_PRODUCT_ID);
		
		if (json.has(JSON_MESSAGE))
			mMessage = json.getString(JSON_MESSAGE);
		
		if (json.has(JSON_URL))
			mUrl = json.getString(JSON_URL);
		
		if (json.has(JSON_GROUP_ID))
			mGroupId = json.getString(JSON_GROUP_ID);
		
		if (json.has(JSON_IS_DELETE))
			mIsDelete = json.getString(JSON_IS_DELETE);
		
		if (json.has(JSON_CREATED_AT))
			mCreatedAt = json.getString(JSON_CREATED_AT);
	}
	
	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		mId = id;
	}
	
	public String getUserId() {
		return mUserId;
	}
	
	public void setUserId(String userId) {
		mUserId = userId;
	}
	
	public String getProductId() {
		return mProductId;
	}
	
	public void setProductId(String productId) {
		mProductId = productId;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	public void setMessage(String message) {
		mMessage = message;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}
	
	public String getCreatedAt() {
		return mCreatedAt;
	}
	
	public void setCreatedAt(String createdAt) {
		mCreatedAt = createdAt;
	}
	
}
