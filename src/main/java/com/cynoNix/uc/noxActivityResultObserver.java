/*
 * Defines a callback that receives activity results forwarded by the game activity.
 */
package com.cynoNix.uc;

import android.content.Intent;

public interface noxActivityResultObserver {

    public void OnActivityResult( int requestCode, int resultCode, Intent data );

}
