/*
 * Stand-in for the Facebook SDK (com.facebook.share.model.ShareLinkContent): a link to share.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps the builder's values with no getter to read them, unlike the SDK class, which has
 * getContentUrl.
 */
public final class ShareLinkContent {
	private final String mContentTitle;
	private final String mContentDescription;
	private final Uri mImageUrl;
	private final Uri mContentUrl;

	private ShareLinkContent(Builder b) {
		mContentTitle = b.mContentTitle;
		mContentDescription = b.mContentDescription;
		mImageUrl = b.mImageUrl;
		mContentUrl = b.mContentUrl;
	}

	public static final class Builder {
		private String mContentTitle;
		private String mContentDescription;
		private Uri mImageUrl;
		private Uri mContentUrl;

		public Builder setContentTitle(String contentTitle) {
			mContentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			mContentDescription = contentDescription;
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			mImageUrl = imageUrl;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			mContentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
