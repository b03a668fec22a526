/*
 * Lets a listener be attached to an SDK activity; the listener gets integer codes with data and
 * answers with an Object result.
 */
package cn.uc.gamesdk.iface;

import android.os.Bundle;

import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

/**
 * SDK的Activity：把生命周期与按键交给监听者
 */
public interface IActivityControl {
	void setListener(SdkCallbackListener<Boolean, Bundle> listener);
}
