/*
 * Lists the saved credit cards from PayDB with an empty "add card" bean appended last, and lets
 * the user choose the default card, whose id is kept under "id" in the "BankSetting" preferences.
 * viewActive builds the layout in findView, wires listeners, then init loads the rows and, when
 * app.mTmpPageBean.target is set, may push PayCardMgrDetail at once. Tapping a row copies its bean
 * into app.mTmpPayBean.cardBean and pushes the detail screen. Tapping a card's radio button saves
 * that card's id and pops back. viewSave and viewClose null the view fields, so they are only
 * usable between viewActive and either of those calls.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obtetec.GetTaxi.CommonUI;
import com.obtetec.GetTaxi.IStackHost;
import com.obtetec.GetTaxi.Layoutset;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;
import com.obtetec.GetTaxi.bean.PageMgrBean;
import com.obtetec.GetTaxi.bean.PayCardBean;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PayCardMgrQuery extends CommonUI{

	/**
	 * Weak references, so this screen object does not by itself keep the activity or the
	 * preferences reachable; each use goes through get().
	 */
	private WeakReference<FragmentActivity> mCtx; 
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;
	
	private FragmentActivity activity;
	private LayoutInflater layoutInflater;
	private FrameLayout frameLayout;
	private View child;
	private TextView mainTitle;
	/**
	 * Separate from mPrefs: the "BankSetting" preferences hold the default card id under the key
	 * "id", read and written in getView.
	 */
	private SharedPreferences settings;

	
	private ListView card_list;
	private Button btnBack;
	
	/**
	 * Database rows plus the trailing empty bean; the row click listener and the adapter both
	 * index into this same list.
	 */
	private ArrayList<PayCardBean> list;
	
	private TaxiApp app;

	
	/**
	 * Stores references only; no views exist until viewActive runs findView.
	 */
	public PayCardMgrQuery(FragmentActivity ctx, SharedPreferences pref, IStackHost stack )
	{
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);	
		mStackHost = stack;
		app = (TaxiApp)ctx.getApplicationContext(); 
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.btnBack:			//戻る
				mStackHost.uiPop();
				break;
		}
	}

	@Override
	public void viewActive(int nActIdx) {
		// findView must run first, because setListener and init both use the views it assigns.
		findView();
		setListener();
		init();
	}

	private void findView(){
		
		activity = mCtx.get();
		app = (TaxiApp)activity.getApplicationContext(); 
		View thisView = Layoutset.setPayMain(activity);
		activity.setContentView(thisView);
		
		settings = activity.getSharedPreferences("BankSetting", FragmentActivity.MODE_PRIVATE);
		
		btnBack = (Button)activity.findViewById(R.id.btnBack);
		mainTitle = (TextView)activity.findViewById(R.id.mainTitle);
		mainTitle.setText("信用卡管理");
		
		
		frameLayout = (FrameLayout)activity.findViewById(R.id.frameLayout);
		layoutInflater = LayoutInflater.from(activity);
		// The card list layout is inflated into the frame of the shared pay layout, which is set
		// as the activity content on each activation.
		child = layoutInflater.inflate(R.layout.pay_card_list, null);
		frameLayout.addView(child);
		
		card_list=(ListView)child.findViewById(R.id.card_list);
		
		TabCount.setIndispatchCnt(activity,app);
		TabCount.setOnCarCnt(activity,app);
		TabCount.setHistoryCnt(activity,app);
	}

	@Override
	public void viewSave() {
		activity = null;
		layoutInflater = null;
		frameLayout = null;
		child = null;
		mainTitle = null;
		settings = null;
		
		card_list=null;
		list = null;
		
		btnBack = null;
	}

	@Override
	public void viewClose() {
		activity = null;
		layoutInflater = null;
		frameLayout = null;
		child = null;
		mainTitle = null;
		settings = null;
		
		card_list=null;
		list = null;
		
		btnBack = null;
	}

	
	private void setListener(){
		btnBack.setOnClickListener(this);
		card_list.setOnItemClickListener(ItemClick);
	}
	
		
	private void init(){

		// The database is opened here and closed on both branches of the target check below.
		PayDB DB = new PayDB(activity);
    	DB.open();
    	
    	// empty bean (no id) is shown as the "add card" row
    	PayCardBean bean = new PayCardBean();
    	
    	final Context pay_card_main = this.mCtx.get();	
		list = DB.getCreditCardList();
		// The empty bean always ends up last; with two saved cards the list has three entries,
		// positions 0 and 1 are card rows and position 2 is the add row.
		list.add(bean);
		
		PayCardAdapter cardAdapter = new PayCardAdapter(pay_card_main,list);
		card_list.setAdapter(cardAdapter);

		card_list.setOnItemClickListener(ItemClick);
    	
    	//接收上頁的target
    	if(app.mTmpPageBean.target != null){
           			
        	// The page record for the target is looked up, and its page4 value decides whether to
        	// jump straight to the detail screen.
        	PageMgrBean pagebean = DB.getPage(app.mTmpPageBean.target);
        	DB.close();
           	
        	changePage(pagebean.getPage4());
           	
        }else{
        	DB.close();
        }
	}
	
	private void changePage(String page){
		if("PayCardMgrDetail".equals(page)){
			mStackHost.uiPush(new PayCardMgrDetail(mCtx.get(), mPrefs.get(), mStackHost));
		}
		// The target is cleared whatever page4 was, so activating this screen again does not
		// redirect again.
		app.mTmpPageBean.target = null;
	}
	
	private AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			// 信用卡列表
			if(list.size() != 1) {
				app.mTmpPayBean.cardBean = list.get(position);
			}
			
			mStackHost.uiPush(new PayCardMgrDetail( activity, mPrefs.get(), mStackHost));
		}
		};
	
	/**
	 * Underlines the whole string, colours it blue and returns the same TextView.
	 */
	private static TextView setUnderLineString(TextView tv, String str) {  
		SpannableString content = new SpannableString(str);  
		content.setSpan(new UnderlineSpan(), 0, content.length(),0);  
		tv.setTextColor(Color.BLUE);  
		tv.setText(content);  

		return tv;
	}
	
	/**
	 * Builds two kinds of row: a card row for beans with an id and an add row for the bean without
	 * one.
	 */
	private class PayCardAdapter extends BaseAdapter {
	private static final int VIEWDATA = 0;
	private static final int VIEWADD = 1;
	 
	private LayoutInflater mInflater;
	private ArrayList<PayCardBean> list;
	 
	 public PayCardAdapter(Context c,ArrayList<PayCardBean> list){
		 this.mInflater=LayoutInflater.from(c);
		 this.list=list;
	 }
	 	
	 @Override
	 public int getCount() {
	 return this.list.size();
	 }
	 
	 @Override
	 public Object getItem(int position) {
	 return this.list.get(position);
	 }
	 
	 @Override
	 public long getItemId(int id) {
	 return id;
	 }
	 
	 @Override
	 public int getItemViewType(int position){
		 
		 PayCardBean card = list.get(position);
	   // A null id marks the appended empty bean, which is drawn as the add row.
	   return (card.getId()==null)?VIEWADD:VIEWDATA;
	 }
	 
	@Override
	public int getViewTypeCount() {
		// Must match the two types returned above, so the ListView only hands a recycled view back
		// to a row of the same type.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PayCardBean bean = list.get(position);
		int type = getItemViewType(position);
		ViewHolder holder;
		
		if(convertView == null){
			holder = new ViewHolder();
			switch(type){
				case VIEWDATA:
					convertView = mInflater.inflate(R.layout.pay_card_chose_adapter, null);
					holder.card_type_img = (ImageView)convertView.findViewById(R.id.card_type_img);
					holder.card_num = (TextView)convertView.findViewById(R.id.card_num);
					holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radioBtn);
					break;	 
				
				case VIEWADD:
					//按鈕形式
					convertView = mInflater.inflate(R.layout.pay_card_chose_new_adapter, null);
					holder.pay_card_add_btn = (TextView)convertView.findViewById(R.id.pay_card_add_btn);
					break;
			}
			convertView.setTag(holder);			
		}else{
			holder = (ViewHolder)convertView.getTag();			
		}
	
		switch(type){
			case VIEWDATA:		
				String card_type = bean.getCardType();
				// Types other than these three leave the image as the layout or a recycled row had
				// it.
				if(card_type.equals("VISA")){
					holder.card_type_img.setImageResource(R.drawable.visa);
				}else if(card_type.equals("MASTER")){
					holder.card_type_img.setImageResource(R.drawable.master);
				}else if(card_type.equals("JCB")){
					holder.card_type_img.setImageResource(R.drawable.jcb);
				}
		
				String card_num = bean.getCardNum();
		
				// Keeps the last four characters, e.g. "4111111111111111" gives "1111"; the number
				// must be at least four characters long.
				card_num = card_num.substring(card_num.length()-4);
		
				setUnderLineString(holder.card_num,"●●●●-●●●●-●●●●-"+card_num);
		
				// Checked if this card is the saved default. Otherwise, when size is 2 (one card
				// plus the add row), that single card is checked and saved as the default. In any
				// other case it is unchecked.
				if(bean.getId().equals(settings.getString("id",""))){
					holder.radioBtn.setChecked(true);
				}else if(list.size() == 2){
					holder.radioBtn.setChecked(true);
					settings.edit()
					 	.putString("id", bean.getId())
					 	.commit();
				}else{
				 	holder.radioBtn.setChecked(false);
				}
		
				// A new listener is set on every bind and captures this position's bean, so a
				// recycled radio button always saves the card it currently shows; commit writes
				// before the screen pops.
				holder.radioBtn.setOnClickListener(
		     		 new View.OnClickListener() {
		     				public void onClick(View view) {
		     					settings.edit()
		     						 	.putString("id", bean.getId())
		     						 	.commit();
		     					mStackHost.uiPop();
		     				}
		     		 });
				break;
			case VIEWADD:
				setUnderLineString(holder.pay_card_add_btn,"新增信用卡");
				break;
		}	 
		 return convertView;
		 }
	 

	private class ViewHolder {
		ImageView card_type_img;
		TextView card_num;
		RadioButton radioBtn;
		TextView pay_card_add_btn;
	}
}
}
