/**
 * Stand-in for the VK SDK's share dialog (not the real SDK). There is no VK app here: show keeps
 * the dialog in memory (getShownDialogs) and starts an activity for result with ACTION_SHARE and
 * SHARE_REQUEST_CODE; whoever plays the user answers with an activity result that the caller
 * forwards to onActivityResult, which tells the listener of the dialog shown last. RESULT_OK with
 * EXTRA_POST_ID shares; RESULT_CANCELED cancels; EXTRA_ERROR_MESSAGE fails.
 */
package com.vk.sdk.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.vk.sdk.VKSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VKShareDialog {
    /** Request code of the share activity started by show. */
    public static final int SHARE_REQUEST_CODE = 0x5601;
    /** Action of the share intent. */
    public static final String ACTION_SHARE = "com.vk.standin.action.SHARE";
    /** String extra of a RESULT_OK result: the id of the post the share made. */
    public static final String EXTRA_POST_ID = "com.vk.standin.POST_ID";
    /** String extra of a result: an error message; the share fails whatever the result code. */
    public static final String EXTRA_ERROR_MESSAGE = "com.vk.standin.ERROR_MESSAGE";

    public interface VKShareDialogListener {
        void onVkShareComplete(String postId);

        void onVkShareCancel();

        void onVkShareError(String error);
    }

    private static final List<VKShareDialog> SHOWN = new ArrayList<VKShareDialog>();
    private static VKShareDialog pending;

    private String text;
    private String linkTitle;
    private String linkUrl;
    private Bitmap image;
    private VKShareDialogListener listener;

    public VKShareDialog setText(String text) {
        this.text = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String title, String url) {
        linkTitle = title;
        linkUrl = url;
        return this;
    }

    public VKShareDialog setAttachmentImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public String getText() {
        return text;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public Bitmap getImage() {
        return image;
    }

    public void show(Activity activity) {
        if (!VKSdk.isInitialized()) {
            throw new IllegalStateException("VKSdk.initialize must come before a share");
        }
        synchronized (SHOWN) {
            SHOWN.add(this);
            pending = this;
        }
        activity.startActivityForResult(new Intent(ACTION_SHARE), SHARE_REQUEST_CODE);
    }

    /** Returns false when requestCode is not the share's or no share waits for its result. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        VKShareDialog dialog;
        synchronized (SHOWN) {
            if (requestCode != SHARE_REQUEST_CODE || pending == null) {
                return false;
            }
            dialog = pending;
            pending = null;
        }
        if (dialog.listener == null) {
            return true;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR_MESSAGE);
        String postId = data == null ? null : data.getStringExtra(EXTRA_POST_ID);
        if (error != null) {
            dialog.listener.onVkShareError(error);
        } else if (resultCode != Activity.RESULT_OK) {
            dialog.listener.onVkShareCancel();
        } else if (postId == null || postId.isEmpty()) {
            dialog.listener.onVkShareError("The share result has no post id");
        } else {
            dialog.listener.onVkShareComplete(postId);
        }
        return true;
    }

    /** Every dialog shown so far, oldest first. */
    public static List<VKShareDialog> getShownDialogs() {
        synchronized (SHOWN) {
            return Collections.unmodifiableList(new ArrayList<VKShareDialog>(SHOWN));
        }
    }
}
