/*
 * Binds a list of coupon items to list rows, one row per item. Each row shows a store name, a
 * distance in km, a coupon name, two number texts, a store image loaded through the shared
 * ImageLoader, and a badge with the store's coupon count. getView inflates a row from Layoutset
 * only when no row is offered for reuse, caches its child views in a ViewHolder kept as the row's
 * tag, and reads that holder back when a row is recycled. The constructor initialises the
 * ImageLoader singleton, and it runs before any getView call asks that loader to display an image.
 */
package com.obtetec.mbc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obtetec.GetTaxi.R;
import com.obtetec.mbc.Layoutset;
import com.obtetec.model.mGetCouponList_item;
import com.obtetec.viewbadger.BadgeView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 自訂Adapter繼承BaseAdapter父類別
 * 兩大步驟。1. 創造新類別 2. 實體化
 * 
 * 目前點數兌換之優惠
 */
public class Adapter_Exchange extends BaseAdapter 
{
	private Context mContext;
	/**
	 * Rows read their data from this list by position. getCount treats null as empty, so getView
	 * is only reached for indexes below the list's size.
	 */
	private List<mGetCouponList_item> mList;
	private ImageLoader imageLoader;
	/**
	 * Rebuilt on every getView call. It enables memory and disc caching, power-of-two
	 * downsampling, ARGB_8888 bitmaps and a 1000 ms fade-in.
	 */
	private DisplayImageOptions options;
	
	public Adapter_Exchange(Context context, List<mGetCouponList_item> list) 
	{
		mContext = context;
		mList = list;
		// ImageLoader.getInstance returns a single loader for the whole process. Its init must
		// have run before displayImage is called in getView.
		imageLoader = ImageLoader.getInstance();
	    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
   }
	
	/**
	 * 第一個getCount復寫函式
	 */
	@Override
	public int getCount() 
	{
		// A null list reports zero rows, so the list is shown empty instead of failing on size().
		return mList == null ? 0 : mList.size();   
	}

	/**
	 * 第二個復寫函式
	 */
	@Override
	public Object getItem(int position) {

		// Returns the position index itself, boxed as an Integer, not the coupon item at that
		// position.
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
		// A null convertView means there is no row to recycle. The layout is inflated and its
		// child views are looked up once, here, and are then reused through the holder.
		if (convertView == null) 
		{
			Log.d("wgs","listView初始化");
			// 實體化宣告的layout(layout又代入宣告的view)
			View view = Layoutset.adapterExchangeitem(mContext);
			convertView = view;
			holder = new ViewHolder();
			
			//data-role=container
			holder.itemLayoutbg = (RelativeLayout)view.findViewById(R.id.item_exchange_layout_context_bg);
			
			//data-role=textview
			holder.itemTvStoreName = (TextView)convertView.findViewById(R.id.item_exchange_textview_storyname);
			holder.itemTvDistance = (TextView)convertView.findViewById(R.id.item_exchange_textview_distance);
			holder.itemTvCouponName = (TextView)convertView.findViewById(R.id.item_exchange_textview_couponname);
			holder.itemTvNumber = (TextView)convertView.findViewById(R.id.item_exchange_textview_number);
			holder.itemTvOtherNumber = (TextView)convertView.findViewById(R.id.item_exchange_textview_othernumber);
			
			//data-role=imageview
			holder.itemIvIcon = (ImageView)convertView.findViewById(R.id.item_exchange_imageview_icon);
			
			//badgeview
			holder.badgeview = (BadgeView)convertView.findViewById(R.id.item_exchange_badge_numbericon);
			
			// The badge styling does not depend on the item, so it is applied only when the row is
			// created.
			holder.badgeview.setBackgroundResource(R.drawable.badge_ifaux);
			holder.badgeview.setTextSize(16);
			// Storing the holder as the tag lets the else branch skip findViewById when a row is
			// reused.
			convertView.setTag(holder);
		} 
		else 
		{
			Log.d("wgs","holder");
			holder = (ViewHolder) convertView.getTag();
		}
		
		System.out.println(""+ position + "  " + mList.get(position).getStoreCouponsCount());
		
		// Both branches set a background. A recycled row therefore never keeps the highlight it
		// had for an earlier, pinned item.
		if (mList.get(position).getAlwaysTop()==true)
		{
			holder.itemLayoutbg.setBackgroundResource(R.drawable.bg_list_highlight);
		}
		else
		{
		    holder.itemLayoutbg.setBackgroundResource(R.drawable.bg_list);
	    }
		
		// 只有一張優惠券時不顯示數量標記
		if (mList.get(position).getStoreCouponsCount() == null)
		{
			holder.badgeview.hide();
		}
		else if (mList.get(position).getStoreCouponsCount().equals("1")==true)
		{
			holder.badgeview.hide();
		}
		else
		{
		    holder.badgeview.show();
		}
		holder.badgeview.setText(mList.get(position).getStoreCouponsCount());
		// 小數點二位數
		DecimalFormat df = new DecimalFormat("#.##");
		// The distance is divided by 1000 before being labelled km. The "#.##" pattern keeps at
		// most two decimals and drops trailing zeros, so 1234 gives "1.23", 1500 gives "1.5" and
		// 2000 gives "2".
		String sDistance = df.format(mList.get(position).getStoreBranchDistance() / 1000.0);
		
		//data-role=textview
		holder.itemTvStoreName.setText(mList.get(position).getStoreName());
		holder.itemTvDistance.setText(""+ sDistance + " km");
		holder.itemTvCouponName.setText(mList.get(position).getCouponName());
		holder.itemTvNumber.setText(mList.get(position).getCouponExchangePoint());
		holder.itemTvOtherNumber.setText(mList.get(position).getCouponCount());

		options = new DisplayImageOptions.Builder()  
				.cacheInMemory(true)  
				.cacheOnDisc(true)  
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)  
				.bitmapConfig(Bitmap.Config.ARGB_8888)  
				.displayer(new FadeInBitmapDisplayer(1000))  
				.build(); 
		// The image is loaded asynchronously into the icon and fades in. With caching enabled,
		// later rows that use the same URL can be served from the memory or disc cache.
		imageLoader.displayImage(mList.get(position).getStoreImgURL(), holder.itemIvIcon, options);
		
		return convertView;   
	}
		
	/**
	 * 設定view透過extend BaseAdapter所設定的類別名稱取代
	 *  使用一種快取的策略（其實就是利用緩存）一般稱它為 ViewHolder。
	 */
	
	static class ViewHolder {
		
		/**
		 * These fields stay null until the creation branch of getView fills them. After that they
		 * point into the row that is tagged with this holder.
		 */
		TextView itemTvStoreName = null;
		TextView itemTvDistance = null;
		TextView itemTvCouponName = null;
		TextView itemTvNumber = null;
		TextView itemTvOtherNumber = null;
		ImageView itemIvIcon = null;
		BadgeView badgeview = null;
		RelativeLayout itemLayoutbg = null;
	}
}
