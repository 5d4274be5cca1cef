/*
 * Binds a list of coupon subcategory items to list rows, showing each item's subcategory name.
 * getView inflates a row from Layoutset only when no recycled row is passed in, and it keeps the
 * looked-up child views in a ViewHolder stored as the row's tag. A reused row gets its holder back
 * from the tag and is given the current item's text.
 */
package com.obtetec.mbc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.mbc.Layoutset;
import com.obtetec.model.mCouponCategoryList_item;

import java.util.List;

/**
 * 自訂Adapter繼承BaseAdapter父類別
 * 兩大步驟。1. 創造新類別 2. 實體化
 * 
 * 優惠類別
 */
public class Adapter_Exchange_Classify_Each_item extends BaseAdapter 
{
	private Context mContext;
	/**
	 * This list must not be null, because getCount calls size() on it without a check.
	 */
	private List<mCouponCategoryList_item> mList;
	
	public Adapter_Exchange_Classify_Each_item(Context context, List<mCouponCategoryList_item> list) 
	{
		mContext = context;
		mList = list;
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

		// Returns the position index itself, not the subcategory item.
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
		// Child views are found only when a new row is inflated. Recycled rows take them from the
		// tag.
		if (convertView == null) 
		{
			Log.d("wgs","listView初始化");
			// 實體化宣告的layout(layout又代入宣告的view)
			View view = Layoutset.adapterClassifyEachitem(mContext);
			convertView = view;
			holder = new ViewHolder();

			//data-role=textview		
			holder.itemTvClassify = (TextView)convertView.findViewById(R.id.item_textview_classify_each);
			
			//data-role=imageview
			holder.itemIvIcon = (ImageView)convertView.findViewById(R.id.item_imageview_classify_each);
			
			// Without this tag, the getTag cast in the else branch would have no holder to return.
			convertView.setTag(holder);
		} 
		else
		{
			Log.d("wgs","holder");
			holder = (ViewHolder) convertView.getTag();
		}
		
		//data-role=textview
		holder.itemTvClassify.setText(mList.get(position).getSubCategoryName());
		
		return convertView;   
	}
	
	/**
	 * 設定view透過extend BaseAdapter所設定的類別名稱取代
	 *  使用一種快取的策略（其實就是利用緩存）一般稱它為 ViewHolder。
	 */
	
	static class ViewHolder {
		
		TextView itemTvClassify = null;
		ImageView itemIvIcon = null;
	}
	
	}
