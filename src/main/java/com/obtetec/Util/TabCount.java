/*
 * Updates three count badges on the activity from the local PayDB store. Each method opens the
 * database, reads from it, closes it, and then shows or hides one TextView by id. The activity's
 * current layout must therefore contain that view.
 */
package com.obtetec.Util;

import android.database.SQLException;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;
import com.obtetec.GetTaxi.bean.RidecepBean;

import java.util.ArrayList;

public class TabCount {	
	
	public static void setIndispatchCnt(FragmentActivity mActivity, TaxiApp e){
		try{
			//---- 工作中筆數 ----
			PayDB mPayDB = new PayDB(mActivity);
			mPayDB.open();
			// Rows for work states "2", "3" and "4" are summed into one count; list sizes 1, 0 and
			// 2 show " 3 ".
			ArrayList<RidecepBean> mRidec = mPayDB.getWorkIdList("2");
			ArrayList<RidecepBean> mRidec2 = mPayDB.getWorkIdList("3");
			ArrayList<RidecepBean> mRidec3 = mPayDB.getWorkIdList("4");
			mPayDB.close();
			TextView indispatch_count = (TextView) mActivity.findViewById(R.id.indispatch_count);
			
			if( mRidec.size()<=0 && mRidec2.size()<=0 && mRidec3.size()<=0 ){
				// INVISIBLE keeps the badge's space in the layout, so nearby views do not shift
				// when the count drops to zero.
				indispatch_count.setVisibility(View.INVISIBLE); 
			}else{
				indispatch_count.setVisibility(View.VISIBLE); 
				indispatch_count.setText(" "+String.valueOf(mRidec.size()+mRidec2.size()+mRidec3.size())+" ");
			}
			
		} catch (SQLException ex) {
		    ex.printStackTrace();
		}
	}
	
	
	public static void setOnCarCnt(FragmentActivity mActivity, TaxiApp e){
		try{
			//----已上車筆數----
			PayDB mPayDB = new PayDB(mActivity);
			mPayDB.open();
			ArrayList<RidecepBean> mRidecep_f = mPayDB.getWorkIdList("5");
			mPayDB.close();
			TextView oncar_count = (TextView) mActivity.findViewById(R.id.oncar_count);
			// Only rows in state "5" count here; an empty list hides the badge.
			if (mRidecep_f.size() > 0) {
				oncar_count.setVisibility(View.VISIBLE); 
				oncar_count.setText(" "+String.valueOf(mRidecep_f.size())+" ");
			}else{
				oncar_count.setVisibility(View.INVISIBLE);
			}
		} catch (SQLException ex) {
		    ex.printStackTrace();
		}
	}
	
	
	public static void setHistoryCnt(FragmentActivity mActivity, TaxiApp e){
		try{
			//---- 是否顯示 "已完成未回傳" 圖示 ----
			PayDB mPayDB = new PayDB(mActivity);
			mPayDB.open();
			RidecepBean mRidecep_f = mPayDB.getRidecepAndNotWrite();
			mPayDB.close();
			TextView history_count = (TextView) mActivity.findViewById(R.id.history_count);
			if (mRidecep_f != null) {
				history_count.setVisibility(View.VISIBLE); 
				// A single record is fetched, so the badge shows " 1 " whenever one exists rather
				// than a total.
				history_count.setText(" 1 ");
			}else{
				history_count.setVisibility(View.INVISIBLE);
			}
		} catch (SQLException ex) {
		    ex.printStackTrace();
		}
	}
	
}
