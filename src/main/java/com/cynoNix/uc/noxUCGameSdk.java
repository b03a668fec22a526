/*
 * Wraps the UC game SDK singleton for a native game. Each public method configures or calls
 * UCGameSDK.defaultSDK() and returns, and results come back through the listener fields. Those
 * listeners turn SDK status codes into calls on the native methods at the end, passing the handle
 * stored in mNative so the native side can find its own object. Listener exceptions from the SDK
 * are caught and only logged, so callers get no error signal from most methods. Only login keeps
 * state between a call and its callback.
 */
package com.cynoNix.uc;

import android.app.Activity;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

class noxUCGameSdk {
	/**
	 * Native handle set only in the constructor and passed as the first argument to every native
	 * callback.
	 */
	private int mNative = 0;
	/**
	 * True from a successful login call until its first callback; a failure is forwarded only
	 * while this is true.
	 */
	private boolean mLoginning = false;

	public noxUCGameSdk(int nativePtr) {
		mNative = nativePtr;
	}

	/**
	 * Its callback only logs the status and data, and a failure to create the button is logged
	 * rather than thrown.
	 */
	public void creatFloat(Activity activty){
		try {
            UCGameSDK.defaultSDK().createFloatButton(activty,
                    new UCCallbackListener<String>() {
                        @Override
                        public void callback(int statuscode, final String data) {
                        	 System.out.println("||FloatButton Callback: statusCode == " + statuscode + "  data == " + data);

                        }
                    	});
        	} catch (UCCallbackListenerNullException e) {
        		System.out.println("SDK showFloatButton null!");
        	} catch (UCFloatButtonCreateException e) {
        		e.printStackTrace();
        		System.out.println("CreatFloatButton failed!");
        	}
	}
	
	/**
	 * Code 0 passes the message to the native success callback; any other code goes to the failure
	 * callback along with that code.
	 */
	private UCCallbackListener<String> mInitCallback = new UCCallbackListener<String>() {
		public void callback(int code, String msg) {
			System.out.println("mInitCallback code:" + code + " msg:" + msg);
			if (code == 0) { // 初始化成功
				onInitSucceededC(mNative, msg);
			} else { // 初始化失败
				onInitFailedC(mNative, code, msg);
			}
		}
	};
	
	/**
	 * Puts the three ids into a GameParamInfo and sets portrait orientation and the widget login
	 * UI before starting the SDK.
	 */
	public void init(Activity activity, int cpId, int gameId, int serverId, int chanelId, boolean debugMode) {
		System.out.println("++ SDK init cpId:" + cpId + " gameId:" + gameId + " serverId:" + serverId + " debugMode:" + debugMode);

		GameParamInfo gpi = new GameParamInfo();
		gpi.setCpId(cpId);
		gpi.setGameId(gameId);
		gpi.setServerId(serverId);
	
		// 设置游戏界面方向
		UCGameSDK.defaultSDK().setOrientation(UCOrientation.PORTRAIT); // 横屏传
																		// LANDSCAPE；竖屏传
																		// PORTRAIT
		// 设置登录界面类型
		UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
		
		// With debugMode, logging is DEBUG and the SDK debug flag is true; otherwise logging drops
		// to ERROR. The outcome is reported to mInitCallback.
		try {
			UCGameSDK.defaultSDK().initSDK(activity, //
					debugMode ? UCLogLevel.DEBUG : UCLogLevel.ERROR,// 线上默认均设置为
																	// ERROR
					debugMode, // 调试阶段为
								// true，线上设置为false
					gpi, // 传入参数
					mInitCallback);
		} catch (UCCallbackListenerNullException e) {
			System.out.println("init exception");
		}
	}

	private UCCallbackListener<String> mLoginCallback = new UCCallbackListener<String>() {
		public void callback(int code, String msg) {
			System.out.println("mLoginCallback code:" + code + " msg:" + msg);
			if (code == 0) { // 登录成功
				// Cleared on success so that a later failure callback is not reported as a
				// cancellation.
				mLoginning = false;
				onLoginSucceededC(mNative, msg);
			} else { // 登录失败
				// Example: if a login fails twice, only the first failure reaches native, because
				// the flag is cleared here.
				if (mLoginning)
				{
					mLoginning = false;
					// 登录失败的处理
					System.out.println("Loing Failed Msg:" + msg);
					onLoginCanceledC(mNative, code, msg);
				}
			}
		}
	};

	public void login(Activity activity) {
		try {
			System.out.println("Begin login");
			UCGameSDK.defaultSDK().login(activity, mLoginCallback);
			// Set only after the SDK call returns without throwing, so a listener exception leaves
			// the flag unchanged.
			mLoginning = true;
		} catch (UCCallbackListenerNullException e) {
			System.out.println("login exception");
		}
	}

	/**
	 * Builds a PaymentInfo from the caller's values, carrying paycode as the custom info, and
	 * starts payment; the outcome goes to mPayCallback.
	 */
	public void pay(Activity activity, String paycode, int serverid, String roleId, String rolName, String grade) {
		System.out.println("++ SDK pay continuous:true extraInfo:" + paycode + " serverId:" + serverid + " roleId:" + roleId + " roleName:" + rolName + " grade:" + grade);
		
		PaymentInfo pInfo = new PaymentInfo();
		pInfo.setAllowContinuousPay(true);
		pInfo.setCustomInfo(paycode);
		pInfo.setServerId(serverid);
		pInfo.setRoleId(roleId);
        pInfo.setRoleName(rolName);
        pInfo.setGrade(grade);
		try {
			UCGameSDK.defaultSDK().pay(activity, pInfo, mPayCallback);
		} catch (UCCallbackListenerNullException e) {
			System.out.println("pay exception");
		}
	}
	
	private UCCallbackListener<OrderInfo> mPayCallback = new UCCallbackListener<OrderInfo>() {

		public void callback(int statudcode, OrderInfo orderInfo) {
			System.out.println("mPayCallback code:" + statudcode);
			// Only status 0 with a non-null order reaches native; every other case is just logged.
			if (statudcode == 0) {
				// 支付成功的业务处理
				if (orderInfo != null) {
					String orderId = orderInfo.getOrderId(); // 获取用户支付成功的订单号
					float orderAmount = orderInfo.getOrderAmount();
					int payType = orderInfo.getPayWay();// 支付类型
					String payTypeName = orderInfo.getPayWayName();// 支付类型名称
					
					onPaySucceededC(mNative, orderId, orderAmount, payType, payTypeName);
				}
			}

		}
	};

	public void showFloat(Activity activity, int x, int y, boolean isHide) {
		try {
			System.out.println("SDK showFloatButton");
			// Position and hide flag go straight to the SDK; a listener exception is only logged.
			UCGameSDK.defaultSDK().showFloatButton(activity, x, y, isHide);
		} catch (UCCallbackListenerNullException e) {
			System.out.println("SDK showFloat falied");
		}
	}

	public void destoryFloat(Activity activity) {
		try {
			// Any exception here is swallowed without logging.
			UCGameSDK.defaultSDK().destoryFloatButton(activity);
		} catch (Exception e) {
		}
	}

	public void enterUserCenter(Activity activity) {
		// 进入用户中心
		try {
			// The user-center callback only logs its status.
			UCGameSDK.defaultSDK().enterUserCenter(activity, mEnterUserCenterCallback);
		} catch (UCCallbackListenerNullException e) {

		}
	}
	
	public String getSid() {
		System.out.println("GetSid");
		// Fetched from the SDK on each call, with no local copy.
		return UCGameSDK.defaultSDK().getSid();
	}
	
	 private UCCallbackListener<String> mEnterUserCenterCallback = new UCCallbackListener<String>() {
	        @Override
	        public void callback(int statusCode, String dumpData) {
	            System.out.println("mEnterUserCenterCallback statusCode:" + statusCode + " dumpData:" + dumpData);
	        }
	  };
	  
	  public void exitUCSdk(Activity activity) {
	  	System.out.println("exitUCSdk");
		// Unlike the other calls, this one has no try block, so anything exitSDK throws reaches
		// the caller.
		UCGameSDK.defaultSDK().exitSDK(activity, mExitUcGameSdkCallback);
	  }

	  private UCCallbackListener<String> mExitUcGameSdkCallback = new UCCallbackListener<String>() {
	  	@Override
        public void callback(int statuscode, String data) {
        	// Code -703 maps to exit cancelled and -702 to exit confirmed; any other code triggers
        	// neither native callback.
        	if(-703 == statuscode) {
        		// 不想退出游戏。 继续游戏
        		onExitCanceledC(mNative);
        	} else if (-702 == statuscode) {
        		// 退出游戏
        		onExitSucceededC(mNative);
        	}
        }
	  };
	  
    // JNI Methods
    public native void onInitSucceededC(int window, String msg);
	/**
	 * Each native callback receives mNative as its first argument.
	 */
	public native void onInitFailedC(int window, int code, String msg);
	public native void onLoginSucceededC(int window, String msg);
	public native void onLoginCanceledC(int window, int code, String msg);
	public native void onPaySucceededC(int window, String orderId, float orderAmount, int payType, String payTypeName);
	public native void onExitSucceededC(int window);
	public native void onExitCanceledC(int window);

}
