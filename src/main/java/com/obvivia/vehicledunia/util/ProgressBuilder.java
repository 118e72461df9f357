package com.obvivia.vehicledunia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import com.obvivia.vehicledunia.R;

/**
 * Modal loading dialog shown while a request runs. Callers dismiss it from the HTTP client's
 * worker threads and often twice (again in catch), so show and dismiss run on the main thread and
 * do nothing when there is nothing to do.
 */
public class ProgressBuilder {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;

    public ProgressBuilder(Context context) {
        this.context = context;
    }

    /**
     * Null until show() has run.
     */
    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                    return;
                }
                if (dialog == null) {
                    dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_spinner);
                    dialog.setCancelable(false);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        // The activity's window is already gone.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
