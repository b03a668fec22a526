/*
 * Opens a stream on a bundled asset by prefixing the path with the SDK's asset folder. It needs
 * GlobalVars.context to be set, and the caller owns and must close the stream.
 */
package cn.uc.gamesdk.core.control.io;

import cn.uc.gamesdk.global.GlobalVars;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取SDK随包资源（assets/ucgamesdk/ 下）
 */
public class FileStreamUtil {
	public static final String ASSET_ROOT = "ucgamesdk/";

	/**
	 * @throws java.io.FileNotFoundException 资源不存在
	 */
	public static InputStream openFileStream(String relativePath) throws IOException {
		return GlobalVars.context.getAssets().open(ASSET_ROOT + relativePath);
	}
}
