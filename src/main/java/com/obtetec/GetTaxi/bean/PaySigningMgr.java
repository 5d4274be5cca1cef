/*
 * Shows the signing slip management menu with two underlined text links: one pushes
 * PaySigningMgrQuery onto the IStackHost stack and the other pushes PaySigningMgrRec. On
 * activation, if app.mTmpPageBean.target is set, it loads a page record from PayDB and may forward
 * straight to the query screen. findView must run before setListener and init, because it sets the
 * activity field that the click handler and the database use.
 */
package com.obtetec.GetTaxi.bean;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtetec.GetTaxi.CommonUI;
import com.obtetec.GetTaxi.IStackHost;
import com.obtetec.GetTaxi.Layoutset;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.PaySetting.PaySigningMgrQuery;
import com.obtetec.GetTaxi.PaySetting.PaySigningMgrRec;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;

import java.lang.ref.WeakReference;

public class PaySigningMgr extends CommonUI {
	
	private WeakReference<Activity> mCtx;
    private WeakReference<SharedPreferences> mPrefs;
    private TaxiApp app;
	private IStackHost mStackHost;
	// UI物件
	private Button btnBack;
	private LayoutInflater layoutInflater;
	private View child;
	/**
	 * Set in findView and used afterwards by onClick and init, so it is null until the first
	 * viewActive.
	 */
	private Activity a;
	private FrameLayout frameLayout;
	private TextView mainTitle,signing_rest,signing_used;

	public PaySigningMgr(Activity ctx, SharedPreferences pref,IStackHost stack){
		mCtx = new WeakReference<Activity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		app=(TaxiApp)ctx.getApplicationContext();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			mStackHost.uiPop();
			break;
		case R.id.signing_rest:
			// Pushes with the strong activity field, while changePage uses mCtx.get().
			mStackHost.uiPush(new PaySigningMgrQuery(a, mPrefs.get(), mStackHost));
			break;
		case R.id.signing_used:
			mStackHost.uiPush(new PaySigningMgrRec(a, mPrefs.get(), mStackHost));
			break;		
		}
	}
	
	@Override
	public void viewActive(int subId) {
		findView();
		setListener();
		init();
	}
	
	@Override
	public void viewSave() {

	}	
	
	@Override
	public void viewClose() {
		
	}
	
	private void findView() {

		a=mCtx.get();
		View view = Layoutset.setPayMain(a);
		a.setContentView(view);
		btnBack = (Button) a.findViewById(R.id.btnBack);
		mainTitle = (TextView) a.findViewById(R.id.mainTitle);
		mainTitle.setText("簽單管理");
		frameLayout = (FrameLayout) a.findViewById(R.id.frameLayout);
		
		layoutInflater = LayoutInflater.from(mCtx.get());
		child = layoutInflater.inflate(R.layout.pay_signing_mgr, null);
		frameLayout.addView(child);
		
		signing_rest=(TextView)child.findViewById(R.id.signing_rest);
		// Reads the text from the layout and puts it back underlined, so the link wording comes
		// from the layout resource.
		setUnderLineString(signing_rest, signing_rest.getText().toString());
		signing_used=(TextView)child.findViewById(R.id.signing_used);
		setUnderLineString(signing_used, signing_used.getText().toString());
		
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		signing_rest.setOnClickListener(this);
		signing_used.setOnClickListener(this);
	}			

	private void init() {
		
	    app=(TaxiApp)mCtx.get().getApplicationContext();
		
		// A non-null target means a page redirect is pending. The record is read between open and
		// close, and getPage must return a bean, because its page fields are read straight away.
		if(app.mTmpPageBean.target!=null){  
			PayDB Mdb=new PayDB(a);
			Mdb.open();
			PageMgrBean bean=Mdb.getPage(app.mTmpPageBean.target);
			Mdb.close();
			
			changePage(bean.getPage3(),bean.getPage4());
					
		}
	}	

	private void changePage(String page3,String page4){
		// A record with no fourth page clears the target, so the next activation does not redirect
		// again; with page4 set, the target stays pending.
		if(page4==null) app.mTmpPageBean.target=null;
		
		// Calling equals on the literal means a null page3 simply skips the push.
		if("PaySigningMgrQuery".equals(page3)) 
			mStackHost.uiPush(new PaySigningMgrQuery(mCtx.get(), mPrefs.get(), mStackHost));
	}
	
	private static void setUnderLineString(TextView view,String res){

	    SpannableString content = new SpannableString(res);
	    // The underline covers the whole text, with flags 0.
	    content.setSpan(new UnderlineSpan(), 0,
	        content.length(), 0);
	    // Sets the text colour as well, so both links get the same fixed colour whatever the
	    // layout says.
	    view.setTextColor(0xFF2B27FF);
	    view.setText(content);

	}	    

}
