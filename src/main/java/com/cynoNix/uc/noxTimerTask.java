/*
 * Countdown timer whose finish is handled in native code. It carries an integer tag from SetData,
 * Start and Stop wrap start and cancel, and ticks are ignored.
 */
package com.cynoNix.uc;

import android.os.CountDownTimer;

public class noxTimerTask extends CountDownTimer 
{

	private int mData = 0;
	
	public noxTimerTask( long millisInFuture, long countDownInterval )
	{super(millisInFuture, countDownInterval);}
	
	@Override
	public native void onFinish();
	
	@Override
	public void onTick(long millisUntilFinished) {}

	
	public void SetData( int data ) {
		mData = data;
	}
	
	public int GetData() {
		return mData;
	}
	
	public void Start()
	{
		start();
	}
	
	public void Stop()
	{
		cancel();
	}
	
}
