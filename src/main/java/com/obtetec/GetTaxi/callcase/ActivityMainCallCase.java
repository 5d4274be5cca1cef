/*
 * Shows a four-page tabbed screen for a logged-in call-case user, built from the
 * CallCaseLoginState in the launching intent. Swiping is disabled, so only tab selection moves the
 * ViewPager2, and the complete bar is visible only on the first tab. The first page receives the
 * login state as an argument, and the fourth receives a wallet URL carrying the account and member
 * id as query parameters. The complete button refreshes the live first page. The back button
 * finishes with RESULT_OK so that the login screen closes as well.
 */
package com.obtetec.gettaxi.callcase;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.callcase.data.CallCaseLoginState;
import com.obtetec.gettaxi.view.MtaxiButton;

import unnamed.FirstTabFragment;
import unnamed.SecondTabFragment;
import unnamed.ThirdTabFragment;
import unnamed.WalletFragment;
import unnamed.BaseActivity;

public class ActivityMainCallCase extends BaseActivity {
    private MtaxiButton backButton;
    private MtaxiButton completeButton;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    /**
     * Reassigned whenever the adapter creates page 0 and whenever the complete button finds the
     * live page-0 fragment, so it tracks the latest instance.
     */
    private FirstTabFragment firstFragment = new FirstTabFragment();
    private CallCaseLoginState loginState;
    private LinearLayout completeLayout;

    private void bindViews() {
        backButton = findViewById(R.id.btn_back);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        completeLayout = findViewById(R.id.layout_complete);
        completeButton = findViewById(R.id.btn_complete);
    }

    private void setupTabs() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Position 0 shows the complete bar; positions 1 to 3 hide it with GONE, so it
                // takes no layout space.
                completeLayout.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);

                new StringBuilder().append("viewpager = ").append(viewPager.getHeight());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Page changes can therefore come only from onTabSelected, which keeps the pager and the
        // tabs in step.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                // A fixed count of four pages; createFragment handles positions 0 to 3.
                return 4;
            }

            @Override
            public Fragment createFragment(int position) {
                Bundle bundle;
                switch (position) {
                    case 0:
                        bundle = new Bundle();
                        // Uses the same key as the login screen, so FirstTabFragment reads the
                        // state under that key.
                        bundle.putSerializable("callCaseLoginState", loginState);
                        firstFragment = new FirstTabFragment();
                        firstFragment.setArguments(bundle);
                        return firstFragment;
                    case 1:
                        return new SecondTabFragment();
                    case 2:
                        return new ThirdTabFragment();
                    case 3:
                        WalletFragment fragment = new WalletFragment();

                        Uri uri = Uri.parse("https://wallet.example/driver");
                        Uri.Builder builder = uri.buildUpon();
                        // Appended to the parsed base URI; Uri.Builder encodes the account and
                        // member values as query parameters.
                        builder.appendQueryParameter("fexacc", loginState.getAccount());
                        builder.appendQueryParameter("member", app.getMemberId());

                        bundle = new Bundle();
                        bundle.putString("url", builder.toString());
                        fragment.setArguments(bundle);
                        return fragment;
                }
                return null;
            }
        });
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen started this one with request code 1 and finishes itself on
                // RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FragmentStateAdapter tags fragments as "f" plus the item id, which by default
                // equals the position. "f0" therefore finds the live first page even after
                // recreation, when the field may hold an instance that is not attached.
                Fragment shown = getSupportFragmentManager().findFragmentByTag("f0");
                if (shown instanceof FirstTabFragment) {
                    firstFragment = (FirstTabFragment) shown;
                }
                firstFragment.refresh();
            }
        });
    }

    /**
     * Selecting the tab fires onTabSelected, which moves the pager to page 1 and hides the
     * complete bar.
     */
    public void selectSecondTab() {
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        tab.select();
    }

    private void init() {
        // Must be read before setupTabs installs the adapter, because createFragment reads
        // loginState for pages 0 and 3.
        loginState = (CallCaseLoginState) getIntent().getSerializableExtra("callCaseLoginState");
        setupTabs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_call_case);

        // bindViews fills tabLayout and viewPager, which setupTabs, reached through init, depends
        // on.
        bindViews();
        setListeners();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
