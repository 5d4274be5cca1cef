/*
 * Drives the credit-card management screen inside a stack of pages. viewActive() builds the
 * layout, wires the clicks and may redirect. A click either pops this page or pushes the card
 * query page or the receipt page onto the same IStackHost. The activity and preferences are held
 * weakly, and the view fields live only from viewActive() until viewSave() or viewClose() nulls
 * them.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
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
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;
import com.obtetec.GetTaxi.bean.PageMgrBean;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;

//信用卡管理の表示画面
public class PayCardMgr extends CommonUI{
	
	private WeakReference<FragmentActivity> mCtx;
	
	private  WeakReference<SharedPreferences> mPrefs;
		
	private  TaxiApp app = null;

	private IStackHost mStackHost;
	
	public PayCardMgr(FragmentActivity ctx, SharedPreferences prefs, IStackHost mystack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(prefs);
		mStackHost = mystack;
		app = (TaxiApp)ctx.getApplicationContext();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnBack: {
			mStackHost.uiPop();
			break;
		}
		
		case R.id.card_edit: {
			// Passes the activity field set by findView(), which is null before viewActive() and
			// after viewSave() or viewClose().
			mStackHost.uiPush( new PayCardMgrQuery(activity, mPrefs.get(), mStackHost) );
			break;
		}
		case R.id.receipt_data: {
			mStackHost.uiPush( new PayCardMgrReceiptRec(activity, mPrefs.get(),  mStackHost) );
			break;
		}
		
		}
	}
	//画面の部品
	private TextView card_edit;
	private TextView receipt_data;
	private TextView mainTitle;
	private LayoutInflater layoutInflater;
	private View child;
	private FrameLayout frameLayout;
	private Button btnBack;
	private FragmentActivity activity;
		
	//各部品を参照したり、生成したりする処理はviewActive()に記述
	@Override
	public void viewActive(int subId) {
		
		// setListener() needs the views that findView() looks up, and init() may push another page
		// on top, so it runs last, once this screen is built.
		findView();
		setListener();
		init();
		}
	
	//部品の参照をnullに初期化
	@Override
	public void viewSave() {
		card_edit = null;
		receipt_data = null;
		mainTitle = null;
		layoutInflater = null;
		child = null;
		frameLayout = null;
		btnBack = null;
		activity = null;
		app = null;
	}

	//部品の参照をnullに初期化
	@Override
	public void viewClose() {
		card_edit = null;
		receipt_data = null;
		mainTitle = null;
		layoutInflater = null;
		child = null;
		frameLayout = null;
		btnBack = null;
		activity = null;
		app = null;
	}

	private void findView() {
		activity = mCtx.get();
		app = (TaxiApp)activity.getApplicationContext();
		View view = Layoutset.setPayMain(activity);
		activity.setContentView(view);
		
		// 共通ヘッダー（バックボタン、タイトル）
		btnBack = (Button)activity.findViewById(R.id.btnBack);
		mainTitle = (TextView)activity.findViewById(R.id.mainTitle);
		mainTitle.setText("信用卡管理");
		frameLayout = (FrameLayout)activity.findViewById(R.id.frameLayout);
		layoutInflater = LayoutInflater.from(activity);
		// The card-management body is inflated into the shared frame below the common header.
		child = layoutInflater.inflate(R.layout.pay_card_mgr, null);
		frameLayout.addView(child);
		
		card_edit = (TextView)child.findViewById(R.id.card_edit);
		receipt_data = (TextView)child.findViewById(R.id.receipt_data);
		// Both links keep their layout text but gain an underline and a fixed color.
		setUnderLineString(card_edit, card_edit.getText().toString());
		setUnderLineString(receipt_data, receipt_data.getText().toString());
		
			//タブのカウント数の表示
			TabCount.setIndispatchCnt(activity, app);
			TabCount.setOnCarCnt(activity, app);
			TabCount.setHistoryCnt(activity, app);
	}
	
	private void setListener() {
		btnBack.setOnClickListener(this);
		card_edit.setOnClickListener(this);
		receipt_data.setOnClickListener(this);
	}
	
	private void init() {
		// A non-null target left in the app-wide mTmpPageBean asks for a redirect; its page names
		// are read from PayDB, which is opened and closed around that one lookup.
		app = (TaxiApp)mCtx.get().getApplicationContext();
		// 分岐処理
		if ( app.mTmpPageBean.target!=null ) {
			PayDB db = new PayDB(activity);
			db.open();
			PageMgrBean bean = db.getPage(app.mTmpPageBean.target);
			db.close();
			changePage(bean.getPage3(), bean.getPage4());
		}
	}

		//テキストに下線と色を付ける
			private static void setUnderLineString(TextView view, String res){
			SpannableString content = new SpannableString(res);
			// The underline spans the whole text, and 0xFF2B27FF is a fully opaque ARGB color.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			view.setTextColor(0xFF2B27FF);
			view.setText(content);
		}

		private void changePage( String page3, String page4 ) {
			// A null page4 clears the app-wide target, so later activations do not redirect again;
			// otherwise the target stays set.
			if (  page4==null ) app.mTmpPageBean.target = null;
			
			// Only "PayCardMgrQuery" is handled; any other page3 leaves this screen showing.
			if ( "PayCardMgrQuery".equals(page3) ){ 
				mStackHost.uiPush( new PayCardMgrQuery(mCtx.get(), mPrefs.get(), mStackHost) );
			}
		}
}
