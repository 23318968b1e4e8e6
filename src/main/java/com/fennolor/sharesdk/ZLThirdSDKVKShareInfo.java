/*
 * Describes a VK share. The Builder fills one instance and create returns it. The VK adapter reads
 * the title, description, url and bitmap through the getters.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * What to share on VK: a link, or an image when a bitmap is given.
 */
public class ZLThirdSDKVKShareInfo extends ZLThirdSDKShareInfo {
	/**
	 * The VK adapter checks this type before it casts a share info to this class.
	 */
	public static final int TYPE = 2006;

	private Activity activity;
	private String title;
	private String description;
	private String imagepath;
	private String url;
	private Bitmap bitmap;

	@Override
	public int getType() {
		return TYPE;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public static class Builder {
		/**
		 * create returns this same object, so setters called after create change the info that was
		 * already returned.
		 */
		private final ZLThirdSDKVKShareInfo info = new ZLThirdSDKVKShareInfo();

		public Builder setActivityContent(Activity activity) {
			info.activity = activity;
			return this;
		}

		public Builder setTitle(String title) {
			info.title = title;
			return this;
		}

		/**
		 * Stores the post text that getDescription hands to the VK dialog.
		 */
		public Builder setDecription(String description) {
			info.description = description;
			return this;
		}

		public Builder setImagepath(String imagepath) {
			info.imagepath = imagepath;
			return this;
		}

		public Builder setUrl(String url) {
			info.url = url;
			return this;
		}

		public Builder setBitmap(Bitmap bitmap) {
			info.bitmap = bitmap;
			return this;
		}

		public ZLThirdSDKVKShareInfo create() {
			return info;
		}
	}
}
