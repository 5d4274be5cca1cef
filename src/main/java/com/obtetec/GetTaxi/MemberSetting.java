/*
 * Member settings menu: viewActive builds the layout, wires its buttons and, through init, may
 * jump straight to EditProfile when app.mTmpPageBean.target names a stored page. Most buttons push
 * another screen onto the stack host. The enterprise id button opens an input dialog whose Update
 * button sends a getcond request through TaxiService; the reply comes back through evtIntent to
 * getCondRespHandler. On success that handler stores the id in the app and preferences, resets the
 * retry counters, and shows the distribution button for ids starting with "tmc".
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.PageMgrBean;
import com.obtetec.GetTaxi.ws.TaskApiGetCond;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;
import java.util.Date;

public class MemberSetting extends CommonUI {
    private WeakReference<FragmentActivity> mCtx;
    private WeakReference<SharedPreferences> mPrefs;
    private IStackHost mStackHost;

    private FragmentActivity mActivity;
    private boolean mSaveReady = false;

    private TaxiApp app;
    private View mDlgViewConfirmText = null;
    private AlertDialog mDlgConfirmText = null;
    /**
     * Keeps the id sent with the latest getcond request, since the reply handler applies it using
     * only the reply's status.
     */
    private String mEntIdNew;

    public MemberSetting(FragmentActivity ctx, SharedPreferences pref, IStackHost parent) {
        mCtx = new WeakReference<FragmentActivity>(ctx);
        mPrefs = new WeakReference<SharedPreferences>(pref);
        mStackHost = parent;
    }

    private final void setClickListener(int rscId, boolean onOff) {
        Activity activity = mCtx.get();
        ((ITmcView) activity).evtTmcViewSetClickListener(rscId, onOff);
    }

    @Override
    public void viewActive(int subId) {

        mActivity = mCtx.get();
        app = (TaxiApp) mActivity.getApplicationContext();
        View view = Layoutset.MemberSetting(mActivity);
        mActivity.setContentView(view);

        mSaveReady = true;
        mActivity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        setClickListener(R.id.btnBack, true);
        setClickListener(R.id.btnUserCenterData, true);
        setClickListener(R.id.btnUserlocalData, true);
        setClickListener(R.id.btnMemberData, true);
        setClickListener(R.id.btnDistribution, true);
        setClickListener(R.id.btnEntId, true);

        // The prefix check ignores case, e.g. "TMC01" shows the button; a non-empty id without the
        // prefix leaves the layout's default visibility.
        if (app.mEnterpriseId.length() > 0) {
            String arrayId = app.mEnterpriseId.toLowerCase();
            if (arrayId.startsWith("tmc"))
            {
                mActivity.findViewById(R.id.btnDistribution).setVisibility(View.VISIBLE);
            }
        }
        else {
            mActivity.findViewById(R.id.btnDistribution).setVisibility(View.GONE);
        }

        TabCount.setIndispatchCnt(mActivity, app);
        TabCount.setOnCarCnt(mActivity, app);
        TabCount.setHistoryCnt(mActivity, app);

        // Runs after the layout is set, so any screen it pushes goes on top of this one.
        init();
    }

    private void init() {
        app = (TaxiApp) mCtx.get().getApplicationContext();

        // The pending target is looked up in PayDB, and the stored page3 and page4 decide where to
        // go.
        if (app.mTmpPageBean.target != null) {
            PayDB db = new PayDB(mActivity);
            db.open();
            PageMgrBean bean = db.getPage(app.mTmpPageBean.target);
            db.close();

            changePage(bean.getPage3(), bean.getPage4());
        }
    }

    private void changePage(String page3, String page4) {
        // With no page4 step the target is cleared, so the next activation of this screen does not
        // redirect again.
        if (page4 == null) {
            app.mTmpPageBean.target = null;
        }

        // "EditProfile" is the only page3 value acted on here.
        if ("EditProfile".equals(page3)) {
            mStackHost.uiPush(new EditProfile(mCtx.get(), mPrefs.get(), mStackHost));
        }

    }

    @Override
    public void viewSave() {

        // Dismissing an open enterprise id dialog keeps it from outliving the saved screen.
        mDlgViewConfirmText = null;
        if (mDlgConfirmText != null)
            mDlgConfirmText.dismiss();
        mDlgConfirmText = null;
        if (mSaveReady) {
            mSaveReady = false;
        }
    }

    @Override
    public boolean evtIntent(Intent intent, boolean stop) {

        Bundle b = intent.getExtras();
        // Only the getcond reply is handled; returning true marks the intent as consumed.
        if ((b != null) && b.getString("_cmd").equals("getcond")) {
            getCondRespHandler(b, stop);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = mCtx.get();
        TaxiApp app = (TaxiApp)activity.getApplicationContext();

        switch (v.getId()) {
            case R.id.btnBack:
                mStackHost.uiPop();
                break;
            case R.id.btnMemberData:
                mStackHost.uiPush(new EditProfile(activity, mPrefs.get(), mStackHost));
                break;

            case R.id.btnUserCenterData:
                mStackHost.uiPush(new EditUserCenterList(activity, mPrefs.get(), mStackHost));
                break;
            case R.id.btnUserlocalData:
                mStackHost.uiPush(new EditUserLocList(activity, mPrefs.get(), mStackHost));
                break;
            case R.id.btnEntId:
                // Five wrong ids in a row lock the dialog until enterprise_retry (Main sets it).
                if (new Date().before(app.enterprise_retry)) {
                    JDialog.showMessage(activity, "提示訊息", "專戶號碼輸入錯誤次數過多，請於一天後再試。");
                    break;
                }
                // show dialog
                AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                // The dialog is prefilled with the current enterprise id.
                mDlgViewConfirmText = LayoutInflater.from(activity).inflate(R.layout.confirm_text, null);
                TextView tv = (TextView) mDlgViewConfirmText.findViewById(R.id.tvAddrName);
                tv.setText("\n請輸入專戶號碼。\n");
                final EditText ed = (EditText) mDlgViewConfirmText.findViewById(R.id.edAddrName);
                ed.setText(app.mEnterpriseId);
                ad.setView(mDlgViewConfirmText);
                mDlgConfirmText = ad.create();
                mDlgViewConfirmText.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mDlgConfirmText != null)
                            mDlgConfirmText.dismiss();
                        mDlgConfirmText = null;
                        mDlgViewConfirmText = null;
                    }
                });

                mDlgViewConfirmText.findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The dialog closes before the request, and the trimmed text is what gets
                        // sent.
                        String new_ent_id = ed.getText().toString().trim();
                        if (mDlgConfirmText != null)
                            mDlgConfirmText.dismiss();
                        mDlgConfirmText = null;
                        mDlgViewConfirmText = null;
                        doGetCond(new_ent_id);
                    }
                });
                mDlgConfirmText.show();
                break;
            case R.id.btnDistribution:

                // The car distribution map needs the network, so it opens only when a connection
                // is active.
                if (isConnected())
                    mStackHost.uiPush(new GmapCondCar(activity, mPrefs.get(), mStackHost));

                else {
                    JDialog.showMessage(activity, "提示訊息", "網路訊號不良或斷訊，請稍候再試!");

                }

                break;
        }
    }

    private void getCondRespHandler(Bundle b, boolean stop) {
        int apiStatus = b.getInt("apiStatus");
        // Status 0 is success; any other status leaves the stored id and counters unchanged.
        if (apiStatus == 0) {
            Activity activity = mCtx.get();
            TaxiApp app = (TaxiApp) activity.getApplicationContext();
            app.mEnterpriseId = mEntIdNew;
            app.enterprise_count = 0;
            // The epoch date means the lockout check on btnEntId passes right away.
            app.enterprise_retry = new Date(0);
            // commit writes the preference synchronously.
            mPrefs.get().edit().putString("enterprise_id", app.mEnterpriseId).commit();
            String arrayId = app.mEnterpriseId.toLowerCase();//純小寫判斷
            if (arrayId.startsWith("tmc"))
            {
                activity.findViewById(R.id.btnDistribution).setVisibility(View.VISIBLE);
            }
        }
    }

    private void doGetCond(String ent_id) {
        // When the activity refuses to show the progress dialog, no request is sent.
        if (((ITmcView) mCtx.get()).evtTmcShowProgressDialog("查詢中", "請稍候...")) {
            if (mEntIdNew != ent_id)
                mEntIdNew = ent_id;
            TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
            String paramJson = null;
            try {
                paramJson = TaskApiGetCond.paramToJsonString(app.webService, mEntIdNew);
            } catch (Exception e) {
            }

            // The bundle is tagged "getcond", the same command name evtIntent matches on the
            // reply.
            Bundle b = TaxiService.packCommandBundle(paramJson, "request", "getcond");
            TaxiService.actionCommand(mCtx.get().getBaseContext(), b);
        }
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) ((Activity) mCtx.get()).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network counts as disconnected.
        if (null == networkInfo) {
            return false;
        }
        return networkInfo.isConnected();
    }
}
