/*
 * Binds a list of store coupon items to list rows. Each row shows a coupon image, the coupon name,
 * an exchange-point text and a count text. Rows are recycled through a ViewHolder kept as the
 * inflated row's tag, so findViewById runs only when Layoutset creates a new row. The constructor
 * initialises the shared ImageLoader singleton with a default configuration, and getView then uses
 * it to load each coupon image asynchronously with a 300 ms fade-in.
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
import com.obtetec.model.mGetStoreCoupons_item;

import java.util.List;

/**
 * 自訂Adapter繼承BaseAdapter父類別
 * 兩大步驟。1. 創造新類別 2. 實體化
 * 
 * 目前點數全部兌換優惠
 */
public class Adapter_Exchange_Each_item extends BaseAdapter 
{
	private Context mContext;
	/**
	 * Rows read their items from this list by position. getCount treats null as empty.
	 */
	private List<mGetStoreCoupons_item> mList;
	private ImageLoader imageLoader;
	/**
	 * Rebuilt on each getView call, with memory and disc caching enabled and power-of-two
	 * downsampling.
	 */
	private DisplayImageOptions options;
	
	public Adapter_Exchange_Each_item(Context context, List<mGetStoreCoupons_item> list) 
	{
		mContext = context;
		mList = list;
		// The loader is a process-wide singleton. It is initialised here so that displayImage in
		// getView has a configuration to work with.
		imageLoader = ImageLoader.getInstance();
	    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	   }
	
	/**
	 * 第一個getCount復寫函式
	 */
	@Override
	public int getCount() {

		// A null list yields zero rows instead of throwing on size().
		return mList != null ? mList.size() : 0;
	}

	/**
	 * 第二個復寫函式
	 */
	@Override
	public Object getItem(int position) {

		return position;   
	}

	/**
	 * 第三個復寫函式
	 */
	@Override
	public long getItemId(int position) {

		return position;   
	}

	/**
	 * 第四個getView函式
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		// A null convertView means a new row is needed. The row is inflated and its children are
		// cached in a fresh holder.
		if (convertView == null) 
		{
			Log.d("wgs","listView初始化");
			// 實體化宣告的layout(layout又代入宣告的view)
			View view = Layoutset.adapterExchangeEachitem(mContext);
			convertView = view;
			holder = new ViewHolder();
			
			//data-role=textview
			holder.itemTvCouponName = (TextView)convertView.findViewById(R.id.item_exchange_each_textview_couponname);
			holder.itemTvNumber = (TextView)convertView.findViewById(R.id.item_exchange_each_textview_number);
			holder.itemTvOtherNumber = (TextView)convertView.findViewById(R.id.item_exchange_each_textview_othernumber);
			
			//data-role=imageview
			holder.itemIvIcon = (ImageView)convertView.findViewById(R.id.item_exchange_each_imageview_icon);

			convertView.setTag(holder);
		} 
		else 
		{
			Log.d("wgs","holder");
			holder = (ViewHolder) convertView.getTag();
		}
		
		//data-role=imageview
		options = new DisplayImageOptions.Builder()  
		.cacheInMemory(true)  
		.cacheOnDisc(true)  
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)  
		.bitmapConfig(Bitmap.Config.ARGB_8888)  
		.displayer(new FadeInBitmapDisplayer(300))  
		.build(); 
		// Loads the coupon image URL into the recycled icon view, with a 300 ms fade-in instead of
		// the 1000 ms used for the exchange list.
		imageLoader.displayImage(mList.get(position).getCouponImgURL(), holder.itemIvIcon, options);
		
		//data-role=textview
		holder.itemTvCouponName.setText(mList.get(position).getCouponName());
		
		// When the exchange point is null, this text view is left unchanged. On a recycled row it
		// then still shows the value written for the previous item.
		if(mList.get(position).getCouponExchangePoint() != null)
		{
			holder.itemTvNumber.setText(mList.get(position).getCouponExchangePoint());
		}
		
		// The count text is written on every bind, whatever its value.
		holder.itemTvOtherNumber.setText(mList.get(position).getCouponCount());
		
		return convertView;   
	}
	
	/**
	 * 設定view透過extend BaseAdapter所設定的類別名稱取代
	 *  使用一種快取的策略（其實就是利用緩存）一般稱它為 ViewHolder。
	 */
	
	static class ViewHolder {
		
		/**
		 * These fields are filled once when the row is inflated and are read back through the
		 * row's tag on reuse.
		 */
		TextView itemTvCouponName = null;
		TextView itemTvNumber = null;
		TextView itemTvOtherNumber = null;
		ImageView itemIvIcon = null;
	}
	
}
