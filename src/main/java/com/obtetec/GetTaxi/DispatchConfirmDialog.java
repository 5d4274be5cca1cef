/*
 * Shows one non-cancelable confirmation dialog at a time. The dialog holds the trimmed dispatch
 * text and, when the chosen business's first doc value parses to a positive number, six doc
 * strings in the miniCharge row. The dialog is kept in a static field, so a repeat call while it
 * is up does nothing. Pressing OK dismisses it and clears the field so the next call builds a new
 * one. isStale lets a call replace a dialog whose owner activity is finishing or detached.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetec.GetTaxi.Data.Business;
import com.obtetec.GetTaxi.Data.DispatchInfo;

/**
 * 派車確認
 *
 */
public class DispatchConfirmDialog {
	/**
	 * While non-null, setInitData builds nothing; it is cleared by the OK listener, or by
	 * setInitData when isStale reports the old owner gone.
	 */
	protected static Dialog infoDialog = null;
	
	private static View.OnClickListener getListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.info_ok:
				infoDialog.dismiss();
				infoDialog = null;
				break;
			}
		}
	};

	/**
	 * Returns true only when a new dialog was built. The business is picked by mBusinessIndex of
	 * the shared DispatchInfo in app.mTmp, so that index must be in range of mBusiness.
	 */
	public static boolean setInitData(Context context,String InDispatch){
		boolean isSet = false;
		if (infoDialog != null && isStale(context))
		{
			// The activity that owned the previous dialog is gone; drop it so a new one is built.
			infoDialog = null;
		}
		if (infoDialog == null)
		{
			int index;
			TextView indispatch;
			final TextView doc0, doc1, doc2, doc3, doc4, doc5;
			LinearLayout miniCharge;
			Button info_ok;
			
			TaxiApp app = ((TaxiApp)context.getApplicationContext());
			Business[] business = app.webService.mBusiness;
			DispatchInfo dispatchInfo = app.mTmp.mDispatchInfo;
			index = dispatchInfo.mBusinessIndex;
			
			isSet = true;
			infoDialog = new Dialog(context);
			// A non-Activity context records no owner, and isStale then never reports the dialog
			// stale.
			if (context instanceof Activity)
				infoDialog.setOwnerActivity((Activity) context);
			infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); 
			infoDialog.setCancelable(false);
			infoDialog.show();
			infoDialog.setContentView(R.layout.dispatch_confirm_dialog);
			
			// Views are looked up only after setContentView, so every findViewById on the dialog
			// must come after that call.
			indispatch = (TextView) infoDialog.findViewById(R.id.indispatch);
			indispatch.setText(InDispatch.trim());
			
			miniCharge = (LinearLayout) infoDialog.findViewById(R.id.miniCharge);
			
			try {
				// Example: mDocs[0] "50" fills all six fields, and "0" hides the row. "abc" or ""
				// throws NumberFormatException and also hides the row. A positive value needs at
				// least six entries in mDocs.
				if(Integer.parseInt(business[index].mDocs[0]) > 0)
				{
					doc0 = (TextView) infoDialog.findViewById(R.id.docs0);
					doc1 = (TextView) infoDialog.findViewById(R.id.docs1);
					doc2 = (TextView) infoDialog.findViewById(R.id.docs2);
					doc3 = (TextView) infoDialog.findViewById(R.id.docs3);
					doc4 = (TextView) infoDialog.findViewById(R.id.docs4);
					doc5 = (TextView) infoDialog.findViewById(R.id.docs5);
					
					doc0.setText(business[index].mDocs[0]);
					doc1.setText(business[index].mDocs[1]);
					doc2.setText(business[index].mDocs[2]);
					doc3.setText(business[index].mDocs[3]);
					doc4.setText(business[index].mDocs[4]);
					doc5.setText(business[index].mDocs[5]);
				}
				else
				{
					miniCharge.setVisibility(View.GONE);
				}
			} catch (NumberFormatException e) {
				miniCharge.setVisibility(View.GONE);
				Log.i("DispatchConfirmDialog", e.getMessage());
			}
			
			info_ok = (Button) infoDialog.findViewById(R.id.info_ok);
			info_ok.setOnClickListener(getListenr);
		}
		return isSet;
	}

	private static boolean isStale(Context context) {
		// Stale when the owner is finishing, or when the caller is another context and the decor
		// view has no window token; with no owner it is never stale.
		Activity owner = infoDialog.getOwnerActivity();
		return owner != null && (owner.isFinishing()
				|| (owner != context && infoDialog.getWindow().getDecorView().getWindowToken() == null));
	}
}
