// Stand-in for the Facebook Android SDK's ShareDialog (not served by any registry here). show() reports the share's
// outcome to the callback given to registerCallback, on the main thread, as ShareApi decides it (default: cancelled;
// see ShareApi's test hooks). canShow() answers what a test set with setCanShow (default true: the dialog is there).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    private static boolean canShow = true;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        // the stand-in needs nothing from the activity
    }

    /** Test hook: whether the share dialog can be shown (default true). */
    public static synchronized void setCanShow(boolean value) {
        canShow = value;
    }

    public static synchronized boolean canShow(Class<? extends ShareContent> contentType) {
        return canShow && contentType != null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        ShareApi.completeShare(content, callback);
    }
}
