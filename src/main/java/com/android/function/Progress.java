/*
 * Keeps one progress dialog in a static field: run shows a new one with the given message unless
 * the tracked one is still showing, and stop dismisses it, ignores any dismiss error and clears
 * the field so the next run builds a fresh dialog.
 */
package com.android.function;

import android.app.Activity;
import android.app.ProgressDialog;

public class Progress {

	private static ProgressDialog progressDialog = null;

	//顯示進度flag
	public static void run(Activity activity, String strTitle)

	{
		if(progressDialog == null)
		{
			progressDialog = ProgressDialog.show(activity, null, strTitle);
			progressDialog.setCancelable(false);
		}
		else
		{
			try
			{
				if(!progressDialog.isShowing())
				{
					progressDialog = ProgressDialog.show(activity, null, strTitle);
				}
			}
			catch(Exception e)
			{
				// If checking the old dialog fails, it is dropped before a new one is shown.
				stop();
				progressDialog = ProgressDialog.show(activity, null, strTitle);
				progressDialog.setCancelable(false);
			}
		}
	}
	
	//停止flag
	public static void stop()
	{
		if(progressDialog != null)
		{
			try
			{
				progressDialog.dismiss();
				
			}
			catch(Exception e)
			{


			}

			progressDialog = null;
		}

	}
	
	
}
