/*
 * Turns plugin result text of the form key={value}<sep>key={value} into a JSON object of strings.
 */
package cn.uc.gamesdk.core.alipay;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝插件结果的解析
 */
public class BaseHelper {
	/**
	 * 把插件返回的 key={value};key={value} 转成JSON，值为花括号内的内容（值里可以有分隔符）
	 * 
	 * @param src 插件返回的结果
	 * @param sep 分隔符
	 */
	public static JSONObject string2JSON(String src, String sep) throws JSONException {
		JSONObject json = new JSONObject();
		// Example: with sep ";", a={1};b={x;y} splits on "};" into a={1 and b={x;y}, giving
		// {"a":"1","b":"x;y"}; the last item keeps its "}", which the strip below removes.
		for (String item : src.split(Pattern.quote("}" + sep))) {
			int eq = item.indexOf('=');
			// Items with no '=' or with an empty key before it are skipped.
			if (eq <= 0) {
				continue;
			}
			String value = item.substring(eq + 1);
			if (value.startsWith("{")) {
				value = value.substring(1);
			}
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			json.put(item.substring(0, eq).trim(), value);
		}
		return json;
	}
}
