// Stand-in for SmartShow's dialog module (com.coder.zzq.smartshow.dialog.NormalDialog), not on Maven Central.
// A reusable dialog wrapper: the subclass names its content layout and sets up the views in
// initView; showInActivity builds an AppCompatDialog for that activity (once) and shows it.
package com.coder.zzq.smartshow.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

public abstract class NormalDialog<D extends NormalDialog<D>> {
    protected AppCompatDialog mNestedDialog;
    private Activity activity;
    private boolean cancelable = true;

    protected abstract int provideContentLayout();

    protected void initView(AppCompatDialog dialog, View contentView) {
    }

    /** Dialog width in px: 360dp unless a subclass gives its own. */
    protected int provideDialogWidth() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360f,
                Resources.getSystem().getDisplayMetrics());
    }

    @SuppressWarnings("unchecked")
    public D cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (mNestedDialog != null) {
            mNestedDialog.setCancelable(cancelable);
            mNestedDialog.setCanceledOnTouchOutside(cancelable);
        }
        return (D) this;
    }

    public boolean showInActivity(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return false;
        if (mNestedDialog == null || this.activity != activity) {
            this.activity = activity;
            AppCompatDialog dialog = new AppCompatDialog(activity);
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            View contentView = LayoutInflater.from(activity).inflate(provideContentLayout(), null, false);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            mNestedDialog = dialog;
            initView(dialog, contentView);
        }
        if (mNestedDialog.isShowing()) return true;
        mNestedDialog.show();
        Window window = mNestedDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(provideDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return true;
    }

    public boolean isShowing() {
        return mNestedDialog != null && mNestedDialog.isShowing();
    }

    public boolean dismiss() {
        if (!isShowing()) return false;
        mNestedDialog.dismiss();
        return true;
    }
}
