package cn.uc.gamesdk.service;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.base.ClientConfigProvider;
import cn.uc.gamesdk.core.base.LoginConstants;
import cn.uc.gamesdk.core.base.MessageDisplay;
import cn.uc.gamesdk.core.base.SdkUiConfig;
import cn.uc.gamesdk.core.control.SignatureHelper;
import cn.uc.gamesdk.core.consts.UCUIStyle;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.params.ExtraParamsUtil;
import cn.uc.gamesdk.core.prefs.LoginSettings;
import cn.uc.gamesdk.core.util.DeviceUtils;
import cn.uc.gamesdk.core.util.DimenUtil;
import cn.uc.gamesdk.core.util.PermissionUtil;
import cn.uc.gamesdk.core.util.StringUtil;
import cn.uc.gamesdk.core.util.network.NetworkUtil;
import cn.uc.gamesdk.core.ui.ExternalLinkHandler;
import cn.uc.gamesdk.core.ui.LoadingIndicator;
import cn.uc.gamesdk.core.ui.NativeUiHost;
import cn.uc.gamesdk.global.GlobalVars;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers named actions sent from a web page through the bridge Service base class. execute
 * matches act against the string constants and routes it to one private handler, falling back to
 * an action-not-found result. Most handlers read process-wide values from GlobalVars,
 * LoginSettings and similar helpers, put them in a JSONObject and wrap it with
 * ServiceResultConverter. Others trigger UI such as toasts, loading indicators or page jumps. The
 * static pageParamsMap and currentNativeSourcePageInfo are shared by every instance, so a value
 * set by one page stays visible to later ones.
 */
public class CommonService extends Service {

	private static final String TAG = "CommonService";

	private static final String GET_SDK_INFO = "getSdkInfo";
	private static final String GET_GAME_INFO = "getGameInfo";
	private static final String GET_CURR_USER = "getCurrUser";
	private static final String GET_PHONE_INFO = "getPhoneInfo";
	private static final String GET_NETWORK_INFO = "getNetworkInfo";

	private static final String SET_PAGE_PARAMS = "setPageParams";
	private static final String GET_PAGE_PARAMS = "getPageParams";
	private static final String CLEAR_PAGE_PARAMS = "clearPageParams";
	private static final String TOAST = "toast";
	private static final String SHOW_LOADING_INDICATOR = "showloadingIndicator";
	private static final String HIDE_LOADING_INDICATOR = "hideLoadingIndicator";

	private static final String STAT = "stat";
	private static final String SIGN = "sign";
	private static final String VERIFY_SIGN = "verifySign";

	private static final String SET_NATIVE_UI_STYLE = "setNativeUIStyle";

	private static final String GET_NATIVE_SOURCE_PAGE_INFO = "getNativeSourcePageInfo";
	private static final String JUMP_TO_NATIVE_PAGE = "jumpToNativePage";
	private static final String JUMP_TO_SDK_PAGE = "jumpToSdkPage";
	private static final String SET_WEB_VIEW = "setWebView";

	private static final String GET_CLIENT_CONFIG = "getClientConfig";

	private static final String GET_FEATURE_SWITCH = "getFeatureSwitch";

	private static final String JUMP_TO_SDK_PAGE_WITH_HASH_AND_PARAMS = "jumpToSdkPageWithHashAndParams";

	private static final String IS_GUEST = "isGuest";

	private static final String SET_CLIP_TEXT = "setClipText";	

	private static final String HAS_PERMISSION = "hasPermission";
	
	/**
	 * Holds values handed between pages: setPageParams writes, getPageParams reads and
	 * clearPageParams empties it. An entry lives until it is cleared or a later put with the same
	 * key replaces it.
	 */
	public static HashMap<String, Object> pageParamsMap = new HashMap<>();
	/**
	 * Returned as-is by getNativeSourcePageInfo; it is never assigned in this class, so it stays
	 * null unless other code sets it.
	 */
	public static JSONObject currentNativeSourcePageInfo = null;

	@Override
	public ServiceResult execute(String act, JSONObject json, String uuid) {
		// Action names are matched exactly and case-sensitively. SHOW_LOADING_INDICATOR is
		// "showloadingIndicator" with a lower-case l, so a caller must send that exact spelling.
		ServiceResult result = null;

		if (GET_SDK_INFO.equals(act)) {
			result = getSdkInfo();
		} else if (GET_GAME_INFO.equals(act)) {
			result = getGameInfo();
		} else if (GET_CURR_USER.equals(act)) {
			result = getCurrUser();
		} else if (GET_NETWORK_INFO.equals(act)) {
			result = getNetworkInfo();
		} else if (GET_FEATURE_SWITCH.equals(act)) {
			result = getFeatureSwitch();
		}

		else if (SET_PAGE_PARAMS.equals(act)) {
			result = setPageParams(json);
		} else if (GET_PAGE_PARAMS.equals(act)) {
			result = getPageParams(json);
		} else if (CLEAR_PAGE_PARAMS.equals(act)) {
			result = clearPageParams();
		} else if (STAT.equals(act)) {
			result = stat(json);
		} else if (TOAST.equals(act)) {
			result = toast(json);
		} else if (GET_PHONE_INFO.equals(act)) {
			result = getPhoneInfo();
		} else if (SIGN.equals(act)) {
			result = sign(json);
		} else if (VERIFY_SIGN.equals(act)) {
			result = verifySign(json);
		} else if (GET_NATIVE_SOURCE_PAGE_INFO.equals(act)) {
			result = getNativeSourcePageInfo();
		} else if (SET_NATIVE_UI_STYLE.equals(act)) {
			result = setNativeUIStyle(json);
		} else if (JUMP_TO_NATIVE_PAGE.equals(act)) {
			result = jumpToNativePage(json);
		} else if (JUMP_TO_SDK_PAGE.equals(act)) {
			result = jumpToSdkPage(json);
		} else if (SET_WEB_VIEW.equals(act)) {
			result = setWebView(json);
		} else if (GET_CLIENT_CONFIG.equals(act)) {
			result = getClientConfig();
		} else if (JUMP_TO_SDK_PAGE_WITH_HASH_AND_PARAMS.equals(act)) {
			result = jumpToSdkPageWithHashAndGetParams(json);
		} else if (IS_GUEST.equals(act)) {
			result = isGuest(json);
		} else if (SHOW_LOADING_INDICATOR.equals(act)) {
			result = showLoadingIndicator();
		} else if (HIDE_LOADING_INDICATOR.equals(act)) {
			result = hideLoadingIndicator();
		} else if (SET_CLIP_TEXT.equals(act)) {
			result = setClipText(json);
		} else if (HAS_PERMISSION.equals(act)) {
			result = hasPermission(json);
		} else {
			// Any act not listed above, null included, ends here.
			result = ServiceResultConverter.toActionNotFoundResult(TAG, act);
		}
		return result;

	}

	@SuppressLint("NewApi")
	private ServiceResult setClipText(JSONObject json) {
		ServiceResult result = null;
		try {
			if (json != null && json.has("content")) {
				String content = json.getString("content");
				
				// Below API level 11 only the older android.text.ClipboardManager exists. From
				// level 11 on, the content goes in as a ClipData labelled "ucgamesdk", and the
				// SuppressLint annotation covers those newer calls.
				if(android.os.Build.VERSION.SDK_INT < 11){
					ClipboardManager cmb = (ClipboardManager) GlobalVars.context.getSystemService(Context.CLIPBOARD_SERVICE);  
					cmb.setText(content);
				}else {
					android.content.ClipboardManager cmb = (android.content.ClipboardManager) GlobalVars.context.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("ucgamesdk", content);
					cmb.setPrimaryClip(clipData);
				}
				
				result = ServiceResultConverter.toWrapSuccessResult(null);
			}else{
				result = ServiceResultConverter.toErrorResult("param error");
			}
		} catch (JSONException e) {
			result = ServiceResultConverter.toErrorResult("param error",e);
		}
		return result;
	}

	private ServiceResult hideLoadingIndicator() {
		Logger.log(TAG, "hideLoadingIndicator", "H5  call hideLoadingIndicator");
		LoadingIndicator.hide();
		LoadingIndicator.release();
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	private ServiceResult showLoadingIndicator() {
		Logger.log(TAG, "showLoadingIndicator", "H5  call showLoadingIndicator");
		LoadingIndicator.show(GlobalVars.context);
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * 是否为游客
	 * 
	 * @param json
	 * @return
	 */
	private ServiceResult isGuest(JSONObject json) {
		// The json argument is ignored; the reply only reports GlobalVars.isGuest.
		JSONObject gotJson = new JSONObject();
		try {
			gotJson.put("isGuest", GlobalVars.isGuest);
		} catch (Exception e) {
			e.printStackTrace();
			return ServiceResultConverter.toErrorResult(IS_GUEST, e);
		}
		return ServiceResultConverter.toWrapSuccessResult(gotJson);
	}

	private ServiceResult jumpToSdkPageWithHashAndGetParams(JSONObject json) {
		Logger.logEnter();
		// json must not be null here; uiBusiness and hash become null when absent.
		String businessId = json.optString("uiBusiness", null);
		String hash = json.optString("hash", null);
		String params = "";
		// Each entry with both key and value adds key=URL-encoded value plus "&", and the trailing
		// "&" is cut after the loop. For example [{key:a,value:"x y"},{key:b,value:1}] gives
		// "a=x+y&b=1". Keys are not encoded, entries missing a field are skipped, and a malformed
		// entry only prints its stack trace.
		JSONArray getParams = json.optJSONArray("getParams");
		if (getParams != null) {
			for (int i = 0; i < getParams.length(); i++) {
				try {
					JSONObject temp = getParams.getJSONObject(i);
					if (temp.has("key") && temp.has("value")) {
						params += (temp.getString("key") + "=" + URLEncoder.encode(temp.getString("value")) + "&");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (params.length() > 0) {
				params = params.substring(0, params.length() - 1);
			}
		}
		// params stays empty when getParams is missing or holds no complete entry.
		ExternalLinkHandler.open(businessId, hash, params);
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	private ServiceResult getClientConfig() {
		return ServiceResultConverter.toWrapSuccessResult(ClientConfigProvider
				.getConfig());
	}

	private ServiceResult setWebView(JSONObject json) {
		// webView is inherited from Service; only a present ua key changes the user agent, and the
		// reply is success either way.
		if (json.has("ua")) {
			String ua = json.optString("ua");
			webView.getSettings().setUserAgentString(ua);
			Logger.log(TAG, "setWebView", "ua = " + ua);
		}
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * 页面跳转至内建的业务页面.
	 * 
	 * @param json
	 * @return
	 */
	private ServiceResult jumpToSdkPage(JSONObject json) {
		Logger.logEnter();
		String uiBusiness = json.optString("uiBusiness", null);
		ExternalLinkHandler.open(uiBusiness);
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * 跳转至原生页面.
	 * 
	 * @param json
	 * @return
	 */
	private ServiceResult jumpToNativePage(JSONObject json) {
		Logger.logEnter();
		// optInt gives 0 when pageId is missing or not a number.
		int pageId = json.optInt("pageId");
		String uiBusiness = json.optString("uiBusiness", null);
		ExternalLinkHandler.openNativePage(pageId, uiBusiness);
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * 设置当前页面的样式.
	 * 
	 * @param json
	 * @return
	 */
	private ServiceResult setNativeUIStyle(JSONObject json) {
		((NativeUiHost) ctx).setUiStyle(json);
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * 获取当前页面的来源页面和业务信息.
	 * 
	 * @return
	 */
	private ServiceResult getNativeSourcePageInfo() {
		// Returns whatever the static field holds at call time, null included.
		return ServiceResultConverter.toWrapSuccessResult(currentNativeSourcePageInfo);
	}

	/**
	 * 获取游戏特性开关.
	 * 
	 * @return
	 */
	private ServiceResult getFeatureSwitch() {
		JSONObject content = new JSONObject();
		try {
			// GlobalVars.gameParam and its feature switch must already be set; isAutoLogin comes
			// from LoginSettings.
			content.put("enablePayHistory", GlobalVars.gameParam
					.getFeatureSwitch().isEnablePayHistory());
			content.put("enableUserChange", GlobalVars.gameParam
					.getFeatureSwitch().isEnableUserChange());
			content.put("isAutoLogin", LoginSettings.isAutoLogin());
		} catch (JSONException e) {
			e.printStackTrace();
			return ServiceResultConverter.toErrorResult(GET_FEATURE_SWITCH, e);
		}
		return ServiceResultConverter.toWrapSuccessResult(content);
	}

	/**
	 * 执行verifySign.
	 * 
	 * @param json
	 * @return
	 */
	private ServiceResult verifySign(JSONObject json) {
		// Missing fields become null, and the domain comes from the inherited ctx. Note the
		// argument order passed to SignatureHelper.verify is data, sign, mode, domain, ver. Unlike
		// most handlers, the helper's own result goes through toSuccessResult rather than
		// toWrapSuccessResult.
		String verData = json.optString("data", null);
		String verMode = json.optString("mode", null);
		String verVer = json.optString("ver", null);
		String verSign = json.optString("sign", null);
		String domain = ctx.getCurrentDomain();
		Logger.log(TAG, "verifySign", "");
		return ServiceResultConverter.toSuccessResult(SignatureHelper.verify(verData, verSign, verMode, domain, verVer)
				.getResult());
	}

	/**
	 * 数据签名.
	 * 
	 * @param json
	 * @return
	 */
	private ServiceResult sign(JSONObject json) {
		String signData = json.optString("data", null);
		String signMode = json.optString("mode", null);
		String signVer = json.optString("ver", null);
		String business = json.optString("business", null);

		// An empty or missing business falls back to the current domain, so a page signs under its
		// own domain unless it names another. For example, business "" on domain d signs with d.
		return ServiceResultConverter.toSuccessResult(SignatureHelper.sign(signData,
				StringUtil.isEmpty(business) ? ctx.getCurrentDomain() : business, signVer, signMode).getResult());
	}

	/**
	 * 执行业务埋点上报.
	 * 
	 * @param json
	 * @return
	 */
	private ServiceResult stat(JSONObject json) {
		String business = json.optString("business", null);
		String step = json.optString("step", null);
		String content = json.optString("content", null);
		boolean instant = json.optBoolean("instant", false);
		ServiceResult result;
		// business and step are required; content may be null and instant defaults to false.
		if (business != null && step != null) {
			Logger.stat(business, step, content, instant);
			result = ServiceResultConverter.toWrapSuccessResult(null);
		} else {
			result = ServiceResultConverter.toErrorResult("business step 参数不能为空");
		}
		return result;
	}

	/**
	 * 手机信息的获取.
	 * 
	 * @return
	 */
	private ServiceResult getPhoneInfo() {
		JSONObject json = new JSONObject();
		// Values come through MessageDisplay.getContext(), not GlobalVars.context. org.json put
		// removes a key whose value is null, so an unavailable number or id is simply absent from
		// the reply.
		String mobileNumber = DeviceUtils.getMobileNumber(MessageDisplay.getContext());
		String imsi = DeviceUtils.getImsi(MessageDisplay.getContext());
		String imei = DeviceUtils.getDeviceId(MessageDisplay.getContext());
		try {
			json.put("mobileNumber", mobileNumber);
			json.put("imei", imei);
			json.put("imsi", imsi);
		} catch (JSONException e) {
			return ServiceResultConverter.toErrorResult(GET_PHONE_INFO, e);
		}
		return ServiceResultConverter.toWrapSuccessResult(json);
	}

	/**
	 * 提示信息展示.
	 * 
	 * @param json
	 * @return
	 */
	private ServiceResult toast(JSONObject json) {
		// msg becomes the empty string when absent, and that empty text is still passed on to
		// MessageDisplay.
		String msg = json.optString("msg");
		MessageDisplay.show(msg);
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * 页面跳转携带参数的清除.
	 * 
	 * @return
	 */
	private ServiceResult clearPageParams() {
		pageParamsMap.clear();
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * 当前页面参数的获取.
	 * 
	 * @param json
	 * @return
	 */
	private ServiceResult getPageParams(JSONObject json) {
		// A missing key is an error, but an unknown key succeeds with a null payload from
		// pageParamsMap.get.
		String key = json.optString("key", null);
		if (key == null) {
			return ServiceResultConverter.toErrorResult("key值不能为空");
		}
		return ServiceResultConverter.toWrapSuccessResult(pageParamsMap.get(key));
	}

	/**
	 * 当前页面参数的设置.
	 * 
	 * @param json
	 * @return
	 */
	private ServiceResult setPageParams(JSONObject json) {
		String key = json.optString("key", null);
		// value may be any JSON type. opt returns null when it is absent, so the key then maps to
		// null, which getPageParams returns just like an unknown key.
		Object value = json.opt("value");
		if (key == null) {
			return ServiceResultConverter.toErrorResult("key值不能为空");
		}
		pageParamsMap.put(key, value);
		return ServiceResultConverter.toWrapSuccessResult(null);
	}

	/**
	 * SDK信息的获取.
	 * 
	 * @return
	 */
	private ServiceResult getSdkInfo() {
		JSONObject resp = new JSONObject();
		try {
			// The login-widget flag takes precedence over SdkUiConfig. Otherwise the enum ordinals
			// are compared, so any style other than SIMPLE reports "standard".
			if (GlobalVars.isUsingLoginWidget) {
				resp.put("uiStyle", "loginwidget");
			} else {
				if (SdkUiConfig.uiStyle.ordinal() == UCUIStyle.SIMPLE.ordinal()) {
					resp.put("uiStyle", "simple");
				} else {
					resp.put("uiStyle", "standard");
				}
			}
			resp.put("ve", LoginConstants.SDK_VERSION);
			resp.put("os", "android");
			resp.put("fr", LoginConstants.SDK_FROM);
			resp.put("ex", ExtraParamsUtil.getExtraParams(false));
			resp.put("si", LoginSettings.getSessionInfo());
			// Build.VERSION.SDK is the API level as a string; res-x/res-y and resX/resY carry the
			// same width and height under two key spellings.
			resp.put("androidSdkVer", android.os.Build.VERSION.SDK);
			resp.put("model", android.os.Build.MODEL);
			resp.put("res-x", DimenUtil.getWidth());
			resp.put("res-y", DimenUtil.getHeight());
			resp.put("resX", DimenUtil.getWidth());
			resp.put("resY", DimenUtil.getHeight());
		} catch (Exception e) {
			return ServiceResultConverter.toErrorResult(GET_SDK_INFO, e);
		}
		return ServiceResultConverter.toWrapSuccessResult(resp);
	}

	/**
	 * 游戏信息的获取.
	 * 
	 * @return
	 */
	private ServiceResult getGameInfo() {
		JSONObject resp = new JSONObject();
		try {
			// Requires GlobalVars.gameParam to be set; only JSONException is turned into an error
			// result here.
			resp.put("gameId", GlobalVars.gameParam.getGameId());
			resp.put("cpId", GlobalVars.gameParam.getCpId());
			resp.put("serverId", GlobalVars.gameParam.getServerId());
			resp.put("serverName", GlobalVars.gameParam.getServerName());
			resp.put("channelId", GlobalVars.packChannelId);
			resp.put("gameAccountTitle", GlobalVars.gameAccountTitle);
		} catch (JSONException e) {
			return ServiceResultConverter.toErrorResult(GET_GAME_INFO, e);
		}
		return ServiceResultConverter.toWrapSuccessResult(resp);
	}

	/**
	 * 用户信息的获取.
	 * 
	 * @return
	 */
	private ServiceResult getCurrUser() {
		JSONObject content = new JSONObject();
		try {
			// Values are read from GlobalVars at call time, and null ones are dropped by put, so
			// unset fields are simply absent.
			content.put("sid", GlobalVars.currentSid);
			content.put("ucid", GlobalVars.ucid);
			content.put("account", GlobalVars.ucAccount);
			content.put("gameName", GlobalVars.gameName);
			content.put("isDebug", GlobalVars.debugMode);
			content.put("nickname", GlobalVars.nickname);
			content.put("isRandomPassword", GlobalVars.isRandomPassword);
			content.put("randomPassword", GlobalVars.randomPassword);
		} catch (JSONException e) {
			return ServiceResultConverter.toErrorResult(GET_CURR_USER, e);
		}
		return ServiceResultConverter.toWrapSuccessResult(content);
	}
	
	/**
	 * 网络信息的获取.
	 * 
	 * @return
	 */
	private ServiceResult getNetworkInfo() {
		JSONObject resp = new JSONObject();
		try {
			// Uses the inherited ctx's Context, unlike most handlers here, which use
			// GlobalVars.context.
			resp.put("apnType", NetworkUtil.getApnType(this.ctx.getContext()));
		} catch (JSONException e) {
			e.printStackTrace();
			return ServiceResultConverter.toErrorResult(GET_NETWORK_INFO, e);
		}
		return ServiceResultConverter.toWrapSuccessResult(resp);
	}

	@Override
	public boolean isSynch(String act) {
		// Only sign and verifySign return false; every other action, known or not, is reported as
		// synchronous.
		if (SIGN.equals(act) || VERIFY_SIGN.equals(act)) {
			return false;
		} else {
			return true;
		}
	}

	public ServiceResult hasPermission(JSONObject json) {
		ServiceResult result = null;
		// A missing permission arrives as the empty string from optString and takes the error
		// branch.
		String permission = json.optString("permission");
		if (StringUtil.isEmpty(permission)) {
			Logger.report(TAG, "hasPermission", "json","H5传入数据不符合规定要求", null, 3, "core_3.2.3");
			result = ServiceResultConverter.toErrorResult("input data Error");
		}else {
			boolean hasPermisson = PermissionUtil.hasPermission(ctx.getContext(), permission);
			JSONObject resultJson =new JSONObject();
			try {
				// The reply key is spelled "hasPermisson", so the page must read that exact
				// spelling.
				resultJson.put("hasPermisson", hasPermisson);
			} catch (JSONException e) {
				Logger.report(TAG, "hasPermission", "json","构建H5响应信息异常", e, 2, "core_3.2.3");
				return ServiceResultConverter.toErrorResult("get isExit error");
			}
			result = ServiceResultConverter.toWrapSuccessResult(resultJson);
		}
		return result;
	}

}
