/*
 * A screen for entering, editing or deleting a saved credit card. viewActive builds the form and
 * fills it from app.mTmpPayBean in one of three ways: from a stored card, from a pending card.io
 * scan, or empty. Confirm checks the fields, then asks TaxiService to run a verifycard request.
 * The reply comes back through evtIntent to verifycardHandler, which on success writes a masked
 * card to PayDB, saves a default card id under "BankSetting" and pops the stack. The scan button
 * starts card.io, and onActivityResult stores the scan where init reads it; viewSave and viewClose
 * drop the view references.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetec.GetTaxi.CommonUI;
import com.obtetec.GetTaxi.IStackHost;
import com.obtetec.GetTaxi.ITmcView;
import com.obtetec.GetTaxi.Layoutset;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;
import com.obtetec.GetTaxi.TaxiService;
import com.obtetec.GetTaxi.bean.PayCardBean;
import com.obtetec.GetTaxi.ws.TaskApiVerifycard;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;
import com.obtetec.net.Coder2;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class PayCardMgrDetail extends CommonUI {
	/**
	 * Held weakly so this object does not keep the activity or preferences alive; each use calls
	 * get() and assumes the referent is still there.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	private IStackHost mStackHost;

	private Button btnBack;
	private TextView mainTitle;
	private Button card_setting_ok;

	private EditText card_num1;
	private EditText card_num2;
	private EditText card_num3;
	private EditText card_num4;
	private EditText card_limit_date;
	private Button scan_card;
	/**
	 * Card brand: on confirm it comes from the first digit, when editing from the stored bean,
	 * after a scan from app.mTmpPayBean.cardType, and it falls back to "VISA" when inserting.
	 */
	private String card_type = "VISA";

	/**
	 * Request code given to startActivityForResult for the card.io scan.
	 */
	private int CARD_SCAN_REQUEST_CODE = 100;

	private PayCardBean bean;
	private String id;
	private ImageView btnDelete;
	/**
	 * Either "INSERT" or "UPDATE", set by init; verifycardHandler uses it to add a new row or to
	 * rewrite the row with this id.
	 */
	private String action;
	private FrameLayout frameLayout;
	private LayoutInflater layoutInflater;
	private View child;
	private FragmentActivity activity;
	private TaxiApp app;

	public PayCardMgrDetail(FragmentActivity ctx, SharedPreferences pref,
			IStackHost stack) {
		mCtx = new WeakReference<FragmentActivity>(ctx);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = stack;
		app = (TaxiApp) ctx.getApplicationContext();
	}

	/**
	 * The confirm case does not save anything itself; it starts an asynchronous verification whose
	 * answer arrives later through evtIntent.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnBack:
			app.isNewCard = false;
			mStackHost.uiPop();
			break;

		case R.id.card_limit_date:
			Calendar c = Calendar.getInstance();
			// The field holds MMYY, so the text "1230" sets YEAR 2030 and MONTH 11, since Calendar
			// months start at zero; an empty field opens the picker at today's date.
			if (!card_limit_date.getText().toString().equals("")
					&& card_limit_date.getText().toString().length() != 0) {
				String card_limit_date_str = card_limit_date.getText()
						.toString();
				String mm = card_limit_date_str.substring(0, 2);
				c.set(Calendar.YEAR,
						Integer.parseInt("20" + card_limit_date_str.substring(
								2, 4)));
				c.set(Calendar.MONTH, Integer.parseInt(mm) - 1);
			}
			MyDatePickerDialog d = new MyDatePickerDialog(activity,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Writes MMYY: monthOfYear starts at zero, so 8 becomes "09" after
							// zero padding, followed by the last two digits of the year; the day
							// is ignored.
							if (String.valueOf(monthOfYear + 1).length() < 2) {
								card_limit_date.setText("0" + (monthOfYear + 1)
										+ String.valueOf(year).substring(2, 4));
							} else {
								card_limit_date.setText((monthOfYear + 1)
										+ String.valueOf(year).substring(2, 4));
							}

						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			d.setPermanentTitle("有效期限");
			showDate(d);
			break;

		case R.id.scan_card:
			// Saved before leaving because init's scan branch restores card_type from
			// app.mTmpPayBean.cardType when the form is built again.
			app.mTmpPayBean.cardType = card_type;

			Intent scanIntent = new Intent(activity, CardIOActivity.class);
			// Asks card.io for the expiry date but not for CVV or postal code, and still lets the
			// user type the number by hand.
			scanIntent.putExtra("io.card.payment.requireExpiry", true);
			scanIntent.putExtra("io.card.payment.requireCVV", false);
			scanIntent.putExtra("io.card.payment.requirePostalCode", false);
			scanIntent.putExtra("io.card.payment.useCardIOLogo", true);
			scanIntent.putExtra("io.card.payment.suppressManual", false);
			activity.startActivityForResult(scanIntent, CARD_SCAN_REQUEST_CODE);
			break;

		case R.id.card_setting_ok:

			String num1 = card_num1.getText().toString();
			String num2 = card_num2.getText().toString();
			String num3 = card_num3.getText().toString();
			String num4 = card_num4.getText().toString();
			String card_limit = card_limit_date.getText().toString();

			// The checks run in order and stop at the first failure, each showing its own message:
			// the four groups and the expiry must be non-empty, the joined number must pass the
			// Luhn check, and the expiry must not have passed.
			if (!checkField(card_num1, "請輸入信用卡號碼!")) {
				break;
			}

			if (!checkField(card_num2, "請輸入信用卡號碼!")) {
				break;
			}

			if (!checkField(card_num3, "請輸入信用卡號碼!")) {
				break;
			}

			if (!checkField(card_num4, "請輸入信用卡號碼!")) {
				break;
			}

			if (!checkField(card_limit_date, "請輸入信用卡有效期限!")) {
				break;
			}

			if (!checkField(num1 + num2 + num3 + num4,
					"請確認所輸入的信用卡卡號是否正確!")) {
				break;
			}

			// The first six digits are sent as card_no_6 below, so fewer than six characters here
			// would make substring(0, 6) throw.
			if ((num1 + num2).length() < 6) {
				JDialog.showMessage(activity, "提示訊息", "請確認所輸入的信用卡卡號是否正確!");
				break;
			}

			// The expiry text is MMYY, so "1230" becomes year "2030" and month "12", joined as
			// "203012" for the yyyyMM parser.
			String month = card_limit.substring(0, 2);
			String year = "20" + card_limit.substring(2, 4);
			if (!isCardExpired(year + month, "請確認信用卡有效期限是否正確!")) {
				break;
			}

			// A first digit other than 4, 5 or 3 leaves card_type at whatever value it already
			// had.
			if (num1.startsWith("4")) {
				card_type = "VISA";
			} else if (num1.startsWith("5")) {
				card_type = "MASTER";
			} else if (num1.startsWith("3")) {
				card_type = "JCB";
			}

			String limit_date = card_limit_date.getText().toString();
			String mm = limit_date.substring(0, 2);
			String yyyy = "20" + limit_date.substring(2, 4);

			// Sends the lower-cased brand, the expiry as yyyyMM, the last group, the first six
			// digits, and Coder2.Encode of the phone together with "number/yyyyMM/".
			doVerifycard(card_type.toLowerCase(), yyyy + mm, num4,
					(num1 + num2).substring(0, 6),
					Coder2.Encode(app.phone, num1 + num2 + num3 + num4 + "/"
							+ yyyy + mm + "/"));
			break;

		case R.id.btnDelete:
			// On "是" the card row is deleted and the saved default id becomes the id of the last
			// remaining card, or "" when none remain. The temporary card and scan are then cleared
			// and the screen pops.
			JDialog.showDialog(mCtx.get(), "提示訊息", "是否要刪除此信用卡?", "是",
					"否", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							PayDB db = new PayDB(mCtx.get());
							db.open();
							db.deleteCreditCardWhere(id);
							ArrayList<PayCardBean> list = db
									.getCreditCardList();
							SharedPreferences settings = mCtx.get()
									.getSharedPreferences("BankSetting", 0);
							if (list.size() > 0) {
								String id = list.get(list.size() - 1).getId();
								settings.edit().putString("id", id).commit();
							} else {
								settings.edit().putString("id", "").commit();
							}
							db.close();

							app.mTmpPayBean.cardBean = null;
							app.mTmpPayBean.scanResult = null;

							mStackHost.uiPop();
						}
					}, true, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			break;
		}
	}

	private void doVerifycard(String card_type, String card_exp,
			String card_no_4, String card_no_6, String card_no) {
		// Nothing is sent unless the host activity agrees to show the progress dialog.
		if (((ITmcView) mCtx.get()).evtTmcShowProgressDialog("查詢中", "請稍候...")) {
			String apiBody = null;
			try {
				// If building the JSON throws, apiBody stays null and is still passed on to the
				// service.
				apiBody = TaskApiVerifycard.paramToJsonString(app.webService,
						card_type, card_exp, card_no_4, card_no_6, card_no);
			} catch (Exception e) {
			}

			// The reply returns as an intent whose _cmd is "verifycard", which evtIntent sends on
			// to verifycardHandler.
			TaxiService.actionCommand(mCtx.get().getBaseContext(), TaxiService
					.packCommandBundle(apiBody, "request", "verifycard"));

		}
	}
	
	/**
	 * Returns true only when the extras carry _cmd "verifycard"; any other command is left to the
	 * caller.
	 */
	public boolean evtIntent(Intent intent, boolean stopUI) {
		boolean ret = false;

		Bundle b = intent.getExtras();
		if (b != null) {
			if (b.getString("_cmd").equals("verifycard")) {
				verifycardHandler(b, stopUI);
				ret = true;
			}
		}
		return ret;
	}	
	
	private void verifycardHandler(Bundle b, boolean stopUI) {
		int apiStatus = b.getInt("apiStatus");
		String resp = b.getString("respStr");
		// When stopUI is true the reply is ignored: nothing is saved and no message is shown.
		if (!stopUI) {
			// Status 0 means the card passed; it is then saved from whatever the fields still
			// hold.
			if (apiStatus == 0) {

				String num1 = card_num1.getText().toString();
				String num2 = card_num2.getText().toString();
				String num3 = card_num3.getText().toString();
				String num4 = card_num4.getText().toString();
				String limit_date = card_limit_date.getText().toString();

				PayCardBean bean = new PayCardBean();
				if (num1.startsWith("4")) {
					bean.setCardType("VISA");
				} else if (num1.startsWith("5")) {
					bean.setCardType("MASTER");
				} else if (num1.startsWith("3")) {
					bean.setCardType("JCB");
				}

				// The stored number is 16 characters: the first six digits, six "●" marks and the
				// last four. For example, 4111 1122 2233 3344 becomes "411111●●●●●●3344", and init
				// reads characters 12 to 16 as the last group.
				bean.setCardNum(num1 + num2.substring(0, 2) + "●●" + "●●●●"
						+ num4);
				String mm = limit_date.substring(0, 2);
				String yyyy = "20" + limit_date.substring(2, 4);

				// The full number and expiry are kept only in their Coder2-encoded form.
				bean.setEncodeNum(Coder2.Encode(app.phone, num1 + num2 + num3
						+ num4 + "/" + yyyy + mm + "/"));
				bean.setCardLimitDate(limit_date);
				bean.setCardAuthNum("");

				PayDB db = new PayDB(activity);
				db.open();
				if (action.equals("INSERT")) {
					db.insertCreditCard(bean);
				} else if (action.equals("UPDATE")) {
					db.updateCreditCardWhere(id, bean);
				}

				// The last card in the list becomes the default id under "BankSetting"; if the
				// list is empty, the preference is left unchanged.
				ArrayList<PayCardBean> list = db.getCreditCardList();

				if (list.size() > 0) {
					String id = list.get(list.size() - 1).getId();
					SharedPreferences settings = mCtx.get().getSharedPreferences(
							"BankSetting", 0);
					settings.edit().putString("id", id).commit();
				}
				db.close();

				mStackHost.uiPop();
	
			} else {
				// A desc field in the JSON reply is shown as the error; a reply that cannot be
				// parsed, has no desc or has an empty one falls back to the generic failure
				// message.
				String desc;
				try {
					JSONObject jo = new JSONObject(resp);
					desc = jo.getString("desc");
				} catch (Exception e) {
					JDialog.showMessage(mCtx.get(), "提示事項", "信用卡驗證失敗!");
					return;
				}
				if (desc.length() != 0) {
					JDialog.showMessage(mCtx.get(), "提示事項", desc);
				} else {
					JDialog.showMessage(mCtx.get(), "提示事項",
							"信用卡驗證失敗!");
				}
			}
		}

	}

	/**
	 * Stores a returned card.io scanResult in app.mTmpPayBean, where init reads it to prefill the
	 * form; a result without that extra, such as a cancelled scan, only shows a notice.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((data != null) && (data.hasExtra("io.card.payment.scanResult"))) {
			app.mTmpPayBean.scanResult = (CreditCard) data
					.getParcelableExtra("io.card.payment.scanResult");
		} else {
			JDialog.showMessage(mCtx.get(), "提示訊息", "取消掃描信用卡！");
		}
	}

	/**
	 * Order matters: findView sets activity and the field views, and setListener and init both use
	 * them.
	 */
	public void viewActive(int subId) {
		findView();
		setListener();
		init();

		app = (TaxiApp) activity.getApplicationContext();
		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity, app);
		TabCount.setHistoryCnt(activity, app);
	}

	private void findView() {
		activity = mCtx.get();
		// The detail form is inflated into the frameLayout of the shared pay-card frame, so the
		// field lookups below search child rather than the activity.
		View view = Layoutset.setPayCardMain(activity);
		activity.setContentView(view);

		btnDelete = (ImageView) activity.findViewById(R.id.btnDelete);
		btnBack = (Button) activity.findViewById(R.id.btnBack);
		mainTitle = (TextView) activity.findViewById(R.id.mainTitle);
		mainTitle.setText("信用卡設定");
		frameLayout = (FrameLayout) activity.findViewById(R.id.frameLayout);

		layoutInflater = LayoutInflater.from(activity);
		child = layoutInflater.inflate(R.layout.pay_card_detail, null);
		frameLayout.addView(child);

		card_setting_ok = (Button) child.findViewById(R.id.card_setting_ok);
		card_num1 = (EditText) child.findViewById(R.id.card_num1);
		card_num2 = (EditText) child.findViewById(R.id.card_num2);
		card_num3 = (EditText) child.findViewById(R.id.card_num3);
		card_num4 = (EditText) child.findViewById(R.id.card_num4);
		card_limit_date = (EditText) child.findViewById(R.id.card_limit_date);
		scan_card = (Button) child.findViewById(R.id.scan_card);

		// The scan button is shown only when card.io can read cards with this device's camera.
		if (CardIOActivity.canReadCardWithCamera(activity)) {
			scan_card.setVisibility(View.VISIBLE);
		} else {
			scan_card.setVisibility(View.GONE);
		}
	}

	/**
	 * Each of the first three number fields moves focus to the next one as soon as it holds four
	 * characters; the fourth field has no watcher.
	 */
	private void setListener() {
		btnBack.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		card_setting_ok.setOnClickListener(this);
		card_limit_date.setOnClickListener(this);
		scan_card.setOnClickListener(this);

		// Card number插入後自動跳轉
		card_num1.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 4) {
					card_num2.requestFocus();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		card_num2.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 4) {
					card_num3.requestFocus();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		card_num3.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 4) {
					card_num4.requestFocus();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void init() {

		// Three cases: a stored card with an id opens for editing, a pending scan prefills a new
		// card, and otherwise the form starts empty for an insert.
		if (app.mTmpPayBean.cardBean != null
				&& app.mTmpPayBean.cardBean.getId() != null) {
			btnDelete.setVisibility(View.VISIBLE);
			bean = app.mTmpPayBean.cardBean;
			id = bean.getId();
			card_type = bean.getCardType();
			String card_num = bean.getCardNum();
			String card_limit_date_str = bean.getCardLimitDate();
			// Only the last four digits are known in clear, taken from characters 12 to 16 of the
			// masked stored number; the first three groups show placeholder marks.
			card_num1.setText("●●●●");
			card_num2.setText("●●●●");
			card_num3.setText("●●●●");
			card_num4.setText(card_num.substring(12, 16));
			card_limit_date.setText(card_limit_date_str);
			action = "UPDATE";
		} else if (app.mTmpPayBean.scanResult != null) {
			btnDelete.setVisibility(View.INVISIBLE);
			card_type = app.mTmpPayBean.cardType;
			// Spaces are removed before slicing, and a number shorter than 16 digits leaves the
			// later fields short or empty.
			card_num1
					.setText(slicePart(app.mTmpPayBean.scanResult.cardNumber
							.replaceAll(" ", ""), 0, 4));
			card_num2
					.setText(slicePart(app.mTmpPayBean.scanResult.cardNumber
							.replaceAll(" ", ""), 4, 8));
			card_num3
					.setText(slicePart(app.mTmpPayBean.scanResult.cardNumber
							.replaceAll(" ", ""), 8, 12));
			card_num4
					.setText(slicePart(app.mTmpPayBean.scanResult.cardNumber
							.replaceAll(" ", ""), 12, 16));
			// An expiryMonth of 7 becomes "07", and the year keeps its last two digits, giving the
			// same MMYY form the picker writes.
			String month = String
					.valueOf(app.mTmpPayBean.scanResult.expiryMonth);
			if (month.length() < 2) {
				month = "0" + month;
			}
			String year = String.valueOf(app.mTmpPayBean.scanResult.expiryYear);
			card_limit_date.setText(month + year.substring(2, 4));
		} else {
			btnDelete.setVisibility(View.INVISIBLE);
			action = "INSERT";
			// card_type can be null here after viewSave or viewClose has cleared it.
			if (card_type == null) {
				card_type = "VISA";
			}
		}
	}

	/**
	 * Drops view references and per-card fields when the screen is hidden; unlike viewClose, it
	 * keeps action and leaves app.mTmpPayBean untouched.
	 */
	public void viewSave() {
		activity = null;
		layoutInflater = null;
		frameLayout = null;
		child = null;
		mainTitle = null;
		btnDelete = null;
		btnBack = null;
		card_setting_ok = null;
		card_num1 = null;
		card_num2 = null;
		card_num3 = null;
		card_num4 = null;
		card_limit_date = null;
		card_type = null;
		bean = null;
		id = null;
		scan_card = null;
	}

	/**
	 * Also clears the scan result so a later opening does not refill the fields from an old scan,
	 * and the card, since PayTaxiReceipt and PayTaxiFailed branch on cardBean != null.
	 */
	public void viewClose() {
		activity = null;
		layoutInflater = null;
		frameLayout = null;
		child = null;
		mainTitle = null;
		btnDelete = null;
		btnBack = null;
		card_setting_ok = null;
		card_num1 = null;
		card_num2 = null;
		card_num3 = null;
		card_num4 = null;
		card_limit_date = null;
		card_type = null;
		bean = null;
		id = null;
		action = null;
		scan_card = null;
		app.mTmpPayBean.scanResult = null;
		app.mTmpPayBean.cardBean = null;
	}

	/**
	 * 尋找 DatePickerDialog 裡的 DatePicker
	 * 
	 * @param group
	 *            ： DatePickerDialog 裡的 ViewGroup
	 * @return DatePicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Searches depth-first and returns the first DatePicker found in child order, or null when
		// the tree has none.
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);

				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);

					if (result != null)
						return result;
				}
			}
		}

		return null;
	}

	/**
	 * 顯示 DatePicker
	 * 
	 * @param dialog
	 *            ： 需要顯示的 DatePickerDialog
	 */
	private void showDate(DatePickerDialog dialog) {
		dialog.show();

		DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());

		if (dialog != null) {
			// On API 14 and later, the second child of the picker's first layout is hidden. The
			// three spinners are then removed and only the second and first are added back, in
			// that order. The third is dropped, leaving two spinners to match the month-and-year
			// text that onDateSet writes.
			if (Build.VERSION.SDK_INT >= 14) {
				((ViewGroup) dp.getChildAt(0)).getChildAt(1).setVisibility(
						View.GONE);
				View numpk1 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(0);
				View numpk2 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(1);
				View numpk3 = ((ViewGroup) ((ViewGroup) dp.getChildAt(0))
						.getChildAt(0)).getChildAt(2);

				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
						.removeView(numpk1);
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
						.removeView(numpk2);
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
						.removeView(numpk3);

				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
						.addView(numpk2);
				((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0))
						.addView(numpk1);

			} else {
				// On older versions the layout is judged by width: if the first spinner is wider
				// than the third, the first two swap places and the third is dropped; otherwise
				// only the first is hidden.
				int width1 = ((ViewGroup) dp.getChildAt(0)).getChildAt(0)
						.getLayoutParams().width;
				int width2 = ((ViewGroup) dp.getChildAt(0)).getChildAt(2)
						.getLayoutParams().width;

				if (width1 > width2) {
					// 調換前兩個欄位的順序並移除第三個欄位
					View numberpk1 = ((ViewGroup) dp.getChildAt(0))
							.getChildAt(0);
					View numberpk2 = ((ViewGroup) dp.getChildAt(0))
							.getChildAt(1);
					View numberpk3 = ((ViewGroup) dp.getChildAt(0))
							.getChildAt(2);

					((ViewGroup) dp.getChildAt(0)).removeView(numberpk1);
					((ViewGroup) dp.getChildAt(0)).removeView(numberpk2);
					((ViewGroup) dp.getChildAt(0)).removeView(numberpk3);

					((ViewGroup) dp.getChildAt(0)).addView(numberpk2);
					((ViewGroup) dp.getChildAt(0)).addView(numberpk1);
				} else {
					((ViewGroup) dp.getChildAt(0)).getChildAt(0).setVisibility(
							View.GONE);
				}

			}
		}

	}

	/**
	 * For an empty field, moves focus to it, shows msg and returns false.
	 */
	private boolean checkField(EditText edText, String msg) {
		boolean flag = true;
		if (edText.getText().toString().length() == 0) {
			flag = false;
			edText.requestFocus();
			JDialog.showMessage(activity, "提示訊息", msg);
		}
		return flag;
	}

	/**
	 * Overload for the joined number: returns false and shows msg when the Luhn check fails.
	 */
	private boolean checkField(String CardNum, String msg) {
		boolean flag = true;
		if (!isValid(CardNum)) {
			flag = false;
			JDialog.showMessage(activity, "提示訊息", msg);
		}
		return flag;
	}

	/**
	 * Clamps both ends to the string length, so slicing "4111" from 4 to 8 gives "" instead of
	 * throwing.
	 */
	private String slicePart(String s, int start, int end) {
		return s.substring(Math.min(start, s.length()),
				Math.min(end, s.length()));
	}

	/**
	 * Keeps only digits, so spaces and the "●" placeholders are ignored by isValid.
	 */
	private String getDigitsOnly(String s) {
		StringBuffer digitsOnly = new StringBuffer();
		char c;
		for (int i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			if (Character.isDigit(c)) {
				digitsOnly.append(c);
			}
		}
		return digitsOnly.toString();
	}

	// Luhn Algorithm，用於判斷信用卡卡號是否有效
	private boolean isValid(String cardNumber) {
		int sum = 0;
		boolean alternate = false;

		cardNumber = getDigitsOnly(cardNumber);

		// Walks from the rightmost digit and doubles every second one; a doubled value over 9
		// becomes n % 10 + 1, so 16 becomes 7. "79927398713" sums to 70 and passes, and an empty
		// number sums to 0 and also passes.
		for (int i = cardNumber.length() - 1; i >= 0; i--) {
			int n = Integer.parseInt(cardNumber.substring(i, i + 1));
			if (alternate) {
				n *= 2;
				if (n > 9) {
					n = (n % 10) + 1;
				}
			}
			sum += n;
			alternate = !alternate;
		}

		return (sum % 10 == 0);
	}

	// 判斷信用卡是否過期
	private boolean isCardExpired(String date, String msg) {
		// Returns true while the expiry month has not ended and false otherwise, showing msg only
		// in that case; a date that cannot be parsed returns false with no message.
		boolean flag = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		Calendar c = Calendar.getInstance();
		Date now = c.getTime();
		Date end;

		try {
			c.setTime(sdf.parse(date)); // 有效期限
			c.add(Calendar.MONTH, 1); // 到當月最後一天為止
			end = c.getTime();
		} catch (ParseException e) {
			return flag;
		}

		// For example, "203012" parses to the start of December 2030, adding a month gives the
		// start of January 2031, and now must fall before that moment.
		if (now.before(end))
			flag = true;
		else {
			JDialog.showMessage(activity, "提示訊息", msg);
			flag = false;
		}

		return flag;
	}

}
