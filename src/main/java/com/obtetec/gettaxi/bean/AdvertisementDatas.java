/*
 * Holds one ad's id, format, image and video URLs and link, read from a JSON object or built as
 * the local default banner.
 */
package com.obtetec.gettaxi.bean;

import android.content.Context;

import com.obtetec.GetTaxi.R;

import org.json.JSONObject;

import java.io.Serializable;

/** An ad: its id, its format ("image" or "video"), the image or video to show, and where a tap leads. */
public class AdvertisementDatas implements Serializable {
	private String id = "", format = "image", imageUrl = "", videoUrl = "", link = "";

	AdvertisementDatas() {
	}

	public AdvertisementDatas(JSONObject json) {
		// optString gives "" for a missing key, so absent fields become empty; only format keeps
		// "image" when it is absent.
		id = json.optString("id");
		format = json.optString("format", format);
		imageUrl = json.optString("image_url");
		videoUrl = json.optString("video_url");
		link = json.optString("link");
	}

	/** The ad the pager shows until the service's come: the app's own home banner. */
	public static AdvertisementDatas createDefault(Context context) {
		AdvertisementDatas ad = new AdvertisementDatas();
		ad.id = "default";
		ad.imageUrl = "drawable://" + R.drawable.banner_home;
		return ad;
	}

	public String getId() {
		return id;
	}

	public String getFormat() {
		return format;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getLink() {
		return link;
	}
}
