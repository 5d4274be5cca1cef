/*
 * Runs the home screen where a rider fills in a pickup, up to two stops and a destination, then
 * starts a car call or opens a booking form. The slot list in dispatchInfo and the rows in
 * pointsLayout are kept in step: slot 0 is the origin, the last slot is the destination, and
 * targetIndex names the row being edited. Addresses can come from search suggestions, history,
 * favorites, the map editor, launch extras or a geocoded position. Each passes through
 * applyAddressAt, which may hand on to validateAndCallCar and then proceedToCallCar. onCreate must
 * bind views and listeners before init starts the background tasks whose callbacks update these
 * shared fields.
 */
package com.obtetec.gettaxi.callcar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.AdPopupActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.MapEditActivity;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.AdvertisementDatas;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.bean.Form;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.bean.UpdateAlert;
import com.obtetec.gettaxi.booking.BookingMainActivity;
import com.obtetec.gettaxi.callcase.ActivityCallCaseLogin;
import com.obtetec.gettaxi.callcase.data.CallCaseLoginState;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.BookingState;
import com.obtetec.gettaxi.data.Business;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.ReverseGeocodeTask;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.favorite.FavoriteNew;
import com.obtetec.gettaxi.login.ActivityLoginGuide;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.AdapterLinearLayout;
import com.obtetec.util.ClickableRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import unnamed.AdPageCallback;
import unnamed.AdPageTransformer;
import unnamed.AdPagerAdapter;
import unnamed.AdTask;
import unnamed.AddressLookupTask;
import unnamed.AddressSearchTask;
import unnamed.BaseActivity;
import unnamed.BookingListTask;
import unnamed.BookingSettingTask;
import unnamed.BookingUtil;
import unnamed.CallCarRequestTask;
import unnamed.CouponListTask;
import unnamed.DialogHelper;
import unnamed.DialogOption;
import unnamed.EBillRedeemFragment;
import unnamed.FareCacheEntry;
import unnamed.FastCallCarFragment;
import unnamed.FavoriteAdapter;
import unnamed.FavoriteDb;
import unnamed.FavoriteTask;
import unnamed.FormAdapter;
import unnamed.GeoUtil;
import unnamed.HistoryAdapter;
import unnamed.LoginTask;
import unnamed.PendingBookingTask;
import unnamed.ResultCallback;
import unnamed.Suggestion;
import unnamed.SuggestionAdapter;
import unnamed.UpdateAlertTask;
import unnamed.UserInfoTask;
import unnamed.WaitDialog;
import unnamed.WorkAdapter;

/**
 * Views are bound by bindViews, listeners by bindClickListeners and the remaining state by init,
 * called in that order from onCreate. The public fields below are shared state, read and written
 * by the callbacks of the many background tasks started from here.
 */
public class MainActivity extends BaseActivity {
    public ImageView arrowDownImage;
    public ViewPager2 adPager;
    /**
     * Controls the sliding sheet under the address rows. setupAdvertisements sets its peek height,
     * and updateLayoutHeights subtracts that peek height when sizing the suggestion list.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    public ConstraintLayout titleBar;
    public ConstraintLayout sliderLayout;
    public TextView addressHintText;
    public boolean searchInProgress;
    public ConstraintLayout updateLayout;
    public ClickableRecyclerView autocompleteList;
    public ClickableRecyclerView historyList;
    public ClickableRecyclerView favoriteList;
    public ClickableRecyclerView formList;
    public FavoriteAdapter favoriteAdapter;
    public TextView noDbHintText;
    /**
     * True while the soft keyboard is up, as set by the window insets listener. While it is true,
     * updateLayoutHeights leaves the suggestion list height to that listener, and the down arrow
     * may be shown.
     */
    public boolean collapsedMode;
    public HistoryAdapter historyAdapter;
    public FormAdapter formAdapter;
    /**
     * Chooses which list shows when no search is running: true for recent addresses, false for
     * favorites. init starts in recent mode, and the two list buttons switch it.
     */
    public boolean historyMode;
    /**
     * Slot of dispatchInfo's points, and child of pointsLayout, that picked addresses go to.
     * applyLockState sets it to -1 when both ends are locked and the origin has text;
     * applyAddressAt and the map pin button then do nothing.
     */
    public int targetIndex;
    public MtaxiButton favoriteListButton;
    public MtaxiButton recentListButton;
    public MtaxiButton otherButton;
    public LinearLayout topSpaceLayout;
    public TabLayout businessTabLayout;
    /**
     * When set, applyLockState disables the origin row and moves editing to the destination. It is
     * read from launch extras and from the call screen's result, and it is set by an origin-only
     * launch.
     */
    public boolean isOriginLock;
    /**
     * When set, applyLockState disables the destination row and moves editing to the origin;
     * removePointAt then also returns editing to slot 0.
     */
    public boolean isDestLock;
    public boolean addressResolved;
    public MtaxiButton openCouponButton;
    public MtaxiButton fastCallCarButton;
    public MtaxiButton personalButton;
    public MtaxiButton payButton;
    public MtaxiButton addPointButton;
    public MtaxiButton mapPinButton;
    public LinearLayout mainLayout;
    public MtaxiButton skipButton;
    /**
     * When true, placing an address into the last slot while both ends have names calls
     * validateAndCallCar straight away. It stays false during the launch handling in init and is
     * cleared by a suggestion tap. History and favorite taps and a map editor result set it.
     */
    public boolean autoConfirm;
    /** The launch's dispatchInfo and target are taken on the first row build only. */
    private boolean launchPointsRead;
    public AdPageCallback adAutoScroller;
    public AdPagerAdapter adAdapter;
    public WorkAdapter workAdapter;
    public AdapterLinearLayout otherWorkLayout;
    public MtaxiButton moreWorkButton;
    public HorizontalScrollView otherWorkScrollView;
    public boolean originPending;
    public EditText originEditText;
    public MtaxiButton originDeleteButton;
    public EditText destinationEditText;
    public MtaxiButton destinationDeleteButton;
    public LinearLayout pointsLayout;
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * True from the moment the waiting dialog is built until it is dismissed. onResume uses it to
     * post the timeout again after onPause removed it.
     */
    public boolean navigationStarted;
    public WaitDialog loadingDialog;
    /**
     * Cancels the pending call when the wait runs out. It is built in startDispatchPolling and
     * posted on handler.
     */
    public Runnable timeoutRunnable;
    /**
     * Created for each waiting dialog. onPause, onDestroy and the dialog's dismiss clear every
     * callback queued on it, the timeout included.
     */
    public Handler handler;
    /**
     * Size of the first list returned by BookingListTask; refreshBookingAlarmCount adds the
     * pending count to it for the badge.
     */
    public int bookingCount;
    public LinearLayout bookingAlarmCountLayout;
    public MtaxiButton updateNowButton;
    public MtaxiButton updateSkipButton;
    public LinearLayout bookingAlarmLayout;
    public TextView bookingAlarmCountText;
    public SuggestionAdapter suggestionAdapter;
    /**
     * True when the diagonal computed in computeIsSmallScreen is under 5.5 inches; the keyboard
     * layout then also hides the title bar.
     */
    public boolean smallScreen;
    /**
     * Time the insets listener last acted. Insets that arrive within 500 ms of it are passed on
     * without relayout.
     */
    public long lastTouchTimeMillis;
    /**
     * Counts down the three favorite sources (home, company, own list); a waiting thread refreshes
     * the favorites once it reaches zero. loadFavoriteLists and refreshFavoriteList each replace
     * it with a new latch of 3.
     */
    public CountDownLatch loadLatch;
    public FavoriteBean homeFavorite;
    /**
     * Favorites shown in favoriteList, in the order home, company, own entries, then the add-new
     * entry that refreshFavoriteList appends.
     */
    public ArrayList<FavoriteBean> favoriteBeans;
    /**
     * Tab position of the first business tab added for the current location, or -1 before any is
     * added. Web-page tabs jump back to it after opening.
     */
    public int selectedTabIndex;
    public MtaxiButton minusButton;
    /**
     * Last device position, from a location fix or the saved last origin. validateAndCallCar
     * compares the origin against it and skips that check while it is null.
     */
    public LatLng currentLocation;
    /**
     * Canned driver messages from the map editor's result; they are replaced whenever a result
     * carries a disp_msg extra.
     */
    public HashMap<String, DriverCannedMsg> driverMsgs;
    /**
     * Call-case login fields. restoreCallCaseCredentials fills them from the CallCase preferences,
     * loginCallCaseAccount sends them, and saveCallCaseCredentialsNow writes them back after a
     * successful login.
     */
    public String callCasePassword;
    public String callCaseAccount;
    public String callCaseExt;
    /**
     * Opened on the CallCase preferences file when the fex tab is picked; the credential methods
     * need it set first.
     */
    public SharedPreferences callCasePrefs;
    public SharedPreferences busSettingPrefs;

    /**
     * Handles the call-case login reply. On success the credentials are saved first and then the
     * login screen opens with the state (request 4). A null or failed state does nothing.
     */
    public final ResultCallback<CallCaseLoginState> callCaseLoginCallback = new ResultCallback<CallCaseLoginState>() {
        @Override
        public void onResult(CallCaseLoginState state) {
            if (state != null && state.isSuccess()) {
                saveCallCaseCredentialsNow();
                openCallCaseLogin(state);
            }
        }
    };

    /**
     * Minus button handler for a row added by addMidwayPoint; the index is the row's position at
     * click time, not at creation.
     */
    private void onMidwayMinus(int index, View view) {
        removePointAt(index);
    }

    /**
     * Shows the update banner when the Play update info reports availability code 2 and allows
     * update type 1. The sheet's peek height is then recomputed, because the banner takes room.
     * Otherwise the banner keeps its layout visibility.
     */
    private void handleUpdateState(AppUpdateInfo insets) {
        if (insets.updateAvailability() == 2) {
            boolean hasIme = insets.isUpdateTypeAllowed(1);
            if (hasIme) {
                updateLayout.setVisibility(View.VISIBLE);
                setupAdvertisements();
            }
        }
    }

    /**
     * With fewer than four slots a stop is inserted before the destination: with 2 slots it lands
     * at index 1, giving 3. With four slots the button removes the last stop, slot 2.
     */
    private void onAddPointClick(View v) {
        if (dispatchInfo.getPoints().size() < 4) {
            // The new slot takes the destination's index, so the destination row and slot each
            // move one place right.
            addMidwayPoint(dispatchInfo.getPoints().size() - 1);
        } else {
            removePointAt(dispatchInfo.getPoints().size() - 2);
        }
    }

    /**
     * Minus handler for stop rows built by setupPointViews; the index is read when the button is
     * tapped, so earlier removals are taken into account.
     */
    private void onMidwayMinusAt(int index, View view) {
        removePointAt(index);
    }

    /**
     * Runs after the work list changes. It sets the scroll view's width to the laid-out width of
     * the row inside it, which is 0 before the first layout.
     */
    public final void updateOtherWorkWidth() {
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) otherWorkScrollView.getLayoutParams();
        params.width = otherWorkLayout.getWidth();
        otherWorkScrollView.setLayoutParams(params);
    }

    /**
     * Picks a starting origin. With a saved last origin it fills slot 0 and moves on to the
     * destination. Without location permission it geocodes GeoUtil's default position. Otherwise
     * it asks the fused provider both for a fresh fix and for the last known fix; each success
     * geocodes its own position and writes slot 0, and a null fix falls back to the default
     * position. It also runs after the location settings screen (request 7) and after permission
     * is granted.
     */
    public final void loadInitialLocation() {
        FareCacheEntry<Address, String, String> lastPoint =
                History.getLastOrigin(this, History.open(this));

        // getFirst is the cached entry's Address. An entry without one falls through to the
        // permission and location branches.
        if (lastPoint != null && lastPoint.getFirst() != null) {
            // Use last saved point
            if (lastPoint.getFirst().getLatLng() != null) {
                currentLocation = lastPoint.getFirst().getLatLng();
            }
            // An entry without a LatLng leaves currentLocation unchanged, and applyAddressAt then
            // clears slot 0 instead of storing it.
            applyAddressAt(lastPoint.getFirst(), 0);
            // With the origin done, editing moves to the destination, the last slot.
            selectPointIndex(dispatchInfo.getPoints().size() - 1);
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            // Permission not granted, default
            reverseGeocodeCurrent(GeoUtil.getDefaultLatLng());
        } else {
            // High accuracy current location
            CancellationTokenSource request = new CancellationTokenSource();
            // The listener is bound to this activity, so the Tasks API removes it when the
            // activity stops and it runs on the main thread.
            fusedLocationClient.getCurrentLocation(100,
                    request.getToken()).addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location loc) {
                    if (loc != null) {
                        // The raw fix is kept as currentLocation before geocoding, so the origin
                        // distance check in validateAndCallCar has it even if the geocode fails.
                        currentLocation = new LatLng(
                                loc.getLatitude(), loc.getLongitude());
                        new StringBuilder(String.valueOf(loc.getLongitude()));
                        loc.getLatitude();

                        new ReverseGeocodeTask(app,
                                new ResultCallback<ReverseGeocodeTask.Result>() {
                                    @Override
                                    public void onResult(ReverseGeocodeTask.Result result) {
                                        // Only a result with an address and a LatLng is applied;
                                        // otherwise the origin row stays as it was.
                                        if (result != null
                                                && result.getAddress() != null
                                                && result.getAddress().getLatLng() != null) {
                                            applyAddressAt(result.getAddress(), 0);
                                            // A non-empty candidate list sends the rider to the
                                            // map editor on slot 0 with a prompt message. The
                                            // chosen address comes back in onActivityResult under
                                            // request code 15 and is written to targetIndex.
                                            if (result.getCandidates() != null
                                                    && result.getCandidates().size() > 0) {
                                                Intent intent = new Intent(MainActivity.this, MapEditActivity.class);
                                                Bundle bundle = new Bundle();
                                                if (dispatchInfo.getPoints() != null && dispatchInfo.getOrigin() != null) {
                                                    bundle.putSerializable("originAddress", dispatchInfo.getOrigin());
                                                }
                                                bundle.putSerializable("address",
                                                        (Serializable) dispatchInfo.getPoints().get(0));
                                                bundle.putInt("target", 0);
                                                bundle.putString("msg", getString(R.string.map_main_spr_selected));
                                                intent.putExtras(bundle);
                                                startActivityForResult(intent, 15);
                                            }
                                        }
                                    }
                                }, app.getMapSettings().getGeocoderKey())
                                .executeOnExecutor(
                                        Executors.newSingleThreadExecutor(),
                                        new LatLng[]{new LatLng(
                                                loc.getLatitude(), loc.getLongitude())});
                    } else {
                        // Full fallback
                        reverseGeocodeCurrent(GeoUtil.getDefaultLatLng());
                    }
                }
            });

            // Second request, for the last known fix and without activity scope. It repeats the
            // steps above, so whichever geocode finishes later writes slot 0 last.
            fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location loc) {
                    if (loc != null) {
                        currentLocation = new LatLng(
                                loc.getLatitude(), loc.getLongitude());
                        new StringBuilder(String.valueOf(loc.getLongitude()));
                        loc.getLatitude();

                        new ReverseGeocodeTask(app,
                                new ResultCallback<ReverseGeocodeTask.Result>() {
                                    @Override
                                    public void onResult(ReverseGeocodeTask.Result result) {
                                        if (result != null
                                                && result.getAddress() != null
                                                && result.getAddress().getLatLng() != null) {
                                            applyAddressAt(result.getAddress(), 0);
                                            if (result.getCandidates() != null
                                                    && result.getCandidates().size() > 0) {
                                                Intent intent = new Intent(MainActivity.this, MapEditActivity.class);
                                                Bundle bundle = new Bundle();
                                                if (dispatchInfo.getPoints() != null && dispatchInfo.getOrigin() != null) {
                                                    bundle.putSerializable("originAddress", dispatchInfo.getOrigin());
                                                }
                                                bundle.putSerializable("address",
                                                        (Serializable) dispatchInfo.getPoints().get(0));
                                                bundle.putInt("target", 0);
                                                bundle.putString("msg", getString(R.string.map_main_spr_selected));
                                                intent.putExtras(bundle);
                                                startActivityForResult(intent, 15);
                                            }
                                        }
                                    }
                                }, app.getMapSettings().getGeocoderKey())
                                .executeOnExecutor(
                                        Executors.newSingleThreadExecutor(),
                                        new LatLng[]{new LatLng(
                                                loc.getLatitude(), loc.getLongitude())});
                    } else {
                        // Full fallback
                        reverseGeocodeCurrent(GeoUtil.getDefaultLatLng());
                    }
                }
            });
        }
    }

    /**
     * Makes index the editing slot. Every row is restyled: a red outline and dark text for the
     * chosen row, and red-toned hints for the origin. The chosen field gets focus after layout,
     * and the history list switches between destination and origin history. It needs one row in
     * pointsLayout for each slot, since it reads child i for each slot i.
     */
    public final void selectPointIndex(int index) {
        targetIndex = index;
        for (int i = 0; i < dispatchInfo.getPoints().size(); i++) {
            // Each row is stored as its own tag when built, so getTag returns the row view itself.
            View pointView = (View) pointsLayout.getChildAt(i).getTag();
            EditText edit = (EditText) pointView.findViewById(R.id.edit_text);
            View l = (LinearLayout) pointView.findViewById(R.id.layout);
            if (targetIndex == i) {
                l.setBackground(getResources().getDrawable(
                        R.drawable.background_red_stroke_light_gray_round_corner));
            } else {
                l.setBackground(getResources().getDrawable(
                        R.drawable.background_gray_gary_canvas_stroke_round_corner));
            }
            // edit is null only for a row layout without edit_text. Such a row gets the outline
            // but no text colors and no focus.
            if (edit != null) {
                edit.setTextColor(targetIndex == i
                        ? getResources().getColor(R.color.Dark_gray)
                        : getResources().getColor(R.color.mask_btn));

                edit.setHintTextColor(targetIndex == i
                        ? i == 0
                        ? getResources().getColor(R.color.red_translucent)
                        : getResources().getColor(R.color.Dark_gray)
                        : i == 0
                        ? getResources().getColor(R.color.Light_Red)
                        : getResources().getColor(R.color.mask_btn));

                if (targetIndex == i) {
                    // Posted so the focus request and the destination-mode flag run after the
                    // current layout pass. targetIndex is read again at that point, not captured
                    // now.
                    edit.post(new Runnable() {
                        @Override
                        public void run() {
                            if (historyAdapter != null) {
                                historyAdapter.setDestinationMode(
                                        targetIndex == dispatchInfo.getPoints().size() - 1);
                            }
                            edit.requestFocus();
                        }
                    });
                }
            }
        }
        if (historyAdapter != null) {
            ArrayList<FareCacheEntry<
                    Address, String, String>> items;
            // Destination history is used only for the last slot of a list with at least two
            // slots. With points [origin, stop, destination], index 2 gets destination history,
            // while index 0 or 1 gets origin history.
            if (targetIndex == dispatchInfo.getPoints().size() - 1
                    && dispatchInfo.getPoints().size() > 1) {
                items = History.getDestinationHistory(this, History.open(this));
            } else {
                items = History.getOriginHistory(this, app);
            }
            historyAdapter.setItems(items);
        }
    }

    /**
     * Sizes the history and favorite lists to the space left in mainLayout under the fixed parts.
     * For example, 2000 - 200 top - 300 slider - 400 ad pager - 0 for a gone update banner - 100
     * skip button gives 1000 px. The suggestion list is sized from the sheet's peek height, but
     * only while the keyboard is down, since the insets listener sizes it otherwise.
     */
    public final void updateLayoutHeights() {
        ViewGroup.LayoutParams params =
                historyList.getLayoutParams();
        params.height = mainLayout.getHeight()
                - topSpaceLayout.getHeight()
                - sliderLayout.getHeight()
                - adPager.getHeight()
                - updateLayout.getHeight()
                - skipButton.getHeight();
        historyList.setLayoutParams(params);

        ViewGroup.LayoutParams favParams =
                favoriteList.getLayoutParams();
        favParams.height = mainLayout.getHeight()
                - topSpaceLayout.getHeight()
                - sliderLayout.getHeight()
                - adPager.getHeight()
                - updateLayout.getHeight()
                - skipButton.getHeight();
        favoriteList.setLayoutParams(favParams);

        if (!collapsedMode) {
            ViewGroup.LayoutParams acParams =
                    autocompleteList.getLayoutParams();
            acParams.height = mainLayout.getHeight()
                    - topSpaceLayout.getHeight()
                    - bottomSheetBehavior.getPeekHeight();
            autocompleteList.setLayoutParams(acParams);
        }
    }

    /**
     * Adds a watcher that treats typing in any field as typing in the row at targetIndex.
     * Non-empty text starts a suggestion search and shows that row's delete button; empty text
     * returns to the history or favorites list. Each call adds one more watcher to the field.
     */
    public final void attachTextWatcher(EditText edit) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                // There is no row at targetIndex, as with -1 after both ends are locked;
                // getChildAt then returns null, and there is nothing to update.
                if (pointsLayout.getChildAt(targetIndex) == null) {
                    return;
                }
                View delBtn = (MtaxiButton) pointsLayout
                        .getChildAt(targetIndex)
                        .findViewById(R.id.btn_delete);

                // Typing makes the shown text differ from any picked address.
                addressResolved = false;
                if (s.length() > 0) {
                    // A new query starts its results at the top.
                    autocompleteList.scrollToPosition(0);
                    updateSearchModeState(true);
                    suggestionAdapter.search(s.toString());
                    delBtn.setVisibility(View.VISIBLE);
                } else {
                    updateSearchModeState(false);
                    // Keep delete visible for origin
                    if (targetIndex != 0) {
                        delBtn.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Switches between the suggestion list and the history or favorites list. searchMode is a
     * boxed Boolean, so a null value would throw on unboxing.
     */
    public final void updateSearchModeState(Boolean searchMode) {
        if (searchMode) {
            // Show search results
            autocompleteList.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            favoriteList.setVisibility(View.GONE);
        } else {
            // Hide search results, and their no-result hint
            autocompleteList.setVisibility(View.GONE);
            setNoDbHintVisible(false);

            // Show history or favorites list
            if (historyMode) {
                // Show recent list
                if (historyAdapter != null
                        && historyAdapter.getItemCount() > 0) {
                    // With an empty or missing history adapter, the recent list stays hidden.
                    historyList.setVisibility(View.VISIBLE);
                }
            } else {
                // Show favorite list
                favoriteList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the waiting dialog for the current work when its state is 0, the activity is in the
     * foreground and not finishing. The dialog asks the service for the call meanwhile, and closes
     * once it has its car. After 250000 ms (250 s) without one the timeout sends a cancel request,
     * cancels dispatch, removes the work and closes the dialog. Any exception here is swallowed,
     * and then no dialog is shown.
     */
    public final void startDispatchPolling() {
        try {
            Work currentWork = app.getCurrentWork();
            if (currentWork != null
                    && currentWork.getState() == 0
                    && !isInBackground()) {
                if (isFinishing()) {
                    return;
                }

                // A stored dispatch for the work replaces the screen's whole dispatchInfo.
                // Otherwise only the order's route data is copied into the current one, which
                // keeps the rider's slots.
                DispatchInfo caseInfo =
                        app.getCurrentWork().getDispatchInfo();
                if (caseInfo != null) {
                    dispatchInfo = caseInfo;
                } else {
                    dispatchInfo.setRouteData(app.getCurrentWork().getOrder().getRouteData());
                }

                // Set before the dialog shows, so onResume re-posts the timeout while this dialog
                // is up.
                navigationStarted = true;
                loadingDialog = new WaitDialog(
                        this, app, dispatchInfo) {
                    // Any dismissal clears everything queued on handler, the timeout included, and
                    // ends the waiting state so onResume stops re-posting.
                    @Override
                    public void dismiss() {
                        super.dismiss();
                        MainActivity.this.handler.removeCallbacksAndMessages(null);
                        MainActivity.this.navigationStarted = false;
                    }
                };
                // Created after the dialog but before show. The dialog's dismiss reads the handler
                // field when it runs, so it finds this one.
                handler = new Handler();
                timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The cancel request, the dispatch cancel and the work removal all read
                        // the current work's id when the timeout fires, not when it was posted.
                        CallCarRequestTask cancelTask =
                                new CallCarRequestTask(app,
                                        MainActivity.this, null);
                        cancelTask.executeOnExecutor(
                                Executors.newSingleThreadExecutor(),
                                new String[]{app.getCurrentWork().getId()});
                        MainActivity.this.cancelDispatch();
                        MainActivity.this.removeWork(
                                app.getCurrentWork().getId());
                        MainActivity.this.dismissLoadingDialog();
                    }
                };
                handler.postDelayed(timeoutRunnable, 250000L);
                loadingDialog.show();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * The no-result hint shows only while the suggestion list is actually on screen. isShown is
     * false if the list or any ancestor is hidden, and a false argument hides the hint whatever
     * the list's state.
     */
    public void setNoDbHintVisible(boolean visible) {
        noDbHintText.setVisibility(visible
                && autocompleteList.isShown()
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the e-bill redeem fragment with the QR id. It then removes page and id from both the
     * pending extras and this intent, so later launch handling does not reopen it.
     */
    public final void openEBillRedeem(String qrId) {
        Fragment frag = new EBillRedeemFragment();
        Bundle args = new Bundle();
        args.putString("qrid", qrId);
        frag.setArguments(args);
        showFragment(frag, "eBillRedeemFragment", true);

        app.getPendingExtras().remove("page");
        app.getPendingExtras().remove("id");
        getIntent().removeExtra("page");
        getIntent().removeExtra("id");
    }

    /**
     * Builds one dialog option per alert button. Tapping an option whose URL is non-empty opens
     * that URL with a VIEW intent; an empty URL adds nothing beyond the helper's own handling.
     */
    public final void showUpdateAlertDialog(UpdateAlert alert) {
        ArrayList<DialogOption> options = new ArrayList<>();
        for (UpdateAlert.AlertButtonList btn : alert.getButtons()) {
            options.add(new DialogOption(
                    btn.getTitle(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int w) {
                            if (btn.getUrl() != null
                                    && btn.getUrl().length() > 0) {
                                Intent intent = new Intent(
                                        "android.intent.action.VIEW");
                                intent.setData(Uri.parse(btn.getUrl()));
                                MainActivity.this.startActivity(intent);
                            }
                        }
                    }));
        }
        Object[] optionArray = options.toArray();
        DialogHelper.showOptions(this,
                getString(R.string.map_main_update_alert_title),
                alert.getMessage(),
                optionArray);
    }

    /**
     * Opens the booking form screen on the tab whose setting has the given form type; a blocked
     * booking status stops at the blocked notice. The settings are fetched each time. The first
     * exact match picks the tab, and no match leaves tab 0, so the empty type passed by
     * proceedToCallCar lands on a setting with an empty type, or else on the first one.
     */
    public final void openBookingFormType(String formType) {
        if (app.getBookingStatus().isBlocked()) {
            BookingUtil.showBookingBlocked(this, false);
            return;
        }
        BookingSettingTask task = new BookingSettingTask(app, new ResultCallback<ArrayList<BookingSetting>>() {
            @Override
            public void onResult(ArrayList<BookingSetting> result) {
                // Closes the progress dialog shown by the form list click before a screen or a
                // message opens.
                DialogHelper.dismissProgress();
                if (result != null) {
                    int typeIndex = 0;

                    for (int i = 0; i < result.size(); i++) {
                        if (formType.equals(result.get(i).getFormType())) {
                            typeIndex = i;
                            break;
                        }
                    }

                    // Open booking form
                    Intent intent = new Intent(MainActivity.this, BookingMainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("tabPosition", typeIndex);
                    bundle.putSerializable("bookingSettings", result);
                    bundle.putSerializable("point", dispatchInfo.getPoints());
                    bundle.putBoolean("isBookOnly", false);

                    // An origin marked reserve-only or booking-only opens the form in book-only
                    // mode.
                    if (dispatchInfo.getOrigin() != null
                            && (dispatchInfo.getOrigin().isReserveOnly() || dispatchInfo.getOrigin().isBookingOnly())) {
                        bundle.putBoolean("isBookOnly", true);
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 9);
                } else {
                    // A null result shows the booking status message, when there is one, in a
                    // plain OK dialog; with no message nothing is shown.
                    if (app.getBookingStatus().getMessage() != null
                            && app.getBookingStatus().getMessage().length() > 0) {
                        DialogHelper.showDialog(
                                MainActivity.this,
                                getString(R.string.note),
                                app.getBookingStatus().getMessage(),
                                -1,
                                getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            }
        });
        // The request carries the app type string, the platform name and the user's id.
        task.executeOnExecutor(
                Executors.newSingleThreadExecutor(),
                new BookingSettingTask.Params[]{task.new Params(getString(R.string.appTypeNew),
                        "Android",
                        app.getUserInfo().getUserId())}
        );
    }

    /**
     * Final step of a call. For any origin not typed bookingairportpickup, it opens the call
     * screen (request 8) with the slots, the lock flags and every extra this activity was launched
     * with, then stores the origin's coordinates. An airport pickup origin goes to the booking
     * form instead.
     */
    public void proceedToCallCar() {
        // Airport pickup special check
        if (dispatchInfo.getOrigin() == null
                || dispatchInfo.getOrigin().getType() == null
                || !dispatchInfo.getOrigin().getType()
                .equals("bookingairportpickup")) {

            Intent intent = new Intent(this, CallCarActivity.class);
            Bundle bundle = new Bundle();

            // Keep original intent extras
            Bundle original = getIntent().getExtras();
            if (original != null) {
                // Launch extras go in first, so the lock flags and dispatchInfo written after them
                // replace any launch values with the same keys.
                bundle.putAll(original);
            }
            bundle.putBoolean("isOriginLock", isOriginLock);
            bundle.putBoolean("isDestLock", isDestLock);
            bundle.putSerializable("dispatchInfo", dispatchInfo);

            intent.putExtras(bundle);
            startActivityForResult(intent, 8);

            // Save picked origin for next time
            if (dispatchInfo.getOrigin() != null && dispatchInfo.getOrigin().getLatLng() != null) {
            // The coordinates are stored as strings in PickTeam under default_latitude and
            // default_longitude. checkStartupDialogs and checkPointsAndAdvertisements send them
            // with ad requests, falling back to GeoUtil's default when they are empty.
            SharedPreferences.Editor editor =
                    getSharedPreferences("PickTeam", MODE_PRIVATE).edit();
            editor.putString("default_latitude",
                    String.valueOf(dispatchInfo.getOrigin().getLatLng().latitude)).apply();

            SharedPreferences.Editor editor2 =
                    getSharedPreferences("PickTeam", MODE_PRIVATE).edit();
            editor2.putString("default_longitude",
                    String.valueOf(dispatchInfo.getOrigin().getLatLng().longitude)).apply();
            }

        } else {
            // Airport: go to booking form first
            openBookingFormType("");
        }
    }

    /**
     * Opens the call-case login screen, with a null state when no saved credentials exist. On
     * return, request 4 selects the first business tab again.
     */
    public final void openCallCaseLogin(CallCaseLoginState state) {
        Intent intent = new Intent(this, ActivityCallCaseLogin.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("callCaseLoginState", state);
        intent.putExtras(bundle);
        startActivityForResult(intent, 4);
    }

    /**
     * Gate before calling: the origin slot and its row must both have text. Then, in order: an
     * airport pickup origin with blocked booking stops; a two-slot trip whose origin text equals
     * the destination's text or name asks for a change; a located origin is checked against the
     * device (over 500.0) and then against the destination (under 200.0), each through a confirm
     * dialog. Each path that passes ends in proceedToCallCar; a failed first check shows the
     * edit-origin dialog at the end.
     */
    public final void validateAndCallCar() {
        // Origin must be filled before calling a car
        if (dispatchInfo.getPoints().size() != 0
                && dispatchInfo.getOrigin() != null
                && dispatchInfo.getOrigin().getAddressText().length() != 0
                && originEditText.getText().length() != 0) {

            if (app.getBookingStatus().isBlocked()
                    && dispatchInfo.getOrigin().getType() != null
                    && dispatchInfo.getOrigin().getType().equals("bookingairportpickup")) {
                // Airport booking check
                BookingUtil.showBookingBlocked(this, false);
                return;
            }

            // Only plain trips, exactly an origin and a destination, get this check; with a stop
            // in between, the same address is allowed. The modify button moves editing to the
            // destination.
            if (dispatchInfo.getPoints().size() == 2
                    && dispatchInfo.getDestination() != null
                    && dispatchInfo.getOrigin() != null
                    && (dispatchInfo.getOrigin().getAddressText().equals(dispatchInfo.getDestination().getAddressText())
                    || dispatchInfo.getOrigin().getAddressText().equals(dispatchInfo.getDestination().getDisplayName()))) {
                // Origin equals destination
                Context c = MainActivity.this;
                // Any progress dialog left by the caller is closed before the warning shows.
                DialogHelper.dismissProgress();
                DialogHelper.showDialog(c,
                        c.getString(R.string.note),
                        c.getString(R.string.call_car_same_address),
                        -1,
                        c.getString(R.string.modify),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int lastIdx = dispatchInfo.getPoints().size() - 1;
                                selectPointIndex(lastIdx);
                            }
                        });
                return;
            }

            // Without coordinates no distance can be computed, so both distance checks are
            // skipped.
            if (dispatchInfo.getOrigin() == null
                    || dispatchInfo.getOrigin().getLatLng() == null) {
                proceedToCallCar();

            } else {
                boolean originFar = false;
                // With no known device position, the origin counts as near.
                if (currentLocation != null) {
                    originFar = GeoUtil.distance(
                            dispatchInfo.getOrigin().getLatLng(), currentLocation) > 500.0;
                }

                // Far origin: the change button only closes the dialog, while confirm goes on to
                // the destination check.
                if (originFar) {
                    Context c = MainActivity.this;
                    DialogHelper.showDialog(c,
                            c.getString(R.string.note),
                            c.getString(R.string.map_main_address_origin_gps_far),
                            -1,
                            c.getString(R.string.map_main_address_origin_gps_far_change),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            c.getString(R.string.map_main_address_origin_gps_far_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    boolean nearDest = false;
                                    if (dispatchInfo.getDestination() != null
                                            && dispatchInfo.getDestination().getLatLng() != null) {
                                        // The same near-destination check as in the near-origin
                                        // branch, but here the change button moves editing to the
                                        // origin.
                                        nearDest = GeoUtil.distance(
                                                dispatchInfo.getOrigin().getLatLng(),
                                                dispatchInfo.getDestination().getLatLng()) < 200.0;
                                    }

                                    if (nearDest) {
                                        Context c2 = MainActivity.this;
                                        // The message's @distance placeholder is replaced by the
                                        // distance cut to an int, so 150.7 shows as 150.
                                        DialogHelper.showDialog(c2,
                                                c2.getString(R.string.note),
                                                c2.getString(R.string.map_main_address_near)
                                                        .replace("@distance", String.valueOf(
                                                                (int) GeoUtil.distance(
                                                                        dispatchInfo.getOrigin().getLatLng(),
                                                                        dispatchInfo.getDestination().getLatLng()))),
                                                -1,
                                                c2.getString(R.string.map_main_address_near_change),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        selectPointIndex(0);
                                                        dialog.dismiss();
                                                    }
                                                },
                                                c2.getString(R.string.map_main_address_near_confirm),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        proceedToCallCar();
                                                    }
                                                });
                                    } else {
                                        proceedToCallCar();
                                    }
                                }
                            });

                } else {
                    // Origin in range. Check destination distance
                    boolean nearDest = false;
                    // The origin is near the device, so only the destination distance is checked:
                    // under 200.0 asks first, otherwise the call goes ahead.
                    if (dispatchInfo.getDestination() != null
                            && dispatchInfo.getDestination().getLatLng() != null) {
                        nearDest = GeoUtil.distance(
                                dispatchInfo.getOrigin().getLatLng(),
                                dispatchInfo.getDestination().getLatLng()) < 200.0;
                    }

                    if (nearDest) {
                        Context c2 = MainActivity.this;
                        DialogHelper.showDialog(c2,
                                c2.getString(R.string.note),
                                c2.getString(R.string.map_main_address_near)
                                        .replace("@distance", String.valueOf(
                                                (int) GeoUtil.distance(
                                                        dispatchInfo.getOrigin().getLatLng(),
                                                        dispatchInfo.getDestination().getLatLng()))),
                                -1,
                                c2.getString(R.string.map_main_address_near_change),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // In this branch the change button only closes the dialog
                                        // and leaves the edited slot as it is.
                                        dialog.dismiss();
                                    }
                                },
                                c2.getString(R.string.map_main_address_near_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        proceedToCallCar();
                                    }
                                });
                    } else {
                        proceedToCallCar();
                    }
                }
            }
            // Every path above has already ended in a dialog or in the call, so the edit-origin
            // prompt below is reached only when the first origin check failed.
            return;
        }

        // Prompt to fill in the origin; its button moves editing to slot 0.
        DialogHelper.showDialog(this,
                getString(R.string.map_main_edit_origin_address_title),
                getString(R.string.map_main_edit_origin_address_msg),
                -1,
                getString(R.string.understand),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectPointIndex(0);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Writes each non-null slot's display name into its row and puts the cursor at the end; a null
     * slot leaves its row's text as it is. Setting the text fires the row's watchers, which start
     * a search, so applyAddressAt switches the lists back right afterwards.
     */
    public final void fillPointTexts() {
        for (int i = 0; i < dispatchInfo.getPoints().size(); i++) {
            if (dispatchInfo.getPoints().get(i) != null) {
                View itemView =
                        (View) pointsLayout.getChildAt(i).getTag();
                EditText editText =
                        (EditText) itemView.findViewById(R.id.edit_text);
                Address address = (Address) dispatchInfo.getPoints().get(i);

                editText.setText(address.getDisplayName());
                editText.setSelection(editText.getText().length());
                attachTextWatcher(editText);
            }
        }
    }

    /**
     * While there are fewer than four rows, inserts an empty stop at index, both as a null slot
     * and as a new row. With rows [origin, destination] and index 1, the rows become [origin,
     * stop, destination]. The add button shows the minus icon only when the row count read before
     * the insert was 3, that is, with four rows now.
     */
    public final void addMidwayPoint(int index) {
        int pointCount = pointsLayout.getChildCount();
        if (pointCount < 4) {
            // Slot and row are inserted at the same index, so slot i keeps matching child i.
            dispatchInfo.getPoints().add(index, null);

            View item = LayoutInflater.from(this).inflate(R.layout.item_midway_point, null);
            EditText editText = (EditText) item.findViewById(R.id.edit_text);
            // The field keeps only the minus button of the most recently added stop.
            minusButton = (MtaxiButton) item.findViewById(R.id.btn_minus);
            // The listeners act on the row's slot at the time of the event, as other stops may be
            // removed before it.
            minusButton.setOnClickListener(v -> onMidwayMinus(pointsLayout.indexOfChild(item), v));

            MtaxiButton deleteButton = (MtaxiButton) item.findViewById(R.id.btn_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }
                    }, 300L);
                    // The slot is looked up at click time, because earlier stops may have been
                    // removed since this row was built. Its address is cleared, but the row stays.
                    int slot = pointsLayout.indexOfChild(item);
                    selectPointIndex(slot);
                    dispatchInfo.getPoints().set(slot, null);
                    editText.setText("");
                }
            });

            attachTextWatcher(editText);
            // The row is its own tag, which selectPointIndex, fillPointTexts and the insets
            // listener read back with getTag.
            item.setTag(item);
            pointsLayout.addView(item, index);
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectPointIndex(pointsLayout.indexOfChild(item));
                    }
                    return false;
                }
            });

            // The new stop becomes the editing slot. The keyboard is then hidden and the sheet's
            // peek height recomputed for the taller rows.
            selectPointIndex(index);
            hideKeyboard();
            setupAdvertisements();
        }

        addPointButton.setCompoundDrawablesWithIntrinsicBounds(pointCount == 3
                ? getResources().getDrawable(R.drawable.ic_minus_gray)
                : getResources().getDrawable(R.drawable.ic_add_point_black), null, null, null);
    }

    /**
     * Sets no ad data. It waits for the next layout pass, then sets the sheet's peek height to the
     * slider, ad pager and skip button heights, plus the update banner and twenty times the
     * density cut to an int when the banner shows, or plus 20 px when it does not. It then resizes
     * the lists. The listener removes itself, so each call acts on one pass.
     */
    public void setupAdvertisements() {
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: 300 slider + 400 pager + 100 skip + 20 = 820 px with the banner hidden.
                // With a 150 px banner and density 2.75, cut to 2, the banner adds 150 + 40,
                // giving 990.
                int adHeight = sliderLayout.getHeight()
                        + adPager.getHeight()
                        + skipButton.getHeight()
                        + (updateLayout.isShown()
                        ? updateLayout.getHeight() + ((int) (Resources.getSystem().getDisplayMetrics().density) * 20)
                        : 20);

                bottomSheetBehavior.setPeekHeight(adHeight);
                updateLayoutHeights();
                // Removed inside the callback, so later layout passes leave the peek height alone
                // until the next call.
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Asks for location permission only while the origin row is still empty, then offers the
     * location settings screen if location is off. Returning from settings (request 7) reloads the
     * starting location.
     */
    public final void checkGpsEnabled() {
        if (originEditText.getText().length() == 0 && !hasLocationPermission()) {
            requestLocationPermission();
        }

        if (!BookingUtil.isLocationEnabled(this)) {
            DialogHelper.showDialog(
                    this,
                    getString(R.string.note),
                    getString(R.string.map_main_gps_open_msg),
                    -1,
                    getString(R.string.map_main_gps_open),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(
                                    new Intent("android.settings.LOCATION_SOURCE_SETTINGS"),
                                    7);
                        }
                    });
        }
    }

    /**
     * Applies whatever the launch carried. Intent extras win over the app's pending extras; with
     * neither, the starting location is loaded instead. Sn, booking and e-bill pages are handled
     * first, and an auto_next launch then ends the method. Otherwise origin and destination extras
     * are applied, then origin-only or destination-only extras within ten minutes, then business
     * or fleet launches that carry a condition.
     */
    public final void handleLaunchExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras == null) {
            extras = app.getPendingExtras();
        }

        if (extras == null || extras.size() <= 0) {
            loadInitialLocation();
            return;
        }

        if (extras.containsKey("Sn")) {
            // Handled by handleSnExtra; the checks below still run after it.
            handleSnExtra();
        }

        // Booking / eBill page
        if (extras.containsKey("page")
                && extras.getString("page").equals("bookingnocar")
                && extras.getString("para") != null) {
            openBookingNoCar(extras.getString("para"));
        }
        if (extras.containsKey("page")
                && extras.getString("page").equals("ebqr_redeem")) {
            openEBillRedeem(extras.getString("id", ""));
        }

        if (extras.containsKey("auto_next")) {
            String autoNextAction = extras.getString("auto_next");
            // The destination goes into the last slot before either action runs, so the call check
            // sees it.
            Address autoNextDestination = (Address) extras.getSerializable("destination_address");
            if (autoNextDestination != null) {
                applyAddressAt(autoNextDestination, dispatchInfo.getPoints().size() - 1);
            }
            Address autoNextOrigin;
            // A null auto_next value would throw here, since a switch on a String calls hashCode
            // on it. A value other than 1 or auto only places the destination.
            switch (autoNextAction) {
                case "1":
                    // Action 1 uses the origin from the extras and starts the call only when one
                    // is present.
                    autoNextOrigin = (Address) extras.getSerializable("origin_address");
                    if (autoNextOrigin != null) {
                        applyAddressAt(autoNextOrigin, 0);
                    }
                    if (autoNextOrigin != null) {
                        validateAndCallCar();
                    }
                    break;
                // Action auto needs location permission first. With an origin already in slot 0 it
                // calls; otherwise it geocodes the last known fix into slot 0 and then calls. A
                // null fix does nothing.
                case "auto":
                    if (!hasLocationPermission()) {
                        requestLocationPermission();
                    } else if (dispatchInfo.getOrigin() != null) {
                        validateAndCallCar();
                    } else {
                        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    LatLng latLng = new LatLng(
                                            location.getLatitude(),
                                            location.getLongitude());
                                    new ReverseGeocodeTask(app,
                                            new ResultCallback<ReverseGeocodeTask.Result>() {
                                                @Override
                                                public void onResult(ReverseGeocodeTask.Result result) {
                                                    if (result != null) {
                                                        // Unlike loadInitialLocation, any non-null result is
                                                        // applied, even one without an address.
                                                        // applyAddressAt then stores null, and
                                                        // validateAndCallCar shows the edit-origin prompt.
                                                        applyAddressAt(result.getAddress(), 0);
                                                        validateAndCallCar();
                                                    }
                                                }
                                            }, app.getMapSettings().getGeocoderKey()).executeOnExecutor(
                                            Executors.newSingleThreadExecutor(), new LatLng[]{latLng});
                                }
                            }
                        });
                    }
                    break;
            }
            return;
        }

        // Plain origin and destination extras fill their slots without calling.
        Address originAddress = (Address) extras.getSerializable("origin_address");
        if (originAddress != null) {
            applyAddressAt(originAddress, 0);
        }
        Address destAddress = (Address) extras.getSerializable("destination_address");
        if (destAddress != null) {
            applyAddressAt(destAddress, dispatchInfo.getPoints().size() - 1);
        }

        // Removed from this bundle once applied. The local originAddress is still used by the
        // business check at the end.
        extras.remove("origin_address");
        extras.remove("destination_address");

        // Origin-only and destination-only addresses count only within 600000 ms (ten minutes) of
        // the time extra. A bundle without time uses 0, so the elapsed time is huge and this block
        // is skipped.
        if (System.currentTimeMillis() - extras.getLong("time", 0L)
                <= 600000L) {
            Address locationOnly = (Address) extras.getSerializable("origin_address_only");
            if (locationOnly != null) {
                // The lock is set before applyAddressAt, so the applyLockState call inside it
                // disables the origin row at once.
                isOriginLock = true;
                applyAddressAt(locationOnly, 0);
                validateAndCallCar();
                return;
            }
            Address destOnly = (Address) extras.getSerializable("destination_address_only");
            if (destOnly != null) {
                isDestLock = true;
                applyAddressAt(destOnly, dispatchInfo.getPoints().size() - 1);
                // With an origin already present the call starts; otherwise slot 0 is filled from
                // the last known fix, as in the auto action.
                if (dispatchInfo.getOrigin() != null) {
                    validateAndCallCar();
                } else {
                    fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                LatLng latLng = new LatLng(
                                        location.getLatitude(),
                                        location.getLongitude());
                                new ReverseGeocodeTask(app,
                                        new ResultCallback<ReverseGeocodeTask.Result>() {
                                            @Override
                                            public void onResult(ReverseGeocodeTask.Result result) {
                                                if (result != null) {
                                                    applyAddressAt(result.getAddress(), 0);
                                                    validateAndCallCar();
                                                }
                                            }
                                        }, app.getMapSettings().getGeocoderKey()).executeOnExecutor(
                                        Executors.newSingleThreadExecutor(), new LatLng[]{latLng});
                            }
                        }
                    });
                }
                return;
            }
        }

        // A business or fleet id together with a condition, plus a launch origin, places that
        // origin again and starts the call. && binds tighter than ||, so each id is paired with
        // the condition before the two are joined.
        if ((extras.getString("business", "").length() > 0
                && extras.getString("condition", "").length() > 0
                || extras.getString("bfleet_id", "").length() > 0
                && extras.getString("condition", "").length() > 0)
                && originAddress != null) {
            applyAddressAt(originAddress, 0);
            validateAndCallCar();
        }
    }

    /**
     * Diagonal in inches, from pixel size over dpi on each axis. Example: 1080x1920 at 420 dpi
     * gives 2.57 and 4.57 inches, a diagonal of about 5.24, so smallScreen is true.
     */
    public final void computeIsSmallScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double screenInches = Math.sqrt(
                Math.pow(displayMetrics.widthPixels
                        / displayMetrics.xdpi, 2.0)
                        + Math.pow(displayMetrics.heightPixels
                        / displayMetrics.ydpi, 2.0));
        smallScreen = screenInches < 5.5;
    }

    /**
     * Sets no insets listener. It fetches the app's Play update info and passes it to
     * handleUpdateState, which may show the update banner.
     */
    public final void registerInsetsListener() {
        AppUpdateManagerFactory.create(this).getAppUpdateInfo()
                .addOnSuccessListener(info -> handleUpdateState(info));
    }

    /**
     * Does nothing when no waiting dialog was built. Dismissing one also clears the timeout
     * through the dialog's override.
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Logs in with the fields set by restoreCallCaseCredentials; callCaseExt may still be null if
     * no extension was ever saved. The reply goes to callCaseLoginCallback.
     */
    public final void loginCallCaseAccount() {
        LoginTask task = new LoginTask(callCaseLoginCallback);
        LoginTask.Params params = task.new Params(
                callCaseAccount, callCasePassword, callCaseExt);
        task.executeOnExecutor(
                Executors.newSingleThreadExecutor(), new LoginTask.Params[]{params});
    }

    /**
     * Finds the screen's fixed views. It must run after setContentView and before init or
     * bindClickListeners, which use these fields. The address rows are built later in
     * setupPointViews, which binds addPointButton again from the destination row.
     */
    public final void bindViews() {
        businessTabLayout = (TabLayout) findViewById(R.id.tab_business);
        recentListButton = (MtaxiButton) findViewById(R.id.btn_recent_list);
        favoriteListButton = (MtaxiButton) findViewById(R.id.btn_favorite_list);
        openCouponButton = (MtaxiButton) findViewById(R.id.btn_open_coupon);
        fastCallCarButton = (MtaxiButton) findViewById(R.id.btn_fast_call_car);
        personalButton = (MtaxiButton) findViewById(R.id.btn_personal);
        payButton = (MtaxiButton) findViewById(R.id.btn_pay);
        addPointButton = (MtaxiButton) findViewById(R.id.btn_add_point);
        mapPinButton = (MtaxiButton) findViewById(R.id.btn_map_pin);
        otherButton = (MtaxiButton) findViewById(R.id.btn_other);
        autocompleteList = (ClickableRecyclerView) findViewById(R.id.list_autocomplete);
        historyList = (ClickableRecyclerView) findViewById(R.id.list_history);
        favoriteList = (ClickableRecyclerView) findViewById(R.id.list_favorite);
        topSpaceLayout = (LinearLayout) findViewById(R.id.layout_top_space);
        mainLayout = (LinearLayout) findViewById(R.id.layout_main);
        sliderLayout = (ConstraintLayout) findViewById(R.id.view_slider);
        skipButton = (MtaxiButton) findViewById(R.id.btn_skip);
        adPager = (ViewPager2) findViewById(R.id.viewpager_ad);
        updateLayout = (ConstraintLayout) findViewById(R.id.layout_update);
        updateSkipButton = (MtaxiButton) findViewById(R.id.btn_update_skip);
        updateNowButton = (MtaxiButton) findViewById(R.id.btn_update_now);
        titleBar = (ConstraintLayout) findViewById(R.id.title_bar);
        formList = (ClickableRecyclerView) findViewById(R.id.recycler_form);
        bookingAlarmLayout = (LinearLayout) findViewById(R.id.layout_booking_alarm);
        bookingAlarmCountText = (TextView) findViewById(R.id.text_booking_alarm_count);
        addressHintText = (TextView) findViewById(R.id.text_address_hint);
        bookingAlarmCountLayout = (LinearLayout) findViewById(R.id.layout_booking_alarm_count);
        pointsLayout = (LinearLayout) findViewById(R.id.view_points);
        otherWorkLayout = (AdapterLinearLayout) findViewById(R.id.view_other_work_main);
        otherWorkScrollView = (HorizontalScrollView) findViewById(R.id.view_other_work);
        moreWorkButton = (MtaxiButton) findViewById(R.id.btn_more_work);
        arrowDownImage = (ImageView) findViewById(R.id.img_arrow_down);
        noDbHintText = (TextView) findViewById(R.id.text_no_db_hint);
        bottomSheetBehavior =
                BottomSheetBehavior.from(
                        findViewById(R.id.slide_layout));
    }

    /**
     * Looks up a suggestion by its place id and applies the result to the slot being edited when
     * the reply arrives, not when the suggestion was tapped. A null reply clears that slot.
     */
    public final void resolveSuggestionAddress(Suggestion item) {
        new AddressLookupTask(app,
                new ResultCallback<Address>() {
                    @Override
                    public void onResult(Address address) {
                        applyAddressAt(
                                address,
                                targetIndex);
                    }
                }).executeOnExecutor(Executors.newSingleThreadExecutor(),
                new String[]{item.getPlaceId()});
    }

    /**
     * Counts booking states for the alarm badge. The pending task starts only after this reply, so
     * bookingCount is set before the sum is shown: with 2 bookings and 3 pending, the badge reads
     * 5. With no bookings, bookingCount keeps its earlier value.
     */
    public void loadBookingStates() {
        BookingListTask task = new BookingListTask(app, new ResultCallback<ArrayList<ArrayList<BookingState>>>() {
            @Override
            public void onResult(ArrayList<ArrayList<BookingState>> result) {
                if (result != null && result.size() > 0 && result.get(0).size() > 0) {
                    bookingCount = result.get(0).size();
                    bookingAlarmLayout.setVisibility(View.VISIBLE);
                    // The count stays hidden until refreshBookingAlarmCount writes it.
                    bookingAlarmCountLayout.setVisibility(View.INVISIBLE);
                }
                refreshBookingAlarmCount();
            }
        });
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
    }

    /**
     * Adds the pending booking count to bookingCount for the badge. Pending bookings also show the
     * alarm even when no booking states were found.
     */
    public final void refreshBookingAlarmCount() {
        PendingBookingTask task = new PendingBookingTask(app, new ResultCallback<ArrayList<ArrayList<BookingState>>>() {
            @Override
            public void onResult(ArrayList<ArrayList<BookingState>> result) {
                // The count becomes visible even when the reply is null, keeping whatever text it
                // had.
                bookingAlarmCountLayout.setVisibility(View.VISIBLE);
                if (result != null && result.size() > 0 && result.get(0) != null) {
                    if (result.get(0).size() > 0) {
                        bookingAlarmLayout.setVisibility(View.VISIBLE);
                        bookingAlarmCountText.setText(String.valueOf(bookingCount + result.get(0).size()));
                    } else {
                        bookingAlarmCountText.setText(String.valueOf(bookingCount));
                    }
                }
            }
        });
        task.executeOnExecutor(
                Executors.newSingleThreadExecutor(),
                new PendingBookingTask.Params[]{task.new Params(getString(R.string.appTypeNew), app.getUserInfo().getUserId())});
    }

    /**
     * init calls this only when the coupon manager has no list. A null reply leaves it unset, so
     * the next init tries again.
     */
    public final void loadCoupons() {
        CouponListTask task = new CouponListTask(app, new ResultCallback<ArrayList<PayCouponBean>>() {
            @Override
            public void onResult(ArrayList<PayCouponBean> coupons) {
                if (coupons != null) {
                    app.getCouponManager().setCoupons(coupons);
                }
            }
        });
        task.executeOnExecutor(
                Executors.newSingleThreadExecutor(),
                new CouponListTask.Request[]{task.new Request("", "D", "0")});
    }

    /**
     * Geocodes a suggestion by its title. A suggestion that needs confirming asks first: skipping
     * moves editing to the origin, while confirming opens the map editor in mode 1 with the title
     * as the address name (request 15). Other results go to the current editing slot, and a null
     * result does nothing.
     */
    public final void selectSuggestionItem(Suggestion item) {
        new AddressSearchTask(app, new ResultCallback<Address>() {
            @Override
            public void onResult(Address address) {
                if (address != null) {
                    if (item.needsConfirm()) {
                        hideKeyboard();
                        Context c = MainActivity.this;
                        DialogHelper.showDialog(
                                c,
                                item.getTitle(),
                                item.getMessage(),
                                -1,
                                c.getString(R.string.map_main_confirm_address_skip),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        selectPointIndex(0);
                                        dialog.dismiss();
                                    }
                                },
                                c.getString(R.string.map_main_confirm_address),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // confirmedAddress is the same object as the reply, so
                                        // setName renames the reply itself.
                                        Address confirmedAddress = address;
                                        confirmedAddress.setName(item.getTitle());
                                        Intent intent = new Intent(
                                                MainActivity.this,
                                                MapEditActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("mode", 1);
                                        bundle.putSerializable("address", confirmedAddress);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 15);
                                    }
                                });
                    } else {
                        applyAddressAt(
                                address,
                                targetIndex);
                    }
                }
            }
        }, app.getMapSettings().getGeocoderKey())
                .executeOnExecutor(Executors.newSingleThreadExecutor(),
                        new String[]{item.getTitle()});
    }

    /**
     * Runs when the update alert check found nothing to show, and only when the app name differs
     * from the literal below and the intent has no extras. It shows the ad popup (request 6) when
     * there is no current work or its car number is empty, then either the profile page or the
     * one-time guide. If no popup ads are cached they are fetched first, and on that path only the
     * guide, not the profile page, may follow.
     */
    public final void checkStartupDialogs() {
        String appName =
                "Sample Fleet";
        if (!appName.equals(getString(R.string.app_name))
                && getIntent().getExtras() == null) {
            SharedPreferences prefs =
                    getSharedPreferences("PickTeam", MODE_PRIVATE);
            // Saved pickup coordinates from proceedToCallCar locate the ad request; empty strings
            // fall back to GeoUtil's default position.
            String lat = prefs.getString("default_latitude", "");
            String lng = prefs.getString("default_longitude", "");

            // With no cached popup ads they are fetched first. The popup opens only for a
            // non-empty result, and only when there is no current work or its car number is empty.
            if (app.getAdManager().getPopupAds() == null) {
                AdTask task = new AdTask(app, this,
                        new ResultCallback<ArrayList<
                                AdvertisementDatas>>() {
                            @Override
                            public void onResult(ArrayList<AdvertisementDatas> ads) {
                                if (ads != null && ads.size() > 0) {
                                    boolean hasUser =
                                            app.getCurrentWork() != null
                                                    && app.getCurrentWork()
                                                    .getCarNumber()
                                                    .length() == 0;
                                    if (app.getCurrentWork() == null
                                            || hasUser) {
                                        // The ads are stored only when the popup will show;
                                        // otherwise the fetched ads are dropped, and the next call
                                        // fetches again.
                                        app.getAdManager().setPopupAds(ads);
                                        Intent intent =
                                                new Intent(MainActivity.this,
                                                        AdPopupActivity.class);
                                        startActivityForResult(intent, 6);
                                        app.setPopupShown(true);
                                        // The map ad pager pauses under the popup; request 6 in
                                        // onActivityResult resumes it.
                                        adAdapter.pause();
                                    }
                                }
                                // is_show_guide defaults to true and is written false before the
                                // guide starts, so the guide opens once until that preference is
                                // cleared.
                                if (app.getSharedPreferences(
                                        "PickTeam",
                                        MODE_PRIVATE)
                                        .getBoolean("is_show_guide", true)) {
                                    app.getSharedPreferences(
                                            "PickTeam",
                                            MODE_PRIVATE)
                                            .edit()
                                            .putBoolean("is_show_guide",
                                                    false)
                                            .apply();
                                    Intent intent =
                                            new Intent(MainActivity.this,
                                                    ActivityLoginGuide.class);
                                    startActivity(intent);
                                }
                            }
                        });
                task.executeOnExecutor(
                        Executors.newSingleThreadExecutor(),
                        new AdTask.Params[]{task.new Params("popup",
                                lat.length() > 0
                                        ? lat
                                        : String.valueOf(GeoUtil.getDefaultLatLng().latitude),
                                lng.length() > 0
                                        ? lng
                                        : String.valueOf(GeoUtil.getDefaultLatLng().longitude),
                                "")});
            } else {
                // Show advertisement popup
                boolean hasUser =
                        app.getCurrentWork() != null
                                && app.getCurrentWork().getCarNumber().length() == 0;
                // Once isPopupShown is set, the cached popup is not shown again.
                if (!app.isPopupShown()
                        && (app.getCurrentWork() == null || hasUser)) {
                    Intent intent = new Intent(
                            this, AdPopupActivity.class);
                    startActivityForResult(intent, 6);
                    app.setPopupShown(true);
                    adAdapter.pause();
                }

                // Show profile check, otherwise the app guide on first launch
                if (!app.getUserInfo().getUserId().startsWith("0")
                        && !app.getSharedPreferences("PickTeam",
                        MODE_PRIVATE)
                        .getBoolean(
                                "first_register_email_confirm",
                                false)) {
                    // A user id not starting with 0, with the first-registration email not yet
                    // confirmed, is sent to the profile page (request 3); the guide is not shown
                    // on this pass.
                    openPage(Page.PAGE_PROFILE, null, 3);
                } else if (app.getSharedPreferences("PickTeam",
                        MODE_PRIVATE)
                        .getBoolean("is_show_guide", true)) {
                    app.getSharedPreferences("PickTeam",
                            MODE_PRIVATE)
                            .edit()
                            .putBoolean("is_show_guide", false)
                            .apply();
                    Intent guideIntent =
                            new Intent(MainActivity.this,
                                    ActivityLoginGuide.class);
                    startActivity(guideIntent);
                }
            }
        }
    }

    /**
     * Geocodes a position into slot 0. A result without an address or LatLng leaves the slot
     * alone.
     */
    public final void reverseGeocodeCurrent(LatLng location) {
        new ReverseGeocodeTask(app,
                new ResultCallback<ReverseGeocodeTask.Result>() {
                    @Override
                    public void onResult(ReverseGeocodeTask.Result result) {
                        if (result != null
                                && result.getAddress() != null
                                && result.getAddress().getLatLng() != null) {
                            applyAddressAt(
                                    result.getAddress(),
                                    0);
                        }
                    }
                }, app.getMapSettings().getGeocoderKey())
                .executeOnExecutor(Executors.newSingleThreadExecutor(),
                        new LatLng[]{location});
    }

    /**
     * Copies name, phone and e-mail into whichever dispatchInfo is current when the reply arrives.
     * A null reply leaves them unset.
     */
    public final void loadUserInfo() {
        UserInfoTask task = new UserInfoTask(app, new ResultCallback<UserInfoTask.Result>() {
            @Override
            public void onResult(UserInfoTask.Result userInfo) {
                if (userInfo != null) {
                    dispatchInfo.setPassengerName(userInfo.getName());
                    dispatchInfo.setPassengerPhone(userInfo.getPhone());
                    dispatchInfo.setPassengerEmail(userInfo.getEmail());
                }
            }
        });
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
    }

    /**
     * An alert with at least one button is stored on the app and shown, and onResume shows it
     * again whenever it has exactly one button. Without one, the startup popups and guide are
     * checked instead, so this call leads to only one of the two.
     */
    public final void loadUpdateAlert() {
        UpdateAlertTask task = new UpdateAlertTask(app, new ResultCallback<UpdateAlert>() {
            @Override
            public void onResult(UpdateAlert alert) {
                if (alert != null
                        && alert.getButtons() != null
                        && alert.getButtons().size() > 0) {
                    app.setUpdateAlert(alert);
                    showUpdateAlertDialog(app.getUpdateAlert());
                } else {
                    checkStartupDialogs();
                }
            }
        });
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[0]);
    }

    /**
     * Starts in list mode and attaches the suggestion adapter. On every layout pass while the
     * keyboard is up, it shows the down arrow when the last visible suggestion's bottom lies below
     * the list's height, meaning more can scroll into view.
     */
    public final void setupAutocompleteList() {
        updateSearchModeState(false);

        suggestionAdapter = new SuggestionAdapter(this, app);
        autocompleteList.setAdapter(suggestionAdapter);

        autocompleteList.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (autocompleteList.getChildCount() > 0
                                        && collapsedMode) {
                                    boolean isFullyVisible =
                                            autocompleteList.isShown()
                                                    && autocompleteList
                                                    .getChildAt(
                                                            autocompleteList
                                                                    .getChildCount()
                                                                    - 1)
                                                    .getBottom()
                                                    > autocompleteList.getHeight();
                                    arrowDownImage.setVisibility(
                                            isFullyVisible
                                                    ? View.VISIBLE
                                                    : View.GONE);
                                }
                            }
                        });
    }

    /**
     * Gives each form of the first business a title and icon by type; unknown types keep what they
     * had. The form list click later matches these titles, so changing a title string changes
     * which taps open a booking form.
     */
    public final void loadFormsList() {
        ArrayList<Form> forms = app.getBusinessConfig().getBusiness(0).getForms();
        for (Form form : forms) {
            switch (form.getType()) {
                case "TourList":
                    form.setTitle(getString(R.string.map_main_form_booking_tour_list));
                    form.setIcon(getResources().getDrawable(
                            R.drawable.ic_form_booking_tour_list));
                    break;
                case "Delivery":
                    form.setTitle(getString(R.string.map_main_form_booking_delivery));
                    form.setIcon(getResources().getDrawable(
                            R.drawable.ic_form_booking_delivery));
                    break;
                case "Tour":
                    form.setTitle(getString(R.string.map_main_form_booking_tour));
                    form.setIcon(getResources().getDrawable(
                            R.drawable.ic_form_booking_tour));
                    break;
                case "AirportSeeOff":
                    form.setTitle(getString(R.string.map_main_form_booking_airport_seeoff));
                    form.setIcon(getResources().getDrawable(
                            R.drawable.ic_form_booking_airport_seeoff));
                    break;
                case "AirportPickUp":
                    form.setTitle(getString(R.string.map_main_form_booking_airport_pickup));
                    form.setIcon(getResources().getDrawable(
                            R.drawable.ic_form_booking_airport_pickup));
                    break;
                case "CallTaxi":
                    form.setTitle(getString(R.string.map_main_form_taxi));
                    form.setIcon(getResources().getDrawable(
                            R.drawable.ic_form_taxi_focus));
                    break;
                case "General":
                    form.setTitle(getString(R.string.map_main_form_booking_general));
                    form.setIcon(getResources().getDrawable(
                            R.drawable.ic_form_booking_general));
                    break;
            }
        }
        formAdapter = new FormAdapter(this, forms);
        formList.setAdapter(formAdapter);
    }

    /**
     * Rebuilds every address row from dispatchInfo: the origin row, any stop rows and the
     * destination row. The launch dispatchInfo and target are used once, while the lock flags are
     * read from the intent again on every rebuild. A list of fewer than two slots is padded with
     * nulls, so there is at least an origin and a destination row.
     */
    public final void setupPointViews() {
        pointsLayout.removeAllViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (!launchPointsRead && extras.containsKey("dispatchInfo")) {
                dispatchInfo = (DispatchInfo) extras
                        .getSerializable("dispatchInfo");
                // A launch that brings its own slots starts without automatic calling.
                autoConfirm = false;
            }
            if (!launchPointsRead && extras.containsKey("target")) {
                targetIndex = extras.getInt("target");
            }
            if (extras.containsKey("isOriginLock")) {
                isOriginLock = extras.getBoolean("isOriginLock");
            }
            if (extras.containsKey("isDestLock")) {
                isDestLock = extras.getBoolean("isDestLock");
            }
        }
        launchPointsRead = true;

        int pointCount = dispatchInfo.getPoints().size();
        if (pointCount == 0) {
            dispatchInfo.getPoints().add(null);
            dispatchInfo.getPoints().add(null);
        } else if (pointCount == 1) {
            dispatchInfo.getPoints().add(null);
        }

        for (int i = 0; i < dispatchInfo.getPoints().size(); i++) {
            Address address = (Address) dispatchInfo.getPoints().get(i);
            View pointView;

            if (i == 0) {
                // Origin point
                pointView = getLayoutInflater().inflate(
                        R.layout.item_origin_point,
                        pointsLayout, false);
                originEditText =
                        (EditText) pointView.findViewById(R.id.edit_text);
                if (address != null) {
                    originEditText.setText(address.getDisplayName());
                    originEditText.setSelection(
                            originEditText.getText().length());
                }
                // The watcher is added after the text is set, so filling the row here does not
                // start a search.
                attachTextWatcher(originEditText);
                originDeleteButton =
                        (MtaxiButton) pointView.findViewById(R.id.btn_delete);
                // The origin row stays slot 0 for its whole life, so its index can be fixed.
                final int index = i;
                // A tap on the origin selects the destination and then the origin, so the styling
                // pass runs twice and ends on slot 0.
                originEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            selectPointIndex(
                                    dispatchInfo.getPoints().size() - 1);
                            selectPointIndex(index);
                        }
                        return false;
                    }
                });
                // The keyboard is toggled 300 ms later. Meanwhile the origin slot is selected and
                // cleared, and emptying the text makes its watcher show the history or favorites
                // list again.
                originDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        }, 300L);
                        int idx = index;
                        selectPointIndex(idx);
                        dispatchInfo.setOrigin(null);
                        originEditText.setText("");
                    }
                });

            } else if (i == dispatchInfo.getPoints().size() - 1) {
                // Destination point
                pointView = getLayoutInflater().inflate(
                        R.layout.item_destination_point,
                        pointsLayout, false);
                destinationEditText =
                        (EditText) pointView.findViewById(R.id.edit_text);
                destinationDeleteButton =
                        (MtaxiButton) pointView.findViewById(R.id.btn_delete);
                if (address != null) {
                    destinationEditText.setText(address.getDisplayName());
                    destinationDeleteButton.setVisibility(View.VISIBLE);
                    destinationEditText.setSelection(
                            destinationEditText.getText().length());
                }
                attachTextWatcher(destinationEditText);
                addPointButton =
                        (MtaxiButton) pointView.findViewById(R.id.btn_add_point);
                addPointButton =
                        (MtaxiButton) pointView.findViewById(R.id.btn_add_point);

                destinationEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            selectPointIndex(
                                    dispatchInfo.getPoints().size() - 1);
                        }
                        return false;
                    }
                });
                destinationDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        }, 300L);
                        // The slot is read at click time, since stops added later push the
                        // destination to a higher index.
                        int idx = dispatchInfo.getPoints().size() - 1;
                        selectPointIndex(idx);
                        dispatchInfo.getPoints().set(idx, null);
                        destinationEditText.setText("");
                    }
                });
                // The add button lives in the destination row, so addPointButton is rebound on
                // every rebuild.
                addPointButton.setOnClickListener(v -> onAddPointClick(v));

            } else {
                // Midpoint
                pointView = getLayoutInflater().inflate(
                        R.layout.item_midway_point,
                        pointsLayout, false);
                EditText editText =
                        (EditText) pointView.findViewById(R.id.edit_text);
                MtaxiButton deleteButton =
                        (MtaxiButton) pointView.findViewById(R.id.btn_delete);
                if (address != null) {
                    editText.setText(address.getDisplayName());
                    deleteButton.setVisibility(View.VISIBLE);
                    editText.setSelection(editText.getText().length());
                }
                attachTextWatcher(editText);
                MtaxiButton minusButton =
                        (MtaxiButton) pointView.findViewById(R.id.btn_minus);

                // Midway rows act on their slot at the time of the event, so a later insert or
                // removal moves their target with them.
                final View row = pointView;
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            selectPointIndex(pointsLayout.indexOfChild(row));
                        }
                        return false;
                    }
                });
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        }, 300L);
                        int slot = pointsLayout.indexOfChild(row);
                        selectPointIndex(slot);
                        dispatchInfo.getPoints().set(slot, null);
                        editText.setText("");
                    }
                });
                minusButton.setOnClickListener(v -> onMidwayMinusAt(pointsLayout.indexOfChild(row), v));
            }

            // Rows are appended in slot order, keeping child i paired with slot i, and each row is
            // its own tag.
            pointView.setTag(pointView);
            pointsLayout.addView(pointView);
        }
    }

    public final void init() {
        busSettingPrefs = getSharedPreferences("BusSetting", MODE_PRIVATE);
        // With neither fine nor coarse location granted, permission is requested before any
        // location work.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            requestLocationPermission();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        historyMode = true;
        // A fresh slot list; startDispatchPolling or launch data read in setupPointViews may
        // replace it.
        dispatchInfo = new DispatchInfo();

        // Builds state in a fixed order: the waiting dialog if a call is pending, the lists, the
        // rows, then launch extras, which need the rows to exist. autoConfirm turns on only after
        // the launch extras, so placing their addresses does not start a call by itself.
        startDispatchPolling();
        initHistoryAndFavorites();
        checkPointsAndAdvertisements();
        setupAutocompleteList();
        setupPointViews();
        checkGpsEnabled();
        handleLaunchExtras();
        reloadWorkListItems();
        if (app.getCouponManager().getCoupons() == null) {
            loadCoupons();
        }
        loadUserInfo();
        computeIsSmallScreen();
        searchInProgress = true;
        autoConfirm = true;
        loadBookingStates();
        // Tabs are first built for GeoUtil's default position, not for the device's.
        updateTabsForLocation(GeoUtil.getDefaultLatLng());
        loadFormsList();

        moreWorkButton.setVisibility(View.GONE);
        fastCallCarButton.setVisibility(View.VISIBLE);
        // For app type 173 the recent button's active color is text_btn, otherwise Light_Red; the
        // list buttons' click handlers use the same rule.
        recentListButton.setTextColor(
                getResources().getColor(
                        app.getString(R.string.appTypeNew).equals("173")
                                ? R.color.text_btn : R.color.Light_Red));

        SharedPreferences prefs =
                getSharedPreferences("BusSetting", MODE_PRIVATE);
        // Pay choice flags stored in BusSetting are dropped at each start.
        if (prefs.contains("dispatchPayIndex")) {
            prefs.edit().remove("dispatchPayIndex").apply();
        }
        if (prefs.contains("isPaySupportSuccess")) {
            prefs.edit().remove("isPaySupportSuccess").apply();
        }

        // The update alert is skipped when pending extras carry car_mode or condition; with no
        // pending extras it runs.
        if (app.getPendingExtras() == null
                || app.getPendingExtras() != null
                && !app.getPendingExtras().containsKey("car_mode")
                && !app.getPendingExtras().containsKey("condition")) {
            loadUpdateAlert();
        }

        registerInsetsListener();
    }

    /**
     * notifyDataSetChanged on this adapter runs the override built in reloadWorkListItems, so a
     * work update also resizes the strip and may open a verified work.
     */
    @Override
    public void onWorkUpdated(Work item) {
        super.onWorkUpdated(item);
        workAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the stop at index from the slots and a row from the layout. For an index below the
     * last row, the row at that index is removed; with rows [origin, stop, stop, destination] and
     * index 2, the third row and slot 2 go, leaving three. Editing then moves to the origin under
     * a destination lock, or else to the same index. Any exception, such as an index out of range,
     * is swallowed.
     */
    public final void removePointAt(int index) {
        View target;
        try {
            if (index < pointsLayout.getChildCount() - 1) {
                target = pointsLayout.getChildAt(index);
            } else {
                target = pointsLayout.getChildAt(index - 1);
            }

            pointsLayout.removeView(target);
            dispatchInfo.getPoints().remove(index);
            selectPointIndex(isDestLock ? 0 : index);

            addPointButton.setCompoundDrawablesWithIntrinsicBounds(
                    pointsLayout.getChildCount() >= 4
                            ? getResources().getDrawable(R.drawable.ic_minus_gray)
                            : getResources().getDrawable(R.drawable.ic_add_point_black),
                    null, null, null
            );

            hideKeyboard();
            setupAdvertisements();
        } catch (Exception e) {
            // Ignore view lookup errors
        }
    }

    /**
     * Each key is written through its own editor. An empty or null extension is not written, so an
     * extension saved earlier stays.
     */
    public final void saveCallCaseCredentialsNow() {
        callCasePrefs.edit().putString("callCaseAccount", callCaseAccount).apply();
        callCasePrefs.edit().putString("callCasePassword", callCasePassword).apply();
        if (callCaseExt != null && callCaseExt.length() > 0) {
            callCasePrefs.edit().putString("callCaseExt", callCaseExt).apply();
        }
    }

    /**
     * Builds the map ad pager from the app's map ads. A video ad whose media is not cached gets a
     * hidden 1x1 VideoView in the title bar, pointed at its cache path. The pager gets auto
     * scrolling only when it holds more than one ad.
     */
    public final void setupAdvertisementsView() {
        if (app.getAdManager().getMapAds() != null) {
            int i = 0;
            int count = app.getAdManager().getMapAds().size();
            while (i < count) {
                AdvertisementDatas ad = (AdvertisementDatas) app.getAdManager().getMapAds().get(i);
                if (ad.getFormat().equals("video")) {
                    boolean isVideo = ad.getFormat().equals("video");
                    if (!app.getMediaCache().isCached(
                            isVideo
                                    ? ad.getVideoUrl()
                                    : ad.getImageUrl())) {
                        ConstraintLayout titleLayout =
                                (ConstraintLayout) findViewById(R.id.title_bar);
                        VideoView videoView = new VideoView(this);
                        videoView.setVideoPath(app.getMediaCache().getCachePath(
                                isVideo
                                        ? ad.getVideoUrl()
                                        : ad.getImageUrl()));
                        videoView.setLayoutParams(
                                new ConstraintLayout.LayoutParams(1, 1));
                        videoView.setAlpha(0.0f);
                        titleLayout.addView(videoView);
                    }
                    if (ad.getFormat().equals("video")
                            && !app.getMediaCache().isCached(
                            ad.getFormat().equals("video")
                                    ? ad.getVideoUrl()
                                    : ad.getImageUrl())) {
                        // An uncached video ad is removed from the shared list, and count is
                        // refreshed to the shorter size.
                        app.getAdManager().getMapAds().remove(ad);
                        count = app.getAdManager().getMapAds().size();
                    }
                }
                i++;
            }
        }
        if (app.getAdManager().getMapAds() != null
                && app.getAdManager().getMapAds().size() > 0) {
            adAdapter = new AdPagerAdapter(app, this, app.getAdManager().getMapAds(),
                    "have_car", "map", "Destination");
            adPager.setAdapter(adAdapter);
            adPager.setPageTransformer(new AdPageTransformer());
            // Up to 10 pages on each side of the current one stay built while the pager scrolls.
            adPager.setOffscreenPageLimit(10);
            if (adAdapter.isPlaying()) {
                adAdapter.setPlaying(false);
            }
            // The lists are resized now that the pager has content.
            updateLayoutHeights();
            if (adAdapter.getItemCount() > 1) {
                adAutoScroller =
                        new AdPageCallback(app, adPager, adAdapter,
                                "Destination", "Show");
                adPager.registerOnPageChangeCallback(adAutoScroller);
            }
        }
    }

    /**
     * Handles screens opened from here by request code. 15 is the map editor; 1, 3, 4, 6, 7 and 8
     * come from the new-favorite, profile, call-case login, ad popup, location settings and call
     * screens started here.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 15) {
            switch (requestCode) {
                case 0:
                    // An address returned under request 0 goes to the current editing slot.
                    if (resultCode == RESULT_OK && data != null) {
                        applyAddressAt(
                                (Address) data.getSerializableExtra("address"),
                                targetIndex);
                    }
                    break;
                case 1: // New favorite
                    if (resultCode == RESULT_OK) {
                        refreshFavoriteList();
                        // An OK result is also passed on as this activity's own result.
                        setResult(RESULT_OK);
                    }
                    break;
                case 2:
                case 3:
                    if (resultCode == RESULT_OK) {
                        refreshFavoriteList();
                    }
                    break;
                case 4: // Call Case login
                    // Go back to first tab
                    if (businessTabLayout != null
                            && businessTabLayout.getTabCount() > 0) {
                        businessTabLayout.getTabAt(0).select();
                    }
                    break;
                case 5:
                    if (resultCode == RESULT_OK) {
                        // Reruns loadFavoriteLists, which fetches only the sources whose PickTeam
                        // flags are still unset, then refreshes the list.
                        loadFavoriteLists();
                    }
                    break;
                case 6: // Advertisement popup
                    if (adAdapter != null
                            && adAdapter.getItemCount() > 0) {
                        // When the popup closes, the first ad is logged as shown on Home and the
                        // pager resumes, with playback left off.
                        logAdEvent(adAdapter.getItem(0).getId(),
                                "Home", "Show");
                        adAdapter.resume();
                        if (adAdapter.isPlaying()) {
                            adAdapter.setPlaying(false);
                        }
                    }
                    break;
                case 7: // GPS settings return
                    // Back from location settings, the starting origin is looked up again.
                    loadInitialLocation();
                    break;
                case 8: // Call car screen
                    if (resultCode == RESULT_OK && data != null) {
                        // An OK result must carry an Integer target extra; without one, the
                        // unboxing throws.
                        targetIndex = (Integer)
                                data.getSerializableExtra("target");
                        if (data.hasExtra("isOriginLock")) {
                            isOriginLock = data.getBooleanExtra("isOriginLock", false);
                        }
                        if (data.hasExtra("isDestLock")) {
                            isDestLock = data.getBooleanExtra("isDestLock", false);
                        }
                    }
                    // The rows are rebuilt on any return, OK or not; then the locks are applied
                    // again and editing returns to targetIndex.
                    setupPointViews();
                    applyLockState();
                    selectPointIndex(targetIndex);
                    updateHistoryList();
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_OK && data != null) {
            // A map pick turns on autoConfirm, so a pick that completes the trip in the last slot
            // starts the call.
            autoConfirm = true;

            Address address = (Address)
                    data.getSerializableExtra("address");
            if (data.hasExtra("disp_msg")) {
                driverMsgs = (HashMap<String, DriverCannedMsg>)
                        data.getSerializableExtra("disp_msg");
            }

            // Applied to the current editing slot, after which the locks are applied again.
            applyAddressAt(address, targetIndex);
            applyLockState();

            // After picking the origin, move on to the destination
            if (targetIndex == 0) {
                selectPointIndex(dispatchInfo.getPoints().size() - 1);
            } else if (originEditText.getText().toString().length() == 0) {
                // With the origin row still empty, editing goes back to the origin; with both ends
                // set, only the keyboard is toggled 300 ms later.
                selectPointIndex(0);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }, 300L);
            }
        }
    }

    // Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app reports not ready, setContentView, bindViews, bindClickListeners and init
        // are all skipped.
        if (!app.isReady()) {
            return;
        }
        setContentView(R.layout.activity_main);
        bindViews();
        bindClickListeners();
        init();
    }

    /**
     * Closes the waiting dialog, detaches any dispatch listener and drops queued handler work,
     * including the timeout.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();

        if (dispatchInfo != null && dispatchInfo.getListener() != null) {
            dispatchInfo.setListener(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Pausing drops the timeout. onResume posts it again with the full 250000 ms while the dialog
     * is up, so the countdown restarts after each return.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (adAutoScroller != null) {
            adAutoScroller.stop();
        }
    }

    /**
     * For request 911, the starting location loads only when there is at least one result and
     * every result is 0, the granted value; any denial, or an empty result array, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode, permissions, grantResults);

        if (requestCode == 911) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != 0) {
                    return;
                }
            }
            if (grantResults.length > 0) {
                loadInitialLocation();
            }
        }
    }

    /**
     * On each return, a one-button update alert is shown again, the ad scroller restarts from the
     * current page, the timeout is re-posted while waiting, a short slot list is padded, and the
     * sheet's peek height is recomputed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (app.getUpdateAlert() != null
                && app.getUpdateAlert().getButtons() != null
                && app.getUpdateAlert().getButtons().size() == 1) {
            showUpdateAlertDialog(app.getUpdateAlert());
        }

        // Resume ad auto scroll
        if (adAdapter != null && adAdapter.getItemCount() > 0) {
            if (adAutoScroller != null) {
                adAutoScroller.start(adPager.getCurrentItem());
            }
        }

        // Resume waiting dialog timeout
        if (navigationStarted) {
            handler.postDelayed(timeoutRunnable, 250000L);
        }

        // Adds one null slot when fewer than two exist; no row is added here.
        if (dispatchInfo.getPoints().size() < 2) {
            dispatchInfo.getPoints().add(null);
        }
        setupAdvertisements();
        hideKeyboard();
    }

    /**
     * Stops ad auto scrolling; onResume starts it again from the current page.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (adAutoScroller != null) {
            adAutoScroller.stop();
        }
    }

    /**
     * When no map ads are cached, seeds one default ad so the pager has a page, then fetches the
     * real list with the saved or default coordinates. A non-empty reply replaces the list and
     * rebuilds the pager; an empty or null reply keeps the default. The pager is built at once
     * from whatever list exists.
     */
    public final void checkPointsAndAdvertisements() {
        SharedPreferences prefs =
                getSharedPreferences("PickTeam", MODE_PRIVATE);
        String lat = prefs.getString("default_latitude", "");
        String lng = prefs.getString("default_longitude", "");

        if (app.getAdManager().getMapAds() == null) {
            ArrayList<AdvertisementDatas> defaultList = new ArrayList<>();
            defaultList.add(AdvertisementDatas.createDefault(this));
            app.getAdManager().setMapAds(defaultList);

            AdTask adTask = new AdTask(app, this,
                    new ResultCallback<ArrayList<
                            AdvertisementDatas>>() {
                        @Override
                        public void onResult(ArrayList<AdvertisementDatas> ads) {
                            if (ads != null && ads.size() > 0) {
                                app.getAdManager().setMapAds(ads);
                                setupAdvertisementsView();
                            }
                        }
                    });
            adTask.executeOnExecutor(
                    Executors.newSingleThreadExecutor(),
                    new AdTask.Params[]{adTask.new Params("have_car",
                            lat.length() > 0
                                    ? lat
                                    : String.valueOf(GeoUtil.getDefaultLatLng().latitude),
                            lng.length() > 0
                                    ? lng
                                    : String.valueOf(GeoUtil.getDefaultLatLng().longitude),
                            "map")});
        }
        setupAdvertisementsView();
    }

    /**
     * Central path for an address entering a slot. Index -1 is ignored, an empty list gets the
     * address appended, and an address without a LatLng clears the slot. Row texts, list mode and
     * locks are refreshed. An origin missing details is looked up again. The skip button reads
     * complete once both ends have names, and with autoConfirm, filling the last slot of a
     * complete trip calls validateAndCallCar.
     */
    public final void applyAddressAt(Address address, int index) {
        if (index == -1) {
            return;
        }

        hideKeyboard();

        // An empty slot list takes the address as its first element; index is not used in that
        // case.
        if (dispatchInfo.getPoints().size() == 0) {
            dispatchInfo.getPoints().add(address);
        } else if (address != null && address.getLatLng() != null) {
            // Example: slots [A, null] with index 1 and a located B become [A, B]; the same call
            // with an unlocated B gives [A, null].
            dispatchInfo.getPoints().set(index, address);
        } else {
            dispatchInfo.getPoints().set(index, null);
        }

        // Row texts are filled before leaving search mode: setText fires the row watchers, which
        // switch to the suggestion list, and the next call switches back.
        fillPointTexts();
        updateSearchModeState(false);
        // Reapplied after every fill, which also resets targetIndex when a lock is on.
        applyLockState();

        if (index == 0) {
            DispatchInfo info = dispatchInfo;
            // Looked up again only for an unresolved origin that either names an airport without
            // airport data or has no district. && binds tighter than ||, so a missing district
            // alone is enough.
            if (info != null
                    && info.getOrigin() != null
                    && !dispatchInfo.getOrigin().isResolved()
                    && (dispatchInfo.getOrigin().getDisplayName().contains(getString(R.string.booking_title_airport))
                    && dispatchInfo.getOrigin().getAirport() == null
                    || dispatchInfo.getOrigin().getDistrict() == null)) {

                ReverseGeocodeTask lookupTask = new ReverseGeocodeTask(app,
                        new ResultCallback<ReverseGeocodeTask.Result>() {
                            @Override
                            public void onResult(ReverseGeocodeTask.Result response) {
                                // The reply is kept only if its address text still equals the
                                // current origin's, so a slow reply for an earlier pick cannot
                                // replace a newer origin. It replaces slot 0 without redrawing the
                                // row.
                                if (response != null
                                        && response.getAddress() != null
                                        && dispatchInfo.getOrigin() != null
                                        && response.getAddress().getAddressText()
                                        .equals(dispatchInfo.getOrigin().getAddressText())) {
                                    dispatchInfo.getPoints().set(0, response.getAddress());
                                }
                            }
                        }, app.getMapSettings().getGeocoderKey());

                lookupTask.executeOnExecutor(
                        Executors.newSingleThreadExecutor(),
                        new LatLng[]{address.getLatLng()});
            }
        }

        // The skip button reads complete once both ends have display names, and skip otherwise.
        int skipText;
        if (dispatchInfo.getOrigin() != null
                && dispatchInfo.getOrigin().getDisplayName() != null
                && dispatchInfo.getDestination() != null
                && dispatchInfo.getDestination().getDisplayName() != null) {
            skipText = R.string.destination_main_complete;
        } else {
            skipText = R.string.destination_main_skip;
        }
        skipButton.setText(getString(skipText));

        boolean originComplete =
                dispatchInfo.getOrigin() != null
                        && dispatchInfo.getOrigin().getDisplayName() != null
                        && dispatchInfo.getDestination() != null
                        && dispatchInfo.getDestination().getDisplayName() != null;

        // With autoConfirm on, filling the last slot of a complete trip starts the call; for slots
        // [A, B] that means index 1.
        if (autoConfirm && originComplete
                && index == dispatchInfo.getPoints().size() - 1) {
            validateAndCallCar();
        }
    }

    public final void initHistoryAndFavorites() {
        updateHistoryList();
        loadFavoriteLists();
    }

    /**
     * Applies the lock flags to the rows and the editing slot. An origin lock disables the origin
     * row and moves editing to the last slot. A destination lock disables that row and moves
     * editing to the origin, or to -1 when the origin is locked and has text, which turns off
     * address placement. Unlocked rows are not re-enabled here.
     */
    public final void applyLockState() {
        if (isOriginLock) {
            targetIndex = dispatchInfo.getPoints().size() - 1;
            originEditText.setTextColor(getResources().getColor(R.color.gray));
            originEditText.setEnabled(false);
            originEditText.setOnTouchListener(null);
            originDeleteButton.setVisibility(View.GONE);
        }
        if (isDestLock) {
            if (originEditText.getText().length() > 0
                    && isOriginLock) {
                targetIndex = -1;
            } else {
                targetIndex = 0;
            }
            destinationEditText.setTextColor(getResources().getColor(R.color.gray));
            destinationEditText.setEnabled(false);
            destinationEditText.setOnTouchListener(null);
            destinationDeleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * A changed work list rebuilds the strip and its adapter.
     */
    @Override
    public void onWorkListChanged() {
        super.onWorkListChanged();
        reloadWorkListItems();
    }

    /**
     * For a position more than 5000.0 from (0,0), rebuilds the business tabs. Each business
     * without an area, or whose area contains the position, gets a tab; with English as the
     * language, taxi and fex are renamed. When no business qualifies, a default Business tab is
     * added. Tabs are added unselected, and the first added one is selected at the end, which
     * fires onTabSelected. The bar hides when there is exactly one tab.
     */
    public final void updateTabsForLocation(LatLng loc) {
        double distFromOrigin =
                GeoUtil.distance(loc,
                        new LatLng(0.0, 0.0));

        if (distFromOrigin > 5000.0) {
            // Location is not the (0,0) placeholder
            selectedTabIndex = -1;
            businessTabLayout.removeAllTabs();

            for (int i = 0; i < app.getBusinessConfig().getBusinessList().size(); i++) {
                Business business = app.getBusinessConfig().getBusiness(i);

                // English label override
                if (app.getLanguage().equals("en")) {
                    String bizId = business.getId();
                    if (bizId.equals("taxi")) {
                        business.setName(getString(R.string.map_main_get_car));
                    } else if (bizId.equals("fex")) {
                        business.setName(getString(R.string.map_main_call_case));
                    }
                }

                if (business.getId().equals("fex")
                        && "Sample Fleet".equals(
                        getString(R.string.app_name))) {
                    return;
                }

                // Check if business covers current location
                if (!business.hasArea()
                        || business.getArea().contains(loc)) {
                    TabLayout.Tab tab =
                            businessTabLayout
                                    .newTab().setText(business.getName()).setTag(business);
                    businessTabLayout.addTab(tab, false);

                    if (selectedTabIndex == -1) {
                        // selectedTabIndex stores the tab position of the first added tab.
                        selectedTabIndex = businessTabLayout.getTabCount() - 1;
                    }
                }
            }

            // Ensure at least one tab exists
            if (businessTabLayout.getTabCount() == 0) {
                Business defaultBusiness = new Business();
                TabLayout.Tab defaultTab =
                        businessTabLayout
                                .newTab().setText(defaultBusiness.getName()).setTag(defaultBusiness);
                businessTabLayout.addTab(defaultTab, false);
            }

            // Select default tab
            if (selectedTabIndex >= 0
                    && selectedTabIndex < businessTabLayout.getTabCount()) {
                businessTabLayout.getTabAt(selectedTabIndex).select();
            }
        }

        // Hide tab bar if only one option
        businessTabLayout.setVisibility(
                businessTabLayout.getTabCount() == 1
                        ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads account and password, each empty if missing. The extension is loaded only when a
     * non-empty one is saved, so an earlier callCaseExt is otherwise kept.
     */
    public final void restoreCallCaseCredentials() {
        callCaseAccount =
                callCasePrefs.getString("callCaseAccount", "");
        callCasePassword =
                callCasePrefs.getString("callCasePassword", "");
        if (callCasePrefs.getString("callCaseExt", "").length() > 0) {
            callCaseExt = callCasePrefs.getString("callCaseExt", "");
        }
    }

    /**
     * Fetches the home, company and own favorites from the server until each one's PickTeam flag
     * is set, storing them in the local FavoriteDb, and redraws after all three report. A flag is
     * set only on a non-null reply, so a failed fetch is retried on the next call. A source that
     * is already flagged counts the latch down at once.
     */
    public final void loadFavoriteLists() {
        favoriteAdapter = new FavoriteAdapter(this);
        favoriteList.setAdapter(favoriteAdapter);

        FavoriteDb homeBuilder = new FavoriteDb(this);
        SharedPreferences prefs =
                getSharedPreferences("PickTeam", MODE_PRIVATE);
        boolean receivedHomeFlag =
                prefs.getBoolean("is_get_home_favorite", false);
        boolean receivedCompanyFlag =
                prefs.getBoolean("is_get_company_favorite", false);
        boolean receivedSelfFlag =
                prefs.getBoolean("is_get_self_favorite", false);

        // Three counts, one per source, whether the source is fetched or skipped.
        loadLatch = new CountDownLatch(3);

        // Load home favorite
        if (!receivedHomeFlag) {
            FavoriteTask homeTask = new FavoriteTask(app,
                    new ResultCallback<ArrayList<FavoriteBean>>() {
                        @Override
                        public void onResult(ArrayList<FavoriteBean> favorites) {
                            if (favorites != null) {
                                getSharedPreferences("PickTeam", MODE_PRIVATE)
                                        .edit()
                                        .putBoolean("is_get_home_favorite", true)
                                        .apply();

                                if (favorites.size() > 0) {
                                    homeBuilder.open();
                                    homeBuilder.insert(favorites.get(0).getName(),
                                            favorites.get(0).getAddress());
                                    homeBuilder.close();
                                }
                            }
                            loadLatch.countDown();
                        }
                    });
            homeTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{"home"});
        } else {
            loadLatch.countDown();
        }

        // Load company favorite
        if (!receivedCompanyFlag) {
            FavoriteTask companyTask = new FavoriteTask(app,
                    new ResultCallback<ArrayList<FavoriteBean>>() {
                        @Override
                        public void onResult(ArrayList<FavoriteBean> favorites) {
                            if (favorites != null) {
                                getSharedPreferences("PickTeam", MODE_PRIVATE)
                                        .edit()
                                        .putBoolean("is_get_company_favorite", true)
                                        .apply();

                                if (favorites.size() > 0) {
                                    homeBuilder.open();
                                    homeBuilder.insert(favorites.get(0).getName(),
                                            favorites.get(0).getAddress());
                                    homeBuilder.close();
                                }
                            }
                            loadLatch.countDown();
                        }
                    });
            companyTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{"company"});
        } else {
            loadLatch.countDown();
        }

        // Load self-saved favorites
        if (!receivedSelfFlag) {
            FavoriteTask selfTask = new FavoriteTask(app,
                    new ResultCallback<ArrayList<FavoriteBean>>() {
                        @Override
                        public void onResult(ArrayList<FavoriteBean> favorites) {
                            if (favorites != null) {
                                getSharedPreferences("PickTeam", MODE_PRIVATE)
                                        .edit()
                                        .putBoolean("is_get_self_favorite", true)
                                        .apply();

                                if (favorites.size() > 0) {
                                    homeBuilder.open();
                                    for (FavoriteBean fav : favorites) {
                                        homeBuilder.insert(fav.getName(), fav.getAddress());
                                    }
                                    homeBuilder.close();
                                }
                            }
                            loadLatch.countDown();
                        }
                    });
            selfTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{"self"});
        } else {
            loadLatch.countDown();
        }

        // Wait for all callbacks then refresh UI
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Waits off the main thread, then refreshes on it; an interrupt ends the wait
                    // early. The local lists are also drawn straight away, before any reply.
                    loadLatch.await();
                } catch (Exception e) {
                    // Ignore interrupt
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshFavoriteList();
                    }
                });
            }
        }.start();

        // Initial render from local cache
        refreshFavoriteList();
    }

    /**
     * Rebuilds the recent list for the editing slot: destination history for the last of two or
     * more slots, origin history otherwise. An empty history, or favorites mode, hides the list
     * and keeps the old adapter.
     */
    public final void updateHistoryList() {
        ArrayList<FareCacheEntry<Address, String, String>> history;

        if (targetIndex == dispatchInfo.getPoints().size() - 1
                && dispatchInfo.getPoints().size() > 1) {
            // Destination history while editing the destination
            history = History.getDestinationHistory(this, History.open(this));
        } else {
            history = History.getOriginHistory(this, app);
        }

        if (history == null
                || history.size() <= 0
                || !historyMode) {
            historyList.setVisibility(View.GONE);
            return;
        }

        historyAdapter = new HistoryAdapter(this, history);
        historyList.setAdapter(historyAdapter);
        historyList.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the favorites shown: home, company and own entries from local storage, fetching
     * each missing one, then the add-new entry. Replies are inserted by position, so the order
     * holds however they arrive. Example: home local, company fetched and two own entries local
     * give [home, own1, own2, add-new] at first, then [home, company, own1, own2, add-new]. The
     * adapter is filled now and again when the latch reaches zero.
     */
    public final void refreshFavoriteList() {
        favoriteBeans = new ArrayList<>();
        loadLatch = new CountDownLatch(3);

        // Home preference
        homeFavorite = FavoriteBean.getHome(this);
        if (homeFavorite != null) {
            favoriteBeans.add(homeFavorite);
            loadLatch.countDown();
        } else {
            FavoriteTask homeTask = new FavoriteTask(app,
                    new ResultCallback<ArrayList<FavoriteBean>>() {
                        @Override
                        public void onResult(ArrayList<FavoriteBean> result) {
                            if (result != null && result.size() > 0) {
                                homeFavorite = result.get(0);
                                favoriteBeans.add(0, result.get(0));
                            }
                            loadLatch.countDown();
                        }
                    });
            homeTask.executeOnExecutor(
                    Executors.newSingleThreadExecutor(),
                    new String[]{"home"});
        }

        // Company preference
        FavoriteBean companyFavorite = FavoriteBean.getCompany(this);
        if (companyFavorite != null) {
            favoriteBeans.add(companyFavorite);
            loadLatch.countDown();
        } else {
            FavoriteTask companyTask = new FavoriteTask(app,
                    new ResultCallback<ArrayList<FavoriteBean>>() {
                        @Override
                        public void onResult(ArrayList<FavoriteBean> result) {
                            if (result != null && result.size() > 0) {
                                // Company goes after home (index 1 if home exists)
                                favoriteBeans.add(homeFavorite != null ? 1 : 0, result.get(0));
                            }
                            loadLatch.countDown();
                        }
                    });
            companyTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{"company"});
        }

        // Self-saved list
        ArrayList<FavoriteBean> selfFavorites = FavoriteBean.getSelfList(this);
        if (selfFavorites != null && selfFavorites.size() != 0) {
            favoriteBeans.addAll(selfFavorites);
            // The add-new entry is a FavoriteBean named favorite_new_favorite with no address; the
            // favorites click handler finds it by that name.
            favoriteBeans.add(favoriteBeans.size(),
                    new FavoriteBean("",
                            getString(R.string.favorite_new_favorite), null));
            loadLatch.countDown();
        } else {
            FavoriteTask selfTask = new FavoriteTask(app,
                    new ResultCallback<ArrayList<FavoriteBean>>() {
                        @Override
                        public void onResult(ArrayList<FavoriteBean> result) {
                            if (result != null) {
                                favoriteBeans.addAll(result);
                            }
                            loadLatch.countDown();
                            favoriteBeans.add(favoriteBeans.size(),
                                    new FavoriteBean("",
                                            getString(R.string.favorite_new_favorite), null));
                        }
                    });
            selfTask.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{"self"});
        }

        // Once all loaded, refresh the adapter
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Waits off the main thread, then refills the adapter on it; an interrupt ends
                    // the wait early.
                    loadLatch.await();
                } catch (Exception e) {
                    // Ignore
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        favoriteAdapter.clear();
                        favoriteAdapter.addAll(favoriteBeans);
                    }
                });
            }
        }.start();

        // Show local cache immediately; refresh after API list received
        favoriteAdapter.clear();
        favoriteAdapter.addAll(favoriteBeans);
    }

    /**
     * Wires every fixed control. It must run after bindViews; dispatchInfo, the adapters and the
     * rows are read only when events arrive.
     */
    public final void bindClickListeners() {

        // Open coupon page
        openCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean("isToOpenCoupon", true);
                openPage(Page.PAGE_MENU, args, null);
            }
        });

        // Fast call car
        fastCallCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an origin, the location prompt is shown and returns under request 7;
                // otherwise the fast call fragment gets both ends.
                if (dispatchInfo == null || dispatchInfo.getOrigin() == null) {
                    Context c = MainActivity.this;
                    DialogHelper.showDialog(c,
                            c.getString(R.string.note),
                            c.getString(R.string.map_main_gps_open_msg),
                            -1,
                            c.getString(R.string.map_main_gps_open),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(
                                            new Intent("android.settings.LOCATION_SOURCE_SETTINGS"),
                                            7);
                                }
                            });
                    return;
                }

                Fragment tapPage = new FastCallCarFragment();
                Bundle args = new Bundle();
                args.putSerializable("origin_address", dispatchInfo.getOrigin());
                args.putSerializable("destination_address", dispatchInfo.getDestination());
                tapPage.setArguments(args);
                showFragment(tapPage, "fastCallCarFragment", true);
            }
        });

        // Open payment options
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(Page.PAGE_MPAY, null, null);
            }
        });

        // Personal center
        personalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(Page.PAGE_MENU, null, null);
            }
        });

        // Other settings
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(Page.PAGE_OTHER, null, null);
            }
        });

        // Business type tabs
        businessTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Business business = (Business) tab.getTag();

                // The fex tab logs in with saved call-case credentials when both an account and a
                // password exist, and otherwise opens the login screen with no state. The login
                // screen's return (request 4) selects the first tab again.
                if (business.getId().equals("fex")) {
                    callCasePrefs = getSharedPreferences("CallCase", MODE_PRIVATE);
                    if (callCasePrefs.getString("callCaseAccount", "").length() > 0
                            && callCasePrefs.getString("callCasePassword", "").length() > 0) {
                        restoreCallCaseCredentials();
                        loginCallCaseAccount();
                    } else {
                        openCallCaseLogin(null);
                    }
                    return;
                }

                String bizType = business.getType();
                // Type 2 opens its URL in the in-app web view and reselects the tab stored in
                // selectedTabIndex. Type 4 opens the URL outside the app and leaves this tab
                // selected. Other types only change the selection.
                if (bizType.equals("2")) {
                    MWebView.open(MainActivity.this, business.getName(), business.getUrl());

                    // Select previous tab
                    if (selectedTabIndex >= 0
                            && selectedTabIndex < businessTabLayout.getTabCount()) {
                        businessTabLayout.getTabAt(selectedTabIndex).select();
                    }
                } else if (bizType.equals("4")) {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(business.getUrl())));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Ignore
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Ignore
            }
        });

        // Map pin (choose address on map)
        mapPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // -1 means both ends are locked, so there is no slot to pick an address for.
                if (targetIndex == -1) {
                    return;
                }
                Intent mapIntent = new Intent(MainActivity.this, MapEditActivity.class);
                Bundle mapBundle = new Bundle();

                if (dispatchInfo.getPoints() != null && dispatchInfo.getOrigin() != null) {
                    mapBundle.putSerializable("originAddress", dispatchInfo.getOrigin());
                }
                // The editor gets the current slot's address, which may be null, and its index;
                // the pick returns under request 15.
                mapBundle.putSerializable("address", (Serializable) dispatchInfo.getPoints().get(targetIndex));
                mapBundle.putInt("target", targetIndex);

                mapIntent.putExtras(mapBundle);
                startActivityForResult(mapIntent, 15);
            }
        });

        // Recent records list
        recentListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recent mode: the list shows only if it has items, favorites are hidden, ad
                // playback stops, and heights are redone before the buttons are recolored.
                historyMode = true;
                hideKeyboard();
                updateSearchModeState(false);
                searchInProgress = false;

                if (historyAdapter != null && historyAdapter.getItemCount() > 0) {
                    historyList.setVisibility(View.VISIBLE);
                }
                favoriteList.setVisibility(View.GONE);
                if (adAdapter.isPlaying()) {
                    adAdapter.setPlaying(false);
                }
                updateLayoutHeights();

                recentListButton.setTextColor(getResources().getColor(
                        app.getString(R.string.appTypeNew).equals("173")
                                ? R.color.text_btn : R.color.Light_Red));
                recentListButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_clock_small_red,
                        0, 0, 0);
                favoriteListButton.setTextColor(getResources().getColor(R.color.text_comment));
                favoriteListButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_heart_small_dark_gray,
                        0, 0, 0);
            }
        });

        // Favorites list
        favoriteListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites mode mirrors the recent button with the roles swapped; favorites show
                // only when the adapter has items.
                historyMode = false;
                hideKeyboard();
                updateSearchModeState(false);
                searchInProgress = false;

                if (favoriteAdapter != null && favoriteAdapter.getItemCount() > 0) {
                    favoriteList.setVisibility(View.VISIBLE);
                }
                historyList.setVisibility(View.GONE);
                if (adAdapter.isPlaying()) {
                    adAdapter.setPlaying(false);
                }
                updateLayoutHeights();

                recentListButton.setTextColor(getResources().getColor(R.color.text_comment));
                recentListButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_clock_small_dark_gray,
                        0, 0, 0);
                favoriteListButton.setTextColor(getResources().getColor(
                        app.getString(R.string.appTypeNew).equals("173")
                                ? R.color.text_btn : R.color.Light_Red));
                favoriteListButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_heart_red,
                        0, 0, 0);
            }
        });

        // Stop ad playback on touch
        historyList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // No action needed
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // A touch on the list stops ad playback; returning false lets the list handle the
                // touch as usual.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    if (adAdapter.isPlaying()) {
                        adAdapter.setPlaying(false);
                    }
                }
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
                // No action needed
            }
        });

        // Item click listener
        historyList.setOnItemClickListener(
                new ClickableRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos, int id) {
                        // A history pick turns on autoConfirm, so picking the destination on a
                        // complete trip starts the call.
                        autoConfirm = true;
                        FareCacheEntry<Address, String, String> cache =
                                (FareCacheEntry<Address, String, String>) historyAdapter.getItem(pos);
                        applyAddressAt(cache.getFirst(),
                                targetIndex);

                        if (adAdapter.isPlaying()) {
                            adAdapter.setPlaying(false);
                        }
                        updateLayoutHeights();
                    }
                });

        // Item touch interceptor
        favoriteList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // No action needed
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    if (adAdapter.isPlaying()) {
                        adAdapter.setPlaying(false);
                    }
                }
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
                // No action needed
            }
        });

        // Item click listener
        favoriteList.setOnItemClickListener(
                new ClickableRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos, int id) {
                        autoConfirm = true;
                        FavoriteBean bean = favoriteAdapter.getItem(pos);
                        String addBtnLabel =
                                getString(R.string.favorite_new_favorite);

                        // The add-new entry is recognized by its name and opens the new favorite
                        // screen (request 1); any other entry fills the editing slot.
                        if (bean.getName().equals(addBtnLabel)) {
                            Intent intent =
                                    new Intent(MainActivity.this, FavoriteNew.class);
                            startActivityForResult(intent, 1);
                        } else {
                            applyAddressAt(bean.getAddress(),
                                    targetIndex);
                            if (adAdapter.isPlaying()) {
                                adAdapter.setPlaying(false);
                            }
                            updateLayoutHeights();
                        }
                    }
                });

        // Auto-complete suggestion click
        autocompleteList.setOnItemClickListener(
                new ClickableRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos, int id) {
                        if (suggestionAdapter == null
                                || suggestionAdapter.getItemCount() <= 0) {
                            return;
                        }
                        // Suggestion picks do not start the call by themselves, since autoConfirm
                        // is off when their address is applied.
                        autoConfirm = false;
                        updateLayoutHeights();

                        Suggestion suggestion = suggestionAdapter.getItem(pos);
                        // With a place id and no reference, the title is geocoded; with a
                        // reference, the place id is looked up; with no place id, the title is
                        // geocoded.
                        if (suggestion != null
                                && suggestion.getPlaceId().length() > 0) {
                            if (suggestion.getReference().length() == 0) {
                                selectSuggestionItem(suggestion);
                            } else {
                                resolveSuggestionAddress(suggestion);
                            }
                        } else {
                            selectSuggestionItem(suggestion);
                        }
                    }
                });

        // Skip to next button
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip runs the full call check, which prompts for the origin if it is missing.
                originPending = false;
                validateAndCallCar();
            }
        });

        // Update now button (open Play Store)
        updateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store link from resources, hides the banner, and then recomputes the
                // peek height without it.
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(getString(R.string.service_googleplay))));
                updateLayout.setVisibility(View.GONE);
                setupAdvertisements();
            }
        });

        // Update skip button (hide update banner)
        updateSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLayout.setVisibility(View.GONE);
                setupAdvertisements();
            }
        });

        // Booking form list
        formList.setOnItemClickListener(
                new ClickableRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos, int id) {
                        Form form = formAdapter.getItem(pos);

                        // Forms are matched by title: equal to the airport pickup or delivery
                        // title, or containing the airport see-off, general, tour or tour list
                        // title. A matching form opens by type after the blocked check, with a
                        // progress dialog only while in the foreground; other forms do nothing
                        // here.
                        if (form.getTitle().equals(getString(
                                R.string.map_main_form_booking_airport_pickup))
                                || form.getTitle().equals(getString(
                                R.string.booking_delivery_title))
                                || form.getTitle().contains(getString(
                                R.string.map_main_form_booking_airport_seeoff))
                                || form.getTitle().contains(getString(
                                R.string.map_main_form_booking_general))
                                || form.getTitle().contains(getString(
                                R.string.map_main_form_booking_tour))
                                || form.getTitle().contains(getString(
                                R.string.map_main_form_booking_tour_list))) {

                            if (app.getBookingStatus().isBlocked()) {
                                BookingUtil.showBookingBlocked(
                                        MainActivity.this, false);
                            } else {
                                if (!isInBackground()) {
                                    DialogHelper.showProgress(
                                            MainActivity.this,
                                            getString(R.string.waiting));
                                }
                                openBookingFormType(form.getType());
                            }
                        }
                    }
                });

        // Booking alarm list
        bookingAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("type", "bookingstatelist");
                openPage(Page.PAGE_BOOKING, args, null);
            }
        });

        // Work item tap
        otherWorkLayout.setOnItemClickListener(
                new AdapterLinearLayout.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterLinearLayout parent, View v,
                                            int position, long id) {
                        app.setCurrentWork(
                                (Work) parent.getAdapter()
                                        .getItem(position));

                        // States 0 and 1 only reload the strip; any other state opens the work.
                        if (app.getCurrentWork().getState() != 0
                                && app.getCurrentWork().getState() != 1) {
                            openCurrentWork();
                        } else {
                            reloadWorkListItems();
                        }
                    }
                });

        // Address hint click -> open map pin
        addressHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapPinButton.performClick();
            }
        });

        // Window insets listener
        ViewCompat.setOnApplyWindowInsetsListener(
                getWindow().getDecorView(),
                new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        // Insets that arrive within 500 ms of the last handled change are passed
                        // on without changing the layout.
                        long elapsed =
                                System.currentTimeMillis() - lastTouchTimeMillis;
                        long minInterval = 500L;

                        if (elapsed > minInterval) {
                            int keyboardHeight = insets
                                    .getInsets(WindowInsetsCompat.Type.ime()).bottom;

                            // A bottom IME inset above 0 means the keyboard is showing.
                            if (keyboardHeight > 0) {
                                // ===== Search / typing mode =====
                                collapsedMode = true;

                                if (smallScreen) {
                                    // Small screen: hide title bar and form list
                                    ViewGroup.LayoutParams historyParams =
                                            historyList.getLayoutParams();
                                    // Small screen: the lists also take back the title bar, form
                                    // list and tab heights, since the title bar and form list
                                    // hide. Example: 150 + 200 + 120 + 1800 - 100 top - 900
                                    // keyboard = 1270 px.
                                    historyParams.height =
                                            titleBar.getHeight()
                                                    + formList.getHeight()
                                                    + businessTabLayout.getHeight()
                                                    + mainLayout.getHeight()
                                                    - topSpaceLayout.getHeight()
                                                    - keyboardHeight;
                                    historyList.setLayoutParams(historyParams);

                                    favoriteList.getLayoutParams().height =
                                            titleBar.getHeight()
                                                    + formList.getHeight()
                                                    + businessTabLayout.getHeight()
                                                    + mainLayout.getHeight()
                                                    - topSpaceLayout.getHeight()
                                                    - keyboardHeight;
                                    favoriteList.setLayoutParams(favoriteList.getLayoutParams());

                                    ViewGroup.LayoutParams acParams =
                                            autocompleteList.getLayoutParams();
                                    acParams.height =
                                            titleBar.getHeight()
                                                    + formList.getHeight()
                                                    + businessTabLayout.getHeight()
                                                    + mainLayout.getHeight()
                                                    - topSpaceLayout.getHeight()
                                                    - keyboardHeight;
                                    autocompleteList.setLayoutParams(acParams);

                                    titleBar.setVisibility(View.GONE);
                                    formList.setVisibility(View.GONE);
                                } else {
                                    // Large screen: hide form list only
                                    ViewGroup.LayoutParams historyParams =
                                            historyList.getLayoutParams();
                                    historyParams.height =
                                            businessTabLayout.getHeight()
                                                    + formList.getHeight()
                                                    + mainLayout.getHeight()
                                                    - topSpaceLayout.getHeight()
                                                    - keyboardHeight;
                                    historyList.setLayoutParams(historyParams);

                                    // Large screen: favorites also get the hint height, 88 px if
                                    // the hint has not been laid out yet, plus 5 times the density
                                    // cut to an int. At density 2.75 that is 2 * 5 = 10 px; the
                                    // suggestion list subtracts the same 10 px.
                                    favoriteList.getLayoutParams().height =
                                            businessTabLayout.getHeight()
                                                    + formList.getHeight()
                                                    + (addressHintText.getHeight()
                                                    == 0
                                                    ? 88 : addressHintText.getHeight())
                                                    + mainLayout.getHeight()
                                                    - topSpaceLayout.getHeight()
                                                    - keyboardHeight
                                                    + (int) getResources()
                                                    .getDisplayMetrics().density * 5;
                                    favoriteList.setLayoutParams(favoriteList.getLayoutParams());

                                    ViewGroup.LayoutParams acParams =
                                            autocompleteList.getLayoutParams();
                                    acParams.height =
                                            businessTabLayout.getHeight()
                                                    + formList.getHeight()
                                                    + mainLayout.getHeight()
                                                    - topSpaceLayout.getHeight()
                                                    - keyboardHeight
                                                    - (int) getResources()
                                                    .getDisplayMetrics().density * 5;
                                    autocompleteList.setLayoutParams(acParams);

                                    formList.setVisibility(View.GONE);
                                }

                                addressHintText.setVisibility(View.VISIBLE);

                                if (!autocompleteList.isShown()) {
                                    arrowDownImage.setVisibility(View.GONE);
                                }

                                // Needs a row at targetIndex: at -1, getChildAt returns null and
                                // the getTag call throws.
                                int targetEditIndex = targetIndex;
                                View targetPoint =
                                        (View) pointsLayout.getChildAt(targetEditIndex).getTag();
                                EditText targetEdit =
                                        (EditText) targetPoint.findViewById(R.id.edit_text);

                                // Setting the same text again fires the row's watchers, so a field
                                // that already holds text shows its suggestions when the keyboard
                                // opens.
                                if (targetEdit.getText().length() > 0) {
                                    attachTextWatcher(targetEdit);
                                    targetEdit.setText(targetEdit.getText());
                                    targetEdit.setSelection(
                                            targetEdit.getText().length());
                                }

                                // Both list buttons turn gray while typing, since neither list is
                                // shown.
                                recentListButton.setTextColor(
                                        getResources().getColor(R.color.text_comment));
                                recentListButton.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_clock_small_dark_gray, 0, 0, 0);
                                favoriteListButton.setTextColor(
                                        getResources().getColor(R.color.text_comment));
                                favoriteListButton.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.ic_heart_small_dark_gray, 0, 0, 0);
                            } else {
                                // ===== Keyboard dismissed =====
                                collapsedMode = false;
                                // With the keyboard gone, the peek height is redone and the hidden
                                // parts slide back in.
                                setupAdvertisements();

                                if (smallScreen) {
                                    formList.setVisibility(View.VISIBLE);
                                    formList.startAnimation(
                                            AnimationUtils.loadAnimation(
                                                    MainActivity.this,
                                                    R.anim.slide_in_left));
                                    titleBar.setVisibility(View.VISIBLE);
                                    titleBar.startAnimation(
                                            AnimationUtils.loadAnimation(
                                                    MainActivity.this,
                                                    R.anim.slide_in_left));
                                } else {
                                    formList.setVisibility(View.VISIBLE);
                                    formList.startAnimation(
                                            AnimationUtils.loadAnimation(
                                                    MainActivity.this,
                                                    R.anim.slide_in_left));
                                }

                                addressHintText.setVisibility(View.GONE);
                                // The origin and destination rows are shown again, whatever hid
                                // them.
                                pointsLayout.getChildAt(0).setVisibility(View.VISIBLE);
                                pointsLayout.getChildAt(
                                        pointsLayout.getChildCount() - 1
                                ).setVisibility(View.VISIBLE);

                                // Clicking the active list button reapplies its visibility,
                                // heights and colors.
                                if (historyMode) {
                                    recentListButton.performClick();
                                } else {
                                    favoriteListButton.performClick();
                                }
                            }

                            // Stamped only when the inset change was handled, which starts the
                            // next 500 ms window.
                            lastTouchTimeMillis = System.currentTimeMillis();
                            arrowDownImage.setVisibility(View.GONE);
                        }
                        return ViewCompat.onApplyWindowInsets(v, insets);
                    }
                });

        // RecyclerView scroll listener
        autocompleteList.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView rv, int newState) {
                        super.onScrollStateChanged(rv, newState);

                        // While typing, dragging shows the down arrow, and reaching the bottom
                        // hides it again.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                                && collapsedMode) {
                            arrowDownImage.setVisibility(View.VISIBLE);
                        }

                        if (!rv.canScrollVertically(1)) {
                            arrowDownImage.setVisibility(View.GONE);
                        } else if (collapsedMode) {
                            arrowDownImage.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Rebuilds the strip of other works: every work except the current one. In multi-car mode with
     * the setting enabled, works in state 5 or 6 are removed from the app's map and through
     * removeWork. The adapter's notify step resizes the strip and checks for verified works.
     */
    public final void reloadWorkListItems() {
        ArrayList<Work> taskList;

        if (app.getWorks() == null) {
            taskList = new ArrayList<>();
        } else {
            taskList = new ArrayList<>(app.getWorks().values());
            taskList.remove(app.getCurrentWork());
            if (TaxiApp.isMultiCarMode()
                    && app.getBusinessConfig().getMultiCarSetting() != null
                    && app.getBusinessConfig().getMultiCarSetting().isEnabled()) {
                // Remove finished work items
                Iterator<Map.Entry<String, Work>> it =
                        app.getWorks().entrySet().iterator();
                while (it.hasNext()) {
                    Work w = it.next().getValue();
                    int state = w.getState();
                    if (state == 5
                            || state == 6) {
                        it.remove();
                        removeWork(w.getId());
                    }
                }
            }
        }

        workAdapter = new WorkAdapter(this, taskList) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                MainActivity.this.updateOtherWorkWidth();

                // Each notify walks all works. Each work that passes the checks becomes current
                // and is opened in turn, so with two passing works, the later one in the map's
                // order ends up current.
                for (Work w : MainActivity.this.app.getWorks().values()) {
                    // Only a work whose verify flag is "1", with call-more-car enabled and
                    // isCallMoreCarVerify set, becomes current and is opened.
                    if (!w.getOrder().getVerifyFlag().equals("1")
                            || !MainActivity.this.app.callMoreCarEnabled
                            || !MainActivity.this.getSharedPreferences(
                            "PickTeam", MODE_PRIVATE)
                            .getBoolean("isCallMoreCarVerify", false)) {
                        continue;
                    }
                    MainActivity.this.app.setCurrentWork(w);
                    MainActivity.this.openCurrentWork();
                }
            }
        };
        otherWorkLayout.setAdapter(workAdapter);
    }
}
