/*
 * Drives one shared captcha dialog through static state. show fetches an image on a worker thread,
 * and back on the main thread it builds the dialog once and fills it in. setActivity must come
 * before show, because the worker reads the request type and the dialog is created on that
 * activity. dismiss closes and drops the dialog, and a dismiss counter lets fetches already under
 * way notice this and discard their image.
 */
package cn.uc.gamesdk.core.control;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.api.ApiClient;
import cn.uc.gamesdk.core.api.ApiResult;
import cn.uc.gamesdk.core.base.LoginConstants;
import cn.uc.gamesdk.core.base.MessageDisplay;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.net.request.CaptchaRequest;
import cn.uc.gamesdk.core.ui.window.type.RequestType;
import cn.uc.gamesdk.global.UniversalCallback;

/**
 * 图形验证码框。验证码图片从SDK服务器获取；点图片换一张；确定回调(1, 输入的验证码)，取消回调(2, null)。
 * show的回调为null时沿用上次登记的回调。取图期间框被关闭（如登录已成功）时，取到的图不再打开框。
 */
public class CaptchaDialog {
    private static final String TAG = "CaptchaDialog";
    /**
     * All dialog work is posted here, so views are touched only on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Activity activity;
    private static RequestType requestType = RequestType.Login;
    private static UniversalCallback callback;
    private static Dialog dialog;
    private static ImageView imageView;
    private static EditText input;
    /** dismiss的次数：取图开始后有变化时取到的图不再显示 */
    private static volatile int dismissCount = 0;

    public static void setActivity(Activity act, RequestType type) {
        activity = act;
        requestType = type;
    }

    public static void show(final String account, UniversalCallback cb) {
        // A null callback, as in the tap-to-refresh path, keeps the one already registered.
        if (cb != null) {
            callback = cb;
        }
        // Snapshot of the dismiss counter, compared on the main thread to detect a dismiss during
        // the fetch.
        final int count = dismissCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network call, hence the worker thread; failures come back as a
                // non-success ApiResult.
                final ApiResult result = ApiClient.send("auth.captcha.getCaptcha",
                        new CaptchaRequest(account, requestType.name()), LoginConstants.VERSION);
                Logger.log(TAG, "show", "获取验证码，响应码：" + result.getCode());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: show takes 4, login succeeds and dismiss raises it to 5, so the
                        // fetched image is dropped instead of reopening the dialog.
                        if (count != dismissCount) {
                            return;
                        }
                        if (!result.isSuccess()) {
                            MessageDisplay.show(result.getMessage());
                            return;
                        }
                        // The image arrives Base64-encoded in the "image" field of the response
                        // data.
                        byte[] png = Base64.decode(result.getData().optString("image"), Base64.DEFAULT);
                        showImage(account, png);
                    }
                });
            }
        }).start();
    }

    private static void showImage(final String account, byte[] png) {
        // Built once and reused for later refreshes until dismiss clears it.
        if (dialog == null) {
            dialog = new Dialog(activity);
            // Not cancelable, so Back cannot close it; only the cancel button or dismiss does.
            dialog.setCancelable(false);
            dialog.setTitle("请输入验证码");
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            imageView = new ImageView(activity);
            input = new EditText(activity);
            input.setHint("验证码");
            Button ok = new Button(activity);
            ok.setText("确定");
            Button cancel = new Button(activity);
            cancel.setText("取消");
            layout.addView(imageView);
            layout.addView(input);
            layout.addView(ok);
            layout.addView(cancel);
            dialog.setContentView(layout);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK leaves the dialog open; it closes only through dismiss.
                    callback.callback(1, input.getText().toString().trim());
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first bumps the counter, so any fetch still running cannot reopen
                    // the dialog after cancel.
                    dismiss();
                    callback.callback(2, null);
                }
            });
        }
        // Rebound on every show so a tap refreshes the image for the latest account.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(account, null);
            }
        });
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        // Clears the previous entry whenever a new image is shown.
        input.setText("");
        dialog.show();
    }

    public static void dismiss() {
        // Incremented on the calling thread at once while the view teardown is posted, so fetches
        // that finish in between are already discarded.
        dismissCount++;
        // Cleared here, so setActivity must be called again before the next show can build a
        // dialog.
        activity = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                    imageView = null;
                    input = null;
                }
            }
        });
    }
}
