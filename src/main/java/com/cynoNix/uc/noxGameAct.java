/*
 * Hosts a native game engine in a full-screen activity. When the class loads, it picks a native
 * library by SDK level. onCreate then initializes the engine and starts a tick loop on a
 * main-thread handler. Lifecycle, key, touch and accelerometer events are passed to the native
 * methods. The other public methods are called back from native code for bitmaps, canvas clipping,
 * dialogs, text entry, preferences, device and network details, SMS, sensors and vibration. Static
 * fields hold the open text-entry dialog, the blocking message dialog's handler and result, and
 * the single activity-result observer, so every instance shares them.
 */
package com.cynoNix.uc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.uc.gamesdk.UCGameSDK;

import java.util.Timer;
import java.util.TimerTask;

public class noxGameAct extends Activity 
								  implements DialogInterface.OnDismissListener
						 							 		,DialogInterface.OnCancelListener
						 							 		,DialogInterface.OnKeyListener
									                 ,SensorEventListener
{
	private Handler							   mHandler;
	private ProgressDialog     mInstallDlg;

	/**
	 * Receives every onActivityResult. There is only one slot, so setting a new observer replaces
	 * the old one.
	 */
	static noxActivityResultObserver	 mResultObserver = null;
	/**
	 * Written by the message dialog's button listeners and read by ShowMsgDlg once its nested loop
	 * ends.
	 */
	static boolean								       gDialogResult = false;
	/**
	 * Non-null only while ShowMsgDlg is blocked. The button listeners post to it to end the wait.
	 */
	static Handler											 gDialogHandler = null;

   Sensor               mSensor;
   SensorManager        mSensorManager;
   Vibrator             mVibrator;

   /**
    * Non-null exactly while a text-entry dialog exists. onDismiss clears it, which lets
    * ShowTextEntryDialog build a new one.
    */
   static Dialog        mTextEntryDialog;
   static EditText      mNameEditText;

	static AssetManager  mAM;

    static {

       try{

           // Chooses the highest matching build, for example SDK_INT 7 falls to the >= 5 branch
           // and loads cynoNix_eclair. Only a SecurityException leads to the plain cynoNix
           // library; a load failure of any other kind is not caught here.
           if(Build.VERSION.SDK_INT >= 9){
              System.loadLibrary("cynoNix_gingerbread");

           }else if(Build.VERSION.SDK_INT >= 8){
              System.loadLibrary("cynoNix_froyo");

           }else if(Build.VERSION.SDK_INT >= 5){
              System.loadLibrary("cynoNix_eclair");

           }else if(Build.VERSION.SDK_INT >= 4){
              System.loadLibrary("cynoNix_donut");

           }else{
              System.loadLibrary("cynoNix_cupcake");
           }
       }catch(SecurityException e){

           System.loadLibrary("cynoNix");
       }
       
    }

    //ndk调用java
	public Bitmap createBitmap( int width, int height, int config ) {
		//创建Bitmap
		if( config == 4 )	return Bitmap.createBitmap( width, height, Bitmap.Config.RGB_565 );
		// Only config values 4 and 5 map to a format (RGB_565 and ARGB_8888). Any other value
		// returns null, so the caller must handle a missing bitmap.
		if( config == 5 )	return Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		
		return null;
	}
	public void setClipRegion( Canvas pCM, int left, int top, int right, int bottom ) {
		//设置裁剪区域
		Rect rect = new Rect( left, top, right, bottom );
		// REPLACE discards the canvas's earlier clip instead of intersecting with it, so each call
		// sets an absolute region.
		pCM.clipRect( rect, Region.Op.REPLACE );
	}
	public void setPaintStrokeStyle( Paint pPen ) {
		//设置描边样式
		pPen.setStyle( Paint.Style.STROKE );
	}
	public void setPaintFillStyle( Paint pPen ) {
		//设置填充样式
		pPen.setStyle(Paint.Style.FILL);
	}
	public void setFullscreen() {
		// The no-title feature must be requested before any content is added, which is why
		// onCreate calls this before anything else.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
				              WindowManager.LayoutParams.FLAG_FULLSCREEN	);
	}
	public void setKeepScreenOn(boolean bOn) {
		//设置屏幕常亮标志
		if( bOn ) getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		else	  getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	}
	
	
	/**
	 * Order matters: full-screen is set first, the engine is given the files directory and APK
	 * path, and then it is initialized. Only after that does the tick loop start.
	 */
	@Override
    public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

        setFullscreen();

        //初始化引擎
        MainC( getFilesDir().getAbsolutePath(), getPackageCodePath(), null );
        OnInitC();

        mHandler = new Handler();
        mHandler.post( mUpdater );
    }
    
	private Runnable mUpdater = new Runnable() {
		@Override
		public void run() {
			
			// IsRunningC is checked again after the tick because the tick itself may stop the
			// engine. When it is no longer running the activity finishes instead of rescheduling,
			// so ticks run about every 5 ms until then.
			if( IsRunningC() )	OnTickC();
			
			if( IsRunningC() )	mHandler.postDelayed( mUpdater, 5 );
			else				finish();
		}
	};
	
	
	/**
	 * Returns "host:port" from the preferred APN when on a mobile network. It returns "" when
	 * there is no active network, when on a non-mobile network, or when the APN has no proxy.
	 */
	public String GetProxyInfo() {
		String proxyStr = "";

        try {

            ConnectivityManager mConnectivity = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = mConnectivity.getActiveNetworkInfo();

            if( info == null )	return proxyStr;
            //判断是不是wifi或者gprs，如果使用cmwap,uniwap,3gwap上网方式，则需要设置代理

            if ( info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return proxyStr;
            }

            Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

            //cmwap,3gwap上网代理和端口设置
            Cursor cr = getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
            if ( cr != null && cr.moveToNext() ) {

                String proxyServer = cr.getString(cr.getColumnIndex("proxy"));
                String proxyPort = cr.getString(cr.getColumnIndex("port"));
                if( proxyServer != null && proxyServer.length() > 0 ) {
                    proxyStr = proxyServer + ":" + proxyPort;
                }

            }
            if ( cr != null ) {
                cr.close();
            }

        } catch (SecurityException e) {

            String proHost = Proxy.getDefaultHost();
            int proPort = Proxy.getDefaultPort();
            if ((proHost != null) && (proHost.length() != 0)) {
                proxyStr = proHost + ":" + proPort;
            }
        }
		
		return proxyStr;
	}
	
	public void ShowInstallDlg() {
		// The dialog is indeterminate and cannot be cancelled, so it stays up until HideInstallDlg
		// runs.
		mInstallDlg = ProgressDialog.show( this, "正在为第一次运行准备", "正在解压文件...", true, false );
	}
	
	public void HideInstallDlg() {
		// The null guard makes extra calls harmless and keeps the reference from outliving the
		// dialog.
		if( mInstallDlg != null ) {
			mInstallDlg.dismiss();
			mInstallDlg = null;
		}
	}
	
	/**
	 * Blocks the calling thread until a button is pressed. It returns true for the positive button
	 * and false for the negative one. With an empty negativeButtonText only the positive button
	 * exists, so the result is always true. A null title or negativeButtonText throws
	 * NullPointerException from length().
	 */
	public boolean ShowMsgDlg( String message, String title, String positiveButtonText, String negativeButtonText ) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder( this );

		if( title.length() > 0 ) builder.setTitle( title );
		builder.setMessage( message );
		// Back can't close it: only a button ends the nested loop below
		builder.setCancelable( false );

		builder.setPositiveButton( positiveButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gDialogResult = true;
				dialog.dismiss();
				gDialogHandler.sendMessage( gDialogHandler.obtainMessage() );
			}
		});

		if( negativeButtonText.length() > 0 ) {
			builder.setNegativeButton( negativeButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gDialogResult = false;
					dialog.dismiss();
					gDialogHandler.sendMessage( gDialogHandler.obtainMessage() );
				}
			});
		}

		AlertDialog dlg = builder.create();
		

		// Throwing from the handler ends the nested message loop below
		gDialogHandler = new Handler() {
			public void handleMessage( Message mesg )
			{
				throw new RuntimeException();
			}
		};

		dlg.show();

		try
		{
			// Runs a nested message loop, so the dialog and other UI events are still processed
			// while this method waits. The empty catch swallows the handler's exception, which
			// lets execution go on to the result.
			Looper.loop();
		}
		catch( java.lang.RuntimeException oException )
		{
		}

		// Cleared so that no stale handler remains between dialogs.
		gDialogHandler = null;

		return gDialogResult;	
	}

	public long GetInstallMark( boolean runningOnSdcard ) {
		// Uses this activity's private preferences. Separate keys are kept for SD-card and phone
		// installs, and the mark is 0 when it was never set.
		SharedPreferences settings = getPreferences(0);
		return settings.getLong( (runningOnSdcard ? "runningOnSdcardMark" : "runningOnPhoneMark"), 0 );
	}
	
	public void SetInstallMark( boolean runningOnSdcard, long value ) {
		SharedPreferences.Editor editor = getPreferences(0).edit();
		editor.putLong( (runningOnSdcard ? "runningOnSdcardMark" : "runningOnPhoneMark"), value );
		// commit writes synchronously, so a GetInstallMark that follows sees the new value.
		editor.commit();
	}
	
	public static void SetResultObserver( noxActivityResultObserver observer ) {
		mResultObserver = observer;
	}

	/**
	 * Falls back to the Wi-Fi MAC address when there is no device ID, and to "" when that is also
	 * null. The value returned is never null.
	 */
	public String GetIMEI() {

        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
        if( imei == null ) {
        	WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        	WifiInfo winfo = wifi.getConnectionInfo();
        	String wmac = winfo.getMacAddress();
        	if(wmac == null) wmac = "";
        	imei = wmac;
        }

        return imei;
    }
	
	public void SendSms( String content, String number, String title ) {
		Intent smsIntent;
		
		// With a number, this opens a compose screen addressed to it. With an empty number, it
		// opens the messaging app with only the body filled in. If no app handles the intent,
		// nothing happens.
		if( number.length() != 0 ) {
			
		    smsIntent = new Intent( Intent.ACTION_SENDTO, Uri.parse("smsto:" + number) );
		    smsIntent.putExtra( "sms_body", content );
		    
		} else {
			
		    smsIntent = new Intent( Intent.ACTION_VIEW );
		    smsIntent.putExtra( "sms_body", content );
		    smsIntent.setType( "vnd.android-dir/mms-sms" );
		}
		
		try {
		    startActivity( smsIntent );
		} catch (android.content.ActivityNotFoundException ex) {
		}
	}
	
	public String GetUserAgent() {
		return Build.MODEL + " " + Build.FINGERPRINT;
	}
	
	/**
	 * Gets the sensor manager lazily and registers for the accelerometer at game rate. It returns
	 * false when the device has no accelerometer, and in that case nothing is registered.
	 */
	public boolean SensorOpen() {
        if( mSensorManager == null ) {
        	mSensorManager = (SensorManager)getSystemService( Context.SENSOR_SERVICE );
        }
		
        mSensor = mSensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
        
        if( mSensor != null ) {
        	mSensorManager.registerListener( this, mSensor, SensorManager.SENSOR_DELAY_GAME );
        	return true;
		}

        return false;
	}
	
	public void SensorClose() {
		// The guard makes the call do nothing when the sensor was never opened or is already
		// closed.
		if( mSensor != null ) {
			mSensorManager.unregisterListener( this );
			mSensor = null;
		}
	}
	
	public void onSensorChanged( SensorEvent event ) {
		float ax = event.values[0];
		float ay = event.values[1];
		float az = event.values[2];

		float gValue = SensorManager.GRAVITY_EARTH;

		// Values are scaled to units of gravity, so a device lying flat reports about (0, 0, 1):
		// az 9.81 / 9.81 gives 1.
		OnSensorChangedC( ax / gValue, 
				          ay / gValue, 
				          az / gValue );
	}

	@Override
	public void onAccuracyChanged( Sensor sensor, int accuracy ) {
		;
	}
	
	public boolean VibratorOpen() {
		if( mVibrator == null ) {
			mVibrator = (Vibrator)getSystemService( Context.VIBRATOR_SERVICE );
		}
		
		// VibratorStart and VibratorStop dereference mVibrator, so one of them called without an
		// open vibrator, or after VibratorClose, throws NullPointerException.
		return mVibrator != null;
	}
	
	public void VibratorClose() {
		mVibrator = null;
	}
	
	public void VibratorStart( int ms ) {
		mVibrator.vibrate( ms );
	}
	
	public void VibratorStop() {
		mVibrator.cancel();
	}

	/**
	 * Implemented in the library that the static block loads. Lifecycle, input, sensor and
	 * text-entry events all reach the engine through these methods.
	 */
	public native void OnInitC();
	public native void MainC( String rootPath, String zfn, Object menu );
	public native boolean IsRunningC();
	public native void OnTickC();
	public native void OnSensorChangedC( float dx, float dy, float dz );
	public native void OnPauseC();
	public native void OnResumeC();
	public native void OnStopC();
	public native void OnShutC();
	public native boolean DispatchKeyEventC( KeyEvent event );
	public native boolean DispatchTouchEventC( MotionEvent event );
	public native void OnTextEntryDialogSubmitC( String text );
	public native void OnScreenChangedC();

	public void ShowSoftKey( View view )
	{
		InputMethodManager m = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
		m.showSoftInput(view, 0);
	}

	

/**
 * Does nothing while a text-entry dialog is already open. The text, input type and length limit
 * only apply to a newly built dialog.
 */
public void ShowTextEntryDialog( String text, int inputType, int maxLength )
	{
		if( mTextEntryDialog == null )
		{
			LayoutInflater factory = LayoutInflater.from( this );
			final View textEntryView = factory.inflate( R.layout.textentrydialog, null );

			mTextEntryDialog = new AlertDialog.Builder( this )
			.setView( textEntryView )
			.setPositiveButton( "确定", new DialogInterface.OnClickListener() {
                 public void onClick( DialogInterface dialog, int whichButton )
                 {
                	 // Passes the typed text to the engine before dismissing. Cancel and Back
                	 // never call OnTextEntryDialogSubmitC.
                	 EditText nameEditText = (EditText)mTextEntryDialog.findViewById( R.id.nameEditText );
                	 OnTextEntryDialogSubmitC( nameEditText.getText().toString() );
                	 mTextEntryDialog.dismiss();
                 }})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked cancel */
					mTextEntryDialog.cancel();
				}
			})
			.create();
			mTextEntryDialog.show();


			// The field is looked up after show() because the dialog's views exist only once it
			// has been shown.
			EditText nameEditText = (EditText)mTextEntryDialog.findViewById( R.id.nameEditText );
			nameEditText.setText( text );
			nameEditText.setInputType( inputType );

			InputFilter[] filters = new InputFilter[1]; 
			// Input longer than maxLength is cut off as it is typed. For example, with 8 a paste
			// of 12 characters keeps 8.
			filters[0] = new InputFilter.LengthFilter( maxLength ); 
			nameEditText.setFilters( filters );
			
			// The activity's onDismiss clears the static references, and onKey handles Back.
			mTextEntryDialog.setOnDismissListener( this );
			mTextEntryDialog.setOnCancelListener( this );
			mTextEntryDialog.setOnKeyListener( this );
	

			mNameEditText = nameEditText;
			
			//那么一秒过后显示输入法
			Timer timer = new Timer();
			// Opens the soft keyboard from a timer thread one second later, after the dialog has
			// had time to appear.
			timer.schedule
			(
					new TimerTask() 
					{
						public void run() 
						{
							InputMethodManager m = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
							m.showSoftInput( mNameEditText, InputMethodManager.SHOW_IMPLICIT );
						}
					}, 
					1000
			);
		}
	}

	public void HideTextEntryDialog()
	{
		if( mTextEntryDialog != null )
		{
			// Dismissing also triggers onDismiss, which clears mTextEntryDialog so that the next
			// ShowTextEntryDialog builds a new dialog.
			mTextEntryDialog.dismiss();
			mNameEditText = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		mTextEntryDialog = null;
		mNameEditText = null;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{

	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		boolean dealed = false;
		// Back on key-down cancels the dialog and consumes the event. Any other key returns false
		// so the dialog handles it normally.
		if( event.getAction() == KeyEvent.ACTION_DOWN ) 
		{
	        switch( event.getKeyCode() )
	        {
	        case KeyEvent.KEYCODE_BACK:
	        	mTextEntryDialog.cancel();
	        	dealed = true;
	        	break;
	        }
		}

		return dealed;
	}

	@Override
	public void onStop() {
		// In each lifecycle override below, the engine is notified before the framework method
		// runs.
		OnStopC();
		super.onStop();
	}


	@Override
	public void onResume() {
		OnResumeC();
		
		super.onResume();
	}

	@Override
	public void onStart() {
		
		super.onStart();
	}

	@Override
	protected void onPause() {
		OnPauseC();
		super.onPause();
	}
	
	@Override
	public boolean dispatchKeyEvent( KeyEvent event ) {
		// The engine sees every key and touch first. The normal view dispatch runs only when the
		// native handler returns false.
		return DispatchKeyEventC( event ) ?
			   true :
			   super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent( MotionEvent event ) {
		return DispatchTouchEventC( event ) ?
			   true :
			   super.dispatchTouchEvent( event );
	}
	
	@Override
	protected void onDestroy() 
	{
		// Removes the SDK's floating button and shuts the engine down, then kills this process. No
		// static field or loaded library survives into the next launch.
		super.onDestroy();
		UCGameSDK.defaultSDK().destoryFloatButton(noxGameAct.this);
		OnShutC();
		android.os.Process.killProcess( android.os.Process.myPid() );
	}
	/**
	 * Returns true when the active network is connected. Otherwise it asks to start Wi-Fi, then
	 * mobile, and checks after each request. It returns false when the connectivity service or an
	 * active network is missing at any check. Each call also prints the network type, subtype and
	 * extra info to standard output.
	 */
	public boolean isNetworkAvailable() {  
	    boolean blnRet = false;  
	    ConnectivityManager connectivity = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (connectivity != null)  
        {  
            NetworkInfo networkInFos = connectivity.getActiveNetworkInfo();  
            if ( networkInFos == null ) {
            	return false;
            }
           System.out.println( networkInFos.getTypeName() );
           System.out.println( networkInFos.getSubtypeName() );
           System.out.println( networkInFos.getExtraInfo() );
           System.out.println( "\n" );
            
            if ( !networkInFos.isConnected() ) {
            	
            	connectivity.startUsingNetworkFeature( ConnectivityManager.TYPE_WIFI, "" );
            	
            	networkInFos = connectivity.getActiveNetworkInfo();
            	if ( networkInFos == null ) {
            		return false;
            	}
            	if ( !networkInFos.isConnected() ) {
            		
            		connectivity.startUsingNetworkFeature( ConnectivityManager.TYPE_MOBILE, "" );
            		
            		
            		networkInFos = connectivity.getActiveNetworkInfo();
            		if ( networkInFos == null ) {
            			return false;
            		}
            		if ( !networkInFos.isConnected() ) {
            			
            			blnRet = false;
            		}
            		else {
            			
            			blnRet = true;
            		}
            	}
            	else {
            		
            		blnRet = true;
            	}
            }
            else {
            
            	blnRet = true;
            }
        }  
        return blnRet;  
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	try{
    		
    		 super.onConfigurationChanged(newConfig);

            // Shows the SDK's floating button again at (100, 50) and then tells the engine about
            // the change. An exception from either step ends the method silently and skips the
            // steps after it.
            UCGameSDK.defaultSDK().showFloatButton(this, 100, 50, true);

             OnScreenChangedC();
		
		}catch(Exception e){
		}
    	
	}

    @Override
    public void finalize() {

     }

     protected void onActivityResult(int requestCode, int resultCode, Intent data)
     {
    	super.onActivityResult( requestCode, resultCode, data );
		// Results are dropped when no observer has been set through SetResultObserver.
		if( mResultObserver != null )
		{
			mResultObserver.OnActivityResult( requestCode, resultCode, data );
		}
     };
     
}
