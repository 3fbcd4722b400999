/*
 * Shows progress in a horizontal dialog that a tap outside cannot dismiss. onStart may come from
 * any thread: off the main thread it is posted to a main-looper handler as message 1 carrying the
 * maximum. The positive button hides the dialog and sends a local broadcast so other components
 * can react; the neutral button asks the registered Cancellable to stop.
 */
package com.zalvilor.news.view.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvilor.news.R;
import com.zalvilor.news.view.Cancellable;
import com.zalvilor.news.view.ProgressTarget;

public class ProgressDialogView implements ProgressTarget {
    private ProgressDialog dialog;
    private Handler handler;
    private Cancellable cancelListener;
    private final int mode = ProgressDialog.STYLE_HORIZONTAL;

    public ProgressDialogView(final Context context,String message,String title) {
        createDialog(context, title, message);
    }

    private void createDialog(final Context context,String title,String message) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(false);
        dialog.setTitle(title);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(mode);
        dialog.setMessage(message);
        dialog.setButton(ProgressDialog.BUTTON_POSITIVE, context.getString(R.string.progress_hide_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("com.zalvilor.news.hide_progress_dialog");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // Hiding only closes the dialog; the work goes on, and later setProgress calls
                // still update it.
                onFinish(0);
            }
        });
        dialog.setButton(ProgressDialog.BUTTON_NEUTRAL, context.getString(R.string.progress_cancel_operation), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As a dialog button it also closes the dialog; with no listener set, that is all
                // it does.
                if (cancelListener != null) cancelListener.cancel();
            }
        });
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        showWithMax(msg.arg1);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onStart(int max) {
        if (isMainThread()) showWithMax(max);
        else {
            // obtainMessage takes a pooled Message already targeted at this handler.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.arg1 = max;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void setProgress(int progress, int max) {
        dialog.setProgress(progress);
    }

    @Override
    public void onFinish(int responseCode) {
        dialog.dismiss();
    }

    @Override
    public void setCancelListener(Cancellable cancelListener) {
        this.cancelListener = cancelListener;
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private void showWithMax(int max) {
        // Dismissing first makes a repeated start reset the dialog rather than stack; a max of 0
        // or less, such as an unknown length of -1, leaves it hidden.
        onFinish(0);
        if (max > 0) {
            dialog.setMax(max);
            dialog.show();
        }
    }
}
