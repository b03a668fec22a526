/*
 * Sends a call from a web page to one of four named services and returns the result as a JSON
 * string. execute looks up or creates the service, parses the arguments and rebinds the service to
 * the calling host. A synchronous action then runs on the main thread while the caller waits; an
 * asynchronous one runs on a shared thread pool and answers later through the host's
 * sendJavascript. The service instances and the pool are cached in static fields; stopService
 * drops the pool and release drops the services.
 */
package cn.uc.gamesdk.core.service;

import android.os.Looper;
import android.webkit.WebView;

import cn.uc.gamesdk.bridge.api.Service;
import cn.uc.gamesdk.bridge.api.ServiceContext;
import cn.uc.gamesdk.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.base.LoginConstants;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtil;
import cn.uc.gamesdk.service.CommonService;
import cn.uc.gamesdk.service.PayService;
import cn.uc.gamesdk.service.PhoneService;
import cn.uc.gamesdk.service.SdkServerService;
import cn.uc.gamesdk.service.ServiceResultConverter;

import java.util.HashMap;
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

	/**
	 * Filled by getService, one instance per name, and shared by every page host; all access holds
	 * the class lock.
	 */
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
			// An unknown service name never reaches a thread; the not-found result is returned at
			// once.
			return ServiceResultConverter.toActionNotFoundResult(serviceName, action).toString();
		}
		final JSONObject json;
		try {
			json = StringUtil.isEmpty(args) ? new JSONObject() : new JSONObject(args);
		} catch (JSONException e) {
			return ServiceResultConverter.toErrorResultStr(action, e);
		}
		// The cached instance is rebound on every call, so it points at whichever host called
		// last.
		service.init(ctx, webView);
		if (service.isSynch(action)) {
			// 同步动作可能操作界面，在主线程执行，页面的调用线程等待结果
			FutureTask<ServiceResult> task = new FutureTask<ServiceResult>(new Callable<ServiceResult>() {
				public ServiceResult call() {
					return ServiceController.run(service, serviceName, action, json, callbackId);
				}
			});
			// When already on the main thread the task runs inline, because posting it and then
			// blocking in task.get on that same thread would never finish.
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
				// When the action returns NO_RESULT, no callback script is sent.
				if (result.getStatus() != ServiceResult.Status.NO_RESULT) {
					ctx.sendJavascript(result.toSuccessCallbackString(callbackId));
				}
			}
		});
		// The caller gets NO_RESULT at once; the real result arrives later through the callback
		// id.
		return new ServiceResult(ServiceResult.Status.NO_RESULT).toString();
	}

	private static ServiceResult run(Service service, String serviceName, String action,
			JSONObject json, String callbackId) {
		ServiceResult result;
		try {
			result = service.execute(action, json, callbackId);
		} catch (Exception e) {
			Logger.report(TAG, "run", "INNER", serviceName + "." + action, e, 2, LoginConstants.LOG_SOURCE);
			return ServiceResultConverter.toErrorResult(action, e);
		}
		// A null from the service is treated like an unsupported action.
		if (result == null) {
			result = ServiceResultConverter.toActionNotFoundResult(serviceName, action);
		}
		return result;
	}

	private static synchronized Service getService(String name) {
		Service service = services.get(name);
		if (service == null && name != null) {
			// 页面可调用的服务，名字即类名
			switch (name) {
			case "CommonService":
				service = new CommonService();
				break;
			case "PayService":
				service = new PayService();
				break;
			case "PhoneService":
				service = new PhoneService();
				break;
			case "SdkServerService":
				service = new SdkServerService();
				break;
			default:
				// Unknown names are not cached, so each call with such a name repeats the lookup.
				return null;
			}
			services.put(name, service);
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
	 * 中断正在执行的异步调用
	 * 
	 * @param force 唯一的调用方（退出登录）传 true
	 */
	public static synchronized void stopService(boolean force) {
		if (executor != null) {
			// shutdownNow interrupts running tasks; clearing the field makes the next asynchronous
			// call create a fresh pool.
			executor.shutdownNow();
			executor = null;
		}
	}

	/** 释放服务（退出登录时先 stopService） */
	public static synchronized void release() {
		// The next call to each service then creates a new instance.
		services.clear();
	}
}
