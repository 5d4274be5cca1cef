/*
 * Lets the user pick how to pay, across six tabs that each host a fragment: a personal card page
 * at index 0 and welfare, offset, signing, reimburse and condition pages at indices 1 to 5. init
 * reads the caller's choices and lock flags from the launching Intent, then builds the category
 * labels, the tabs and a non-swipeable pager in that order. Paging happens only by tapping a tab.
 * onTabSelected moves the pager and restyles the tab, and the tab at index 3 can also start
 * loading signing bills. The result goes back through setResult on the launching Intent when an
 * offset is cleared or when a card is chosen in signing mode.
 */
package com.obtetec.gettaxi.pay.select;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.bean.PayCardBean;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.Welfare;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.ConditionFragment;
import unnamed.DialogHelper;
import unnamed.ReimburseFragment;
import unnamed.ResultCallback;
import unnamed.SigningBillsTask;
import unnamed.SigningFragment;
import unnamed.SigningUrlTask;
import unnamed.WelfareFragment;

public class PaySelectActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    /**
     * payTypeNone keeps the int default of 0, so the four constants run from 0 to 3.
     */
    public static int payTypeNone;
    public static int payTypeDefault = 1;
    public static int payTypeOffset = 2;
    public static int payTypeReimburse = 3;
    /**
     * init fills this with "normal" when the extra is absent, so the back button can call equals
     * on it without a null check.
     */
    public String mode; // 模式 signing.簽單模式
    public ArrayList<String> categories;
    public ArrayList<PayMethod> payMethods;
    public ArrayList<MPayMethodItem> mPayMethods;
    /**
     * Holds -1 when the caller passed no "selected_paymethod" extra; the same value is handed
     * unchanged to every page except the welfare and offset pages.
     */
    public int selectedPayMethod;
    public String selectedCardId;
    public String selectedTicketId;
    public String selectedCondition; // 選取條件
    public int selectedTabPosition;   // 預設選取tab，0起始
    public boolean lockUnSelectedTab; // 固定顯示
    public NonSwipeableViewPager viewPager;
    public MtaxiButton backButton;
    public TabLayout tabLayout;
    // 簽單模式下選取的信用卡
    public PayCardBean selectedCreditCard;
    /**
     * lockWelfare and welfareLocked both come from the "isLockWelfare" extra and default to true;
     * the first goes to the welfare page and the second to the offset page.
     */
    public boolean lockWelfare;
    public boolean welfareLocked;
    public boolean lockThirdPay;
    public boolean lockOther;
    public boolean offsetFlag;
    public boolean lockGooglePay;
    public boolean lockGLuck;
    public boolean lockCreditCard;
    public boolean lockSigning;
    /**
     * Stays null when the "needCardEnablePay" extra is absent, and is passed as it is to the card,
     * signing and reimburse pages.
     */
    public ArrayList<Integer> needCardEnablePayIds;
    public boolean isSelectedOffset;
    public boolean lockReimburse;

    public Welfare selectedWelfare;
    public Offset selectedOffset;
    public Address originAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_select);

        // The views must be bound before the back button listener is set and before init builds
        // the tabs and pager on them.
        bindViews();
        setupBackButton();
        init();
    }

    public final void bindViews() {
        backButton = findViewById(R.id.btn_back); // 返回
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
    }

    // 取得簽單申請網址
    public final void fetchSigningBills() {
        // Calls are skipped while isBusy() reports true; otherwise a progress dialog is shown, and
        // reimburseCallback dismisses it.
        if (!isBusy()) {
            DialogHelper.showProgress(this);
            SigningUrlTask signingUrlTask = new SigningUrlTask(app, reimburseCallback);
            // Each call builds a new single-thread executor just for this one task.
            SigningUrlTask.Param param = signingUrlTask.new Param(8);
            signingUrlTask.executeOnExecutor(Executors.newSingleThreadExecutor(), param);
        }
    }

    public final ResultCallback<ArrayList<PaySigningBean>> signingCallback = new ResultCallback<ArrayList<PaySigningBean>>() {
        @Override
        public void onResult(ArrayList<PaySigningBean> result) {
            DialogHelper.dismissProgress();
            if (result == null || result.size() == 0) { // 沒簽單
                // Without a stored apply URL it first fetches one, and reimburseCallback then
                // shows the dialog; with a URL already stored, the dialog is shown straight away.
                if (app.getUserInfo().getSigningApplyUrl() == null || (app.getUserInfo().getSigningApplyUrl() != null &&
                                                app.getUserInfo().getSigningApplyUrl().length() == 0)) { // 沒有申請網址
                    fetchSigningBills();
                } else {
                    showSigningBillNoneDialog(getString(R.string.reimburse_signing_bill_none_info));
                }
            }
        }
    };

    public final ResultCallback<String> reimburseCallback = new ResultCallback<String>() {
        @Override
        public void onResult(String result) {
            DialogHelper.dismissProgress();
            if (result != null && result.length() > 0) {
                app.getUserInfo().setSigningApplyUrl(result);
                showSigningBillNoneDialog(getString(R.string.reimburse_signing_bill_none_info));
            }
        }
    };

    public final void showSigningBillNoneDialog(String reason) {
        // Builds a note dialog with an apply action and an "understand" action; both close the
        // dialog, and nothing is shown while isBusy() is true.
        if (!isBusy()) {
            // 申請
            DialogInterface.OnClickListener yesAction = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The web page opens only when a non-empty apply URL is stored; otherwise the
                    // button just closes the dialog.
                    if (app.getUserInfo().getSigningApplyUrl() != null && app.getUserInfo().getSigningApplyUrl().length() > 0) {
                        MWebView.open(PaySelectActivity.this, getString(R.string.reimburse_signing_bill_apply),
                                                       app.getUserInfo().getSigningApplyUrl());
                    }
                    dialog.dismiss();
                }
            };

            // 明白
            DialogInterface.OnClickListener noAction = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

            DialogHelper.showDialog(this, getString(R.string.note),
                              getString(R.string.reimburse_signing_bill_none_info),
                              -1, getString(R.string.reimburse_signing_bill_none_info_detail), yesAction,
                              getString(R.string.understand), noAction);
        }
    }

    public void loadReimburseItems(String ticketType) {
        // 取得簽單
        DialogHelper.showProgress(PaySelectActivity.this);
        SigningBillsTask signingBillsTask = new SigningBillsTask(app, signingCallback);
        // The second Param argument is always passed as an empty string here.
        SigningBillsTask.Param param = signingBillsTask.new Param(ticketType, "");
        signingBillsTask.executeOnExecutor(Executors.newSingleThreadExecutor(), param);
    }

    public final void init() {
        Intent intent = getIntent();
        // These unchecked casts trust that the caller put ArrayLists of the matching element types
        // under these keys; a missing extra leaves the field null.
        payMethods = (ArrayList<PayMethod>) intent.getSerializableExtra("paymethod");
        mPayMethods = (ArrayList<MPayMethodItem>) intent.getSerializableExtra("mpaymethod");
        selectedPayMethod = intent.getIntExtra("selected_paymethod", -1);
        selectedCardId = intent.getStringExtra("selected_card_id");
        // hasExtra guards are used where a missing extra should become null or "normal" rather
        // than another default.
        selectedCondition = intent.hasExtra("selectedCondition") ? intent.getStringExtra("selectedCondition") : null;
        selectedTabPosition = intent.getIntExtra("selectedPayTabPosition", 0);
        lockUnSelectedTab = intent.getBooleanExtra("isLockUnSelectedTab", false);
        mode = intent.hasExtra("mode") ? intent.getStringExtra("mode") : "normal";
        originAddress = intent.hasExtra("originAddr") ? (Address) intent.getSerializableExtra("originAddr") : null;
        lockThirdPay = intent.getBooleanExtra("isLockThirdPay", false);
        lockWelfare = intent.getBooleanExtra("isLockWelfare", true);
        welfareLocked = intent.getBooleanExtra("isLockWelfare", true);
        lockOther = intent.getBooleanExtra("isLockOther", false);
        lockGLuck = intent.getBooleanExtra("isLockGLuck", false);
        lockGooglePay = intent.getBooleanExtra("isLockGooglePay", false);
        lockSigning = intent.getBooleanExtra("isLockSigning", false);
        selectedTicketId = intent.getStringExtra("selectedTicketId");
        needCardEnablePayIds = intent.hasExtra("needCardEnablePay")
                               ? (ArrayList<Integer>) intent.getSerializableExtra("needCardEnablePay") : null;
        selectedWelfare = (Welfare)intent.getSerializableExtra("selectedWelfare");
        selectedOffset = (Offset)intent.getSerializableExtra("selectedOffset");
        isSelectedOffset = intent.getBooleanExtra("isSelectedOffset", false);

        // Order matters: tabs and pager both depend on categories, and selectInitialTab needs the
        // tabs to exist.
        initCategories();
        setupTabs();
        setupViewPager(payMethods, mPayMethods);
        selectInitialTab();
    }

    /**
     * The order of these six labels fixes each tab's index, which must match the page indices in
     * setupViewPager and the index checked in onTabSelected.
     */
    public final void initCategories() {
        categories = new ArrayList<>();
        categories.add(getString(R.string.pay_select_category_person));
        categories.add(getString(R.string.pay_select_category_welfare));
        categories.add(getString(R.string.pay_select_category_offset));
        categories.add(getString(R.string.pay_select_category_discount));
        // 商務帳戶
        categories.add(getString(R.string.pay_select_category_company));
        // 簽單
        categories.add(getString(R.string.pay_select_category_reimburse));
    }


    public final void setupTabs() {
        // The listener is added before any tab, so selections TabLayout makes while tabs are added
        // also go through onTabSelected.
        tabLayout.addOnTabSelectedListener(this);
        for (String category : categories) {
            // Each tab's custom view is a single MtaxiButton; styleSelectedTab later finds it
            // again by the id R.id.tab.
            TextView tabLayoutItem = (MtaxiButton) LayoutInflater.from(PaySelectActivity.this).inflate(R.layout.tab_pay_select, null);
            tabLayoutItem.setText(category);
            // Each tab starts with the black icon for its label, which matches the unselected
            // style.
            if (category.equals(getString(R.string.pay_select_category_person))) {
                tabLayoutItem.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_person_black, 0, 0);
            } else if (category.equals(getString(R.string.pay_select_category_welfare))) {
                tabLayoutItem.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_welfare_black, 0, 0);
            } else if (category.equals(getString(R.string.pay_select_category_offset))) {
                tabLayoutItem.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_offset_black, 0, 0);
            } else if (category.equals(getString(R.string.pay_select_category_discount))) {
                tabLayoutItem.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_discount_black, 0, 0);
            } else if (category.equals(getString(R.string.pay_select_category_company))) {
                tabLayoutItem.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_company_black, 0, 0);
            } else if (category.equals(getString(R.string.pay_select_category_reimburse))) {
                tabLayoutItem.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_reimburse_black, 0, 0);
            }

            // The label is also set as the tab text, because the styling and selection code
            // identifies tabs by comparing this text with the category strings.
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(tabLayoutItem).setText(category);
            if (null != tab) {
                tabLayout.addTab(tab);
            }
        }
    }

    public final void setupViewPager(final ArrayList<PayMethod> payMethods, final ArrayList<MPayMethodItem> mPayMethods) {
        viewPager.addOnPageChangeListener(PaySelectActivity.this);
        // With six categories the limit is 5, so every page stays alive once created and the
        // signing or card state on it is not rebuilt when tabs switch.
        viewPager.setOffscreenPageLimit(categories.size() - 1);
        // Swiping is turned off, so pages change only through tab selection.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public BaseFragment getItem(int position) {
                // Pages are chosen by index: 1 welfare, 2 offset, 3 signing, 4 reimburse, 5
                // condition, and index 0 falls to the default credit card page.
                switch (position) {
                    case 1:
                        return WelfareFragment.newInstance(originAddress, selectedWelfare, lockWelfare, isSelectedOffset);
                    case 2:
                        OffsetFragment offsetFragment = OffsetFragment.newInstance(originAddress, selectedOffset, welfareLocked);
                        offsetFragment.setOnOffsetSelectListener(new OffsetFragment.OnOffsetSelectListener() {
                            @Override
                            public void onOffsetSelected(Offset offset) {
                                // Only records the offset while one is chosen; clearing it ends
                                // the screen at once.
                                selectedOffset = offset;
                                // 未選取Offset
                                if (offset == null) {
                                    Intent intent = getIntent();
                                    Bundle bundle = new Bundle();

                                    // The result keeps the current pay method and explicitly sends
                                    // null welfare and offset, so the caller can drop both
                                    // choices.
                                    bundle.putInt("paymethod", selectedPayMethod);
                                    bundle.putSerializable("selectedWelfare", null);
                                    bundle.putSerializable("selectedOffset", null);

                                    intent.putExtras(bundle);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
                        return offsetFragment;
                    case 3:
                        return SigningFragment.newInstance(payMethods, mPayMethods, selectedPayMethod, lockReimburse,
                                                  selectedTicketId, needCardEnablePayIds);
                    case 4:
                        return ReimburseFragment.newInstance(payMethods, mPayMethods, selectedPayMethod, lockSigning,
                                                     needCardEnablePayIds);
                    case 5:
                        return ConditionFragment.newInstance(payMethods, mPayMethods, selectedPayMethod, lockCreditCard);
                    default:
                        // All lock flags and the mode are passed here, so the card page knows
                        // which payment options to disable.
                        CreditCardFragment creditCardFragment = CreditCardFragment.newInstance(payMethods, mPayMethods, selectedPayMethod, selectedCardId, mode,
                                                                originAddress, lockOther, lockThirdPay, lockGooglePay, lockGLuck, needCardEnablePayIds,
                                                                selectedCondition);
                        creditCardFragment.setOnCardSelectListener(new CreditCardFragment.OnCardSelectListener() {
                            @Override
                            public void onCardSelected(PayCardBean selectedCreditCardFromCardFragment) {
                                // Only kept in memory; the back button returns it, and only in
                                // signing mode.
                                selectedCreditCard = selectedCreditCardFromCardFragment;
                            }
                        });
                        return creditCardFragment;
                }
            }
        });
    }

    public final void selectInitialTab() {
        // For each tab, the welfare tab is selected when a welfare is preset, then the tab at
        // selectedTabPosition; with lockUnSelectedTab set, any other tab is dimmed and blocked.
        // Selections run in index order, so the last match wins. For example, with a welfare
        // preset and position 3, welfare is selected at i = 1 and then tab 3 at i = 3.
        if (selectedTabPosition - 1 < tabLayout.getTabCount()) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                if (selectedWelfare != null && (tabAt.getText() != null && tabAt.getText().equals(getString(R.string.pay_select_category_welfare)))) {
                    tabAt.select();
                    styleSelectedTab(tabAt);
                } else if (i == selectedTabPosition) {
                    tabAt.select();
                    styleSelectedTab(tabAt);
                    // The pager is also moved directly, together with the move onTabSelected makes
                    // when the tab is selected.
                    viewPager.setCurrentItem(selectedTabPosition);
                } else if (lockUnSelectedTab) {
                    // The welfare tab is never dimmed or blocked while a welfare is preset,
                    // because the first branch always takes it.
                    tabAt.getCustomView().setAlpha(0.5F);  // 未選取半透明
                    // 攔截觸控，鎖定未選取的tab
                    ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }
            }
        }
    }

    public final void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In any other mode, or with no card chosen, the screen closes without setting a
                // result, so the caller gets the platform's default cancelled result.
                if (mode.equals("signing") && (selectedCreditCard != null)) {
                    setResultWithCard();
                }
                finish();
            }
        });
    }

    public final void setResultWithCard() {
        // 將選取的信用卡作為結果回傳
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedCreditCard", selectedCreditCard);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    public final void styleSelectedTab(TabLayout.Tab tab) {
        // Turns the tab into the white-on-black look and swaps in the white icon that matches the
        // tab's label text; tabs without a custom view are left unchanged.
        if (tab.getCustomView() != null) {
            MtaxiButton textView = tab.getCustomView().findViewById(R.id.tab); // 字體色白色
            textView.setTextColor(getResources().getColor(R.color.White));
            if (tab.getText() != null) {
                textView.setBackground(getResources().getDrawable(R.drawable.background_black_round_corner));
                if (tab.getText().toString().equals(getString(R.string.pay_select_category_person))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_person_white, 0, 0);
                } else if (tab.getText().toString().equals(getString(R.string.pay_select_category_welfare))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_welfare_white, 0, 0);
                } else if (tab.getText().toString().equals(getString(R.string.pay_select_category_offset))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_offset_white, 0, 0);
                } else if (tab.getText().toString().equals(getString(R.string.pay_select_category_discount))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_discount_white, 0, 0);
                } else if (tab.getText().toString().equals(getString(R.string.pay_select_category_company))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_company_white, 0, 0);
                } else if (tab.getText().toString().equals(getString(R.string.pay_select_category_reimburse))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_reimburse_white, 0, 0);
                }
            }
        }
    }

    public final void styleUnselectedTab(TabLayout.Tab tab) {
        // Undoes styleSelectedTab: black text, a white outlined background and the black icon for
        // the tab's label.
        if (tab.getCustomView() != null) {
            MtaxiButton textView = tab.getCustomView().findViewById(R.id.tab); // 字體色黑色
            textView.setTextColor(getResources().getColor(R.color.black));
            if (tab.getText() != null) {
                textView.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_round_corner));
                if (tab.getText().toString().equals(getString(R.string.pay_select_category_person))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_person_black, 0, 0);
                } else if (tab.getText().toString().equals(getString(R.string.pay_select_category_welfare))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_welfare_black, 0, 0);
                } else if (tab.getText().toString().equals(getString(R.string.pay_select_category_offset))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_offset_black, 0, 0);
                } else if (tab.getText().toString().equals(getString(R.string.pay_select_category_discount))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_discount_black, 0, 0);
                } else if (tab.getText().toString().equals(getString(R.string.pay_select_category_company))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_company_black, 0, 0);
                } else if (tab.getText().toString().equals(getString(R.string.pay_select_category_reimburse))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_reimburse_black, 0, 0);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The pager moves first, so the page that belongs to the tab is showing before any signing
        // load starts.
        viewPager.setCurrentItem(tab.getPosition());
        styleSelectedTab(tab);
        // 獲取簽單
        if (tab.getPosition() == 3 && tab.getText().toString().equals(getString(R.string.mpay_select_paymethod_reimburse_title))) {
            loadReimburseItems("4");
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        styleUnselectedTab(tab);
    }

    public boolean isOffsetFlag() {
        return offsetFlag;
    }

    public void setOffsetFlag(boolean offsetFlag) {
        this.offsetFlag = offsetFlag;
    }

    /**
     * Returns selectedOffset whether or not it is null.
     */
    public Offset getOffsetOrNull() {
        if (selectedOffset != null) {
            return selectedOffset;
        }
        return null;
    }

    public void selectFirstTab() {
        // Going through select() runs onTabSelected, so the pager and styling follow as if the
        // user had tapped the first tab.
        tabLayout.getTabAt(0).select();
    }

}
