/*
 * Shows the saved accounts in a dialog and reports choices through a WidgetCallback with codes 1,
 * 2 and 3. The dialog and its list are built on the first setAccount and reused. The rows are
 * rebuilt from DataManager each time the dialog opens and after each delete. current holds the
 * account to mark and is cleared when that account is deleted. showing follows the dialog: set
 * when shown, cleared by the dismiss listener.
 */
package cn.uc.gamesdk.core.ui.window.login.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.uc.gamesdk.core.data.DataManager;
import cn.uc.gamesdk.core.record.UcidRecord;
import cn.uc.gamesdk.core.ui.window.control.WidgetCallback;

/**
 * 已保存账号的下拉列表：选择一个账号（回调1，data为记录）、删除一个账号（回调2，data为剩余数量；
 * 删除的是当前账号时再回调3）。
 */
public class AccountPicker {
	private Activity activity;
	private WidgetCallback<Integer> callback;
	private Dialog dialog;
	private LinearLayout list;
	private String current = "";
	/**
	 * True from dialog.show until the dismiss listener runs, whether the dialog closed by a pick,
	 * a delete of the last account or a cancel.
	 */
	public boolean showing = false;

	public AccountPicker(Activity activity, int style, WidgetCallback<Integer> callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * 打开账号列表，当前账号标记为选中。
	 */
	public void setAccount(String currentAccount) {
		// Null becomes an empty string, so the equalsIgnoreCase calls below cannot throw.
		current = currentAccount == null ? "" : currentAccount;
		// Built only once; later calls only refill and reshow the same dialog.
		if (dialog == null) {
			dialog = new Dialog(activity);
			list = new LinearLayout(activity);
			list.setOrientation(LinearLayout.VERTICAL);
			dialog.setContentView(list);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					showing = false;
				}
			});
		}
		fill();
		dialog.show();
		showing = true;
	}

	private void fill() {
		// Old rows are removed first, so refilling after a delete does not duplicate entries.
		list.removeAllViews();
		ArrayList<UcidRecord> records = DataManager.getInstance().getUcidRecords();
		for (final UcidRecord record : records) {
			LinearLayout row = new LinearLayout(activity);
			row.setGravity(Gravity.CENTER_VERTICAL);
			TextView name = new TextView(activity);
			// Case is ignored, so "Abc" and "abc" mark the same row.
			boolean selected = record.getAccount().equalsIgnoreCase(current);
			name.setText(selected ? record.getAccount() + "  ✓" : record.getAccount());
			name.setTextColor(selected ? Color.parseColor("#ef7f25") : Color.BLACK);
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed before the callback runs, so showing is already false when code 1
					// is handled.
					dialog.dismiss();
					callback.onResult(1, record);
				}
			});
			row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			Button delete = new Button(activity);
			delete.setText("删除");
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The remove result is the count of accounts left and is passed on as code 2's
					// data.
					int remaining = DataManager.ucidStore().remove(record.getAccount());
					DataManager.sessionStore().commit();
					// Code 2 is always reported before code 3, and code 3 only when the deleted
					// account was the current one.
					callback.onResult(2, remaining);
					if (record.getAccount().equalsIgnoreCase(current)) {
						// Cleared so the rebuilt list marks no row.
						current = "";
						callback.onResult(3, null);
					}
					// With no accounts left the dialog closes; otherwise the list is rebuilt
					// without the deleted row.
					if (remaining == 0) {
						dialog.dismiss();
					} else {
						fill();
					}
				}
			});
			row.addView(delete);
			list.addView(row);
		}
	}
}
