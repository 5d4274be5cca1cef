/*
 * Shows the subcategories of one coupon category and opens the search-outcome screen for a tapped
 * subcategory. The list is not fetched here; it comes whole from the launching Intent. onCreate
 * reads the extras, installs the layout built by Layoutset, binds the views and sets the
 * listeners. onStart then builds the list adapter from that same list each time the screen becomes
 * visible. The category ID from the extras is passed on unchanged, together with the tapped row's
 * subcategory ID and name.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.mbc.adapter.Adapter_Exchange_Classify_Each_item;
import com.obtetec.model.mCouponCategoryList_item;

import java.util.List;

public class Activity_Exchange_Classify_Each extends Activity {
	
	// 物件宣告 
	private Activity mActivity;
	private Button btnBack;
	private View viewClassifyEach;
	private ListView listClassifyEach;
	private ImageView IvIcon;
	private TextView tvTitleName;
	
	// 資料宣告
	private String categoryID;	
	private String CategoryName;
	private Adapter_Exchange_Classify_Each_item adapterClassifyEach;
	/**
	 * Subcategory rows from the "data" extra. The adapter shows them and the item click handler
	 * looks them up by position, so both read the same list. It stays null when the extra is
	 * absent.
	 */
	private List<mCouponCategoryList_item> CategoryListInfo;
	private String itemUrl;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // init must run first: it sets mActivity, which Layoutset needs, and CategoryName, which
        // findViews puts in the title.
        init();
        viewClassifyEach = Layoutset.viewExchangeClassifyEach(mActivity); 
        setContentView(viewClassifyEach);
        
        // initialized all components
        findViews();
        
        // initialized all values in program
        initData();
        
        // set system service
        setSystemServices();
        
        // set all event listener
        setLinstener();
    }
	
	// init components , variable ,... etc , value  
		private void init() {
			
				mActivity = this;
				
				// Without extras the three strings stay null, so the title and the categoryID
				// forwarded on a tap are null too.
				if(mActivity.getIntent().getExtras()!=null){
					
					itemUrl = mActivity.getIntent().getExtras().getString("itemUrl");			
					categoryID = mActivity.getIntent().getExtras().getString("categoryID");
					CategoryName = mActivity.getIntent().getExtras().getString("CategoryName");
					
				}
				
				// The extra is read twice. The cast only checks that the object is a List; element
				// types are not checked at this point.
				if((List<mCouponCategoryList_item>)getIntent().getSerializableExtra("data")!=null){
					CategoryListInfo = ((List<mCouponCategoryList_item>)getIntent().getSerializableExtra("data"));
				}
				 
		} 	 
		
		@Override
	    protected void onStart() {
			// onStart runs after onCreate and again after each onRestart. Each time, a new adapter
			// over the same list replaces the old one, and the list view it needs already exists
			// by then.
			queryDataBase();
			setAdapter();
	            super.onStart();
	    }
		    
	    @Override
	    protected void onResume() {	    	
			/*Within onResume, after this, normal work can be performed,
			 * much like on Start, as well as other work. This method can
			 * also be called when the system dialogs appear (incoming
			 *  calls), and when other Activities briefly appear infront
			 *   of this activity.*/
			
	            renderUI();
	            super.onResume();
	    }	    
	    
	    @Override
	    protected void onRestart() {
	             restoreObject();
	             super.onRestart();
	    } 
	    
	    @Override
	    protected void onStop() {      
	    		/*onStop() is the corresponding call that happens second in
	    		 *  the life cycle, so all things previously created should be
	    		 *   released etc here.*/
	    	  
	            saveData();
	            releaseObject();
	            super.onStop();
	    } 
	    
	    @Override
	    protected android.app.Dialog onCreateDialog(int id) {
	        return super.onCreateDialog(id);
	    };
	    
	    @Override
	    protected void onPrepareDialog(int id, Dialog dialog) {

	            super.onPrepareDialog(id, dialog);
	    };
	    
	    
	    private void findViews() {	    	
	    	
	    	// Views are looked up in the root returned by Layoutset, which is the content view set
	    	// in onCreate.
	    	btnBack = (Button)viewClassifyEach.findViewById(R.id.classify_each_button_back);
	    	listClassifyEach = (ListView)viewClassifyEach.findViewById(R.id.classify_each_listview);
	    	IvIcon = (ImageView)viewClassifyEach.findViewById(R.id.classify_each_imageview_titleicon);
	    	tvTitleName = (TextView)viewClassifyEach.findViewById(R.id.classify_each_textview_context_titlename);	    		
	    	tvTitleName.setText(CategoryName);		
	    }

	    private void initData() {
	    }
	    
	    private void queryDataBase() {
	    }
	    	    
	    
	    private void setAdapter() {	
	   	
	    	adapterClassifyEach = new Adapter_Exchange_Classify_Each_item(mActivity, CategoryListInfo);	
	    	listClassifyEach.setAdapter(adapterClassifyEach);
	    }	    
	    	    
	    private void setSystemServices() {
	    }
	    
	    private void setLinstener() {	   	    		
	    	btnBack.setOnClickListener(listener);
	    	listClassifyEach.setOnItemClickListener(mlistener);
	    }
	    
	    private void renderUI() {
	    }
	    
	    private void saveData() {
	    }
	    
	    private void releaseObject() {
	    }
	    
	    private void restoreObject() {
	    }
	    
	    @Override
	    public void onActivityResult (int requestCode , int resultCode , Intent data) {
	            super.onActivityResult(requestCode , resultCode , data);
	    }  
	    
	    
	    // 監聽器宣告區 Listeners
	    View.OnClickListener listener = new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only the back button's id is handled; any other view given this listener is
				// ignored.
				switch(v.getId()){
				case R.id.classify_each_button_back:
					finish();
					break;						
				}
			}    	
	    };
	    
	    AdapterView.OnItemClickListener mlistener = new AdapterView.OnItemClickListener(){
	    	  
	    	 
	        @Override  
	        public void onItemClick(AdapterView<?> parent, View view, int position , long id) 
	        { 
			        Intent mIntent = new Intent(); 
			        Bundle mBundle = new Bundle();
			        			        
			        // These extras are what Activity_Exchange_Search_Outcome receives: a fixed
			        // type of "0", the category passed in, and the tapped row's subcategory ID and
			        // name.
			        mBundle.putString("type", "0");
			        mBundle.putString("categoryID", categoryID);
			        // position picks the row from CategoryListInfo, the list given to the adapter
			        // in setAdapter.
			        mBundle.putString("subCategoryID", CategoryListInfo.get(position).getSubCategoryID());
			        mBundle.putString("SubCategoryName", CategoryListInfo.get(position).getSubCategoryName());
			        
			        
			        mIntent.putExtras(mBundle);
			        mIntent.setClass(mActivity, Activity_Exchange_Search_Outcome.class);
			        startActivity(mIntent); 
	        } 
	    }; 
}
