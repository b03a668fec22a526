package cn.uc.gamesdk.core.service;

import android.os.Looper;
import android.webkit.WebView;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceContext;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtil;
import cn.uc.gamesdk.service.ServiceResultConverter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把页面的调用交给对应的服务：同步动作在主线程执行并返回结果，异步动作在工作线程执行后回调页面
 */
public class ServiceController {
	private static final String TAG = "ServiceController";
	/** 页面可调用的服务名，即 cn.uc.gamesdk.service 下的类名 */
	private static final List<String> SERVICES = Arrays.asList("CommonService",
			"PayService", "PhoneService", "SdkServerService");
	private static final String SERVICE_PACKAGE = "cn.uc.gamesdk.service.";

	private static Map<String, Service> services = new HashMap<String, Service>();
	private static ExecutorService executor = null;

	/**
	 * 执行页面的一次调用
	 * 
	 * @param ctx 页面宿主
	 * @param webView 页面
	 * @param serviceName 服务名
	 * @param action 动作
	 * @param args JSON参数
	 * @param callbackId 页面回调id
	 * @return 同步动作的结果JSON；异步动作的结果之后以回调送达
	 */
	public static String execute(final ServiceContext ctx, WebView webView,
			final String serviceName, final String action, String args,
			final String callbackId) {
		final Service service = getService(serviceName);
		if (service == null) {
			return ServiceResultConverter.toActionNotFoundResult(serviceName, action).toString();
		}
		final JSONObject json;
		try {
			json = StringUtil.isEmpty(args) ? new JSONObject() : new JSONObject(args);
		} catch (JSONException e) {
			return ServiceResultConverter.toErrorResultStr(action, e);
		}
		service.init(ctx, webView);
		if (service.isSynch(action)) {
			// 同步动作可能操作界面，在主线程执行，页面的调用线程等待结果
			FutureTask<ServiceResult> task = new FutureTask<ServiceResult>(new Callable<ServiceResult>() {
				public ServiceResult call() {
					return ServiceController.run(service, serviceName, action, json, callbackId);
				}
			});
			if (Looper.myLooper() == Looper.getMainLooper()) {
				task.run();
			} else {
				ctx.runOnUiThread(task);
			}
			try {
				return task.get().toString();
			} catch (Exception e) {
				return ServiceResultConverter.toErrorResultStr(action, e);
			}
		}
		getExecutor().execute(new Runnable() {
			public void run() {
				ServiceResult result = ServiceController.run(service, serviceName, action, json, callbackId);
				if (result.getStatus() != ServiceResult.Status.NO_RESULT) {
					ctx.sendJavascript(result.toSuccessCallbackString(callbackId));
				}
			}
		});
		return new ServiceResult(ServiceResult.Status.NO_RESULT).toString();
	}

	private static ServiceResult run(Service service, String serviceName, String action,
			JSONObject json, String callbackId) {
		ServiceResult result;
		try {
			result = service.execute(action, json, callbackId);
		} catch (Exception e) {
			Logger.report(TAG, "run", "INNER", serviceName + "." + action, e, 2, "core_3.2.3");
			return ServiceResultConverter.toErrorResult(action, e);
		}
		if (result == null) {
			result = ServiceResultConverter.toActionNotFoundResult(serviceName, action);
		}
		return result;
	}

	private static synchronized Service getService(String name) {
		Service service = services.get(name);
		if (service == null && SERVICES.contains(name)) {
			try {
				service = (Service) Class.forName(SERVICE_PACKAGE + name).newInstance();
				services.put(name, service);
			} catch (Exception e) {
				Logger.report(TAG, "getService", "INNER", "服务不可用：" + name, e, 2, "core_3.2.3");
			}
		}
		return service;
	}

	private static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

	/**
	 * 停止正在执行的异步调用
	 * 
	 * @param force 为true时中断正在执行的调用，否则等它们执行完
	 */
	public static synchronized void stopService(boolean force) {
		if (executor != null) {
			if (force) {
				executor.shutdownNow();
			} else {
				executor.shutdown();
			}
			executor = null;
		}
	}

	/** 停止所有调用并释放服务 */
	public static synchronized void release() {
		stopService(true);
		services.clear();
	}
}
