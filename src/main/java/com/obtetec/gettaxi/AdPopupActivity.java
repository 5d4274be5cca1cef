/*
 * Shows the first popup ad from the app's AdManager as an image, opens the ad's link in a viewer
 * when tapped, and finishes when closed.
 */
package com.obtetec.gettaxi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.bean.AdvertisementDatas;

import unnamed.BaseActivity;

/** The startup popup: the first of the app's popup ads; a tap opens its link, close goes back. */
public class AdPopupActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_popup);
		// Needs at least one popup ad set before this screen starts; only the first one is shown.
		final AdvertisementDatas ad = app.getAdManager().getPopupAds().get(0);
		ImageView image = (ImageView) findViewById(R.id.img_ad);
		// ImageLoader must be initialised before displayImage, so the default configuration is set
		// up here on first use.
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		ImageLoader.getInstance().displayImage(ad.getImageUrl(), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An ad with an empty link ignores taps and logs no click.
				if (ad.getLink().length() > 0) {
					logAdEvent(ad.getId(), "Home", "Click");
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink())));
				}
			}
		});
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
