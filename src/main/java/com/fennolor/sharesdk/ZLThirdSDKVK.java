/*
 * Shares on VK. init parses the app id as an integer and starts the VK SDK, reporting failure for
 * an id that does not parse. share accepts only VK share infos (type 2006). It builds a VK share
 * dialog with the description as text, the titled link and an optional image, then shows it on the
 * UI thread. The dialog's listener turns completion, cancel and error into the share callback.
 * onActivityResult hands results to the dialog.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.VKSdk;
import com.vk.sdk.dialogs.VKShareDialog;

/**
 * VK adapter for share: a link, with the image when the share info has a bitmap.
 */
public class ZLThirdSDKVK extends ZLThirdSDKBase {

	private static final String TAG_HEAD = "ZLThirdSDKVK ";

	@Override
	public int getType() {
		return 1006;
	}

	@Override
	public void init(Activity activity, String appid, String appkey, ZLThirdSDKInitCallBack callback) {
		super.init(activity, appid, appkey, callback);
		try {
			// Integer.parseInt throws NumberFormatException, a subclass of
			// IllegalArgumentException, for null or non-numeric ids such as "abc"; the catch below
			// turns it into onFailed.
			VKSdk.initialize(activity.getApplicationContext(), Integer.parseInt(appid));
		} catch (IllegalArgumentException e) {
			callback.onFailed("vk app id error " + appid);
			return;
		}
		callback.onSuccess("init success");
	}

	@Override
	public boolean isInitted() {
		return VKSdk.isInitialized();
	}

	@Override
	public void share(final Activity activity, ZLThirdSDKShareInfo shareInfo, final ZLThirdSDKShareCallback callback) {
		super.share(activity, shareInfo, callback);
		// Any null argument ends the share with only a log line; no callback is answered.
		if (activity == null || shareInfo == null || callback == null) {
			ZLThirdLogUtil.logE(TAG_HEAD + "share param error");
			return;
		}
		// ZLThirdParty.share gives every share info to every adapter, so a Facebook info (2005)
		// ends here with a log line and no callback.
		if (shareInfo.getType() != ZLThirdSDKVKShareInfo.TYPE) {
			ZLThirdLogUtil.logE(TAG_HEAD + "unsupported shareinfo type");
			return;
		}
		ZLThirdSDKVKShareInfo vkShareInfo = (ZLThirdSDKVKShareInfo) shareInfo;
		// The title becomes the link's caption and the description becomes the post text.
		final VKShareDialog dialog = new VKShareDialog()
				.setText(vkShareInfo.getDescription())
				.setAttachmentLink(vkShareInfo.getTitle(), vkShareInfo.getUrl())
				.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
					@Override
					public void onVkShareComplete(String postId) {
						callback.onSuccess("share success " + postId);
					}

					@Override
					public void onVkShareCancel() {
						callback.onCancel();
					}

					@Override
					public void onVkShareError(String error) {
						callback.onFailed(error);
					}
				});
		// The image is attached only when a bitmap is set; this code does not read an image path.
		if (vkShareInfo.getBitmap() != null) {
			dialog.setAttachmentImage(vkShareInfo.getBitmap());
		}
		// An image share arrives from the thread that downloaded the image.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show(activity);
			}
		});
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
		// Passed on whatever the request code is; VKShareDialog decides whether the result is its
		// own.
		VKShareDialog.onActivityResult(requestCode, resultCode, data);
	}
}
