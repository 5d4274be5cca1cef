/*
 * Shows a message passed in intent extras in a small activity, clearing the app's notifications
 * each time it is created or given a new intent.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class MessageDialog extends Activity {
	
	public boolean showDetails = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog);
		resolveIntent(getIntent());
	}

	@Override
	public void onNewIntent (Intent i) {
		// setIntent makes getIntent return the latest intent, not the one that started the
		// activity.
		setIntent(i);
		resolveIntent (i);
	}
	
	void resolveIntent(Intent intx) {
        try {
	        NotificationManager nm = (NotificationManager)
	        		getSystemService(Context.NOTIFICATION_SERVICE);
	        // After cancelAll, the tagged ids 0 to 2 are also cancelled, each in its own try so
	        // one failure does not skip the rest.
	        nm.cancelAll();
	        try {
	            nm.cancel("com.obtetec.GetTaxi", 0);
	        } catch (Exception e) {
	        }
	        try {
	            nm.cancel("com.obtetec.GetTaxi", 1);
	        } catch (Exception e) {
	        }
	        try {
	            nm.cancel("com.obtetec.GetTaxi", 2);
	        } catch (Exception e) {
	        }
        } catch (Exception e) {
        }
		TextView tv = (TextView) this.findViewById(R.id.title);
		TextView msgv =  (TextView) this.findViewById (R.id.message);
		Bundle b = intx.getExtras();
		b.getString("title");
		String msg = b.getString("msg");
		// A default text is used when the intent carries no msg extra.
		if (msg == null) msg = "車輛已經回覆";
		try { tv.setText(""); } catch (Exception e) {}
		try { msgv.setText(msg); } catch (Exception e) {}
	}
}
