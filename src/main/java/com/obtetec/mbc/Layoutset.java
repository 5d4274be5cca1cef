/*
 * Builds the app's screens, list rows and wheel-picker dialogs by inflating a layout resource and
 * then resizing its children for the current display. Most methods read two floats, rateX and
 * rateY, from the private preference file UserData, multiply fixed base sizes by them, truncate to
 * whole pixels and write the results into the children's existing layout params, margins and
 * padding. Text sizes are set separately as plain numbers, which setTextSize(float) treats as sp,
 * so text follows density and the user's font scale rather than the stored factors. The methods
 * share no state beyond that preference file, so the factors must be stored before any call, or
 * the default 0 turns every scaled size into 0 px. Each method returns the freshly inflated root
 * for the caller to attach.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.object.ViewPagerCustomDuration;
import com.obtetec.viewbadger.BadgeView;

import kankan.wheel.widget.WheelView;

/**
 * Has no fields and keeps nothing between calls; every method is a static builder that inflates a
 * new tree on each call. The methods fall into the three groups the section comments mark: full
 * screens taking an Activity, list rows taking a Context, and wheel dialogs taking a Context.
 */
public class Layoutset {

	// public *******

	public static View viewHome(Activity mActivity) {

		// Mode 0 is Context.MODE_PRIVATE. getFloat returns the given default 0 when a key was
		// never written, and every scaled size below then truncates to 0 px. It throws
		// ClassCastException if the key holds a value that is not a float. The factor is read
		// again at each use rather than kept in a local, so all uses see the stored value at the
		// time this method runs.
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		// With a null root the inflated top view gets no layout params. Each child found below
		// carries params its own parent created during inflation, and those objects are edited in
		// place before anything is measured. The new sizes therefore take effect on the first
		// layout pass without setLayoutParams or requestLayout.
		View view = View.inflate(mActivity, R.layout.activity_home, null);		
		// Prints both factors to standard output, which Android routes to the log; layout is not
		// affected.
		System.out.println(mPrefs.getFloat("rateX", 0)+"  xx"+mPrefs.getFloat("rateY", 0)+" YYY");
		// Every lookup must succeed. findViewById returns null for an id that activity_home lacks,
		// and the first getLayoutParams call on that view then throws NullPointerException. Each
		// cast also requires the layout to declare that exact widget type, or a subtype, for the
		// id; otherwise ClassCastException is thrown here.
		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.home_layout_title);
		RelativeLayout layoutInputnumber=(RelativeLayout)view.findViewById(R.id.home_layout_inputnumber);
		RelativeLayout layoutviewpagertitle=(RelativeLayout)view.findViewById(R.id.home_layout_viewpager_title);
		RelativeLayout layoutContextNumber=(RelativeLayout)view.findViewById(R.id.home_layout_context_number);
		ViewPagerCustomDuration viewPager=(ViewPagerCustomDuration)view.findViewById(R.id.home_pager);
		LinearLayout layoutViewGroup=(LinearLayout)view.findViewById(R.id.home_viewGroup);
		LinearLayout layoutLoginjoin=(LinearLayout)view.findViewById(R.id.home_layout_twobtn);
		Button buttonBack=(Button)view.findViewById(R.id.home_button_title);
		Button buttonJoin=(Button)view.findViewById(R.id.home_button_join);
		Button buttonLogint=(Button)view.findViewById(R.id.home_button_logint);
		Button buttonExchange=(Button)view.findViewById(R.id.home_button_menu_exchange);
		Button buttonCoupon=(Button)view.findViewById(R.id.home_button_menu_coupon);
		Button buttonMcount=(Button)view.findViewById(R.id.home_button_menu_mcount);
		Button buttonSet=(Button)view.findViewById(R.id.home_button_menu_set);
		TextView tvNumber=(TextView)view.findViewById(R.id.home_textview_number);
		TextView tvUser=(TextView)view.findViewById(R.id.home_textview_titlename);
		TextView tvTitle=(TextView)view.findViewById(R.id.home_textview_title);
		TextView tvNow=(TextView)view.findViewById(R.id.home_textview_now);
		TextView tvPoint=(TextView)view.findViewById(R.id.home_textview_point);
	
		
		((ViewGroup.MarginLayoutParams)tvNumber.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvNumber.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)layoutLoginjoin.getLayoutParams()).bottomMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)layoutLoginjoin.getLayoutParams()).topMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)layoutInputnumber.getLayoutParams()).topMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		// The five margin writes above and this padding are in pixels and are scaled by rateX
		// only, even the vertical margins. The casts to MarginLayoutParams need parents whose
		// params extend it, as LinearLayout and RelativeLayout params do. setPadding replaces all
		// four sides, so top and bottom become 0. With rateX 1.5, 15 base units give (int)22.5 =
		// 22 px.
		layoutContextNumber.setPadding((int)(mPrefs.getFloat("rateX", 0)*15), 0, (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		// Every height and width in this class is scaled by rateX, never rateY, so each box keeps
		// its base proportions on any aspect ratio. With rateX 0.75 this 88-unit title bar becomes
		// 66 px. The same 88 is the title-bar height on every other screen that sizes one.
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layoutLoginjoin.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*126);
		// The pager and its title layer share the base height 300, so they stay equal at any
		// factor: 600 px each at rateX 2.
		layoutviewpagertitle.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*300);
		viewPager.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*300);
		// The home_viewGroup strip gets 30 base units, and the input row below gets 90: 45 and 135
		// px at rateX 1.5.
		layoutViewGroup.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*30);
		layoutInputnumber.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		// The 130 x 88 back button matches the 88-unit title bar. Every other screen that sizes a
		// back button uses the same pair of values.
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		// Join and login share 243 x 144, and the four menu buttons below share 243 x 155. At
		// rateX 1.5 these become 364 x 216 and 364 x 232 px, with the widths truncated from 364.5.
		buttonJoin.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*243);
		buttonJoin.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*144);
		buttonLogint.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*243);
		buttonLogint.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*144);
		buttonExchange.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*243);
		buttonExchange.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*155);
		buttonCoupon.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*243);
		buttonCoupon.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*155);
		buttonMcount.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*243);
		buttonMcount.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*155);
		buttonSet.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*243);
		buttonSet.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*155);
		
		
		// setTextSize(float) takes sp, so these values are not multiplied by rateX. The number
		// gets 28 sp, the largest text on this screen, titles get 19 sp and the status texts 18
		// sp.
		tvTitle.setTextSize(19);
		tvUser.setTextSize(19);
		tvNumber.setTextSize(28);
		tvNow.setTextSize(18);
		tvPoint.setTextSize(18);

		
		
		
		
		
		// Returns the root of the new tree. It has no layout params yet, so whatever adds it to a
		// parent supplies them.
		return view;

	}

	/**
	 * Sizes the member-info edit form from activity_memberinfo_change. It has six 90-unit input
	 * rows inset from the sides, a 254 x 88 button pair, a 19 sp title, and labels and inputs at
	 * 18 sp.
	 */
	public static View viewChagneMemberInfo(Activity mActivity) {
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_memberinfo_change, null);

		// As on every screen here, each id must exist in the inflated layout with the cast type,
		// or the lookup or its first use throws.
		RelativeLayout layoutTitle=(RelativeLayout)view.findViewById(R.id.memberinfo_change_layout_title);
		LinearLayout layoutPassword=(LinearLayout)view.findViewById(R.id.memberinfo_change_layout_password_bg);
		LinearLayout layoutRepassword=(LinearLayout)view.findViewById(R.id.memberinfo_change_layout_repassword_bg);
		LinearLayout layoutName=(LinearLayout)view.findViewById(R.id.memberinfo_change_layout_name_bg);
		LinearLayout layoutEmail=(LinearLayout)view.findViewById(R.id.memberinfo_change_layout_email_bg);
		LinearLayout layoutBirthday=(LinearLayout)view.findViewById(R.id.memberinfo_change_layout_birthday_bg);
		LinearLayout layoutSexy=(LinearLayout)view.findViewById(R.id.memberinfo_change_layout_sexy_bg);
		Button buttonRegister=(Button)view.findViewById(R.id.memberinfo_change_button_register);
		Button buttonCancel=(Button)view.findViewById(R.id.memberinfo_change_button_cancel);
		Button buttonBack=(Button)view.findViewById(R.id.memberinfo_change_button_back);
		LinearLayout layoutOutside=(LinearLayout)view.findViewById(R.id.memberinfo_change_layout_context);
		LinearLayout layoutTwobtn=(LinearLayout)view.findViewById(R.id.memberinfo_change_layout_twobtn);
		TextView tvTitle=(TextView)view.findViewById(R.id.memberinfo_change_textview_title);
		TextView tvPasswordRice=(TextView)view.findViewById(R.id.memberinfo_change_textview_password_rice);
		TextView tvPassword=(TextView)view.findViewById(R.id.memberinfo_change_textview_password);
		TextView tvRePasswordRice=(TextView)view.findViewById(R.id.memberinfo_change_textview_repassword_rice);
		TextView tvRePassword=(TextView)view.findViewById(R.id.memberinfo_change_textview_repassword);
		TextView tvEmailRice=(TextView)view.findViewById(R.id.memberinfo_change_textview_email_rice);
		TextView tvEmail=(TextView)view.findViewById(R.id.memberinfo_change_textview_email);
		TextView tvNameRice=(TextView)view.findViewById(R.id.memberinfo_change_textview_name_rice);
		TextView tvName=(TextView)view.findViewById(R.id.memberinfo_change_textview_name);
		TextView tvBirthdayRice=(TextView)view.findViewById(R.id.memberinfo_change_textview_birthday_rice);
		TextView tvBirthday=(TextView)view.findViewById(R.id.memberinfo_change_textview_birthday);
		TextView tvSexyRice=(TextView)view.findViewById(R.id.memberinfo_change_textview_sexy_rice);
		TextView tvSexy=(TextView)view.findViewById(R.id.memberinfo_change_textview_sexy);
		EditText etPassword=(EditText)view.findViewById(R.id.memberinfo_change_edittext_inputpassword);
		EditText etRePassword=(EditText)view.findViewById(R.id.memberinfo_change_edittext_inputrepassword);
		EditText etName=(EditText)view.findViewById(R.id.memberinfo_change_edittext_inputname);
		EditText etEmail=(EditText)view.findViewById(R.id.memberinfo_change_edittext_inputemail);
		TextView tvinputBirthday=(TextView)view.findViewById(R.id.memberinfo_change_textview_inputbirthday);
		TextView etSexy=(TextView)view.findViewById(R.id.memberinfo_change_textview_inputsexy);
		
		
		// All six row backgrounds share the 90-unit height that the registration, login,
		// forgotten-account, point and delivery screens also use; at rateX 1.5 each row is 135 px.
		layoutTitle.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layoutPassword.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutRepassword.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutName.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutEmail.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutBirthday.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutSexy.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		// Register and cancel share 254 x 88, the size most screens use for their main buttons:
		// 381 x 132 px at rateX 1.5.
		buttonRegister.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*254);
		buttonRegister.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonCancel.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*254);
		buttonCancel.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		// Vertical spacing here mostly follows rateY and horizontal spacing rateX. The bottom
		// padding and each row's top margin use rateY, and the row side margins use rateX. The gap
		// above the button pair uses rateX. With rateX 1.5 and rateY 1.25, a row gets 22 px on
		// each side and (int)18.75 = 18 px above.
		layoutOutside.setPadding(0, 0, 0, (int)(mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)layoutPassword.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		((ViewGroup.MarginLayoutParams)layoutRepassword.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		((ViewGroup.MarginLayoutParams)layoutName.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		((ViewGroup.MarginLayoutParams)layoutEmail.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		((ViewGroup.MarginLayoutParams)layoutBirthday.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		((ViewGroup.MarginLayoutParams)layoutSexy.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		((ViewGroup.MarginLayoutParams)layoutTwobtn.getLayoutParams()).topMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
			
		// The title gets 19 sp. Every label, its ...Rice companion view and each input get 18 sp,
		// none of them scaled by the stored factors.
		tvTitle.setTextSize(19);
		tvBirthdayRice.setTextSize(18);
		tvBirthday.setTextSize(18);
		tvPassword.setTextSize(18);
		tvPasswordRice.setTextSize(18);
		tvRePassword.setTextSize(18);
		tvRePasswordRice.setTextSize(18);
		tvNameRice.setTextSize(18);
		tvName.setTextSize(18);
		tvEmailRice.setTextSize(18);
		tvEmail.setTextSize(18);
		tvBirthdayRice.setTextSize(18);
		tvBirthday.setTextSize(18);
		tvSexyRice.setTextSize(18);
		tvSexy.setTextSize(18);
		etPassword.setTextSize(18);
		etRePassword.setTextSize(18);
		etName.setTextSize(18);
		etEmail.setTextSize(18);
		tvinputBirthday.setTextSize(18);
		etSexy.setTextSize(18);
		return view;
	}

	/**
	 * Builds the registration form from activity_register_memberinfo with the same sizes as the
	 * edit form. It adds an account row, for seven 90-unit rows in all, and two extra texts near
	 * the title.
	 */
	public static View viewRegisterMember(Activity mActivity) {
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_register_memberinfo, null);

		RelativeLayout layoutTitle=(RelativeLayout)view.findViewById(R.id.memberinfo_layout_title);
		LinearLayout layoutAccout=(LinearLayout)view.findViewById(R.id.memberinfo_layout_accout_bg);
		LinearLayout layoutPassword=(LinearLayout)view.findViewById(R.id.memberinfo_layout_password_bg);
		LinearLayout layoutRepassword=(LinearLayout)view.findViewById(R.id.memberinfo_layout_repassword_bg);
		LinearLayout layoutName=(LinearLayout)view.findViewById(R.id.memberinfo_layout_name_bg);
		LinearLayout layoutEmail=(LinearLayout)view.findViewById(R.id.memberinfo_layout_email_bg);
		LinearLayout layoutBirthday=(LinearLayout)view.findViewById(R.id.memberinfo_layout_birthday_bg);
		LinearLayout layoutSexy=(LinearLayout)view.findViewById(R.id.memberinfo_layout_sexy_bg);
		Button buttonRegister=(Button)view.findViewById(R.id.memberinfo_button_register);
		Button buttonCancel=(Button)view.findViewById(R.id.memberinfo_button_cancel);
		Button buttonBack=(Button)view.findViewById(R.id.memberinfo_button_back);
		LinearLayout layoutOutside=(LinearLayout)view.findViewById(R.id.memberinfo_layout_context);
		LinearLayout layoutTwobtn=(LinearLayout)view.findViewById(R.id.memberinfo_layout_twobtn);
		TextView tvTitle=(TextView)view.findViewById(R.id.memberinfo_textview_title);
		TextView tvTitleName=(TextView)view.findViewById(R.id.memberinfo_textview_titlename);
		TextView tvHaveTo=(TextView)view.findViewById(R.id.memberinfo_textview_haveto);
		TextView tvAccountRice=(TextView)view.findViewById(R.id.memberinfo_textview_account_rice);
		TextView tvAccount=(TextView)view.findViewById(R.id.memberinfo_textview_account);
		TextView tvPasswordRice=(TextView)view.findViewById(R.id.memberinfo_textview_password_rice);
		TextView tvPassword=(TextView)view.findViewById(R.id.memberinfo_textview_password);
		TextView tvRePasswordRice=(TextView)view.findViewById(R.id.memberinfo_textview_repassword_rice);
		TextView tvRePassword=(TextView)view.findViewById(R.id.memberinfo_textview_repassword);
		TextView tvEmailRice=(TextView)view.findViewById(R.id.memberinfo_textview_email_rice);
		TextView tvEmail=(TextView)view.findViewById(R.id.memberinfo_textview_email);
		TextView tvNameRice=(TextView)view.findViewById(R.id.memberinfo_textview_name_rice);
		TextView tvName=(TextView)view.findViewById(R.id.memberinfo_textview_name);
		TextView tvBirthdayRice=(TextView)view.findViewById(R.id.memberinfo_textview_birthday_rice);
		TextView tvBirthday=(TextView)view.findViewById(R.id.memberinfo_textview_birthday);
		TextView tvSexyRice=(TextView)view.findViewById(R.id.memberinfo_textview_sexy_rice);
		TextView tvSexy=(TextView)view.findViewById(R.id.memberinfo_textview_sexy);
		TextView tvinputAccount=(TextView)view.findViewById(R.id.memberinfo_textview_inputaccount);
		EditText etPassword=(EditText)view.findViewById(R.id.memberinfo_edittext_inputpassword);
		EditText etRePassword=(EditText)view.findViewById(R.id.memberinfo_edittext_inputrepassword);
		EditText etName=(EditText)view.findViewById(R.id.memberinfo_edittext_inputname);
		EditText etEmail=(EditText)view.findViewById(R.id.memberinfo_edittext_inputemail);
		TextView tvinputBirthday=(TextView)view.findViewById(R.id.memberinfo_textview_inputbirthday);
		TextView etSexy=(TextView)view.findViewById(R.id.memberinfo_textview_inputsexy);
		
		
		// A row's height scales with rateX, but its top margin (set below) scales with rateY. With
		// rateX 1.5 and rateY 1, a row is 135 px high with a 15 px gap above it.
		layoutTitle.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layoutAccout.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutPassword.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutRepassword.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutName.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutEmail.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutBirthday.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutSexy.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		buttonRegister.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*254);
		buttonRegister.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonCancel.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*254);
		buttonCancel.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		// Same spacing split as the edit form: rateY for the bottom padding and the row top
		// margins, rateX for the side margins and the gap above the buttons.
		layoutOutside.setPadding(0, 0, 0, (int)(mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)layoutAccout.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		((ViewGroup.MarginLayoutParams)layoutPassword.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		((ViewGroup.MarginLayoutParams)layoutRepassword.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		((ViewGroup.MarginLayoutParams)layoutName.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		((ViewGroup.MarginLayoutParams)layoutEmail.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		((ViewGroup.MarginLayoutParams)layoutBirthday.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		((ViewGroup.MarginLayoutParams)layoutSexy.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		((ViewGroup.MarginLayoutParams)layoutTwobtn.getLayoutParams()).topMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
			
		// The account value is looked up as a TextView, not an EditText, but gets the same 18 sp
		// as the inputs. The title name and the tvHaveTo text are also 18 sp.
		tvTitle.setTextSize(19);
		tvHaveTo.setTextSize(18);
		tvTitleName.setTextSize(18);
		tvAccountRice.setTextSize(18);
		tvAccount.setTextSize(18);
		tvBirthdayRice.setTextSize(18);
		tvBirthday.setTextSize(18);
		tvPassword.setTextSize(18);
		tvPasswordRice.setTextSize(18);
		tvRePassword.setTextSize(18);
		tvRePasswordRice.setTextSize(18);
		tvNameRice.setTextSize(18);
		tvName.setTextSize(18);
		tvEmailRice.setTextSize(18);
		tvEmail.setTextSize(18);
		tvBirthdayRice.setTextSize(18);
		tvBirthday.setTextSize(18);
		tvSexyRice.setTextSize(18);
		tvSexy.setTextSize(18);
		tvinputAccount.setTextSize(18);
		etPassword.setTextSize(18);
		etRePassword.setTextSize(18);
		etName.setTextSize(18);
		etEmail.setTextSize(18);
		tvinputBirthday.setTextSize(18);
		etSexy.setTextSize(18);
		return view;

	}

	public static View viewChangeMemberInfo(Activity mActivity) {
		
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_memberinfo_change, null);


		return view;
	}

	/**
	 * Scales only the title bar of activity_register: the bar height, the back button and a 19 sp
	 * title. The rest of that layout keeps its declared sizes.
	 */
	public static View viewRegister(Activity mActivity) {
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_register, null);

		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.register_layout_title);
		Button buttonBack=(Button)view.findViewById(R.id.register_button_back);
		TextView tvTitle=(TextView)view.findViewById(R.id.register_textview_title);

		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		tvTitle.setTextSize(19);

		return view;
	}

	/**
	 * Sizes the description menu: the title bar plus eight buttons that all share the 424 x 88
	 * base size.
	 */
	public static View viewDescription(Activity mActivity) {
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_description, null);
		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.description_layout_title);
		TextView tvTitlebar=(TextView)view.findViewById(R.id.description_textview_title);
		Button buttonBack=(Button)view.findViewById(R.id.description_button_back);
		Button revise=(Button)view.findViewById(R.id.description_button_revise);
		Button terms=(Button)view.findViewById(R.id.description_button_terms);
		Button info=(Button)view.findViewById(R.id.description_button_info);
		Button summary=(Button)view.findViewById(R.id.description_button_summary);
		Button bonus=(Button)view.findViewById(R.id.description_button_bonus);
		Button howuse=(Button)view.findViewById(R.id.description_button_howuse);
		Button qa=(Button)view.findViewById(R.id.description_button_qa);
		Button customer=(Button)view.findViewById(R.id.description_button_customer);
		
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		// All eight entries get identical sizes, so each has the same footprint: 318 x 66 px at
		// rateX 0.75.
		revise.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*424);
		revise.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		terms.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*424);
		terms.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		info.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*424);
		info.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		summary.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*424);
		summary.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		bonus.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*424);
		bonus.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		howuse.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*424);
		howuse.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		qa.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*424);
		qa.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		customer.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*424);
		customer.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		// The title bar height is set last here. The order does not matter, because nothing is
		// measured until the view is attached.
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		tvTitlebar.setTextSize(19);
		
		return view;
	}

	/**
	 * Sizes the forgotten-account form: one 90-unit account input row, a 254 x 88 inquiry button
	 * and the title bar.
	 */
	public static View viewForgetAccount(Activity mActivity) {
		
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_forget_account, null);

		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.forgetaccount_layout_title);
		LinearLayout layoutAccout=(LinearLayout)view.findViewById(R.id.forgetaccount_layout_account_bg);
		Button buttonBack=(Button)view.findViewById(R.id.forgetaccount_button_back);
		Button buttoninquiry=(Button)view.findViewById(R.id.forgetaccount_button_inquiry);
		TextView tvAccountTitle=(TextView)view.findViewById(R.id.forgetaccount_textview_titleaccount);
		TextView tvTitlebar=(TextView)view.findViewById(R.id.forgetaccount_textview_title);
		TextView tvAccount=(TextView)view.findViewById(R.id.forgetaccount_textview_account);
		TextView tvTitleAccount=(TextView)view.findViewById(R.id.forgetaccount_textview_titleaccount);
		TextView tvTitleName=(TextView)view.findViewById(R.id.forgetaccount_textview_titlename);
		EditText etAccount=(EditText)view.findViewById(R.id.forgetaccount_edittext_Inputaccount);
		
		
		((ViewGroup.MarginLayoutParams)tvAccountTitle.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*50), (int)(mPrefs.getFloat("rateY", 0)*20), 0, (int)(mPrefs.getFloat("rateY", 0)*20));
		((ViewGroup.MarginLayoutParams)tvAccount.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)buttoninquiry.getLayoutParams()).topMargin=(int)(mPrefs.getFloat("rateY", 0)*40);
		((ViewGroup.MarginLayoutParams)layoutAccout.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), 0, (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		
		// The account row sits 15 units in from each side (margins set above) and pads its content
		// by 10 more, both scaled by rateX. At rateX 2 that is 30 px of margin plus 20 px of
		// padding per side. The label above gets a 50-unit left margin and 20-unit rateY margins,
		// and the button a 40-unit rateY top margin.
		layoutAccout.setPadding((int)(mPrefs.getFloat("rateX", 0)*10), 0, (int)(mPrefs.getFloat("rateX", 0)*10),0);
		buttoninquiry.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*254);
		buttoninquiry.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layoutAccout.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		
		// The title is 19 sp and the rest 18 sp. tvAccountTitle and tvTitleAccount come from the
		// same id, so both names refer to one view.
		tvTitlebar.setTextSize(19);
		etAccount.setTextSize(18);
		tvTitleAccount.setTextSize(18);
		tvTitleName.setTextSize(18);
		tvAccount.setTextSize(18);
		return view;
	}

	/**
	 * Sizes the login screen: two 90-unit input rows, a login button whose width stays as
	 * declared, two 254 x 88 buttons and the title bar.
	 */
	public static View viewMemberLogin(Activity mActivity) {
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_memberlogin, null);

		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.memberlogin_layout_title);
		RelativeLayout layoutInputaccount=(RelativeLayout)view.findViewById(R.id.memberlogin_layout_context_account);
		RelativeLayout layoutInputpassword=(RelativeLayout)view.findViewById(R.id.memberlogin_layout_context_password);
		LinearLayout layoutAccout=(LinearLayout)view.findViewById(R.id.memberlogin_layout_accout_bg);
		LinearLayout layoutpassword=(LinearLayout)view.findViewById(R.id.memberlogin_layout_password_bg);
		Button buttonBack=(Button)view.findViewById(R.id.memberlogin_button_back);
		Button buttonlogin=(Button)view.findViewById(R.id.memberlogin_button_login);
		Button buttonjoin=(Button)view.findViewById(R.id.memberlogin_button_join);
		Button buttonforgotkey=(Button)view.findViewById(R.id.memberlogin_button_forgetpassword);
		TextView tvTitleName=(TextView)view.findViewById(R.id.memberlogin_textview_titlename);
		TextView tvAccount=(TextView)view.findViewById(R.id.memberlogin_textview_account);
		TextView tvPassword=(TextView)view.findViewById(R.id.memberlogin_textview_password);
		TextView tvTitle=(TextView)view.findViewById(R.id.memberlogin_textview_title);
		TextView etAccount=(TextView)view.findViewById(R.id.memberlogin_edittext_inputaccount);
		EditText etPassword=(EditText)view.findViewById(R.id.memberlogin_edittext_inputpassword);
		
		// Both input blocks pad 15 rateX units at the sides and 15 rateY units at the bottom. The
		// account block pads 30 rateY units at the top, twice the password block. With rateY 1.5
		// that is 45 px above the account row against 22 px above the password row.
		layoutInputaccount.setPadding((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*30), (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15));
		layoutInputpassword.setPadding((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)buttonlogin.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15));
		
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layoutAccout.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutpassword.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		buttonjoin.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*254);
		buttonjoin.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonforgotkey.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*254);
		buttonforgotkey.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		// Only the login button's height is scaled. Its width comes from the layout file, and the
		// 15-unit margins set above inset it on all four sides.
		buttonlogin.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		tvTitle.setTextSize(19);
		tvTitleName.setTextSize(18);
		tvAccount.setTextSize(18);
		tvPassword.setTextSize(18);
		// etAccount is cast to TextView, so the layout may declare any TextView subtype under that
		// id.
		etAccount.setTextSize(18);
		etPassword.setTextSize(18);
		
		return view;
	}

	/**
	 * Sizes activity_right: the title bar, the back button and a 254 x 88 consent button. The
	 * consent button sits 5 rateX units off the bottom, which is 7 px at rateX 1.5.
	 */
	public static View viewRight(Activity mActivity) {
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_right, null);
		
		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.right_layout_title);		
		Button buttonBack=(Button)view.findViewById(R.id.right_button_back);
		Button buttonConsent=(Button)view.findViewById(R.id.right_button_consent);
		TextView tvTitlebar=(TextView)view.findViewById(R.id.right_textview_title);
		
		((ViewGroup.MarginLayoutParams)buttonConsent.getLayoutParams()).bottomMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonConsent.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*254);
		buttonConsent.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		tvTitlebar.setTextSize(19);
		return view;
	}

	/**
	 * Sizes the exchange screen: the title bar, an 80-unit content title strip, two 100 x 72 icon
	 * buttons and a padded content area.
	 */
	public static View viewExchange(Activity mActivity) {
		
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_exchange, null);
		
		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.exchange_layout_title);
		RelativeLayout layouContextTitle=(RelativeLayout)view.findViewById(R.id.exchange_layout_context_title);
		RelativeLayout layoutContext=(RelativeLayout)view.findViewById(R.id.exchange_layout_context);
		TextView tvTitleName=(TextView)view.findViewById(R.id.exchange_textview_titlename);
		TextView tvTitlebar=(TextView)view.findViewById(R.id.exchange_textview_title);
		Button buttonBack=(Button)view.findViewById(R.id.exchange_button_back);
		Button buttonSearch=(Button)view.findViewById(R.id.exchange_button_searchicon);
		Button buttonClass=(Button)view.findViewById(R.id.exchange_button_classicon);
		
		((ViewGroup.MarginLayoutParams)buttonSearch.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)buttonSearch.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvTitleName.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		// Content padding is 10 units per side, horizontal by rateX and vertical by rateY. The
		// search icon gets 10-unit side margins and the title name a 10-unit left margin, set just
		// above.
		layoutContext.setPadding((int)(mPrefs.getFloat("rateX", 0)*10), (int)(mPrefs.getFloat("rateY", 0)*10), (int)(mPrefs.getFloat("rateX", 0)*10), (int)(mPrefs.getFloat("rateY", 0)*10));
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		// The strip's 80 and the icons' 72 both scale by rateX, so their difference stays 8 base
		// units: 120 against 108 px at rateX 1.5.
		layouContextTitle.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*80);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonSearch.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*100);
		buttonSearch.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*72);
		buttonClass.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*100);
		buttonClass.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*72);
		tvTitlebar.setTextSize(19);
		tvTitleName.setTextSize(18);
		
		
		
		return view;
	}

	/**
	 * Uses the exchange screen's title and content sizes for the search-outcome layout. It has a
	 * single search icon and a 60 x 60 title icon with a 15-unit left margin.
	 */
	public static View viewExchangeSearchOutcome(Activity mActivity) {
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_exchange_seacher_outcome, null);

		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.exchange_search_outcome_layout_title);
		RelativeLayout layouContextTitle=(RelativeLayout)view.findViewById(R.id.exchange_search_outcome_layout_context_title);
		RelativeLayout layoutContext=(RelativeLayout)view.findViewById(R.id.exchange_search_outcome_layout_context);
		TextView tvTitleName=(TextView)view.findViewById(R.id.exchange_search_outcome_textview_titlename);
		TextView tvTitlebar=(TextView)view.findViewById(R.id.exchange_search_outcome_textview_title);
		Button buttonBack=(Button)view.findViewById(R.id.exchange_search_outcome_button_back);
		Button buttonSearch=(Button)view.findViewById(R.id.exchange_search_outcome_button_searchicon);
		ImageView imageTitleIcon=(ImageView)view.findViewById(R.id.exchange_search_outcome_imageview_titleicon);
		
		((ViewGroup.MarginLayoutParams)buttonSearch.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)buttonSearch.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvTitleName.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)imageTitleIcon.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		layoutContext.setPadding((int)(mPrefs.getFloat("rateX", 0)*10), (int)(mPrefs.getFloat("rateY", 0)*10), (int)(mPrefs.getFloat("rateX", 0)*10), (int)(mPrefs.getFloat("rateY", 0)*10));
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layouContextTitle.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*80);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonSearch.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*100);
		buttonSearch.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*72);
		// Width and height share one base value, so the icon stays square at any rateX: 90 x 90 px
		// at 1.5.
		imageTitleIcon.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*60);
		imageTitleIcon.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*60);
		tvTitlebar.setTextSize(19);
		tvTitleName.setTextSize(18);
		return view;
	}

	/**
	 * Sizes one store's exchange page: the title bar, an 80-unit content title strip and a
	 * 150-unit item header with a 120-unit square story icon.
	 */
	public static View viewExchangeEach(Activity mActivity) {
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_exchange_each, null);

		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.exchange_each_layout_title);
		RelativeLayout layouContextTitle=(RelativeLayout)view.findViewById(R.id.exchange_each_layout_context_title);
		RelativeLayout layoutTitleitem=(RelativeLayout)view.findViewById(R.id.exchange_each_layout_context_titleitem);
		RelativeLayout layoutContext=(RelativeLayout)view.findViewById(R.id.exchange_each_layout_context);
		Button buttonBack=(Button)view.findViewById(R.id.exchange_each_button_back);
		TextView tvTitlebar=(TextView)view.findViewById(R.id.exchange_each_textview_title);
		TextView tvTitleName=(TextView)view.findViewById(R.id.exchange_each_textview_titlename);
		TextView tvTitleStoryNameitem=(TextView)view.findViewById(R.id.exchange_each_textview_storyname_item);
		ImageView imageStroyiconitem=(ImageView)view.findViewById(R.id.exchange_each_iamgeview_storyicon_item);
		
		((ViewGroup.MarginLayoutParams)imageStroyiconitem.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15),(int)(mPrefs.getFloat("rateX", 0)*15) );
		((ViewGroup.MarginLayoutParams)tvTitleName.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		// Padding is 15 units all round, horizontal by rateX and vertical by rateY. The icon's
		// margins set above use rateX on all four sides.
		layoutContext.setPadding((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15));
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layouContextTitle.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*80);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		// In base units the icon plus its top and bottom margins equals the header height (15 +
		// 120 + 15 = 150). Each part is truncated separately, so at rateX 1.5 they come to 22 +
		// 180 + 22 = 224 px against a 225 px header.
		layoutTitleitem.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*150);
		imageStroyiconitem.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*120);
		imageStroyiconitem.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*120);
		
		tvTitlebar.setTextSize(19);
		tvTitleName.setTextSize(18);
		tvTitleStoryNameitem.setTextSize(18);
		
		return view;
	}

	/**
	 * Sizes the exchange search form. It has the title bar, an 80-unit title strip, two 106-unit
	 * option rows with 60-unit icons, a 294 x 78 coupon-class value, a 246 x 78 point input box
	 * and a 254 x 88 search button.
	 */
	public static View viewExchangeSearch(Activity mActivity) {
		
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_exchange_search, null);
		
		RelativeLayout layoutTitlebar = (RelativeLayout)view.findViewById(R.id.exchange_search_layout_title);
		RelativeLayout layouContextTitle = (RelativeLayout)view.findViewById(R.id.exchange_search_layout_context_titlebg);
		RelativeLayout layoutCouponClass = (RelativeLayout)view.findViewById(R.id.exchange_search_layout_couponclass);
		RelativeLayout layoutChangePoint = (RelativeLayout)view.findViewById(R.id.exchange_search_layout_chagnepoint);
		RelativeLayout layoutTwoItem = (RelativeLayout)view.findViewById(R.id.exchange_search_layout_twoitem);
		RelativeLayout layoutInput = (RelativeLayout)view.findViewById(R.id.exchange_search_layout_chagnepoint_input);
		TextView tvTitlebar = (TextView)view.findViewById(R.id.exchange_search_textview_title);
		TextView tvTitleName = (TextView)view.findViewById(R.id.exchange_search_textview_context_titlename);
		TextView tvCouponClass = (TextView)view.findViewById(R.id.exchange_search_textview_couponclass);
		TextView tvCouponClassInput = (TextView)view.findViewById(R.id.exchange_search_textview_couponclass_input);
		TextView tvChangepointPoint = (TextView)view.findViewById(R.id.exchange_search_textview_chagnepoint_point);
		TextView tvChangepoint = (TextView)view.findViewById(R.id.exchange_search_textview_chagnepoint);
		EditText etChangepointInput = (EditText)view.findViewById(R.id.exchange_search_edittext_chagnepoint_input);
		Button buttonBack = (Button)view.findViewById(R.id.exchange_search_button_back);
		Button buttonSearchicon = (Button)view.findViewById(R.id.exchange_search_button_searchicon);
		Button buttonSearch = (Button)view.findViewById(R.id.exchange_search_button_search);
		ImageView imageCouponClass = (ImageView)view.findViewById(R.id.exchange_search_imageview_couponclass);
		ImageView imageChagnePoint = (ImageView)view.findViewById(R.id.exchange_search_imageview_chagnepoint);
		
		((ViewGroup.MarginLayoutParams)layouContextTitle.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15),0);
		((ViewGroup.MarginLayoutParams)layoutTwoItem.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15),0, (int)(mPrefs.getFloat("rateX", 0)*15),0);
		((ViewGroup.MarginLayoutParams)tvTitleName.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		((ViewGroup.MarginLayoutParams)buttonSearchicon.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		((ViewGroup.MarginLayoutParams)imageCouponClass.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		((ViewGroup.MarginLayoutParams)imageChagnePoint.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		((ViewGroup.MarginLayoutParams)tvChangepointPoint.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		((ViewGroup.MarginLayoutParams)tvChangepointPoint.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		((ViewGroup.MarginLayoutParams)etChangepointInput.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)etChangepointInput.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvCouponClassInput.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		((ViewGroup.MarginLayoutParams)layoutInput.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		((ViewGroup.MarginLayoutParams)buttonSearch.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		((ViewGroup.MarginLayoutParams)buttonSearch.getLayoutParams()).topMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		
		// The title strip is inset 15 units from the sides (rateX) and 15 from the top (rateY),
		// and the two-item block only from the sides. Every single-side margin above, from 5 to 15
		// units, uses rateX.
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layouContextTitle.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*80);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonSearchicon.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*100);
		buttonSearchicon.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*72);
		// Both option rows share 106 base units, 159 px each at rateX 1.5.
		layoutCouponClass.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*106);
		layoutChangePoint.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*106);
		imageCouponClass.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*60);
		imageCouponClass.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*60);
		imageChagnePoint.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*60);
		imageChagnePoint.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*60);
		// The coupon-class value and the point input box share the 78 height but differ in width
		// (294 against 246). At rateX 1.5 they are 441 x 117 and 369 x 117 px.
		tvCouponClassInput.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*78);
		tvCouponClassInput.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*294);
		layoutInput.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*78);
		layoutInput.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*246);
		// The search button uses the common 254 x 88 size, with 15-unit rateX margins on its right
		// and top set above.
		buttonSearch.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonSearch.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*254);
		
		// All text is 18 sp except the 19 sp title and the 16 sp coupon-class value.
		tvTitlebar.setTextSize(19);
		tvTitleName.setTextSize(18);
		tvCouponClass.setTextSize(18);
		tvChangepoint.setTextSize(18);
		etChangepointInput.setTextSize(18);	
		tvChangepointPoint.setTextSize(18);
		tvCouponClassInput.setTextSize(16);
		
		return view;
	}

	/**
	 * Sizes the coupon list screen: the title bar, a header image whose width stays as declared,
	 * and a list with 15-unit margins at the sides (rateX) and bottom (rateY) but none on top.
	 */
	public static View viewMycoupon(Activity mActivity) {
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_mycoupon, null);
		
		RelativeLayout layoutTitlebar = (RelativeLayout)view.findViewById(R.id.mycoupon_layout_title);
		TextView tvTitlebar = (TextView)view.findViewById(R.id.mycoupon_textview_title);
		Button buttonBack = (Button)view.findViewById(R.id.mycoupon_button_back);
		ImageView imageMybonus = (ImageView)view.findViewById(R.id.mycoupon_imageview_mybonus);
		
		ListView listMycoupon = (ListView)view.findViewById(R.id.mycoupon_lsitview);
		((ViewGroup.MarginLayoutParams)listMycoupon.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), 0, (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15));
		
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		// Only the header image's height is scaled: 44 units, 66 px at rateX 1.5.
		imageMybonus.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*44);
		tvTitlebar.setTextSize(19);
		return view;
	}

	/**
	 * Sizes a single coupon's detail page. It has the title bar, a 255-unit padded image box, six
	 * 77-unit info rows with 10-unit side margins, a 78-unit strip of three 17 sp buttons, and a
	 * barcode image with 10-unit gaps above and below.
	 */
	public static View viewMyCouponCoupon(Activity mActivity) {
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_mycoupon_coupon, null);
		
		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.mycoupon_coupon_layout_title);
		RelativeLayout layoutTitleImage=(RelativeLayout)view.findViewById(R.id.mycoupon_coupon_layout_titleimage);
		Button buttonBack=(Button)view.findViewById(R.id.mycoupon_coupon_button_back);
		TextView tvTitle=(TextView)view.findViewById(R.id.mycoupon_coupon_textview_title);
		TextView tvPincode=(TextView)view.findViewById(R.id.mycoupon_coupon_textview_pincode);
		TextView tvPreferentialName=(TextView)view.findViewById(R.id.mycoupon_coupon_textview_preferentialname);
		TextView tvStoryName=(TextView)view.findViewById(R.id.mycoupon_coupon_textview_storyname);
		TextView tvType=(TextView)view.findViewById(R.id.mycoupon_coupon_textview_type);
		TextView tvAddress=(TextView)view.findViewById(R.id.mycoupon_coupon_textview_address);
		TextView tvData=(TextView)view.findViewById(R.id.mycoupon_coupon_textview_data);
		TextView tvContext=(TextView)view.findViewById(R.id.mycoupon_coupon_textview_context);
		TextView tvStatus=(TextView)view.findViewById(R.id.mycoupon_coupon_textview_status);
		TextView tvBarCodeNumber=(TextView)view.findViewById(R.id.mycoupon_coupon_textview_barcodenumber);
		
		
		ImageView imageMyBounsinfo=(ImageView)view.findViewById(R.id.mycoupon_coupon_imageview_mybounsinfo);
		ImageView imageBarCode=(ImageView)view.findViewById(R.id.mycoupon_coupon_imageview_barcode);		
		Button buttonCouponInfo=(Button)view.findViewById(R.id.mycoupon_coupon_button_couponinfo);
		Button buttonSpecifications=(Button)view.findViewById(R.id.mycoupon_coupon_button_Specifications);
		Button buttonCareful=(Button)view.findViewById(R.id.mycoupon_coupon_button_Careful);
		LinearLayout layoutThreebtn=(LinearLayout)view.findViewById(R.id.mycoupon_coupon_layout_threebtn);
		
		
		((ViewGroup.MarginLayoutParams)buttonSpecifications.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*2);
		((ViewGroup.MarginLayoutParams)buttonSpecifications.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*2);
		((ViewGroup.MarginLayoutParams)tvPreferentialName.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvPreferentialName.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvStoryName.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvStoryName.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvType.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvType.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvAddress.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvAddress.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvData.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvData.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvStatus.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvStatus.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)imageBarCode.getLayoutParams()).topMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)imageBarCode.getLayoutParams()).bottomMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)layoutTitleImage.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*10), 0, (int)(mPrefs.getFloat("rateX", 0)*10), (int)(mPrefs.getFloat("rateY", 0)*10));
		((ViewGroup.MarginLayoutParams)tvPincode.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*10), 0, (int)(mPrefs.getFloat("rateX", 0)*10), (int)(mPrefs.getFloat("rateY", 0)*10));
		((ViewGroup.MarginLayoutParams)tvContext.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*10), (int)(mPrefs.getFloat("rateY", 0)*10), (int)(mPrefs.getFloat("rateX", 0)*10), (int)(mPrefs.getFloat("rateY", 0)*10));
		// The image box gets 10-unit side margins and a 10-unit rateY bottom margin (set above),
		// plus 5-unit padding on every side. Its content therefore starts 15 units in
		// horizontally: at rateX 1.5, 15 px of margin plus (int)7.5 = 7 px of padding.
		layoutTitleImage.setPadding((int)(mPrefs.getFloat("rateX", 0)*5), (int)(mPrefs.getFloat("rateY", 0)*5), (int)(mPrefs.getFloat("rateX", 0)*5), (int)(mPrefs.getFloat("rateY", 0)*5));
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		// 255 units is the image box height here and on the page that offers a coupon; the store
		// and delivery screens use 254 for their title images.
		layoutTitleImage.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*255);
		imageMyBounsinfo.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*36);
		layoutThreebtn.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*78);
		// Each info row is 77 base units, one less than the 78-unit button strip. At rateX 1.5
		// that is (int)115.5 = 115 px against 117.
		tvPreferentialName.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*77);
		tvStoryName.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*77);
		tvType.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*77);
		tvAddress.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*77);
		tvData.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*77);
		tvStatus.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*77);
		
		tvTitle.setTextSize(19);
		tvPincode.setTextSize(18);
		tvStoryName.setTextSize(18);
		tvPreferentialName.setTextSize(18);
		tvType.setTextSize(18);
		tvAddress.setTextSize(18);
		tvData.setTextSize(18);
		tvContext.setTextSize(18);
		tvStatus.setTextSize(18);
		// The three buttons use 17 sp and the barcode number 14 sp, the smallest text on this
		// page. The middle button's 2-unit margins above give 3 px gaps at rateX 1.5.
		buttonCouponInfo.setTextSize(17);
		buttonSpecifications.setTextSize(17);
		buttonCareful.setTextSize(17);
		tvBarCodeNumber.setTextSize(14);
		
		return view;
	}

	/**
	 * Sizes the point inquiry screen. It has the title bar, a 208-unit button area with two 254 x
	 * 88 buttons, two 90-unit number rows inset 15 units on all sides, a 294 x 78 date box, and a
	 * list with a 15-unit rateY top margin.
	 */
	public static View viewMpointSearch(Activity mActivity) {
		
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_mpointsearch, null);
		
		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.mpointsearch_layout_title);
		RelativeLayout layoutHistory=(RelativeLayout)view.findViewById(R.id.mpointsearch_layout_twobtncontext);
		RelativeLayout layoutNowNumber=(RelativeLayout)view.findViewById(R.id.mpointsearch_layout_nowcontext_bg);
		RelativeLayout layoutAboutNumber=(RelativeLayout)view.findViewById(R.id.mpointsearch_layout_beforecontext_bg);
		RelativeLayout layoutAboutcContext=(RelativeLayout)view.findViewById(R.id.mpointsearch_layout_aboutcontext);
		LinearLayout layout_twobtn=(LinearLayout)view.findViewById(R.id.mpointsearch_layout_twobtncontext_twobtn);
		Button buttonBack=(Button)view.findViewById(R.id.mpointsearch_button_back);
		Button buttonNowpoint=(Button)view.findViewById(R.id.mpointsearch_button_nowpoint);
		Button buttonHistory=(Button)view.findViewById(R.id.mpointsearch_button_history);
		TextView tvTitle=(TextView)view.findViewById(R.id.mpointsearch_textview_title);
		TextView tvName=(TextView)view.findViewById(R.id.mpointsearch_textview_name);
		TextView tvnow=(TextView)view.findViewById(R.id.mpointsearch_textview_nowcontext_now);
		TextView tvNumber=(TextView)view.findViewById(R.id.mpointsearch_textview_nowcontext_number);
		TextView tvPoint=(TextView)view.findViewById(R.id.mpointsearch_textview_nowcontext_point);
		TextView tvBefore=(TextView)view.findViewById(R.id.mpointsearch_textview_beforecontext_before);
		TextView tvNumbertwo=(TextView)view.findViewById(R.id.mpointsearch_textview_beforecontext_number);
		TextView tvPointtwo=(TextView)view.findViewById(R.id.mpointsearch_textview_beforecontext_point);
		TextView tvMonth=(TextView)view.findViewById(R.id.mpointsearch_textview_aboutcontext_month);
		TextView tvHistory=(TextView)view.findViewById(R.id.mpointsearch_textview_aboutcontext_history);
		TextView tvData=(TextView)view.findViewById(R.id.mpointsearch_textview_aboutcontext_data);
		ListView listMpointSearch=(ListView)view.findViewById(R.id.mpointsearch_listview);
		
		((ViewGroup.MarginLayoutParams)listMpointSearch.getLayoutParams()).topMargin=(int)(mPrefs.getFloat("rateY", 0)*15);
		((ViewGroup.MarginLayoutParams)tvName.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), 0, 0, 0);
		((ViewGroup.MarginLayoutParams)layoutNowNumber.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)layoutAboutNumber.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)tvData.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateY", 0)*15);
		((ViewGroup.MarginLayoutParams)tvMonth.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateY", 0)*15);
		((ViewGroup.MarginLayoutParams)tvMonth.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateY", 0)*15);
		((ViewGroup.MarginLayoutParams)layout_twobtn.getLayoutParams()).topMargin=(int)(mPrefs.getFloat("rateY", 0)*15);
		((ViewGroup.MarginLayoutParams)layout_twobtn.getLayoutParams()).bottomMargin=(int)(mPrefs.getFloat("rateY", 0)*15);
		((ViewGroup.MarginLayoutParams)tvnow.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateY", 0)*5);
		((ViewGroup.MarginLayoutParams)tvnow.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateY", 0)*5);
		((ViewGroup.MarginLayoutParams)tvBefore.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateY", 0)*5);
		((ViewGroup.MarginLayoutParams)tvBefore.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateY", 0)*5);
		((ViewGroup.MarginLayoutParams)tvPoint.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateY", 0)*5);
		((ViewGroup.MarginLayoutParams)tvPoint.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateY", 0)*5);
		((ViewGroup.MarginLayoutParams)tvPointtwo.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateY", 0)*5);
		((ViewGroup.MarginLayoutParams)tvPointtwo.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateY", 0)*5);
		// The text margins set above from tvData onward use rateY even for left and right, while
		// this padding uses rateX for the sides and for its 5-unit bottom. The two match only when
		// the factors are equal: 15 units give 22 px at 1.5 but 18 px at 1.25.
		layoutAboutcContext.setPadding((int)(mPrefs.getFloat("rateX", 0)*15),0, (int)(mPrefs.getFloat("rateX", 0)*15),(int)(mPrefs.getFloat("rateX", 0)*5));
		
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		// The 208-unit button area and the 90-unit number rows all scale by rateX: 312 and 135 px
		// at 1.5.
		layoutHistory.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*208);
		layoutNowNumber.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutAboutNumber.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		tvData.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*294);
		tvData.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*78);
		
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonNowpoint.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*254);
		buttonNowpoint.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonHistory.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*254);
		buttonHistory.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		
		tvData.setTextSize(18);
		tvHistory.setTextSize(18);
		tvMonth.setTextSize(18);
		tvTitle.setTextSize(18);
		tvName.setTextSize(19);
		tvnow.setTextSize(18);
		tvNumber.setTextSize(28);
		tvPoint.setTextSize(18);
		tvBefore.setTextSize(18);
		tvNumbertwo.setTextSize(28);
		tvPointtwo.setTextSize(18);
		
		return view;
	}

	/**
	 * Sizes a store page: the title bar, a 254-unit title image, and a 150-unit story row whose
	 * 120-unit square image has 15-unit side margins.
	 */
	public static View viewRightStory(Activity mActivity) {
		
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_exchange_rightstory, null);
		
		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.rightstory_layout_title);
		RelativeLayout layoutStorybg=(RelativeLayout)view.findViewById(R.id.rightstory_layout_context_storybg);
		
		TextView tvTitle=(TextView)view.findViewById(R.id.rightstory_textview_title);
		TextView tvStoryName=(TextView)view.findViewById(R.id.rightstory_textview_storyname);
		
		Button buttonBack=(Button)view.findViewById(R.id.rightstory_button_back);
		
		ImageView imageTitle=(ImageView)view.findViewById(R.id.rightstory_imageview_titleiamge);
		ImageView imageStroryTitle=(ImageView)view.findViewById(R.id.rightstory_imageview_storyimage);
		
		((ViewGroup.MarginLayoutParams)imageStroryTitle.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		((ViewGroup.MarginLayoutParams)imageStroryTitle.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		
		// At rateX 2 the story row is 300 px high and its image 240 x 240 px with 30 px on each
		// side.
		layoutStorybg.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*150);
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		// Only the title image's height is scaled; its width comes from the layout file.
		imageTitle.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*254);
		imageStroryTitle.getLayoutParams().height = (int)(mPrefs.getFloat("rateX", 0)*120);
		imageStroryTitle.getLayoutParams().width = (int)(mPrefs.getFloat("rateX", 0)*120);
		tvTitle.setTextSize(18);
		tvStoryName.setTextSize(18);
		
		return view;
	}

	/**
	 * Scales only the title bar of the store map screen. The rest of that layout keeps its
	 * declared sizes.
	 */
	public static View viewRightStoryMap(Activity mActivity) {
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_rightstory_map, null);
		
		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.rightstory_map_layout_title);
		TextView tvTitle=(TextView)view.findViewById(R.id.rightstory_map_textview_title);
		Button buttonBack=(Button)view.findViewById(R.id.rightstory_map_button_back);
		
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		tvTitle.setTextSize(19);
		
		
		return view;
	}

	/**
	 * Sizes the delivery-details form: the title bar, a 254-unit title image, four header texts,
	 * three 90-unit input rows and a 254 x 88 next button.
	 */
	public static View viewpostinfo(Activity mActivity) {
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_exchange_postinfo, null);
		
		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.postinfo_layout_title);
		TextView tvTitle=(TextView)view.findViewById(R.id.postinfo_textview_title);
		TextView tvStroyName=(TextView)view.findViewById(R.id.postinfo_textview_storyname);
		TextView tvQuantity=(TextView)view.findViewById(R.id.postinfo_textview_quantity);
		TextView tvPoint=(TextView)view.findViewById(R.id.postinfo_textview_point);
		TextView tvPostinfo=(TextView)view.findViewById(R.id.postinfo_textview_postinfo);
		TextView tvAddressee=(TextView)view.findViewById(R.id.postinfo_textview_addressee);
		TextView tvNumberPhone=(TextView)view.findViewById(R.id.postinfo_textview_numberphone);
		TextView tvSendAddress=(TextView)view.findViewById(R.id.postinfo_textview_sendaddress);
		
		
		LinearLayout layoutAddresseecontext=(LinearLayout)view.findViewById(R.id.postinfo_layout_addressee_context_bg);
		LinearLayout layoutNumberPhonecontext=(LinearLayout)view.findViewById(R.id.postinfo_layout_numberphone_context_bg);
		LinearLayout layoutAddresscontext=(LinearLayout)view.findViewById(R.id.postinfo_layout_address_context_bg);
		
		Button buttonBack=(Button)view.findViewById(R.id.postinfo_button_back);
		Button buttonNext=(Button)view.findViewById(R.id.postinfo_button_next);
		EditText edittextName=(EditText)view.findViewById(R.id.postinfo_edittext_name);
		EditText edittextNumber=(EditText)view.findViewById(R.id.postinfo_edittext_numeber);
		EditText edittextAddress=(EditText)view.findViewById(R.id.postinfo_edittext_address);
		
		
		ImageView imageTitle=(ImageView)view.findViewById(R.id.postinfo_imageview_title);
		
		((ViewGroup.MarginLayoutParams)tvStroyName.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), 0, (int)(mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)tvQuantity.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), 0, (int)(mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)tvPoint.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), 0, (int)(mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)tvPostinfo.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), 0, (int)(mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)layoutAddresseecontext.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), 0, (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)layoutNumberPhonecontext.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), 0, (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)layoutAddresscontext.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), 0, (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*30));
		((ViewGroup.MarginLayoutParams)tvAddressee.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		((ViewGroup.MarginLayoutParams)tvAddressee.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		((ViewGroup.MarginLayoutParams)tvNumberPhone.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		((ViewGroup.MarginLayoutParams)tvNumberPhone.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		((ViewGroup.MarginLayoutParams)tvSendAddress.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		((ViewGroup.MarginLayoutParams)tvSendAddress.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		((ViewGroup.MarginLayoutParams)edittextName.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		((ViewGroup.MarginLayoutParams)edittextNumber.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		((ViewGroup.MarginLayoutParams)edittextAddress.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		
		// Each header text gets a 15-unit left margin by rateX and 15-unit top and bottom margins
		// by rateY. The input rows are inset 15 units at the sides and spaced 15 rateY units
		// below. The last row's bottom margin is 30 instead, 45 px at rateY 1.5 against 22 for the
		// others.
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		imageTitle.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*254);
		layoutAddresseecontext.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutNumberPhonecontext.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		layoutAddresscontext.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		buttonNext.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonNext.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*254);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		
		// The title is 19 sp; the header texts, field labels and the three inputs are 18 sp.
		tvTitle.setTextSize(19);
		tvStroyName.setTextSize(18);
		tvQuantity.setTextSize(18);
		tvPoint.setTextSize(18);
		tvPostinfo.setTextSize(18);
		tvAddressee.setTextSize(18);
		tvNumberPhone.setTextSize(18);
		tvSendAddress.setTextSize(18);
		edittextName.setTextSize(18);
		edittextNumber.setTextSize(18);
		edittextAddress.setTextSize(18);
		
		return view;
	}
	
	/**
	 * Sizes the coupon category screen: the title bar, an 80-unit title strip, a 100 x 72 button
	 * and a content block inset 15 units on all sides.
	 */
	public static View viewExchangeClassify(Activity mActivity){
		
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_exchange_classify, null);
		
		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.classify_layout_title);
		LinearLayout layoutClassifyContext=(LinearLayout)view.findViewById(R.id.classify_layout_context);
		RelativeLayout layoutContextbg=(RelativeLayout)view.findViewById(R.id.classify_layout_context_titlebackground);
		Button buttonBack=(Button)view.findViewById(R.id.classify_button_back);
		TextView tvTitle=(TextView)view.findViewById(R.id.classify_textview_title);
		TextView tvContextTitleName=(TextView)view.findViewById(R.id.classify_textview_context_titlename);
		Button imageClassify=(Button)view.findViewById(R.id.classify_imageview_titlepicture);
		
		
		((ViewGroup.MarginLayoutParams)layoutClassifyContext.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)imageClassify.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		((ViewGroup.MarginLayoutParams)tvContextTitleName.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layoutContextbg.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*80);
		// imageClassify is looked up as a Button and sized like the exchange screen's icon
		// buttons, 100 x 72 units.
		imageClassify.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*100);
		imageClassify.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*72);
		tvContextTitleName.setTextSize(18);
		tvTitle.setTextSize(18);
		
		return view;
	}
	
	/**
	 * Uses the category screen's sizes for one category's items, plus a 60 x 60 title icon with a
	 * 15-unit left margin.
	 */
	public static View viewExchangeClassifyEach(Activity mActivity){
		
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_exchange_classify_each, null);
		
		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.classify_each_layout_title);
		LinearLayout layoutClassifyContext=(LinearLayout)view.findViewById(R.id.classify_each_layout_context);
		RelativeLayout layoutContextbg=(RelativeLayout)view.findViewById(R.id.classify_each_layout_context_titlebackground);
		Button buttonBack=(Button)view.findViewById(R.id.classify_each_button_back);
		TextView tvTitle=(TextView)view.findViewById(R.id.classify_each_textview_title);
		TextView tvContextTitleName=(TextView)view.findViewById(R.id.classify_each_textview_context_titlename);
		Button imageClassify=(Button)view.findViewById(R.id.classify_each_button_titlepicture);
		ImageView imageTitleIcon=(ImageView)view.findViewById(R.id.classify_each_imageview_titleicon);
		

		((ViewGroup.MarginLayoutParams)layoutClassifyContext.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)imageClassify.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		((ViewGroup.MarginLayoutParams)tvContextTitleName.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		((ViewGroup.MarginLayoutParams)imageTitleIcon.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layoutContextbg.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*80);
		imageClassify.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*100);
		imageClassify.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*72);
		imageTitleIcon.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*60);
		imageTitleIcon.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*60);
		
		tvContextTitleName.setTextSize(18);
		tvTitle.setTextSize(18);
		
		return view;
	}
	
	/**
	 * Sizes the page that offers a coupon. It has the title bar, a 255-unit padded image box,
	 * 77-unit info and amount rows, a 203 x 70 tvChooesNumber text, a 78-unit strip of three 17 sp
	 * buttons, and a 254 x 88 buttonIwant.
	 */
	public static View viewExchangeWantCoupon(Activity mActivity){
		
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_exchange_each_wantcoupon, null);
		
		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.exchange_each_wantcoupon_layout_title);
		RelativeLayout layoutTitleImage=(RelativeLayout)view.findViewById(R.id.exchange_each_wantcoupon_layout_titleimage);
		Button buttonBack=(Button)view.findViewById(R.id.exchange_each_wantcoupon_button_back);
		Button buttonIwant=(Button)view.findViewById(R.id.exchange_each_wantcoupon_button_iwant);
		Button buttonCouponInfo=(Button)view.findViewById(R.id.exchange_each_wantcoupon_button_couponinfo);
		Button buttonSpecifications=(Button)view.findViewById(R.id.exchange_each_wantcoupon_button_Specifications);
		Button buttonCareful=(Button)view.findViewById(R.id.exchange_each_wantcoupon_button_Careful);
		TextView tvTitle=(TextView)view.findViewById(R.id.exchange_each_wantcoupon_textview_title);
		TextView tvTitleName=(TextView)view.findViewById(R.id.exchange_each_wantcoupon_textview_titlename);
		TextView tvStoryName=(TextView)view.findViewById(R.id.exchange_each_wantcoupon_textview_storyname);
		TextView tvType=(TextView)view.findViewById(R.id.exchange_each_wantcoupon_textview_type);
		TextView tvAddress=(TextView)view.findViewById(R.id.exchange_each_wantcoupon_textview_address);
		TextView tvData=(TextView)view.findViewById(R.id.exchange_each_wantcoupon_textview_data);
		TextView tvPreferentialName=(TextView)view.findViewById(R.id.exchange_each_wantcoupon_textview_preferentialname);
		TextView tvContext=(TextView)view.findViewById(R.id.exchange_each_wantcoupon_textview_context);
		TextView tvPoint=(TextView)view.findViewById(R.id.exchange_each_wantcoupon_textview_point);
		TextView tvNumber=(TextView)view.findViewById(R.id.exchange_each_wantcoupon_textview_number);
		TextView tvChangePoint=(TextView)view.findViewById(R.id.exchange_each_wantcoupon_textview_changepoint);
		TextView tvChangeNumber=(TextView)view.findViewById(R.id.exchange_each_wantcoupon_textview_changenumber);
		TextView tvChooesNumber=(TextView)view.findViewById(R.id.exchange_each_wantcoupon_textview_chooesnumber);

		ImageView imageMyBounsinfo=(ImageView)view.findViewById(R.id.exchange_each_wantcoupon_imageview_mybounsinfo);	
		LinearLayout layoutThreebtn=(LinearLayout)view.findViewById(R.id.exchange_each_wantcoupon_layout_threebtn);
		LinearLayout layoutPointContext=(LinearLayout)view.findViewById(R.id.exchange_each_wantcoupon_layout_pointcontext);
		LinearLayout layoutNumberContext=(LinearLayout)view.findViewById(R.id.exchange_each_wantcoupon_layout_numbercontext);
		
		
		((ViewGroup.MarginLayoutParams)buttonSpecifications.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*2);
		((ViewGroup.MarginLayoutParams)buttonSpecifications.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*2);
		((ViewGroup.MarginLayoutParams)buttonIwant.getLayoutParams()).topMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)buttonIwant.getLayoutParams()).bottomMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvPreferentialName.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvStoryName.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)layoutPointContext.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)layoutNumberContext.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvType.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvAddress.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvData.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)layoutTitleImage.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*10), (int)(mPrefs.getFloat("rateX", 0)*10), (int)(mPrefs.getFloat("rateX", 0)*10),0);
		((ViewGroup.MarginLayoutParams)tvTitleName.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*10), 0, (int)(mPrefs.getFloat("rateX", 0)*10), (int)(mPrefs.getFloat("rateY", 0)*10));
		((ViewGroup.MarginLayoutParams)tvContext.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*10), (int)(mPrefs.getFloat("rateY", 0)*5), (int)(mPrefs.getFloat("rateX", 0)*10), (int)(mPrefs.getFloat("rateY", 0)*10));
		// Unlike the coupon detail page, the image box here has a 10-unit rateX top margin and
		// none below, and the title name carries the 10-unit rateY bottom gap. The 5-unit padding
		// is the same, giving 7 px per side at rateX 1.5.
		layoutTitleImage.setPadding((int)(mPrefs.getFloat("rateX", 0)*5), (int)(mPrefs.getFloat("rateY", 0)*5), (int)(mPrefs.getFloat("rateX", 0)*5), (int)(mPrefs.getFloat("rateY", 0)*5));
		
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		// buttonIwant takes the common 254 x 88 size, with the 10-unit rateX margins above and
		// below set earlier. At rateX 1.5 that is 381 x 132 px with 15 px gaps.
		buttonIwant.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*254);
		buttonIwant.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		layoutTitleImage.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*255);
		imageMyBounsinfo.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*36);
		layoutThreebtn.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*78);
		// The info rows and the two amount rows all get 77 units, matching the coupon detail page.
		tvStoryName.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*77);
		tvType.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*77);
		tvAddress.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*77);
		tvData.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*77);
		tvPreferentialName.getLayoutParams().height = (int)(mPrefs.getFloat("rateX", 0)*77);
		layoutPointContext.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*77);
		layoutNumberContext.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*77);
		// The tvChooesNumber text is 203 x 70 units, shorter than the 77-unit rows. At rateX 1.5
		// it is (int)304.5 = 304 by 105 px, against 115 px rows.
		tvChooesNumber.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*203);
		tvChooesNumber.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*70);
		
		tvTitle.setTextSize(19);
		// The title name is 14 sp here, against 18 for the other text and 17 for the three
		// buttons.
		tvTitleName.setTextSize(14);
		tvStoryName.setTextSize(18);
		tvType.setTextSize(18);
		tvAddress.setTextSize(18);
		tvData.setTextSize(18);
		tvContext.setTextSize(18);
		tvPoint.setTextSize(18);
		tvNumber.setTextSize(18);
		tvChangePoint.setTextSize(18);
		tvPreferentialName.setTextSize(18);
		tvChangeNumber.setTextSize(18);
		tvChooesNumber.setTextSize(18);
		buttonCouponInfo.setTextSize(17);
		buttonSpecifications.setTextSize(17);
		buttonCareful.setTextSize(17);
		
		return view;
	}
	
	/**
	 * Scales only the title bar of the web-view screen: the bar height, the back button and a 19
	 * sp title.
	 */
	public static View viewActvitiyWebView(Activity mActivity) {
		
		final SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData", 0);
		View view = View.inflate(mActivity, R.layout.activity_webview, null);

		RelativeLayout layoutTitlebar=(RelativeLayout)view.findViewById(R.id.webview_layout_title);
		Button buttonBack=(Button)view.findViewById(R.id.webview_button_back);
		TextView tvTitle=(TextView)view.findViewById(R.id.webview_textview_title);
		
		layoutTitlebar.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		buttonBack.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*130);
		buttonBack.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*88);
		tvTitle.setTextSize(19);
		return view;
	}
	
	
	
	
	
	// item ********
	public static View adapterMyCouponitem(Context mContext){
		// Builds one coupon list row from adapter_mycoupon_item. It takes a Context rather than an
		// Activity because it only needs preferences and inflation. Each call inflates a new row.
		// The row is 150 units high, with a 120-unit square icon, a 104-unit square status image
		// and an 80-unit-wide tvSend text.
		final SharedPreferences mPrefs = mContext.getSharedPreferences("UserData", 0);
		View view=View.inflate(mContext, R.layout.adapter_mycoupon_item, null);
		
		RelativeLayout layoutcontext=(RelativeLayout)view.findViewById(R.id.item_mycoupon_layout_context);
		ImageView imageIcon=(ImageView)view.findViewById(R.id.item_mycoupon_imageview_icon);
		ImageView imageUse=(ImageView)view.findViewById(R.id.item_mycoupon_imageview_use);
		TextView tvPreferentialName=(TextView)view.findViewById(R.id.item_mycoupon_textview_preferentialname);
		TextView tvStoryName=(TextView)view.findViewById(R.id.item_mycoupon_textview_storyname);
		TextView tvNumber=(TextView)view.findViewById(R.id.item_mycoupon_textview_number);
		TextView tvPoint=(TextView)view.findViewById(R.id.item_mycoupon_textview_point);
		TextView tvCouponNama=(TextView)view.findViewById(R.id.item_mycoupon_textview_couponname);
		TextView tvSend=(TextView)view.findViewById(R.id.item_mycoupon_textview_send);
		
		((ViewGroup.MarginLayoutParams)imageIcon.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*10);
		((ViewGroup.MarginLayoutParams)tvCouponNama.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*2);
		// Row padding is 15 units at the sides by rateX but 5 above and 8 below by rateY. With
		// rateY 1.5 the content starts 7 px from the top and ends 12 px from the bottom.
		layoutcontext.setPadding((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*5), (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*8));
		
		layoutcontext.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*150);
		// The icon is 120 units square with a 10-unit right margin set above: 180 x 180 px and 15
		// px at rateX 1.5.
		imageIcon.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*120);
		imageIcon.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*120);

		imageUse.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*104);
		imageUse.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*104);
		tvSend.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*80);
		
		
		// Text is 15 sp except the 18 sp store name; none of it follows the stored factors.
		tvPreferentialName.setTextSize(15);;
		tvStoryName.setTextSize(18);;
		tvNumber.setTextSize(15);;
		tvPoint.setTextSize(15);;
		tvCouponNama.setTextSize(15);;
		tvSend.setTextSize(15);;
		return view;
		
	}

	/**
	 * Builds one store row for the coupon exchange list. It is 226 units high and padded 15 units
	 * at the sides, with two 248 x 68 buttons and all text at 18 sp.
	 */
	public static View adapterRightStoryitem(Context mContext){
		final SharedPreferences mPrefs = mContext.getSharedPreferences("UserData", 0);
		View view=View.inflate(mContext, R.layout.adapter_couponexchange_rightstory_item, null);
		
		RelativeLayout layouTitemContext=(RelativeLayout)view.findViewById(R.id.item_trightstory_context);
		TextView tvitemStorytitle=(TextView)view.findViewById(R.id.item_rightstory_storytitle);
		TextView tvitemDistance=(TextView)view.findViewById(R.id.item_rightstory_distance);
		TextView tvitemNumberPhone=(TextView)view.findViewById(R.id.item_rightstory_numberphone);
		TextView tvitemAddress=(TextView)view.findViewById(R.id.item_rightstory_numberphone);
		Button buttonMap=(Button)view.findViewById(R.id.rightstory_button_address_item);
		Button buttonCell=(Button)view.findViewById(R.id.rightstory_button_phone_item);
		
		// Only horizontal padding is scaled. setPadding also sets top and bottom to 0, replacing
		// whatever the layout declared.
		layouTitemContext.setPadding((int)(mPrefs.getFloat("rateX", 0)*15), 0, (int)(mPrefs.getFloat("rateX", 0)*15), 0);
		buttonMap.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*248);
		buttonMap.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*68);
		buttonCell.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*248);
		buttonCell.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*68);
		// 226 units is the tallest row among the item builders: 339 px at rateX 1.5.
		layouTitemContext.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*226);
		 
		
		tvitemStorytitle.setTextSize(18);;
		tvitemDistance.setTextSize(18);;
		tvitemNumberPhone.setTextSize(18);;
		tvitemAddress.setTextSize(18);
		return view;
		
	}

	/**
	 * Builds one category row: 90 units high, with a 60-unit square icon inset 15 units on both
	 * sides, and 18 sp text.
	 */
	public static View adapterClassifyitem(Context mContext){
			final SharedPreferences mPrefs = mContext.getSharedPreferences("UserData", 0);
			View view=View.inflate(mContext, R.layout.adapter_exchange_classify_item, null);
			
			LinearLayout  layoutClassifyContext=(LinearLayout)view.findViewById(R.id.item_layout_classify_context);
			ImageView imageIcon=(ImageView)view.findViewById(R.id.item_imageview_classify);
			TextView tvClassify=(TextView)view.findViewById(R.id.item_textview_classify);
			
			((ViewGroup.MarginLayoutParams)imageIcon.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
			((ViewGroup.MarginLayoutParams)imageIcon.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
			
			// At rateX 1.5 the row is 135 px and the icon 90 x 90 px, with 22 px on each side.
			layoutClassifyContext.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
			imageIcon.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*60);
			imageIcon.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*60);
			
			tvClassify.setTextSize(18);

			return view;
	}

	/**
	 * Uses the category row's sizes for adapter_exchange_classify_each_item and its own ids.
	 */
	public static View adapterClassifyEachitem(Context mContext){
		final SharedPreferences mPrefs = mContext.getSharedPreferences("UserData", 0);
		View view=View.inflate(mContext, R.layout.adapter_exchange_classify_each_item, null);
		
		LinearLayout  layoutClassifyContext=(LinearLayout)view.findViewById(R.id.item_layout_classify_each_context);
		ImageView imageIcon=(ImageView)view.findViewById(R.id.item_imageview_classify_each);
		TextView tvClassify=(TextView)view.findViewById(R.id.item_textview_classify_each);
		
		((ViewGroup.MarginLayoutParams)imageIcon.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		((ViewGroup.MarginLayoutParams)imageIcon.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*15);
		
		layoutClassifyContext.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*90);
		imageIcon.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*60);
		imageIcon.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*60);
		
		tvClassify.setTextSize(18);

		return view;
	}

	/**
	 * Builds one point-history row: 150 units high, with a 120-unit square image, the two name
	 * texts at 18 sp and the rest at 15 sp.
	 */
	public static View adapterMpointSearchHistory(Context mContext){
		
		final SharedPreferences mPrefs = mContext.getSharedPreferences("UserData", 0);
		View view=View.inflate(mContext, R.layout.adapter_mpointsearch_history_item, null);
		
		RelativeLayout layoutbg=(RelativeLayout)view.findViewById(R.id.item_mpointsearch_layout_context_bg);
		LinearLayout layoutContextPreferential=(LinearLayout)view.findViewById(R.id.item_mpointsearch_layout_context_preferential);
		ImageView imageTitleView=(ImageView)view.findViewById(R.id.item_mpointsearch_image);
		
		TextView tvStoryName=(TextView)view.findViewById(R.id.item_mpointsearch_textview_storyname);
		TextView tvPreferentialName=(TextView)view.findViewById(R.id.item_mpointsearch_textview_preferentialname);
		TextView tvDataTime=(TextView)view.findViewById(R.id.item_mpointsearch_textview_datatime);
		TextView tvCouponName=(TextView)view.findViewById(R.id.item_mpointsearch_textview_couponname);
		TextView tvGot=(TextView)view.findViewById(R.id.item_mpointsearch_textview_got);
		TextView tvNumber=(TextView)view.findViewById(R.id.item_mpointsearch_textview_number);
		TextView tvPoint=(TextView)view.findViewById(R.id.item_mpointsearch_textview_point);
		
		((ViewGroup.MarginLayoutParams)imageTitleView.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateY", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15),(int) (mPrefs.getFloat("rateY", 0)*15));
		((ViewGroup.MarginLayoutParams)layoutContextPreferential.getLayoutParams()).setMargins(0, 0, (int)(mPrefs.getFloat("rateX", 0)*15),0);
												
		// The image's top and bottom margins use rateY, while its size and the row height use
		// rateX. With both factors at 1.5 the parts come to 22 + 180 + 22 = 224 px against the 225
		// px row height. The preferential block gets only a 15-unit right margin.
		imageTitleView.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*120);
		imageTitleView.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*120);
		layoutbg.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*150);
		
		tvStoryName.setTextSize(18);
		tvPreferentialName.setTextSize(18);
		tvDataTime.setTextSize(15);
		tvCouponName.setTextSize(15);
		tvGot.setTextSize(15);
		tvNumber.setTextSize(15);
		tvPoint.setTextSize(15);
		
		return view;
	}
	
	
	/**
	 * Builds one exchange list row: 150 units high, with a 150-unit square icon box, a 120-unit
	 * square icon, a 70-unit-wide count text, and text mostly at 15 sp.
	 */
	public static View adapterExchangeitem(Context mContext){
		final SharedPreferences mPrefs = mContext.getSharedPreferences("UserData", 0);
		View view=View.inflate(mContext, R.layout.adapter_exchange_item, null);
				
		RelativeLayout layoutbg=(RelativeLayout)view.findViewById(R.id.item_exchange_layout_context_bg);
		RelativeLayout layouticon=(RelativeLayout)view.findViewById(R.id.item_exchange_layout_context_icon);
		LinearLayout layoutContextCoupon=(LinearLayout)view.findViewById(R.id.item_exchange_layout_context_coupon);
		TextView tvStoryName=(TextView)view.findViewById(R.id.item_exchange_textview_storyname);
		TextView tvCouponName=(TextView)view.findViewById(R.id.item_exchange_textview_couponname);
		TextView tvPoint=(TextView)view.findViewById(R.id.item_exchange_textview_point);
		TextView tvNumber=(TextView)view.findViewById(R.id.item_exchange_textview_number);
		TextView tvOther=(TextView)view.findViewById(R.id.item_exchange_textview_other);
		TextView tvOtherNumber=(TextView)view.findViewById(R.id.item_exchange_textview_othernumber);
		TextView tvDistance=(TextView)view.findViewById(R.id.item_exchange_textview_distance);
		ImageView imageIcon=(ImageView)view.findViewById(R.id.item_exchange_imageview_icon);
		BadgeView view1=(BadgeView)view.findViewById(R.id.item_exchange_badge_numbericon);
		
		// The coupon block is padded only on top (5 rateY) and on the right (5 rateX). The point
		// text gets 5 units on its left and 30 on its right: 7 and 45 px at rateX 1.5.
		layoutContextCoupon.setPadding(0, (int)(mPrefs.getFloat("rateY", 0)*5), (int)(mPrefs.getFloat("rateX", 0)*5), 0);
		((ViewGroup.MarginLayoutParams)tvPoint.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		((ViewGroup.MarginLayoutParams)tvPoint.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*30);
		
		layoutbg.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*150);
		imageIcon.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*120);
		imageIcon.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*120);
		
		// The icon box equals the row height on both axes. At rateX 2 it is 300 x 300 px, and the
		// 240 px icon is 60 px smaller on each axis.
		layouticon.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*150);
		layouticon.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*150);
		
		// Only the width of the count text is fixed, at 70 units or 105 px at rateX 1.5; its
		// height comes from the layout.
		tvNumber.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*70);
		
		// The coupon name is 18 sp and all other texts 15 sp.
		tvStoryName.setTextSize(15);
		tvCouponName.setTextSize(18);
		tvPoint.setTextSize(15);
		tvNumber.setTextSize(15);
		tvOther.setTextSize(15);
		tvOtherNumber.setTextSize(15);
		tvDistance.setTextSize(15);
		
		return view;
		
	}
	
	
	/**
	 * Builds one row for a store's coupon list. Its 120-unit icon is inset 15 rateX units on every
	 * side, and its point and coupon-name texts have small 5 to 30 unit margins.
	 */
	public static View adapterExchangeEachitem(Context mContext){
		
		final SharedPreferences mPrefs = mContext.getSharedPreferences("UserData", 0);
		View view=View.inflate(mContext, R.layout.adapter_exchange_each_item, null);
				
		RelativeLayout layoutbg=(RelativeLayout)view.findViewById(R.id.item_exchange_each_layout_context_bg);
		LinearLayout layoutContextPoint=(LinearLayout)view.findViewById(R.id.item_exchange_each_layout_contextpoint);
		TextView tvCouponName=(TextView)view.findViewById(R.id.item_exchange_each_textview_couponname);
		TextView tvPoint=(TextView)view.findViewById(R.id.item_exchange_each_textview_point);
		TextView tvNumber=(TextView)view.findViewById(R.id.item_exchange_each_textview_number);
		TextView tvOther=(TextView)view.findViewById(R.id.item_exchange_each_textview_other);
		TextView tvOtherNumber=(TextView)view.findViewById(R.id.item_exchange_each_textview_othernumber);
		ImageView imageIcon=(ImageView)view.findViewById(R.id.item_exchange_each_imageview_icon);
		
		((ViewGroup.MarginLayoutParams)imageIcon.getLayoutParams()).setMargins((int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15), (int)(mPrefs.getFloat("rateX", 0)*15));
		((ViewGroup.MarginLayoutParams)tvPoint.getLayoutParams()).leftMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		((ViewGroup.MarginLayoutParams)tvPoint.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*30);
		((ViewGroup.MarginLayoutParams)layoutContextPoint.getLayoutParams()).bottomMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		((ViewGroup.MarginLayoutParams)tvCouponName.getLayoutParams()).topMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		((ViewGroup.MarginLayoutParams)tvCouponName.getLayoutParams()).rightMargin=(int)(mPrefs.getFloat("rateX", 0)*5);
		
		
		
		// As in the store page header, 15 + 120 + 15 equals the 150-unit row height in base units.
		// At rateX 1.5 the truncated parts sum to 224 px against 225.
		layoutbg.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*150);
		imageIcon.getLayoutParams().height=(int)(mPrefs.getFloat("rateX", 0)*120);
		imageIcon.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*120);
		tvNumber.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*70);
		tvCouponName.setTextSize(18);
		tvPoint.setTextSize(15);
		tvNumber.setTextSize(15);
		tvOther.setTextSize(15);
		tvOtherNumber.setTextSize(15);
		
		return view;
		
	}
	
	
	
	
	
	
	// dialog *******
	public static View dialogOneWheelview(Context mContext) {
		
		// Builds the single-wheel picker dialog. The only change it makes is 21 sp text on its two
		// buttons.
		final SharedPreferences mPrefs = mContext.getSharedPreferences("UserData", 0);
		View view = View.inflate(mContext, R.layout.dialog_one_wheelview, null);
		
		Button btncancel = (Button) view.findViewById(R.id.dialog_one_wheelview_button_cancel);
		Button btnnext = (Button) view.findViewById(R.id.dialog_one_wheelview_button_next);
				
		// 21 sp is the largest button text in this class and is shared by all three wheel dialogs.
		btncancel.setTextSize(21);
		btnnext.setTextSize(21);
		return view;
	}

	public static View dialogTwoWheelview(Context mContext) {

		final SharedPreferences mPrefs = mContext.getSharedPreferences("UserData", 0);
		View view = View.inflate(mContext, R.layout.dialog_two_wheelview, null);
		
		// Filling DisplayMetrics from the window's default display requires mContext to be an
		// Activity. Any other Context throws ClassCastException at the cast below.
		DisplayMetrics dM = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dM);
		// The subtraction and division are done on ints before the result becomes a float, so the
		// fraction is dropped: a display 1081 px wide gives (1081 - 30) / 2 = 525, the same as
		// 1080.
		float pixelX=(dM.widthPixels-30)/2;
		Button btncancel = (Button) view.findViewById(R.id.dialog_two_wheelview_button_cancel);
		Button btnnext = (Button) view.findViewById(R.id.dialog_two_wheelview_button_next);
		WheelView one=(WheelView)view.findViewById(R.id.dialog_two_wheelview_one);
		WheelView two=(WheelView)view.findViewById(R.id.dialog_two_wheelview_two);
		
		// Each wheel's width is that pixel half multiplied again by rateX. With 525 and rateX 1.5,
		// each wheel is (int)787.5 = 787 px.
		one.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*pixelX);
		two.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*pixelX);

		btncancel.setTextSize(21);
		btnnext.setTextSize(21);

		return view;
	}

	public static View dialogThreeWheelview(Context mContext) {

		final SharedPreferences mPrefs = mContext.getSharedPreferences("UserData", 0);
		View view = View.inflate(mContext, R.layout.dialog_three_wheelview, null);
		
		DisplayMetrics dM = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dM);
		// Integer division again: a 1080 px display gives (1080 - 10) / 3 = 356, with the
		// remainder 2 dropped before the value is used as a float.
		float pixelX=(dM.widthPixels-10)/3;
		
		RelativeLayout context=(RelativeLayout)view.findViewById(R.id.dialog_three_wheelview_layout_context);
		Button btncancel = (Button) view.findViewById(R.id.dialog_three_wheelview_button_cancel);
		Button btnnext = (Button) view.findViewById(R.id.dialog_three_wheelview_button_next);
		WheelView one=(WheelView)view.findViewById(R.id.dialog_three_wheelview_one);
		WheelView two=(WheelView)view.findViewById(R.id.dialog_three_wheelview_two);
		WheelView three=(WheelView)view.findViewById(R.id.dialog_three_wheelview_three);
		
		// The content container takes the raw display width, not scaled by rateX, while the three
		// wheels below get the third multiplied by rateX. With 356 and rateX 1, each wheel is 356
		// px and the three take 1068 of 1080 px.
		context.getLayoutParams().width=dM.widthPixels;
		one.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*pixelX);
		two.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*pixelX);
		three.getLayoutParams().width=(int)(mPrefs.getFloat("rateX", 0)*pixelX);

		// Both dialog buttons get 21 sp, as in the other wheel dialogs.
		btncancel.setTextSize(21);
		btnnext.setTextSize(21);

		return view;
	}


}
