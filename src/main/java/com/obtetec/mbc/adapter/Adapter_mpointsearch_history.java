/*
 * Binds a list of point-history records to list rows. getCount sizes the list from mList, and
 * getView builds a row through Layoutset or reuses a recycled one, caching its child views in a
 * ViewHolder tag. getView then fills the store name, date and points text, starts an asynchronous
 * image load through the shared Universal Image Loader instance, and picks the coupon label and
 * status text from the record's exchange type. The constructor must run first, because it
 * initializes the image loader that getView relies on. mList is public and is read by index in
 * getView, so every position passed in must lie within its current size.
 */
package com.obtetec.mbc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obtetec.GetTaxi.R;
import com.obtetec.mbc.Layoutset;
import com.obtetec.model.mGetPointHistory_item;

import java.util.List;

public class Adapter_mpointsearch_history extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Public, so callers may swap or edit the list; getCount treats a null list as empty, but
	 * getView indexes it directly.
	 */
	public List<mGetPointHistory_item> mList;
	
	//顯示商家圖片
	private ImageLoader imageLoader;
	/**
	 * Rebuilt in getView just before each displayImage call, so it holds no state between rows.
	 */
	private DisplayImageOptions options;
	
	/**
	 * Caches a row's child views after one lookup, so recycled rows skip the findViewById calls.
	 */
	static class ViewHolder {
		TextView itemTvStoreName = null;
		TextView itemTvPreferentialName = null;
		TextView itemTvDataTime = null;
		TextView itemTvCouponName = null;
		TextView itemTvNumber = null;
		TextView itemTvGot = null;
		
		ImageView itemIVIcon = null;
	}
	
	public Adapter_mpointsearch_history(Context context, List<mGetPointHistory_item> List){
		this.mContext = context;
		this.mList = List;
		
		//Universal Image Loader start
		imageLoader = ImageLoader.getInstance();	
		// Configures the process-wide ImageLoader singleton with defaults for this context;
		// displayImage in getView needs this setup to have happened.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		//Universal Image Loader end
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return (mList == null) ? 0 : mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes when items are inserted or removed
		// ahead of it.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
	    
		// A null convertView means the list has no recycled row to offer, so one is built and its
		// views are looked up once.
		if (convertView == null) {
			Log.d("wgs", "listView初始化");
			convertView = Layoutset.adapterMpointSearchHistory(mContext);
			
			holder = new ViewHolder();
			holder.itemTvGot = (TextView) convertView.findViewById(R.id.item_mpointsearch_textview_got);
			holder.itemIVIcon = (ImageView) convertView.findViewById(R.id.item_mpointsearch_image);
			holder.itemTvStoreName = (TextView) convertView.findViewById(R.id.item_mpointsearch_textview_storyname);
			holder.itemTvPreferentialName = (TextView) convertView.findViewById(R.id.item_mpointsearch_textview_preferentialname);
			holder.itemTvDataTime = (TextView) convertView.findViewById(R.id.item_mpointsearch_textview_datatime);
			holder.itemTvCouponName = (TextView) convertView.findViewById(R.id.item_mpointsearch_textview_couponname);
			holder.itemTvNumber = (TextView) convertView.findViewById(R.id.item_mpointsearch_textview_number);
						
			// Storing the holder as the tag lets the else branch recover it without searching the
			// view tree again.
			convertView.setTag(holder);
		} else {
			Log.d("wgs", "holder");
			// The cast holds only because every row reaching this adapter was built and tagged by
			// the branch above.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Store name, date and points are overwritten on every call, so a recycled row never shows
		// the previous item's values in these fields.
		holder.itemTvStoreName.setText(mList.get(position).getTitle());
		holder.itemTvDataTime.setText(mList.get(position).getDate());
		// The points value stays a String, so setText shows it as literal text rather than
		// treating a number as a resource id.
		holder.itemTvNumber.setText(mList.get(position).getPointHistory());
		
		//Universal Image Loader start
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		
		// Loads asynchronously with memory and disk caching, power-of-two downsampling, ARGB_8888
		// decoding and a 300 ms fade-in; the ImageView is filled when loading completes.
		imageLoader.displayImage(mList.get(position).getStoreImgURL(), holder.itemIVIcon ,options);
		//Universal Image Loader end
		
		switch (mList.get(position).getExchangeType()) {
		// Types 1 to 6 each set their own label and the same "已兌換" status; for example, type 3
		// shows "優惠序號(可核銷)".
		case 1:
			holder.itemTvCouponName.setText("出示即享");
			holder.itemTvGot.setText("已兌換");
			break;
		case 2:
			holder.itemTvCouponName.setText("郵寄票券");
			holder.itemTvGot.setText("已兌換");
			break;
		case 3:
			holder.itemTvCouponName.setText("優惠序號(可核銷)");
			holder.itemTvGot.setText("已兌換");
			break;
		case 4:
			holder.itemTvCouponName.setText("優惠序號(無核銷)");
			holder.itemTvGot.setText("已兌換");
			break;
		case 5:
			holder.itemTvCouponName.setText("Bar code");
			holder.itemTvGot.setText("已兌換");
			break;
		case 6:
			holder.itemTvCouponName.setText("QR code");
			holder.itemTvGot.setText("已兌換");
			break;
		// Any value outside 1 to 6, including the int default 0 on an unset record, clears the
		// label and shows "已獲得".
		default:
			holder.itemTvCouponName.setText("");
			holder.itemTvGot.setText("已獲得");
			break;
		}
		
		return convertView;
	}

}
