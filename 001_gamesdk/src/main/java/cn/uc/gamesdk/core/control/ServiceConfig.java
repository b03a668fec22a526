package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.control.io.FileStreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;

/**
 * SDK随带的 sdkServer_service_config.json：哪些服务的哪些字段需要加密
 */
public class ServiceConfig {
	private static final String TAG = "ServiceConfig";
	public static final String CONFIG_FILE = "sdkServer_service_config.json";

	/**
	 * @return [{service, fields:[{name, securityFmt}]}]，文件缺失或有误时为空数组
	 */
	public static JSONArray getConfig() {
		try {
			InputStream in = FileStreamUtil.openFileStream(CONFIG_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new JSONArray(out.toString("UTF-8"));
		} catch (Exception e) {
			Logger.log(TAG, "getConfig", "没有可用的" + CONFIG_FILE);
			return new JSONArray();
		}
	}
}
