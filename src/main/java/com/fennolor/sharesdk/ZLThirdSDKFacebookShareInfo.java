package com.fennolor.sharesdk;

import android.app.Activity;
import android.net.Uri;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * What to share on Facebook. The content type is the SDK's share type; a link (3002) is shared as
 * the target URL.
 */
public class ZLThirdSDKFacebookShareInfo extends ZLThirdSDKShareInfo {
	public static final int TYPE = 2005;
	public static final int CONTENT_LINK = 3002;

	private Activity activity;
	private String title;
	private String description;
	private String imageuri;
	private String targeturl;
	private int contentType;

	@Override
	public int getType() {
		return TYPE;
	}

	/**
	 * The Facebook content for the content type, or null for a type Facebook is not given.
	 */
	public ShareContent getContent() {
		if (contentType == CONTENT_LINK) {
			return new ShareLinkContent.Builder().setContentUrl(Uri.parse(targeturl)).build();
		}
		return null;
	}

	public static class Builder {
		private final ZLThirdSDKFacebookShareInfo info = new ZLThirdSDKFacebookShareInfo();

		public Builder setActivityContent(Activity activity) {
			info.activity = activity;
			return this;
		}

		public Builder setTitle(String title) {
			info.title = title;
			return this;
		}

		public Builder setContentType(int contentType) {
			info.contentType = contentType;
			return this;
		}

		public Builder setDescription(String description) {
			info.description = description;
			return this;
		}

		public Builder setImageuri(String imageuri) {
			info.imageuri = imageuri;
			return this;
		}

		public Builder setTargeturl(String targeturl) {
			info.targeturl = targeturl;
			return this;
		}

		public ZLThirdSDKFacebookShareInfo create() {
			return info;
		}
	}
}
