/*
 * Binds a list of applicable store items to list rows. Each row shows the store name, a distance
 * in km, a phone number and an address, plus two buttons. The call button opens the dialer with a
 * tel: URI. The map button starts Activity_RightStory_Map with "lat", "lng" and "add" extras.
 * Coordinates come from the item when its latitude text is present. Otherwise mAdd geocodes the
 * address, and it falls back to a fixed coordinate pair when the lookup fails or finds nothing.
 * Both click listeners are re-attached on every bind and capture that bind's position, so a
 * recycled row acts on the item it currently shows.
 */
package com.obtetec.mbc.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obtetec.GetTaxi.R;
import com.obtetec.mbc.Activity_RightStory_Map;
import com.obtetec.mbc.Layoutset;
import com.obtetec.model.mGetApplicableStoresInfo_item;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * 自訂Adapter繼承BaseAdapter父類別
 * 兩大步驟。1. 創造新類別 2. 實體化
 */
public class Adapter_Exchange_RightStory extends BaseAdapter 
{
	private Context mContext;
	/**
	 * This list must not be null, because getCount calls size() on it directly.
	 */
	private List<mGetApplicableStoresInfo_item> mList;
	private Double mLat,mLng;

	public Adapter_Exchange_RightStory(Context context, List<mGetApplicableStoresInfo_item> list) 
	{
		mContext = context;
		mList = list;
	}

	/**
	 * 第一個getCount復寫函式
	 */
	@Override
	public int getCount() 
	{
		// The row count equals the list size, and each position indexes straight into the list.
		return mList.size();   
	}

	/**
	 * 第二個復寫函式
	 */
	@Override
	public Object getItem(int position) {

		// Returns the position index itself, not the store item.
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

		// A new row is inflated from Layoutset only when no row is available to recycle. Its
		// views, including both buttons, are cached in the holder.
		if (convertView == null) 
		{
			Log.d("wgs","listView初始化");
			View view = Layoutset.adapterRightStoryitem(mContext);
			convertView = view;
			holder = new ViewHolder();

			holder.itemTvStoreName = (TextView)convertView.findViewById(R.id.item_rightstory_storytitle);
			holder.itemTvDistance = (TextView)convertView.findViewById(R.id.item_rightstory_distance);
			holder.itemTvNumberPhone = (TextView)convertView.findViewById(R.id.item_rightstory_numberphone);
			holder.itemTvAddress = (TextView)convertView.findViewById(R.id.item_rightsotry_address);
			holder.itemBtnMap = (Button)convertView.findViewById(R.id.rightstory_button_address_item);
			holder.itemBtnCall = (Button)convertView.findViewById(R.id.rightstory_button_phone_item);

			// The holder is tagged on the row so that later binds can reach the buttons and texts
			// without searching the view tree.
			convertView.setTag(holder);
		} 
		else 
		{
			Log.d("wgs","holder");
			holder = (ViewHolder) convertView.getTag();
		}

		//data-role=textview
		holder.itemTvStoreName.setText(mList.get(position).getApplicableStoreName());
		// 小數點二位數
		DecimalFormat df = new DecimalFormat("#.##");
		// The distance is divided by 1000 and formatted with "#.##". For example, 850 gives "0.85"
		// and 3000 gives "3", and the text is then suffixed with " km".
		String sDistance = df.format(mList.get(position).getApplicableStoreDistance() / 1000.0);
		holder.itemTvDistance.setText("" + sDistance + " km");
		holder.itemTvNumberPhone.setText(mList.get(position).getApplicableStoreTEL());
		holder.itemTvAddress.setText(mList.get(position).getApplicableStoreADD());
		// setOnClickListener replaces the listener from the row's previous bind. Because of that,
		// the final position captured here decides which item is dialled.
		holder.itemBtnCall.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A null or empty phone number shows a long toast instead of opening the dialer.
				if(mList.get(position).getApplicableStoreTEL() != null && !mList.get(position).getApplicableStoreTEL().equals(""))
				{
					Uri uri = Uri.parse("tel:" + mList.get(position).getApplicableStoreTEL());
					// ACTION_DIAL only opens the dialer with the number filled in. It does not
					// place the call itself.
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);   
					mContext.startActivity(intent);
				}
				else
				{
					Toast.makeText(mContext, "沒有電話號碼",Toast.LENGTH_LONG).show();
				}
			}
		});
		holder.itemBtnMap.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Bundle mBundle = new Bundle();
				Intent mIntent = new Intent();
				// Only the latitude text is checked. The longitude is parsed with Double.valueOf,
				// which throws NumberFormatException for text that is not numeric.
				if(mList.get(position).getApplicableStoreLatitude() != null 
						&& !mList.get(position).getApplicableStoreLatitude().equals(""))
				{			
					Log.d("wgs","後台給的地址");
					//如果後台有給資料則會進到此行
					//彙整資料
					mBundle.putDouble("lat", Double.valueOf(mList.get(position).getApplicableStoreLatitude()));	
					mBundle.putDouble("lng", Double.valueOf(mList.get(position).getApplicableStoreLongitude()));	
					mBundle.putString("add", mList.get(position).getApplicableStoreADD());						
					// The extras carry the parsed coordinates and the raw address string to the
					// map activity under the keys "lat", "lng" and "add".
					mIntent.putExtras(mBundle);	
					mIntent.setClass(mContext, Activity_RightStory_Map.class); 	
					mContext.startActivity(mIntent);
				}
				else
				{
					//如果後台沒有給經緯度
					mAdd(mList.get(position).getApplicableStoreADD());	
					Log.d("wgs","google給的地址");
				}
			}
		});

		return convertView;   
	}


	/**
	 * Geocodes the address with Geocoder.getFromLocationName, asking for at most one match. This
	 * blocking lookup runs on the thread that invoked the click listener. It then starts the map
	 * activity with the first match's coordinates or with the fixed fallback pair, together with
	 * the address text.
	 */
	private void mAdd(String mAdd) 
	{
		Bundle mBundle = new Bundle();
		Intent mIntent = new Intent();
		
		Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());
		List<Address> addresses = null;
		try {
			// Any exception from the lookup is caught and printed. addresses then stays null,
			// which leads to the fallback coordinates below.
			addresses = geoCoder.getFromLocationName(
					mAdd,1);				
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		// 查不到地址時使用預設座標
		if (addresses != null)
        {
            // A successful lookup can still return an empty list. Only a non-empty result supplies
            // real coordinates, taken from its first entry.
            if(addresses.size()>0){
            	mBundle.putDouble("lat", addresses.get(0).getLatitude());	
            	mBundle.putDouble("lng", addresses.get(0).getLongitude());
            }
            else
            {
            	// The same fixed pair is written in both no-result branches, so the map activity
            	// always receives "lat" and "lng".
            	mBundle.putDouble("lat", 25.0503759);	
            	mBundle.putDouble("lng", 121.51975500000003);
            }
        }
        else
        {
        	mBundle.putDouble("lat", 25.0503759);	
        	mBundle.putDouble("lng", 121.51975500000003);
        }
		
		// The address string the caller passed in is forwarded as "add", whichever coordinates
		// were chosen.
		mBundle.putString("add", mAdd);	
		mIntent.putExtras(mBundle);			
		mIntent.setClass(mContext, Activity_RightStory_Map.class);
		mContext.startActivity(mIntent);
	}

	/**
	 * 設定view透過extend BaseAdapter所設定的類別名稱取代
	 *  使用一種快取的策略（其實就是利用緩存）一般稱它為 ViewHolder。
	 */

	static class ViewHolder {

		/**
		 * These fields are filled once when the row is inflated and are looked up again from the
		 * row's tag on later binds.
		 */
		TextView itemTvStoreName = null;
		TextView itemTvDistance = null;
		TextView itemTvNumberPhone = null;
		TextView itemTvAddress = null;
		Button itemBtnMap = null;
		Button itemBtnCall = null;

	}

}
