/*
 * Builds plain views in code: a VideoView for ads whose format is "video", otherwise a
 * centre-cropped ImageView, sized to fill the page. Binding points the view at its source. A video
 * uses its path in the app's media cache; an image uses its URL through the image loader
 * singleton, which the constructor initialises only if no one has yet. Every VideoView created is
 * kept in videos, so pause, resume and setPlaying act on all of them at once. The click listener
 * is set on each bind, replacing the previous ad's.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.AdvertisementDatas;

import java.util.ArrayList;

/**
 * The trip screen's ad pages: an image, or a video played from the media cache. A tap opens the
 * ad's link and is logged as a click on the page it shows on.
 */
public class AdPagerAdapter extends RecyclerView.Adapter<AdPagerAdapter.Holder> {
	private final TaxiApp app;
	private final Activity activity;
	private final ArrayList<AdvertisementDatas> ads;
	private final String page;
	/**
	 * Every VideoView this adapter has made, kept for pause and resume.
	 */
	private final ArrayList<VideoView> videos = new ArrayList<VideoView>();
	private boolean playing;

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View v) {
			super(v);
		}
	}

	/** type and position are the ad request's ("have_car", "map"); page names the screen in the ad log. */
	public AdPagerAdapter(TaxiApp app, Activity activity, ArrayList<AdvertisementDatas> ads, String type, String position, String page) {
		this.app = app;
		this.activity = activity;
		this.ads = ads;
		this.page = page;
		ImageLoader loader = ImageLoader.getInstance();
		// Initialising only when needed leaves an existing loader configuration in place.
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(app));
	}

	public AdvertisementDatas getItem(int position) {
		return ads.get(position);
	}

	@Override
	public int getItemCount() {
		return ads.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 for video and 0 for anything else, including a null format. onCreateViewHolder
		// builds the view by this type.
		return "video".equals(ads.get(position).getFormat()) ? 1 : 0;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		if (viewType == 1) {
			VideoView video = new VideoView(activity);
			videos.add(video);
			v = video;
		} else {
			ImageView image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v = image;
		}
		// ViewPager2 requires its pages to fill the pager, hence MATCH_PARENT in both directions.
		v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return new Holder(v);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		final AdvertisementDatas ad = ads.get(position);
		// The view's class, not the ad's format, picks the branch. A holder of type 1 always holds
		// a VideoView.
		if (holder.itemView instanceof VideoView)
			((VideoView) holder.itemView).setVideoPath(app.getMediaCache().getCachePath(ad.getVideoUrl()));
		else
			ImageLoader.getInstance().displayImage(ad.getImageUrl(), (ImageView) holder.itemView);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An ad with an empty or missing link ignores the tap and logs nothing.
				if (ad.getLink() != null && ad.getLink().length() > 0) {
					((BaseActivity) activity).logAdEvent(ad.getId(), page, "Click");
					// ACTION_VIEW lets the system choose the app that opens the link.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink())));
				}
			}
		});
	}

	/** Stops the videos (another screen is up). */
	public void pause() {
		for (VideoView v : videos)
			v.pause();
	}

	/** Plays the videos again. */
	public void resume() {
		// Calls start() on every video, including those scrolled off-screen.
		for (VideoView v : videos)
			v.start();
	}

	public boolean isPlaying() {
		return playing;
	}

	/** Marks the pager as playing with sound or not; not playing, the videos stop. */
	public void setPlaying(boolean playing) {
		this.playing = playing;
		// Turning playing on does not start the videos; resume does that.
		if (!playing)
			pause();
	}
}
