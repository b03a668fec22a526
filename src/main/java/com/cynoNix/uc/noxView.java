/*
 * A focusable, clickable View that draws and creates its input connection in native code, so it
 * can take focus and input even in touch mode.
 */
package com.cynoNix.uc;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

class noxView extends View {
    public int c_window = 0;


    public noxView(Context context) {
        super(context);

        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
    }

    @Override public native void onDraw(Canvas canvas);
    @Override public native InputConnection onCreateInputConnection(EditorInfo outAttrs);

    @Override
    public boolean onCheckIsTextEditor() {
        System.out.println("public  boolean onCheckIsTextEditor()");
        // Returns false, so the view does not report itself as a text editor, even though it
        // supplies a native input connection.
        return false;
    }
}
