/*
 * Feeds a list view with the main coupon categories. getView builds a row from
 * Layoutset.adapterClassifyitem, or reuses one, then sets its text to the category name and hands
 * the icon URL to the Universal Image Loader singleton. The loader and its display options are set
 * up in the constructor and shared by every row. The list is held by reference, so changes to it
 * show after notifyDataSetChanged.
 */
package com.obtetec.mbc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.obtetec.model.mGetCouponCategoryList_item;

import java.util.List;

/**
 * 自訂Adapter繼承BaseAdapter父類別
 * 
 * 優惠主分類: one row per main category, its icon and name.
 */
public class Adapter_Exchange_Classify extends BaseAdapter 
{
	private Context mContext;
	private List<mGetCouponCategoryList_item> mList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public Adapter_Exchange_Classify(Context context, List<mGetCouponCategoryList_item> list) 
	{
		mContext = context;
		mList = list;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Icons are cached in memory and on disc, scaled down by powers of two to fit, and faded
		// in over 1000 ms.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(1000))
				.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		// A row is inflated only when the list view has none to recycle. Its child views are
		// looked up once and kept in the tag.
		if (convertView == null) 
		{
			convertView = Layoutset.adapterClassifyitem(mContext);
			holder = new ViewHolder();
			holder.itemTvClassify = (TextView)convertView.findViewById(R.id.item_textview_classify);
			holder.itemIvIcon = (ImageView)convertView.findViewById(R.id.item_imageview_classify);
			convertView.setTag(holder);
		} 
		else
		{
			// Recycled row: the tag set at creation saves repeating the findViewById calls.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both text and icon are set on every call, because a recycled row still shows the
		// previous category.
		holder.itemTvClassify.setText(mList.get(position).getCategoryName());
		imageLoader.displayImage(mList.get(position).getCategoryItemIMGURL(), holder.itemIvIcon, options);
		
		return convertView;   
	}
	
	/**
	 * Static, so it holds no reference to the adapter. There is one holder per row view.
	 */
	static class ViewHolder {
		TextView itemTvClassify = null;
		ImageView itemIvIcon = null;
	}
}
