/*
 * Starts a fresh SdkServer for each test and returns it to the caller, who must stop it. It sets
 * the system property from which ApiClient takes its server URL, then returns every GlobalVars
 * field the tests touch to an empty value. The crypto key is fetched last, once both the URL and
 * the context are in place.
 */
package cn.uc.gamesdk;

import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.util.crypto.CryptoUtil;
import cn.uc.gamesdk.global.GlobalVars;

import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/** Starts the SDK server stand-in, points ApiClient at it and resets GlobalVars. Stop it in @After. */
public final class TestServer {
	public static SdkServer start() throws Exception {
		SdkServer server = new SdkServer();
		// Set before any request, so every ApiClient call in the test reaches this server.
		System.setProperty(ApiClient.SERVER_PROPERTY, server.url());
		GlobalVars.context = RuntimeEnvironment.getApplication();
		GlobalVars.globalHandler = new Handler(Looper.getMainLooper());
		GlobalVars.debugMode = false;
		GlobalVars.isUsingLoginWidget = false;
		GlobalVars.gameParam = null;
		GlobalVars.paymentInfo = null;
		GlobalVars.currentSid = "";
		GlobalVars.ucid = 0;
		GlobalVars.ucAccount = "";
		GlobalVars.gameName = "";
		GlobalVars.nickname = "";
		GlobalVars.isRandomPassword = false;
		GlobalVars.randomPassword = "";
		GlobalVars.isGuest = false;
		GlobalVars.loginSucceeded = false;
		GlobalVars.curLoginVo = null;
		GlobalVars.defaultUcid = "";
		GlobalVars.isLoginInteractionMode = false;
		GlobalVars.isJumpToH5FromWidget = false;
		GlobalVars.isAlphaOrNotOpen = false;
		GlobalVars.isSdkShowing = false;
		// The shared map is cleared in place, so holders of the same map see it empty too.
		GlobalVars.menuItemNotificationCount.clear();
		// Runs after the URL and context are set, so the key comes from this server.
		CryptoUtil.refreshKey();
		return server;
	}
}
