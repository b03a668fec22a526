/*
 * Bridges the soft keyboard to the native engine. Committed and composing text are turned into
 * Strings and passed to native methods, and their results are returned to the IME. Batch-begin
 * returns false without reaching native code, while batch-end goes to native. The text queries,
 * key events and finish-composing calls are printed to standard output and then handled by
 * BaseInputConnection.
 */
package com.cynoNix.uc;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class noxInputConnection extends BaseInputConnection {

	public noxInputConnection( View targetView ) {
		// The true argument marks the target as a full editor.
		super( targetView, true );
	}
	
	public boolean commitText( CharSequence text, int newCursorPosition ) {
		// Whether the commit succeeded comes entirely from the engine's result.
		return CommitTextC( text.toString(), newCursorPosition );
	}
	
	public boolean setComposingText( CharSequence text, int newCursorPosition ) {
		return SetComposingTextC( text.toString(), newCursorPosition );
	}
	
	public boolean beginBatchEdit() {
		System.out.println( "public  boolean beginBatchEdit()" );
		// BeginBatchEditC is declared but never called here.
		return false;
	}
	
	public boolean endBatchEdit() {
		return EndBatchEditC();
	}
	
	public CharSequence getTextBeforeCursor( int n, int flags ) {
		System.out.println( "public CharSequence getTextBeforeCursor(" + n + ", " + flags );
		return super.getTextBeforeCursor(n, flags);
	}
	
	public CharSequence getTextAfterCursor( int n, int flags ) {
		System.out.println( "public CharSequence getTextAfterCursor(" + n + ", " + flags );
		return super.getTextAfterCursor(n, flags);
	}

	public boolean sendKeyEvent( KeyEvent key ) {
		System.out.println( "public boolean sendKeyEvent(" + key.getKeyCode() + ")" );
		return super.sendKeyEvent(key);
	}
	
	public boolean finishComposingText() {
		System.out.println( "public boolean finishComposingText()" );
		return super.finishComposingText();
	}
	
	
	public native boolean BeginBatchEditC();
	public native boolean EndBatchEditC();
	public native boolean CommitTextC( String text, int newCursorPosition );
	public native boolean SetComposingTextC( String text, int newCursorPosition );
}
