/**
 * Stand-in for the Facebook SDK's ShareDialog (not the real SDK). It can share links only. show
 * keeps the content in memory (getShownContents) and starts an activity for result with
 * ACTION_SHARE and SHARE_REQUEST_CODE; whoever plays the user answers with an activity result that
 * the caller forwards to CallbackManager.onActivityResult. RESULT_OK with EXTRA_POST_ID shares;
 * RESULT_CANCELED cancels; CallbackManager.EXTRA_ERROR_MESSAGE fails.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {
    /** Request code of the share activity started by show. */
    public static final int SHARE_REQUEST_CODE = 0xFB02;
    /** Action of the share intent. */
    public static final String ACTION_SHARE = "com.facebook.standin.action.SHARE";
    /** String extra of a RESULT_OK result: the id of the post the share made. */
    public static final String EXTRA_POST_ID = "com.facebook.standin.POST_ID";

    private static final List<ShareContent> SHOWN = new ArrayList<ShareContent>();

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** True for link content only. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType != null && ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        if (callbackManager == null) {
            throw new FacebookException("registerCallback needs a CallbackManager");
        }
        this.callback = callback;
        callbackManager.registerHandler(SHARE_REQUEST_CODE, new CallbackManager.ResultHandler<Sharer.Result>(callback) {
            @Override
            protected Sharer.Result resultOf(Intent data) {
                String postId = data.getStringExtra(EXTRA_POST_ID);
                if (postId == null || postId.isEmpty()) {
                    throw new FacebookException("The share result has no post id");
                }
                return new Sharer.Result(postId);
            }
        });
    }

    public void show(ShareContent content) {
        if (content == null || !canShow(content.getClass())) {
            if (callback != null) {
                callback.onError(new FacebookException("This content cannot be shared"));
            }
            return;
        }
        synchronized (SHOWN) {
            SHOWN.add(content);
        }
        activity.startActivityForResult(new Intent(ACTION_SHARE), SHARE_REQUEST_CODE);
    }

    /** Every content shown so far, oldest first. */
    public static List<ShareContent> getShownContents() {
        synchronized (SHOWN) {
            return Collections.unmodifiableList(new ArrayList<ShareContent>(SHOWN));
        }
    }
}
