// Stand-in for the Facebook Android SDK's ShareApi (not served by any registry here). A share (through ShareApi.share
// or ShareDialog.show) reports to its FacebookCallback on the main thread. The outcome is decided by a test:
// setNextResult(postId) for the next share only; by default a share is CANCELLED (no post is made unless a test says
// so). Content without a photo bitmap is an error; ShareApi.share without a current AccessToken is an error.
// Successful shares are kept for tests: getSharedContents().
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.List;

public final class ShareApi {

    private static boolean nextSuccess;
    private static String nextPostId;
    private static final List<ShareContent> SHARED = new ArrayList<>();

    private ShareApi() {}

    /** Test hook: the next share succeeds with this post id. */
    public static synchronized void setNextResult(String postId) {
        nextSuccess = true;
        nextPostId = postId;
    }

    /** Test hook: back to the default (shares are cancelled) and forget the shared contents. */
    public static synchronized void resetTestHooks() {
        nextSuccess = false;
        SHARED.clear();
    }

    /** Test hook: the contents shared successfully so far. */
    public static synchronized List<ShareContent> getSharedContents() {
        return new ArrayList<>(SHARED);
    }

    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        if (AccessToken.getCurrentAccessToken() == null) {
            post(callback, null, new FacebookException("ShareApi: no Facebook user is logged in"));
        } else {
            completeShare(content, callback);
        }
    }

    /** Used by the stand-in ShareDialog too: takes the next outcome and reports it on the main thread. */
    public static void completeShare(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        String error = validate(content);
        if (error != null) {
            post(callback, null, new FacebookException(error));
            return;
        }
        Sharer.Result result = null;
        synchronized (ShareApi.class) {
            if (nextSuccess) {
                result = new Sharer.Result(nextPostId);
                SHARED.add(content);
            }
            nextSuccess = false;
        }
        post(callback, result, null);
    }

    private static String validate(ShareContent content) {
        if (!(content instanceof SharePhotoContent)) {
            return "Unsupported share content";
        }
        List<SharePhoto> photos = ((SharePhotoContent) content).getPhotos();
        if (photos.isEmpty()) {
            return "SharePhotoContent has no photo";
        }
        for (SharePhoto photo : photos) {
            if (photo.getBitmap() == null) {
                return "SharePhoto has no bitmap";
            }
        }
        return null;
    }

    /** result != null: success; error != null: error; both null: cancel. */
    private static void post(final FacebookCallback<Sharer.Result> callback, final Sharer.Result result,
                             final FacebookException error) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result != null) {
                callback.onSuccess(result);
            } else if (error != null) {
                callback.onError(error);
            } else {
                callback.onCancel();
            }
        });
    }
}
