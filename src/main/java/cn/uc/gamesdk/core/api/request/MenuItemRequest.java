/*
 * Request data holding only the session id; with a null sid the object stays empty.
 */
package cn.uc.gamesdk.core.api.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单功能通知数量的请求，服务名就是功能的key
 */
public class MenuItemRequest extends ApiRequest {
	private String sid;

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
		} catch (JSONException e) {
		}
		return json;
	}
}
