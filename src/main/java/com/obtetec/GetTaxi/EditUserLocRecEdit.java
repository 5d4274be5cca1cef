/*
 * Shows one history record (time, address, description) taken from the app's shared historyItem,
 * and lets the user save it as a named user location through a confirm dialog or move to other
 * screens. viewActive builds the layout, registers click handlers through the hosting activity,
 * fills the fields in init and refreshes the tab counters. onClick routes button taps to the stack
 * host, and the dialog's update button inserts the record through the activity's user-location
 * database. viewSave and viewClose drop the record and dialog, so app.historyItem must be set
 * again before the next activation.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtetec.GetTaxi.Adapter.UserLocDBAdapter;
import com.obtetec.GetTaxi.Data.HistoryItem;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;

public class EditUserLocRecEdit extends CommonUI {
	
	/**
	 * Each use calls get() with no null check, so the activity and preferences must still be alive
	 * whenever this screen runs.
	 */
	private WeakReference<FragmentActivity> mCtx;
	private WeakReference<SharedPreferences> mPrefs;
	/**
	 * Cached confirm dialog; null means the next showConfirmDialog inflates and builds a fresh
	 * one.
	 */
	private AlertDialog mDlgConfirmText;
	private View mDlgViewConfirmText;
	/**
	 * Copied from app.historyItem by init and read later by the dialog's update handler.
	 */
	private HistoryItem item;

	private IStackHost mStackHost;

	public EditUserLocRecEdit(FragmentActivity ctx, SharedPreferences pref,
			IStackHost stackHost) {
		this.mCtx = new WeakReference<FragmentActivity>(ctx);
		this.mPrefs = new WeakReference<SharedPreferences>(pref);
		this.mStackHost = stackHost;
	}

	/**
	 * Registration goes through the hosting activity, which must implement ITmcView or the cast
	 * throws.
	 */
	private final void setClickListener(int resId, boolean bOnOff) {
		Activity ctx = this.mCtx.get();
		((ITmcView) ctx).evtTmcViewSetClickListener(resId, bOnOff);
	}

	@Override
	public void viewActive(int orientation) {
		FragmentActivity ctx = this.mCtx.get();
		TaxiApp app = (TaxiApp) ctx.getApplicationContext();
		ITmcView tic = (ITmcView) this.mCtx.get();
		// The layout replaces the whole content view, so click registration and init's
		// findViewById calls must come after it.
		View v = Layoutset.SettingUserLocListRecEdit(ctx);
		ctx.setContentView(v);
		this.setClickListener(R.id.btnBack, true);
		this.setClickListener(R.id.subFunc1, true);
		this.setClickListener(R.id.subFunc3, true);
		this.setClickListener(R.id.btnClear, true);
		this.setClickListener(R.id.btnUpdate, true);
		this.init();
		TabCount.setIndispatchCnt(ctx, app);
		TabCount.setOnCarCnt(ctx, app);
		TabCount.setHistoryCnt(ctx, app);
	}

	private void init() {
		Activity ctx = this.mCtx.get();
		TaxiApp app = (TaxiApp) ctx.getApplicationContext();
		// A null historyItem or a missing view throws inside the try and is swallowed, leaving the
		// fields as the layout set them.
		this.item = app.historyItem;
		try {
			((TextView) ctx.findViewById(R.id.tvHistoryTime)).setText(item
					.getCreatedInString());
			((TextView) ctx.findViewById(R.id.tvHistoryAddr)).setText(item.mAddr);
			((TextView) ctx.findViewById(R.id.address_info)).setText(item.mAddrDesc);
		} catch (Exception e) {
		}
	}

	@Override
	public void viewSave() {
		Activity ctx = this.mCtx.get();
		TaxiApp app = (TaxiApp) ctx.getApplicationContext();
		// Same reset as viewClose: clearing app.historyItem keeps a stale record from reappearing
		// on the next activation.
		this.item = null;
		this.mDlgConfirmText = null;
		this.mDlgViewConfirmText = null;
		app.historyItem = null;
	}

	@Override
	public void viewClose() {
		Activity ctx = this.mCtx.get();
		TaxiApp app = (TaxiApp) ctx.getApplicationContext();
		this.item = null;
		this.mDlgConfirmText = null;
		this.mDlgViewConfirmText = null;
		app.historyItem = null;
	}

    @Override
    public void onClick(View v) {
        FragmentActivity ctx = this.mCtx.get();
        TaxiApp app = (TaxiApp) ctx.getApplicationContext();
        ITmcView tic = (ITmcView) ctx;
        // Clear and Back both just pop this screen; subFunc1 and subFunc3 replace it with the list
        // or entry screen, sharing the same preferences and stack host.
        switch (v.getId()) {
            case R.id.btnUpdate:
                this.showConfirmDialog();
                break;
            case R.id.btnClear:
            case R.id.btnBack:
                this.mStackHost.uiPop();
                break;
            case R.id.subFunc1:
                this.mStackHost.uiReplace(new EditUserLocList(ctx, this.mPrefs.get(), this.mStackHost));
                break;
            case R.id.subFunc3:
                this.mStackHost.uiReplace(new EditUserLocEntry(ctx, this.mPrefs.get(), this.mStackHost));
                break;
            default:
                break;
        }
    }

	// Asks for a name and stores the history address as a user location
	private void showConfirmDialog() {
		// Both dialog buttons null this field, so reuse only happens after the dialog was
		// dismissed some other way; the reused view then keeps any text typed before, since the
		// name is cleared only when building.
		if (this.mDlgConfirmText != null) {
			this.mDlgConfirmText.show();
		} else {
			Activity ctx = this.mCtx.get();
			AlertDialog.Builder b = new AlertDialog.Builder(ctx);
			mDlgViewConfirmText = LayoutInflater.from(ctx).inflate(
					R.layout.confirm_text, null);
			b.setView(mDlgViewConfirmText);
			this.mDlgConfirmText = b.create();
			mDlgViewConfirmText.findViewById(R.id.btnCancel)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (EditUserLocRecEdit.this.mDlgConfirmText != null) {
								EditUserLocRecEdit.this.mDlgConfirmText.dismiss();
							}
							// Cleared so the next Update tap builds a new dialog with an empty
							// name field.
							EditUserLocRecEdit.this.mDlgConfirmText = null;
						}
					});
			((EditText) mDlgViewConfirmText.findViewById(R.id.edAddrName))
					.setText("");
			mDlgViewConfirmText.findViewById(R.id.btnUpdate)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (EditUserLocRecEdit.this.mDlgConfirmText != null) {
								EditUserLocRecEdit.this.mDlgConfirmText.dismiss();
							}
							EditUserLocRecEdit.this.mDlgConfirmText = null;
							// The view field is still set here, so the typed name can be read
							// after the dialog reference was cleared; insertItem returning -1
							// shows the failure toast, while an exception shows nothing.
							try {
								ITmcView itv = (ITmcView) EditUserLocRecEdit.this.mCtx
										.get();
								UserLocDBAdapter mUserLocDBAdapter = itv
										.evtTmcViewReopenUserLocDb();
								long ins = mUserLocDBAdapter.insertItem(
										item.mAddr,
										item.mAddrDesc,
										((EditText) EditUserLocRecEdit.this.mDlgViewConfirmText
												.findViewById(R.id.edAddrName))
												.getText().toString().trim(),
										item.mGroup);
								itv.evtTmcShowToast(ins > -1 ? "已經加入" : "無法加入");
							} catch (Exception e) {
							}
						}
					});
			this.mDlgConfirmText.show();
		}
	}
}
