/*
 * A two-wheel dialog for picking a city and then one of its districts from a CityDistrict array.
 * onCreate fills the left wheel with city names and the right wheel with the first city's
 * districts. Turning the left wheel swaps in that city's districts and resets the right wheel to
 * its first item. Confirm and Cancel set mConfirm and dismiss, and dismiss reports both names,
 * both indexes and the flag to the registered listener. The setCurrentItem methods use the wheels
 * and arrays built in onCreate, so they only work once the dialog has been created.
 */
package com.obtetec.GetTaxi;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obtetec.GetTaxi.Data.City;
import com.obtetec.GetTaxi.Data.CityDistrict;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CityDistrictChooser extends AlertDialog
{
	// -- 物件参照
	private WheelView mLeft;
	private WheelView mRight;
		
	private View mViewDialog;
	
	// -- 变数（一般）
	private boolean mConfirm = false;
	
	private String[] mLeftStr;
	private String[] mRightStr;
	private Context mContext;
	private CityDistrict[] mCity;
	//-- 接口结合-----------------------------------------------------------------------
	private OnDismissListener mOnDismiss;
	
	public interface OnDismissListener
	{
	    /**
	     * Called when the dialog is dismissed
	     *
	     * @param leftName
	     * @param rightName
	     * @param leftIndex
	     * @param rightIndex
	     * @param isConfirm
	     */
	    void onDismissListener(final String leftName,final String rightName,final int leftIndex,final int rightIndex, boolean isConfirm);
	}
	//-------------------------------------------------------------------------------------
	public CityDistrictChooser(final Context context)
    {
        super(context);
        mContext = context;
        // Uses the shared City.mCity list, and the fresh LayoutParams with y=1000 replace the
        // window attributes instead of being copied from them.
        mCity = City.mCity;
        Window win = getWindow();
        WindowManager.LayoutParams Params = new WindowManager.LayoutParams();
        Params.y=1000;
        win.setAttributes(Params);
    }

	public CityDistrictChooser(final Context context, final int theme,final CityDistrict[] city)
    {
        super(context, theme);
        mContext = context; 
        mCity = city;
        
        Window win = getWindow();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        // Starts from the window's current attributes, then makes the dialog full width, as tall
        // as its content and pinned to the bottom edge.
        lp.copyFrom(win.getAttributes());


        lp.width =  WindowManager.LayoutParams.FILL_PARENT;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        lp.gravity = Gravity.BOTTOM;

        win.setAttributes(lp);
    }
	
	 protected void onCreate(Bundle savedInstanceState)
	    {
	    	super.onCreate(savedInstanceState);
	    	 // 初始化畫面
	        mViewDialog =  View.inflate(mContext, R.layout.chooser_two_wheel, null); 
	        this.setContentView(mViewDialog);
	        
	        Button mBtnCancel = (Button)mViewDialog.findViewById(R.id.btnCancel);
	        Button mBtnConfirm = (Button)mViewDialog.findViewById(R.id.btnConfirm);
	        mLeft = (WheelView) mViewDialog.findViewById(R.id.kwLeft);
	        mRight = (WheelView) mViewDialog.findViewById(R.id.kwRight);
	        
	        // City names are copied in mCity order, so a left-wheel index is also the index into
	        // mCity.
	        mLeftStr = new String[mCity.length];

	        for(int i=0;i<mLeftStr.length;i++)
	        {
	        	mLeftStr[i] = mCity[i].mName;
	        }
	        
	        // Needs at least one city, since an empty array makes this index throw.
	        mRightStr = mCity[0].mDistrict;
	        
	        mLeft.setVisibleItems(5);
	        mLeft.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), mLeftStr));
	        
	        mRight.setVisibleItems(5);
	        mRight.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), mRightStr));
	        

	        mLeft.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
				 // Keeps mRightStr in step with the right wheel's adapter, because dismiss reads
				 // the district name from mRightStr by the right wheel's index.
				 mRightStr = mCity[newValue].mDistrict;
				 mRight.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), mRightStr));
		         mRight.setCurrentItem(0);
		     	}
			});

	        mLeft.setCurrentItem(0);
	        
	        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					//確認
					mConfirm = true;
					dismiss();
				}
			});
	        
	        mBtnCancel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					//取消
					mConfirm = false;
					dismiss();
				}
			});
	    }
	 @Override
	 protected void onStart()
	 {
		 super.onStart();
		 // Resets the flag each time the dialog is shown, so only a Confirm click during this
		 // showing reports isConfirm true.
		 mConfirm = false;
	 }
	 public void dismiss()
	 {
		 super.dismiss();
		 
		 // The indexes are read after super.dismiss. For example, left item 2 and right item 3
		 // send mLeftStr[2], mRightStr[3], 2, 3 and the flag.
		 int itemOne = mLeft.getCurrentItem();
		 int itemTwo  = mRight.getCurrentItem();
		 String itemOneStr = mLeftStr[itemOne];
	     String itemTwoStr = mRightStr[itemTwo];
	     
		 if ( mOnDismiss != null) 
	        {  
			 mOnDismiss.onDismissListener(itemOneStr, itemTwoStr,itemOne,itemTwo, mConfirm);
	        }
	    }
	 /**
	  * Both names are matched exactly, and a name that is not found falls back to index 0. The
	  * district is searched in the matched city's list: if leftStr is found at index 3, rightStr
	  * is looked for in mCity[3].mDistrict.
	  */
	 public void setCurrentItem(String leftStr,String rightStr)
		{
		 int leftIndex = 0;
		 
		 for(int i=0;i< mLeftStr.length;i++)
		 {
			 if(leftStr.equals(mLeftStr[i]))
			 {
				 leftIndex = i;
				 break;
			 }
		 }
		 
		 mRightStr = mCity[leftIndex].mDistrict;
		 
		 int rightIndex = 0;
		 
		 for(int i=0;i< mRightStr.length;i++)
		 {
			 if(rightStr.equals(mRightStr[i]))
			 {
				 rightIndex = i;
				 break;
			 }
		 }
		
			  
			  setCurrentItem(leftIndex,rightIndex);
		}
	 public void setCurrentItem(int leftIndex,int rightIndex)
		{ 
		     // Any right-wheel reset triggered by changing the left wheel comes before this method
		     // rebuilds the adapter, so rightIndex is applied last and takes effect.
		     mLeft.setCurrentItem(leftIndex);
			 
			 mRightStr = mCity[leftIndex].mDistrict;

			 mRight.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), mRightStr));
			  
		     mRight.setCurrentItem(rightIndex);
		}
		//接口
     public void setOnDismissListener(OnDismissListener listener)
     {  
       	mOnDismiss = listener;
     }  
}
