/*
 * Binds the member's coupons to list rows. Each row shows a coupon image, the store name, the
 * coupon name, an exchange-point text, a label for the coupon type, a status icon and a
 * shipping-state text. getCouponType and getCouponExchangeStatus are numeric codes that getView
 * maps to fixed labels and icons. Any code outside the listed cases clears the text, so a recycled
 * row does not keep the previous item's label. Rows are recycled through a ViewHolder stored as
 * the row's tag. The constructor initialises the shared ImageLoader singleton that getView uses
 * for the coupon images.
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
import com.obtetec.model.mGetMemberCouponList_item;

import java.util.List;

/**
 * 自訂Adapter繼承BaseAdapter父類別
 * 兩大步驟。1. 創造新類別 2. 實體化
 * 
 * 我的代金券
 */
public class Adapter_MyCoupon_item extends BaseAdapter 
{
	private Context mContext;
	/**
	 * This list must not be null, because getCount calls size() on it without a check.
	 */
	private List<mGetMemberCouponList_item> mList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public Adapter_MyCoupon_item(Context context, List<mGetMemberCouponList_item> list) 
	{
		mContext = context;
		mList = list;
		// Initialises the process-wide loader before any getView call asks it to display an image.
		imageLoader = ImageLoader.getInstance();
	    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}
	
	/**
	 * 第一個getCount復寫函式
	 */
	@Override
	public int getCount() {

		return mList.size();
	}

	/**
	 * 第二個復寫函式
	 */
	@Override
	public Object getItem(int position) {

		// Returns the position index itself, not the coupon item.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// Child views are looked up only when a new row is inflated. Recycled rows get them back
		// from the tag.
		if (convertView == null) 
		{
			Log.d("wgs","listView初始化");
			// 實體化宣告的layout(layout又代入宣告的view)
			View view = Layoutset.adapterMyCouponitem(mContext);
			convertView = view;
			holder = new ViewHolder();
			
			holder.itemIvIcon = (ImageView)convertView.findViewById(R.id.item_mycoupon_imageview_icon);	
			holder.itemIvUse = (ImageView)convertView.findViewById(R.id.item_mycoupon_imageview_use);	
			
			//data-role=textview		
			holder.itemTvStoreName = (TextView)convertView.findViewById(R.id.item_mycoupon_textview_storyname);
			holder.itemTvPreferentialName = (TextView)convertView.findViewById(R.id.item_mycoupon_textview_preferentialname);
			holder.itemTvCouponName = (TextView)convertView.findViewById(R.id.item_mycoupon_textview_couponname);
			holder.itemTvNumber = (TextView)convertView.findViewById(R.id.item_mycoupon_textview_number);
			holder.itemTvSend = (TextView)convertView.findViewById(R.id.item_mycoupon_textview_send);
			
			convertView.setTag(holder);
		} 
		else 
		{
			Log.d("wgs","holder");
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rebuilt on each bind. Besides caching, downsampling and a 300 ms fade-in, it shows
		// icon_times_f in place of the coupon image when the URL fails to load.
		options = new DisplayImageOptions.Builder()  
		.cacheInMemory(true)  
		.cacheOnDisc(true)  
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)  
		.bitmapConfig(Bitmap.Config.ARGB_8888)  
		.displayer(new FadeInBitmapDisplayer(300))
		.showImageOnFail(R.drawable.icon_times_f)
		.build(); 
		imageLoader.displayImage(mList.get(position).getCouponImgURL(), holder.itemIvIcon, options);
		
		//data-role=textview
		holder.itemTvStoreName.setText(mList.get(position).getStoreName());
		holder.itemTvPreferentialName.setText(mList.get(position).getCouponName());
		holder.itemTvNumber.setText(mList.get(position).getCouponExchangePoint());
		// Maps type codes 1 through 6 to fixed labels. For example, 3 gives "優惠序號" and 5 gives
		// "Barcode". Any other code clears the label.
		switch(mList.get(position).getCouponType())
		{
		case 1:
			holder.itemTvCouponName.setText("出示即享");
			break;
		case 2:
			holder.itemTvCouponName.setText("郵寄票券");
			break;
		case 3:
			holder.itemTvCouponName.setText("優惠序號");
			break;
		case 4:
			holder.itemTvCouponName.setText("pincode");
			break;
		case 5:
			holder.itemTvCouponName.setText("Barcode");
			break;
		case 6:
			holder.itemTvCouponName.setText("QRcode");
			break;
		default:
			holder.itemTvCouponName.setText("");
		}
		
		// 已使用或已過期時顯示狀態圖示
		if(mList.get(position).getCouponExchangeStatus() == 2 || mList.get(position).getCouponExchangeStatus() == 3)
		{
			holder.itemIvUse.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.itemIvUse.setVisibility(View.GONE);
		}
		
		// Codes 2 and 3 choose the used or expired icon and clear the text. Codes 4 to 6 set a
		// shipping-state text, and code 1 or any other code clears it. For example, status 5 hides
		// the icon and shows "未出貨".
		switch(mList.get(position).getCouponExchangeStatus())
		{
		case 1:
			holder.itemTvSend.setText("");
			break;
		case 2:
			// The icon background is set only in the two cases that make the icon visible. For
			// other codes the icon is hidden, so its old background is not seen.
			holder.itemIvUse.setBackgroundResource(R.drawable.icon_used);
			holder.itemTvSend.setText("");
			break;
		case 3:
			holder.itemIvUse.setBackgroundResource(R.drawable.icon_expired);
			holder.itemTvSend.setText("");
			break;
		case 4:
			holder.itemTvSend.setText("已出貨");
			break;
		case 5:
			holder.itemTvSend.setText("未出貨");
			break;
		case 6:
			holder.itemTvSend.setText("作廢");
			break;
		default:
			holder.itemTvSend.setText("");
		}

		return convertView;   
	}
	
	/**
	 * 設定view透過extend BaseAdapter所設定的類別名稱取代
	 *  使用一種快取的策略（其實就是利用緩存）一般稱它為 ViewHolder。
	 */
	
	static class ViewHolder {
		
		/**
		 * These fields are filled once when the row is inflated and are reused through the row's
		 * tag on every later bind.
		 */
		TextView itemTvStoreName = null;
		TextView itemTvPreferentialName = null;
		TextView itemTvCouponName = null;
		TextView itemTvNumber = null;
		TextView itemTvSend = null;
		ImageView itemIvIcon = null;
		ImageView itemIvUse = null;
	}
}
