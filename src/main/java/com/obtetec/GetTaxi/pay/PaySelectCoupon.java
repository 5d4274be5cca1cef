/*
 * Lets the user pick a coupon for a payment and returns it as the activity result. onCreate binds
 * the views, attaches the listeners, then init reads the trip's restrictions from intent extras
 * and either shows the cached coupon list or fetches a new one with CouponListTask. showCoupons
 * resets and re-evaluates each coupon's region, busy and flag state through the apply helpers,
 * puts available coupons before unavailable ones, and adds the VVIP and no-use entries at the
 * head. An item click checks those states and the welfare flags in order, showing a dialog for the
 * first failure or returning the coupon.
 */
package com.obtetec.gettaxi.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;

import unnamed.CouponAdapter;
import unnamed.CouponListTask;
import unnamed.DialogHelper;
import unnamed.ResultCallback;
import unnamed.BaseActivity;

public class PaySelectCoupon extends BaseActivity { //優惠券頁

    public String couponType;
    public MtaxiButton closeButton;
    public ClickableRecyclerView couponList;
    public CouponAdapter couponAdapter;
    /**
     * Handed to CouponAdapter in initCouponList; showCoupons fills the adapter through addItems
     * and never writes this field.
     */
    public ArrayList<PayCouponBean> coupons = new ArrayList<PayCouponBean>();
    /**
     * Replaced in init by the "couponFlagList" extra, so it is null when that extra is absent;
     * applyCouponFlag then disables every coupon's flag state.
     */
    public ArrayList<String> couponFlags = new ArrayList<String>();
    public String usedCoupon;
    public boolean enableVVIP;
    /**
     * Null means no region restriction and applyRegionDisable does nothing; an empty list disables
     * every coupon.
     */
    public ArrayList<String> regionEnableFlags;
    /**
     * When true, applyBusyBusinessExclusion never excludes a coupon.
     */
    public boolean preFare;
    public ArrayList<String> busyBusiness;
    /**
     * Set only when the intent carries "welfareDflag"; while null or empty, the welfare check on
     * click is skipped.
     */
    public ArrayList<String> welfareFlags;
    public String welfare;

    public View.OnClickListener closeClickListener = view -> onCloseClick(view);
    private void onCloseClick(View view) {
        // Cancelling leaves the caller's current coupon choice untouched, since no coupon is
        // returned.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Entry with id "noUse" and all three states true, so a click passes every check and returns
     * it; matchesWelfare also accepts it by id.
     */
    public final PayCouponBean createNoUseCoupon() {
        PayCouponBean noCoupon = new PayCouponBean();
        noCoupon.setCouponId("noUse");
        noCoupon.setDescription("");
        noCoupon.setBusyAllowed(true);
        noCoupon.setRegionEnabled(true);
        noCoupon.setFlagEnabled(true);
        noCoupon.setTitle(getString(R.string.coupon_type_no_use));

        return noCoupon;
    }

    /**
     * Same as the no-use entry but with id "VVIP"; showCoupons adds it only when enableVVIP is
     * set.
     */
    public final PayCouponBean createVvipCoupon() {
        PayCouponBean noCoupon = new PayCouponBean();
        noCoupon.setCouponId("VVIP");
        noCoupon.setDescription("");
        noCoupon.setBusyAllowed(true);
        noCoupon.setRegionEnabled(true);
        noCoupon.setFlagEnabled(true);
        noCoupon.setTitle(getString(R.string.coupon_type_vvip));

        return noCoupon;
    }

    public final void requestCoupons() {
        // The progress dialog is shown only while the activity is visible and not finishing, but
        // the callback dismisses it either way.
        if (!isInBackground()) {
            if (!isFinishing())
                DialogHelper.showProgress(this, getString(R.string.waiting));
        }
        ResultCallback<ArrayList<PayCouponBean>> couponCallback = new ResultCallback<ArrayList<PayCouponBean>>() {
            @Override
            public void onResult(ArrayList<PayCouponBean> obj) {
                DialogHelper.dismissProgress();
                if (obj != null) {
                    // Caches the fetched list in the coupon manager, which init reads on a later
                    // visit to skip the request.
                    app.getCouponManager().setCoupons(obj);

                    showCoupons(obj);
                } else {
                    // A null result means no response; confirming the dialog finishes without
                    // setResult, so the caller receives RESULT_CANCELED.
                    DialogHelper.showDialog(PaySelectCoupon.this, getString(R.string.note),
                        getString(R.string.no_resp),
                        getString(R.string.iknow),
                        null,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        },
                        false,
                        null,
                        -1);
                }
            }
        };
        CouponListTask task = new CouponListTask(app, couponCallback);
        // Each request runs on its own new single-thread executor.
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.new Request("", "D", "0"));
    }

    public final void initCouponList() {
        couponAdapter = new CouponAdapter(this, coupons, usedCoupon);
        couponList.setLayoutManager(new LinearLayoutManager(this));
        couponList.setAdapter(couponAdapter);
    }

    /**
     * Each busyBusiness entry rules out one coupon flag: super F, pa85 H, vip G, diamond I, pd85
     * K. The first entry matching the bean's flag clears busyAllowed and returns true; unknown
     * entries are ignored. For example, busyBusiness ["vip"] excludes flag "G" but not "F".
     * Nothing is excluded when preFare is set, the list is null or empty, or the flag is null.
     */
    public final boolean applyBusyBusinessExclusion(PayCouponBean bean) {
        if(!preFare && busyBusiness != null && busyBusiness.size() > 0) {
            if (bean.getFlag() != null) {
                for (String flag : busyBusiness) {
                    switch(flag) {
                        case "super":
                            if(bean.getFlag().equals("F")) {
                                bean.setBusyAllowed(false);
                                return true;
                            }
                            break;
                        case "pa85":
                            if(bean.getFlag().equals("H")) {
                                bean.setBusyAllowed(false);
                                return true;
                            }
                            break;
                        case "vip":
                            if(bean.getFlag().equals("G")) {
                                bean.setBusyAllowed(false);
                                return true;
                            }
                            break;
                        case "diamond":
                            if(bean.getFlag().equals("I")) {
                                bean.setBusyAllowed(false);
                                return true;
                            }
                            break;
                        case "pd85":
                            if(bean.getFlag().equals("K")) {
                                bean.setBusyAllowed(false);
                                return true;
                            }
                            break;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the flag state it sets; a null flag, or a null or empty couponFlags, disables the
     * coupon.
     */
    public final boolean applyCouponFlag(PayCouponBean bean) { //可用cflag 開關
        if (couponFlags != null && couponFlags.size() > 0) {
            if (bean.getFlag() != null && couponFlags.contains(bean.getFlag())) {
                bean.setFlagEnabled(true);
                return true;
            }
        }

        bean.setFlagEnabled(false);
        return false;
    }

    public final boolean matchesWelfare(String flag, PayCouponBean bean) //dflag 開關
    {
        if(bean != null) {
            if(bean.getCouponId().equals("VVIP") || bean.getCouponId().equals("noUse")) {
                return true;
            } else if(bean.getFlag() != null && (bean.getFlag().equals("A") || bean.getFlag().equals("B") || (flag.equals("P_") && bean.getFlag().equals("G")) || (flag.equals("P8") && bean.getFlag().equals("I")) || (flag.equals("P7") && bean.getFlag().equals("F")))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Disabled unless some welfare flag matches; with welfareFlags null or empty it returns true,
     * which is why the click handler checks for a non-empty list first.
     */
    public final boolean isWelfareDisabled(PayCouponBean bean) {
        boolean isDisable = true;

        if(welfareFlags != null && welfareFlags.size() > 0) {
            for(String flag : welfareFlags) {
                if(matchesWelfare(flag, bean)) {
                    isDisable = false;
                }
            }
        }

        return isDisable;
    }

    /**
     * A bean is disabled when regionEnableFlags is non-null and lacks its flag, a null flag
     * included. For example, ["A"] disables flag "B". The disable message comes from the app's
     * region messages only when one exists for the flag; otherwise the bean keeps whatever message
     * it already had.
     */
    public final boolean applyRegionDisable(PayCouponBean bean)
    {
        if(regionEnableFlags != null && !regionEnableFlags.contains(bean.getFlag()))
        {
            bean.setRegionEnabled(false);
            if (bean.getFlag() != null) {
                LinkedHashMap<String, String> regionFlagMap = app.getRegionFlagMessages();
                if (regionFlagMap.containsKey(bean.getFlag())) {
                    bean.setDisableMessage(regionFlagMap.get(bean.getFlag()));
                }
            }
            return true;
        }

        return false;
    }

    public final void showCoupons(ArrayList<PayCouponBean> couponList) {
        ArrayList<PayCouponBean> listData = new ArrayList<>();

        ArrayList<PayCouponBean> availableList = new ArrayList<>();
        ArrayList<PayCouponBean> unavailableList = new ArrayList<>();
        if (couponList != null && couponList.size() > 0) {
            for (PayCouponBean bean : couponList) {
                // Beans may be the coupon manager's cached objects carrying states from an earlier
                // pass, so all three are reset before re-evaluation.
                bean.setRegionEnabled(true);
                bean.setBusyAllowed(true);
                bean.setFlagEnabled(true);

                // Without VVIP, a bean is available only if couponFlags contains its flag, and only
                // applyCouponFlag runs, which disables the others. For example, couponFlags ["A"] puts flag A in available and
                // flag B in unavailable. With VVIP, the checks short-circuit in order region,
                // busy, flag. A region-disabled bean keeps busyAllowed and flagEnabled true.
                if ((enableVVIP || !applyCouponFlag(bean))
                    && (!enableVVIP || applyRegionDisable(bean)
                    || applyBusyBusinessExclusion(bean)
                    || !applyCouponFlag(bean))) {
                    unavailableList.add(bean);
                } else {
                    availableList.add(bean);
                }
            }

            // Available coupons come first and unavailable ones follow, each group keeping the
            // fetched order.
            listData.addAll(availableList);
            listData.addAll(unavailableList);
        }

        if (enableVVIP) {
            PayCouponBean vvipCoupon = createVvipCoupon();
            // With VVIP enabled and coupons X available and Y unavailable, the list ends as [VVIP,
            // noUse, X, Y]; without VVIP it is [noUse, X, Y].
            listData.add(0, vvipCoupon);
        }

        PayCouponBean noCoupon = createNoUseCoupon();
        listData.add(enableVVIP ? 1 : 0, noCoupon);

        // Clearing first keeps repeated calls, from the cache and then a fetch, from duplicating
        // entries.
        couponAdapter.clearItems();
        couponAdapter.addItems(listData);
    }

    public final void setupListeners() {
        closeButton.setOnClickListener(closeClickListener);
        couponList.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int viewType) {
                // Unavailable coupons remain clickable so the user can see why. Checks run in
                // order region, busy, welfare, flag, and only the first failure shows its dialog.
                PayCouponBean bean = couponAdapter.getItem(position);
                if (!bean.isRegionEnabled()) {
                    DialogHelper.showDialog(PaySelectCoupon.this, getString(R.string.note),
                        bean.getDisableMessage(),
                        getString(R.string.iknow),
                        null,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        },
                        false,
                        null,
                        -1);
                } else if(!bean.isBusyAllowed()) {
                    DialogHelper.showDialog(PaySelectCoupon.this, getString(R.string.note),
                            getString(R.string.coupon_check_busy_msg),
                            getString(R.string.iknow),
                            null,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            },
                            false,
                            null,
                            -1);
                } else if(welfareFlags != null && welfareFlags.size() > 0 && isWelfareDisabled(bean)) {
                    DialogHelper.showDialog(PaySelectCoupon.this, getString(R.string.note),
                        getString(R.string.pay_select_category_welfare_disable).replace("@welfare", welfare),
                        getString(R.string.understand),
                        null,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        },
                        false,
                        null,
                        -1);
                } else if (bean.isFlagEnabled()) {
                    // A coupon whose flag the trip does not take stays unselectable. The result
                    // reuses the launching intent, so its original extras go back with the coupon.
                    Intent intent = getIntent();
                    Bundle data = new Bundle();
                    // The coupon goes back under the key "coupon"; putSerializable requires
                    // PayCouponBean to be Serializable.
                    data.putSerializable("coupon", bean);
                    intent.putExtras(data);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        couponList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means scrolling down, and canScrollVertically(1) being false means
                // the end is reached, so the toast repeats on every downward scroll event at the
                // bottom.
                if((dy > 0) && !couponList.canScrollVertically(1)) {
                    Toast toast = Toast.makeText(PaySelectCoupon.this, getString(R.string.mpoint_record_bottom), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    public final void bindViews() {
        closeButton = (MtaxiButton) findViewById(R.id.btn_close);
        couponList = (ClickableRecyclerView) findViewById(R.id.recyclerView_coupon);
    }

    public final void init() {
        // requestCoupons and applyRegionDisable use app, so it must be set before the list is
        // filled.
        app = (TaxiApp) getApplicationContext();

        Intent intent = getIntent();
        couponType = intent.getStringExtra("coupon_type");
        if(couponType == null) couponType = "";
        couponFlags = (ArrayList<String>)intent.getSerializableExtra("couponFlagList");
        usedCoupon = intent.getStringExtra("used_coupon");
        if(usedCoupon == null) usedCoupon = "";
        enableVVIP =  intent.getBooleanExtra("isEnableVVIP", false);
        preFare =  intent.getBooleanExtra("isPreFare", false);
        regionEnableFlags = (ArrayList<String>)intent.getSerializableExtra("regionEnableFlagList");
        busyBusiness = (ArrayList<String>)intent.getSerializableExtra("busyBusiness");
        if(intent.hasExtra("welfareDflag")) {
            welfare = intent.getStringExtra("welfare");
            welfareFlags = (ArrayList<String>)intent.getSerializableExtra("welfareDflag");
        }

        // The adapter must exist before showCoupons writes into it, and it takes usedCoupon, so
        // that extra is read first.
        initCouponList();
        // reuse the cached coupon list if it was fetched less than three minutes ago
        if (app.getCouponManager().getCoupons() != null && app.getCouponManager().getCoupons().size() > 1
                && (System.currentTimeMillis()
                    - app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getLong("last_get_coupon", 0) < 3 * 60 * 1000)) {
            // The cache is used only when it holds more than one coupon and its timestamp is under
            // 180000 ms old; a missing timestamp reads as 0, which always forces a fetch.
            showCoupons(app.getCouponManager().getCoupons());
        } else {
            requestCoupons();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_select_coupon);

        // Views are bound before listeners attach to them, and init runs last because it fills the
        // list through the adapter.
        bindViews();
        setupListeners();
        init();
    }
}
