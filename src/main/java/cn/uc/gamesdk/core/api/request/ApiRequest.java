/*
 * Base for request bodies; ApiClient.execute sends toJson() as the "data" field.
 */
package cn.uc.gamesdk.core.api.request;

import org.json.JSONObject;

/**
 * SDK服务器请求：toJson 的结果是请求的 data
 */
public abstract class ApiRequest {
	public abstract JSONObject toJson();
}
