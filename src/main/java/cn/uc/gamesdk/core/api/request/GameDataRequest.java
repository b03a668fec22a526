/*
 * Builds the data of a game-data upload by copying every field of the given JSON object and then
 * adding sid.
 */
package cn.uc.gamesdk.core.api.request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 游戏数据上传：sid 加上数据的各个字段（category、content）
 */
public class GameDataRequest extends ApiRequest {
	private String sid;
	private JSONObject data;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			if (data != null) {
				Iterator<String> keys = data.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					json.put(key, data.get(key));
				}
			}
			// sid is put last, so a "sid" key in data is overwritten, and a null sid removes the
			// key because org.json put with null removes it.
			json.put("sid", sid);
		} catch (JSONException e) {
		}
		return json;
	}
}
