/*
 * Shows or hides a container view on the handler's thread, depending on each message's code.
 * mLoadingDialogContainer must be assigned before any message is handled. The activity is held
 * weakly, so once it is collected, messages are ignored.
 */
package com.oblatec.photoparty.SampleApplication.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Utility to show and hide the loading dialog
 */
public final class LoadingDialogHandler extends Handler {

    /**
     * Weak, so a queued message does not keep the activity alive.
     */
    private final WeakReference<Activity> mActivity;
    public static final int SHOW_LOADING_DIALOG = 1;
    public static final int HIDE_LOADING_DIALOG = 0;

    public View mLoadingDialogContainer;


    public LoadingDialogHandler(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }


    @Override
    public void handleMessage(Message msg) {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }

        if (msg.what == SHOW_LOADING_DIALOG) {
            mLoadingDialogContainer.setVisibility(View.VISIBLE);

        } else if (msg.what == HIDE_LOADING_DIALOG) {
            mLoadingDialogContainer.setVisibility(View.GONE);
        }
    }
}
