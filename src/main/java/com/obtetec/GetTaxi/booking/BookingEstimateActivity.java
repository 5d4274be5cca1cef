/*
 * Shows a summary of a taxi booking passed in through intent extras and, when the user confirms,
 * checks member and payment state before sending a dispatch request. onCreate binds the views,
 * wires the buttons and calls init. init reads the extras, fills the screen, picks a business,
 * condition and pay method in dispatchInfo, and requests a pre-fare when the booking is prepaid.
 * The confirm button runs checkBeforeBooking, which either stops at a dialog or calls
 * sendDispatchRequest, whose result goes to dispatchCallback. On success that callback shows a
 * waiting dialog and arms a 250-second timeout that cancels the first order. State is shared
 * through dispatchInfo, the static CallCarActivity.mPointBalance and the "BusSetting" and
 * "PickTeam" preference files.
 */
package com.obtetec.gettaxi.booking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingOtherFee;
import com.obtetec.gettaxi.data.Business;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.pay.PayNewCreditCard;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CallCarRequestTask;
import unnamed.CallCarStateHolder;
import unnamed.DialogHelper;
import unnamed.DispatchApi;
import unnamed.CardAuthTask;
import unnamed.BookingUtil;
import unnamed.MPointBalanceTask;
import unnamed.ResultCallback;
import unnamed.FetchSettingTask;
import unnamed.CouponCheckTask;
import unnamed.BaseActivity;
import unnamed.WaitDialog;

/**
 * Booking confirmation screen; the fields below hold the booking read from the launching intent,
 * the bound views and the dispatch timeout state.
 */
public class BookingEstimateActivity extends BaseActivity {

    /**
     * Route points for the trip: index 0 is the origin, the last entry is the destination and any
     * entries between are midway stops. init replaces this list with the "point" extra, and the
     * confirm button copies it into dispatchInfo before dispatching.
     */
    public ArrayList<Address> addresses = new ArrayList<>();
    public TextView textType;
    public TextView textDate;
    public TextView textCost;
    public TextView textTitleCost;
    public TextView textFlightNumber;
    public TextView textPayMethod;
    public TextView textOrigin;
    public LinearLayout layoutFight;

    public TextView textDestination;
    public TextView textCarType;
    public TextView textPassengerData;
    public TextView textContact;
    public TextView textMemo;
    public TextView textOriginInfo;
    public TextView textOther;
    public TextView textTitle;

    /**
     * Created in dispatchCallback after a successful dispatch, so it stays null until then;
     * onPause and onDestroy check for null before clearing it.
     */
    public Handler timeoutHandler;
    public MtaxiButton btnBack;
    public LinearLayout pointLayout;
    public LinearLayout layoutMemo;
    public LinearLayout layoutOther;
    public MtaxiButton btnComplete;
    /**
     * Set by setupBusinessCodes from the first address and isPrepay, and used to look up the
     * business and the condition in dispatchInfo.
     */
    public String packCode, couponCode;
    public WaitDialog waitDialog;
    /**
     * True while the waiting dialog is up; cleared by that dialog's dismiss override. onResume
     * uses it to decide whether to re-arm the timeout.
     */
    public boolean isWaiting = false;
    public boolean isPending = false;

    /**
     * Posted on timeoutHandler; cancels the first order of a dispatch when it fires.
     */
    public Runnable timeoutTask;
    /**
     * The three preference files "BusSetting", "BankSetting" and "PickTeam", opened in init.
     */
    public SharedPreferences busPrefs;
    public SharedPreferences bankPrefs;
    public SharedPreferences pickTeamPrefs;
    public String date, type, fightNumber, carType, contactName, contactPhone, memo;
    /**
     * Only set when a "jsonBook" extra is present: its "cash" value as text, for example "0" when
     * the key is missing, because optInt falls back to 0.
     */
    public String cashAmount;
    public PayMethod payMethod;
    public int passengerCount, baggageCount;
    /**
     * Read from the "isPrepay" extra. fillBookingInfo clears it when any other fee has id 199, and
     * requestPreFare does nothing while it is false.
     */
    public boolean isPrepay;
    /**
     * Parsed from the "jsonBook" extra; null when that extra is missing or empty.
     */
    public JSONObject bookJson;
    /**
     * Extra fee items from the "otherFees" extra; may be null, and fillBookingInfo handles that
     * case.
     */
    public ArrayList<BookingOtherFee> otherFees;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves before setContentView when the app is not ready, so no view or field is set; the
        // null checks in onPause and onDestroy cover this case.
        if (!app.isReady()) {
            return;
        }
        // The layout must be set before bindViews runs. bindViews must run before initListeners
        // and init, because both of them use the bound views.
        setContentView(R.layout.activity_booking_estimate);
        bindViews();
        initListeners();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Goes through the wait dialog's dismiss override, which also clears the handler and
        // resets isWaiting.
        dismissWaitDialog();
        if (timeoutHandler != null) {
            // Passing null removes every pending callback and message, including timeoutTask.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending timeout is cancelled while the screen is paused. onResume posts it again
        // with the full delay, so the countdown restarts instead of resuming; for example, pausing
        // 200 s in gives another 250 s after resume.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isWaiting) {
            // isWaiting is only set on the success path of dispatchCallback, which also creates
            // timeoutHandler and timeoutTask.
            timeoutHandler.postDelayed(timeoutTask, 250000);
        }
    }

    /**
     * Handles the dispatch result in four ways. A success with at least one order id and member
     * info starts the waiting state. A redo-required failure offers to reopen a current work. A
     * failure that carries a message shows that message. Anything else, including a null result,
     * shows a generic failure. The progress dialog is dismissed after whichever branch runs.
     */
    public final ResultCallback<DispatchApi.DispatchResult> dispatchCallback = new ResultCallback<DispatchApi.DispatchResult>() {
        @Override
        public void onResult(DispatchApi.DispatchResult result) {
            if (result != null && result.isSuccess() && result.getOrderIds() != null
                    && result.getOrderIds().size() > 0 && dispatchInfo.getMemberInfo() != null) {
                // Stores the pay type used for this dispatch in "BusSetting" under
                // "dispatchPayIndex".
                busPrefs.edit().putInt("dispatchPayIndex", dispatchInfo.getPayMethod().getType()).apply();
                // Resets the two "PickTeam" alert flags so they start over for the new trip.
                pickTeamPrefs.edit().putBoolean("isShowOffCarAudio", false).apply();
                pickTeamPrefs.edit().putBoolean("isShowFindCarAlert", false).apply();
                showWaitingDialog();

                // Every returned order id is recorded with status "0". The timeout below acts only
                // on the first order id.
                for (String s : result.getOrderIds()) {
                    saveDispatchStatus(s, "0");
                }

                // Clears any timeout left from an earlier dispatch, so at most one timeoutTask is
                // pending.
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacksAndMessages(null);
                }

                final String orderId = result.getOrderId(0);
                // A new Handler binds to the looper of the thread running this callback; onPause,
                // onResume and the wait dialog all use this same instance.
                timeoutHandler = new Handler();
                timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                         // When the timeout fires, this sends a request for the order on its own
                         // executor, cancels the dispatch, removes the order's work and closes the
                         // waiting dialog.
                         new unnamed.CallCarRequestTask(app, BookingEstimateActivity.this, null).executeOnExecutor(
                                java.util.concurrent.Executors.newSingleThreadExecutor(), orderId);
                        cancelDispatch();
                        removeWork(orderId);
                        dismissWaitDialog();
                    }
                };
                // 250000 ms is 250 seconds, the same delay onResume uses when it re-arms the
                // timeout.
                timeoutHandler.postDelayed(timeoutTask, 250000);
            } else if (result != null && !result.isSuccess() && result.isRedoRequired()) {
                DialogHelper.showDialog(BookingEstimateActivity.this, getString(R.string.note),
                        getString(R.string.call_car_redo_call_car), -1, getString(R.string.iknow),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                 new CouponCheckTask(app, new ResultCallback<Boolean>() {
                                    @Override
                                    public void onResult(Boolean b) {
                                        if (app.getWorks() != null && app.getWorks().size() > 0) {
                                            // Makes the first value returned by the works map's
                                            // iterator the current work before opening it.
                                            app.setCurrentWork(app.getWorks().values().iterator().next());
                                            openCurrentWork();
                                        }
                                    }
                                }).executeOnExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
                                paramDialogInterface.dismiss();
                            }
                        });
            } else if (result != null && !result.isSuccess() && result.getMessage().length() > 0) {
                DialogHelper.showDialog(BookingEstimateActivity.this, getString(R.string.note), result.getMessage(), -1,
                        getString(R.string.iknow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                paramDialogInterface.dismiss();
                                // The screen closes only when book JSON is present, the first
                                // address has landmark code "B330" and the selected condition is
                                // "airport_b330"; in every other case the user stays on the
                                // screen.
                                if (dispatchInfo.getJsonBookInfo() != null && dispatchInfo.getFirstAddress() != null
                                        && dispatchInfo.getFirstAddress().getLandmark() != null
                                        && dispatchInfo.getFirstAddress().getLandmark().getCode().equals("B330")
                                        && dispatchInfo.getSelectedBusiness().getConditionCode().equals("airport_b330")) {
                                    BookingEstimateActivity.this.finish();
                                }
                            }
                        });
            } else {
                DialogHelper.showDialog(BookingEstimateActivity.this, getString(R.string.note),
                        getString(R.string.call_car_dispatch_api_fail), -1, getString(R.string.iknow),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                paramDialogInterface.dismiss();
                                if (dispatchInfo.getJsonBookInfo() != null && dispatchInfo.getFirstAddress() != null
                                        && dispatchInfo.getFirstAddress().getLandmark() != null
                                        && dispatchInfo.getFirstAddress().getLandmark().getCode().equals("B330")
                                        && dispatchInfo.getSelectedBusiness().getConditionCode().equals("airport_b330")) {
                                    BookingEstimateActivity.this.finish();
                                }
                            }
                        });
            }
            // Runs after every branch, so the progress shown by sendDispatchRequest is closed
            // whatever the result.
            unnamed.DialogHelper.dismissProgress();
        }
    };

    /**
     * Runs the pre-dispatch checks in a fixed order. The first check that fails dismisses the
     * progress dialog and shows a dialog, finishes the screen, re-requests a fare or selects a
     * bank, and then goes no further. The request is sent at the end of the chain, or from the
     * card authorization callback when that returns null.
     */
    public final void checkBeforeBooking() {

        // Records whether location services are on so the dispatch carries the GPS state.
        dispatchInfo.setGpsEnable(unnamed.BookingUtil.isLocationEnabled(BookingEstimateActivity.this));

        // Removes keys left over from a previous trip before a new dispatch begins.
        busPrefs.edit().remove("isDangerAlertShow").apply();
        busPrefs.edit().remove("isCarArriveRequest").apply();
        busPrefs.edit().remove("autoOnCarCount").apply();
        busPrefs.edit().remove("originCarLat").apply();
        busPrefs.edit().remove("originCarLng").apply();
        pickTeamPrefs.edit().remove("isCallMoreCarVerify").apply();
        busPrefs.edit().remove("showBookToDispatchChat").apply();

        // Pay type 9 is rewritten to 4 on the shared PayMethod object, so every type 4 check below
        // also applies to it and the change persists in dispatchInfo.
        if (dispatchInfo.getPayMethod().getType() == 9) {
            dispatchInfo.getPayMethod().setType(4);
        }

        // The progress dialog is shown only while the activity is alive; the dismiss calls in each
        // branch still run either way.
        if (!isDestroyed()) {
            if (!isFinishing()) {
                DialogHelper.showProgress(BookingEstimateActivity.this);
            }
        }

        // With no member info nothing is checked or sent; only the progress dialog is dismissed
        // (see the final else).
        if (dispatchInfo.getMemberInfo() != null) {

            // For pay type 8 with a chosen reimbursement card, its number is saved in "BusSetting"
            // as "reimbursedCardNum".
            if (dispatchInfo.getPayMethod().getType() == 8 && dispatchInfo.getReimbursedCard() != null) {
                busPrefs.edit().putString("reimbursedCardNum", dispatchInfo.getReimbursedCard().getCardNum()).apply();
            }
            // Starts the settings fetch in the background; the checks below do not wait for it.
            fetchUserSettings();

            // Registration is checked first: a business status of "noRegister", or a member that
            // needs to register, brings up the register prompt.
            if ("noRegister".equals(dispatchInfo.getSelectedBusiness().getRegisterStatus())
                    || app.getMember().needsRegister()) {
                unnamed.DialogHelper.dismissProgress();
                BookingUtil.showRegisterPrompt(this, false);
            } else if ("noShow".equals(dispatchInfo.getSelectedBusiness().getRegisterStatus())) {
                unnamed.DialogHelper.dismissProgress();
                DialogHelper.showDialog(this, null, dispatchInfo.getSelectedBusiness().getNoShowMessage(), -1,
                        getString(R.string.iknow),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                paramDialogInterface.dismiss();
                            }
                        });
            } else if (app.getMember().needsRegister()) {
                unnamed.DialogHelper.dismissProgress();
                BookingUtil.showRegisterPrompt(this, false);
            } else if (!app.getPhoneNumber().startsWith("0") && !app.getMember().isEmailVerified()) {
                unnamed.DialogHelper.dismissProgress();
                DialogHelper.showDialog(this, null, getString(R.string.call_car_email_check_msg), -1, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(BookingEstimateActivity.this,
                                        com.obtetec.gettaxi.menu.MenuMember.class);
                                startActivity(i);
                            }
                        });
            } else if (dispatchInfo.getFirstAddress() != null
                    && (dispatchInfo.getFirstAddress().getAirport() != null
                            || dispatchInfo.getFirstAddress().getAddressText().contains(getString(R.string.booking_airport_address)))
                    && !dispatchInfo.getSelectedBusiness().getConditionCode().equals("airport_b330")) {
                unnamed.DialogHelper.dismissProgress();
                finish();

            } else if (dispatchInfo.getPayMethod().getType() == 5 && CallCarActivity.mPointBalance.getBalance() <= 0) {
                unnamed.DialogHelper.dismissProgress();
                showMPointAddDialog(getString(R.string.mpoint_call_car_no_balance).replace("@balance",
                        String.valueOf(CallCarActivity.mPointBalance.getBalance())));

            } else if (dispatchInfo.getSelectedBusiness().isPreFareEnabled() && dispatchInfo.getPreFare() != null
                    && dispatchInfo.getPreFare().getErrorMessage() != null
                    && dispatchInfo.getPreFare().getErrorMessage().length() > 0) {
                unnamed.DialogHelper.dismissProgress();
                dispatchInfo.setPreFare(null);
                requestPreFare();
            } else if (dispatchInfo.getSelectedBusiness().isPreFareEnabled() && dispatchInfo.getPreFare() != null
                    && dispatchInfo.getPreFare().getErrorMessage() != null
                    && dispatchInfo.getPreFare().getErrorMessage().length() > 0) {
                unnamed.DialogHelper.dismissProgress();
                dispatchInfo.setPreFare(null);
                requestPreFare();
            } else {

                // With pre-fare enabled, a fare present and pay type 5, only the balance is
                // checked. For example, a balance of 150 against a fare of 200 shows the
                // not-enough dialog and stops; 200 against 200 continues.
                if (dispatchInfo.getSelectedBusiness().isPreFareEnabled() && dispatchInfo.getPreFare() != null
                        && dispatchInfo.getPayMethod().getType() == 5) {
                    if (CallCarActivity.mPointBalance.getBalance() < dispatchInfo.getPreFare().getFare()) {
                        unnamed.DialogHelper.dismissProgress();
                        showBalanceNotEnoughDialog(getString(R.string.booking_estimate_balance_not_enough)
                                .replace("@balance", String.valueOf(CallCarActivity.mPointBalance.getBalance()))
                                .replace("@fare", String.valueOf(dispatchInfo.getPreFare().getFare())));
                        return;
                    }

                } else {

                    if (dispatchInfo.getPayMethod().getType() == 1) {
                        // For pay type 1, a credit card with an expired state above 0 stops the
                        // booking.
                        if (dispatchInfo.getCreditCard() != null && dispatchInfo.getCreditCard().getExpiredState() > 0) {
                            unnamed.DialogHelper.dismissProgress();
                            DialogHelper.showDialog(this, getString(R.string.note),
                                    getString(R.string.call_car_card_expired), -1,
                                    getString(R.string.call_car_card_date_change),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // finish() only schedules the activity's end, so the
                                            // rest of this handler still runs: the old card is
                                            // deleted, cleared from dispatchInfo, and the new-card
                                            // screen opens.
                                            finish();
                                            PayDB ccdb = new PayDB(BookingEstimateActivity.this);
                                            // 把舊卡刪除
                                            ccdb.open();
                                            // The card id is read here, before setCreditCard(null)
                                            // below clears the card.
                                            ccdb.deleteCreditCardWhere(dispatchInfo.getCreditCard().getId());
                                            ccdb.close();
                                            dispatchInfo.setCreditCard(null);
                                            Intent intent = new Intent(BookingEstimateActivity.this,
                                                    PayNewCreditCard.class);
                                            startActivity(intent);
                                        }
                                    });
                            return;
                        }
                    }

                    // Pay type 4 needs a signing. This check comes before the next one because
                    // that one calls methods on the signing.
                    if (dispatchInfo.getPayMethod().getType() == 4 && dispatchInfo.getSigning() == null) {
                        unnamed.DialogHelper.dismissProgress();
                        DialogHelper.showDialog(this, getString(R.string.note),
                                getString(R.string.esigning_not_selected), -1, getString(R.string.ok), null);
                        return;
                    }

                    // An unavailable signing shows the signing's own message.
                    if (dispatchInfo.getPayMethod().getType() == 4 && !dispatchInfo.getSigning().isAvailable()) {
                        unnamed.DialogHelper.dismissProgress();
                        DialogHelper.showDialog(this, getString(R.string.note), dispatchInfo.getSigning().getMessage(), -1,
                                getString(R.string.ok), null);
                        return;
                    }

                    // When a bank can be chosen but none is, the first bank is selected and the
                    // method returns without dispatching; the next tap on the confirm button
                    // reaches the authorization branch below.
                    if (dispatchInfo.getPayMethod().getType() == 4
                            && dispatchInfo.getSigning() != null
                            && dispatchInfo.getSigning().isBankSelectable()
                            && dispatchInfo.getSigning().getSelectedBank() == null
                            && dispatchInfo.getSigning().getBanks() != null && dispatchInfo.getSigning().getBanks().size() > 0) {
                        unnamed.DialogHelper.dismissProgress();
                        dispatchInfo.getSigning().setSelectedBank(dispatchInfo.getSigning().getBank(0));
                        return;
                    }

                    // With a bank selected, the signing is authorized first. A null result means
                    // it passed and the request is sent; a non-null string is shown as a notice
                    // instead.
                    if (dispatchInfo.getPayMethod().getType() == 4
                            && dispatchInfo.getSigning() != null
                            && dispatchInfo.getSigning().isBankSelectable()
                            && dispatchInfo.getSigning().getSelectedBank() != null) {
                        unnamed.DialogHelper.dismissProgress();
                        CardAuthTask task = new CardAuthTask(app, new ResultCallback<String>() {
                            @Override
                            public void onResult(String s) {
                                if (s != null) {
                                    showNoticeMessage(s);
                                } else {
                                    sendDispatchRequest();
                                }
                            }
                        });
                        task.executeOnExecutor(java.util.concurrent.Executors.newSingleThreadExecutor(),
                                task.new Params(dispatchInfo.getSigning().getContractId(),
                                        dispatchInfo.getSigning().getSelectedBank().getAccount(),
                                        dispatchInfo.getSigning().getMemberId()));
                        return;
                    }
                }

                // Reached when no check above stopped the booking.
                sendDispatchRequest();
            }

        } else {
            unnamed.DialogHelper.dismissProgress();
        }
    }

    /**
     * Marks the waiting state and shows the waiting dialog when the activity is alive. It also
     * offers the notification settings if notifications are turned off for the app.
     */
    public final void showWaitingDialog() {
        isWaiting = true;
        if (!isDestroyed()) {
            if (!isFinishing()) {
                waitDialog = new WaitDialog(BookingEstimateActivity.this, app, dispatchInfo) {
                    @Override
                    public void dismiss() {
                        super.dismiss();
                        // Dismissing the dialog, by the user or by dismissWaitDialog, cancels the
                        // pending timeout, so the order is no longer cancelled automatically.
                        timeoutHandler.removeCallbacksAndMessages(null);
                        isWaiting = false;
                    }
                };
                waitDialog.show();
            }
        }

        // This check does not depend on the dialog above; it runs even when the activity is
        // finishing.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            DialogHelper.showDialog(this, getString(R.string.note),
                    getString(R.string.dispatch_push_msg), -1, getString(R.string.dispatch_push_msg_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.dispatch_push_msg_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The action and extra strings are the values of
                                // Settings.ACTION_APP_NOTIFICATION_SETTINGS and
                                // Settings.EXTRA_APP_PACKAGE, so the settings page opens for this
                                // package. Any exception from startActivity is ignored.
                                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                                startActivity(intent);
                            } catch (Exception ex) {
                            }
                        }
                    });
        }
    }

    /**
     * Does nothing when no waiting dialog was ever shown; otherwise it goes through the dismiss
     * override.
     */
    public final void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Turns off the offset, shows progress and starts DispatchApi with dispatchInfo on its own
     * single-thread executor. The result arrives in dispatchCallback.
     */
    public final void sendDispatchRequest() {
        // The offset is turned off on every dispatch, whatever was set before.
        dispatchInfo.setOffsetEnable(false);
        final PayCouponBean coupon = dispatchInfo.getCoupon();
        JSONObject couponJson = new JSONObject();
        try {

            couponJson.put("gacha", "0");

            if (coupon != null
                    && coupon.getId() != null
                    && dispatchInfo.getSelectedBusiness().isCouponEnabled() && dispatchInfo.getPayMethod().getType() != 4
                    && dispatchInfo.getPayMethod().getType() != 9
                    && dispatchInfo.getPayMethod().getType() != 7) {
                if (dispatchInfo.getSelectedBusiness().isGacha()) {
                    if (coupon.getId().equals("VVIP")) {
                        couponJson.put("gacha", "1");
                    } else {
                        couponJson.put("id", coupon.getId());
                        couponJson.put("callflag", coupon.getCallFlag());
                        couponJson.put("amt", coupon.getAmount());
                        couponJson.put("dynamic_flag", dispatchInfo.getSelectedBusiness().getDynamicFlag());
                        couponJson.put("dynamic_flag_flag", coupon.getDynamicFlagFlag());
                    }

                } else {
                    couponJson.put("id", coupon.getId());
                    couponJson.put("amt", coupon.getAmount());
                    couponJson.put("callflag", coupon.getCallFlag());
                    couponJson.put("receive_key", coupon.getReceiveKey());
                    couponJson.put("dynamic_flag", coupon.getDynamicFlag());
                    couponJson.put("dynamic_flag_flag", coupon.getDynamicFlagFlag());
                    couponJson.put("zoneid", coupon.getZoneId());
                    couponJson.put("coupon_title", coupon.getTitle());
                }
            } else {
                couponJson.put("id", "");
                couponJson.put("amt", "");
                couponJson.put("callflag", "");
                couponJson.put("receive_key", "");
                couponJson.put("dynamic_flag", "");
                couponJson.put("dynamic_flag_flag", "");
                couponJson.put("zoneid", "");
            }

        } catch (Exception e) {
            // 錯誤
        }

        // Shown again here because this method is also called from the card authorization
        // callback, after the progress dialog was dismissed.
        if (!isDestroyed()) {
            if (!isFinishing()) {
                DialogHelper.showProgress(BookingEstimateActivity.this);
            }
        }

        // The request runs in the background; the preference writes below happen right after it
        // starts, not after it finishes.
        DispatchApi dispatchApi = new DispatchApi(app, dispatchCallback);
        dispatchApi.executeOnExecutor(java.util.concurrent.Executors.newSingleThreadExecutor(), dispatchInfo);

        // Clears the pay push timestamp and saves dispatchInfo.toString() as "last_dispatch_info"
        // in "PickTeam".
        busPrefs.edit().putString("PayPushTimeStamp", "").apply();
        pickTeamPrefs.edit().putString("last_dispatch_info", dispatchInfo.toString()).apply();
    }

    /**
     * Looks up every view used by this screen; it has to run after setContentView, or findViewById
     * finds nothing.
     */
    public final void bindViews() {
        textType = (TextView) findViewById(R.id.text_type);
        textDate = (TextView) findViewById(R.id.text_date);
        textFlightNumber = (TextView) findViewById(R.id.text_fight_number);
        textOrigin = (TextView) findViewById(R.id.text_origin);
        textMemo = (TextView) findViewById(R.id.text_memo);

        textDestination = (TextView) findViewById(R.id.text_destination);
        textCarType = (TextView) findViewById(R.id.text_car_type);
        textPassengerData = (TextView) findViewById(R.id.text_passenger_data);
        textCost = (TextView) findViewById(R.id.text_cost);
        textTitleCost = (TextView) findViewById(R.id.text_title_cost);
        btnBack = (MtaxiButton) findViewById(R.id.btn_back);
        pointLayout = (LinearLayout) findViewById(R.id.point_layout);
        layoutFight = (LinearLayout) findViewById(R.id.layout_fight);
        btnComplete = (MtaxiButton) findViewById(R.id.btn_complete);
        textOriginInfo = (TextView) findViewById(R.id.text_origin_info);
        textContact = (TextView) findViewById(R.id.text_contact);
        textPayMethod = (TextView) findViewById(R.id.text_paymethod);
        layoutOther = (LinearLayout) findViewById(R.id.layout_other);
        textOther = (TextView) findViewById(R.id.text_other);
        textTitle = (TextView) findViewById(R.id.title);
        layoutMemo = (LinearLayout) findViewById(R.id.layout_memo);
    }

    /**
     * The back button only closes the screen. The confirm button copies the route into
     * dispatchInfo, shows progress with the waiting text and starts the checks.
     */
    public final void initListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchInfo.setPoints(addresses);
                DialogHelper.showProgress(BookingEstimateActivity.this, getString(R.string.waiting)); // 顯示派遣中
                checkBeforeBooking();
            }
        });
    }

    /**
     * Refreshes the static CallCarActivity.mPointBalance that checkBeforeBooking reads. A null
     * result leaves the previous balance in place.
     */
    public final void queryMPointBalance() {
        DialogHelper.showProgress(BookingEstimateActivity.this);
         new unnamed.MPointBalanceTask(app, new ResultCallback<MPointBalance>() {
            @Override
            public void onResult(MPointBalance object) {
                unnamed.DialogHelper.dismissProgress();
                if (object != null) {
                    CallCarActivity.mPointBalance = object;
                }
            }
        }).executeOnExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
    }

    /**
     * Picks the signing that matches the pay type and returns its payment code: types 4 and 9 use
     * the signing, type 8 the reimbursed signing, and any other type gives "". For example, type 1
     * yields "".
     */
    public final String getPaymentCode() {

        PaySigningBean signingBean = null;
        if (payMethod.getType() == 4 || payMethod.getType() == 9) {
            signingBean = dispatchInfo.getSigning();
        } else if (dispatchInfo.getPayMethod().getType() == 8) {
            signingBean = dispatchInfo.getReimbursedSigning();
        }

        if (signingBean != null) {
            return signingBean.getPaymentCode();
        } else {
            return "";
        }
    }

    /**
     * Asks for a fixed fare, but only for prepaid bookings. A fare above 0 is stored and shown on
     * the cost text and the button. Otherwise any book info saved with the previous pre-fare is
     * restored, and an error message, if present, is shown with an OK button that closes the
     * screen.
     */
    public final void requestPreFare() {
        if (isPrepay) {
            DialogHelper.showProgress(this);

            CallCarStateHolder task = new CallCarStateHolder(app, new ResultCallback<PreFare>() {
                @Override
                public void onResult(PreFare fare) {
                    unnamed.DialogHelper.dismissProgress();
                    if (fare != null && fare.getFare() > 0) {
                        dispatchInfo.setPreFare(fare);
                        // Fare text containing "&" is split and the third piece (index 2) is
                        // shown; for example "a&b&c" shows "c".
                        if (fare.getFareText().contains("&")) {
                            String[] s = fare.getFareText().split("&");
                            textCost.setText(s[2]);
                        } else {
                            textCost.setText(fare.getFareText());
                        }

                        // "@cost" in the button text is replaced by the numeric fare, for example
                        // 350 gives the button its cost with 350.
                        btnComplete.setText(getString(R.string.booking_estimate_cost)
                                .replace("@cost", String.valueOf(fare.getFare())));

                        // The fare text is appended after a space to the extra message built in
                        // init.
                        StringBuilder sb = new StringBuilder(dispatchInfo.getExtraMessage()).append(" ")
                                .append(fare.getFareText());
                        dispatchInfo.setExtraMessage(sb.toString());
                    } else {
                        try {
                            if (dispatchInfo.getPreFare() != null && dispatchInfo.getPreFare().getBookInfo() != null) {
                                dispatchInfo.updateBookInfo(dispatchInfo.getPreFare().getBookInfo());
                            }
                        } catch (JSONException e) {
                            // A JSON error while restoring book info is turned into an unchecked
                            // exception.
                            throw new RuntimeException(e);
                        }

                        // Runs for a null fare as well; nothing is shown when there is no error
                        // message.
                        if (fare != null && fare.getErrorMessage() != null && fare.getErrorMessage().length() > 0) {
                            DialogHelper.showDialog(BookingEstimateActivity.this, getString(R.string.note),
                                    fare.getErrorMessage(), -1, getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                }

            });

            // The parameters come from the selected business set in setupBusinessCodes, so that
            // method must run first. The time is formatted as "yyyy/MM/dd HH:mm:ss" with the
            // Taiwan locale, and the book JSON is sent as text or "".
            task.executeOnExecutor(Executors.newSingleThreadExecutor(),
                    task.new Params(dispatchInfo.getSelectedBusiness().getBusinessCode(),
                            addresses,
                            dispatchInfo.getSelectedBusiness().getGroupCode(),
                            dispatchInfo.getSelectedBusiness().getServiceCode(),
                            dispatchInfo.getSelectedBusiness().getCarClass(),
                            dispatchInfo.getSelectedBusiness().getDynamicFlag(),
                            dispatchInfo.getSelectedBusiness().getZoneCode(),
                            dispatchInfo.getSelectedBusiness().getRouteCode(),
                            dispatchInfo.getSelectedBusiness().getFareCode(),
                            "",
                            "",
                            "",
                            String.valueOf(dispatchInfo.getPayMethod().getType()),
                            getPaymentCode(),
                            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN).format(
                                    new Date(System.currentTimeMillis())),
                            "",
                            "",
                            dispatchInfo.getSelectedBusiness().isGacha(),
                            false,
                            bookJson != null ? bookJson.toString() : "",
                            0,
                            null,
                            dispatchInfo.getSelectedBusiness().isPreFareEnabled()));
        }
    }

    /**
     * Fetches settings for the selected business's dynamic flag, but only for a logged-in member.
     * No callback is given, so nobody waits for the result.
     */
    public final void fetchUserSettings() {
        if (app.getMember().isLoggedIn()) {
             FetchSettingTask task = new FetchSettingTask(app);
            FetchSettingTask.Params params = task.new Params(dispatchInfo.getSelectedBusiness().getDynamicFlag());
            task.executeOnExecutor(java.util.concurrent.Executors.newSingleThreadExecutor(), params);
        }
    }

    /**
     * Opens the preference files, makes sure dispatchInfo exists and reads the booking from the
     * extras. The extras must exist, and "fightNumber", "name" and "phone" must be non-null,
     * because fillBookingInfo uses them directly.
     */
    public final void init() {
        busPrefs = getSharedPreferences("BusSetting", Context.MODE_PRIVATE);
        bankPrefs = getSharedPreferences("BankSetting", Context.MODE_PRIVATE);
        pickTeamPrefs = getSharedPreferences("PickTeam", MODE_PRIVATE);

        if (dispatchInfo == null) {
            dispatchInfo = new DispatchInfo();
        }

        bankPrefs = getSharedPreferences("BankSetting", Context.MODE_PRIVATE);
        busPrefs = getSharedPreferences("BusSetting", Context.MODE_PRIVATE);

        Bundle bundle = getIntent().getExtras();
        date = bundle.getString("date");
        type = bundle.getString("type");
        fightNumber = bundle.getString("fightNumber");
        addresses = (ArrayList<Address>) bundle.getSerializable("point");
        payMethod = (PayMethod) bundle.getSerializable("pay");
        contactName = bundle.getString("name");
        contactPhone = bundle.getString("phone");
        carType = bundle.getString("carType");
        passengerCount = bundle.getInt("passengers");
        baggageCount = bundle.getInt("baggage");
        isPrepay = bundle.getBoolean("isPrepay");
        memo = bundle.getString("memo");
        try {
            // With book JSON, cash, memo and the JSON itself come from it; memo becomes "" when
            // "Memo" is missing, since optString falls back to "".
            if (bundle.containsKey("jsonBook") && bundle.getString("jsonBook") != null
                    && bundle.getString("jsonBook").length() > 0) {
                bookJson = new JSONObject(bundle.getString("jsonBook"));
                cashAmount = String.valueOf(bookJson.optInt("cash"));
                memo = bookJson.optString("Memo");
                dispatchInfo.setJsonBookInfo(bookJson.toString());
            } else {
                // Without book JSON, the extra message is built as carType, then the passenger and
                // baggage text, then memo, then the meter text when not prepaid. For example,
                // carType "X" with 2 passengers and 1 baggage gives "X", the passenger text with 2
                // and 1, then memo. isPrepay here is still the extra's value, before
                // fillBookingInfo can clear it.
                StringBuilder sb = new StringBuilder(carType);
                sb.append(" ");

                sb.append(getString(R.string.booking_estimate_passenger).replace("@passengerNum",
                        String.valueOf(passengerCount)).replace("@baggage", String.valueOf(baggageCount)));
                sb.append(" ");
                sb.append(memo);
                if (!isPrepay) {
                    sb.append(" ");
                    sb.append(getString(R.string.booking_estimate_meter));
                }
                dispatchInfo.setExtraMessage(sb.toString());
            }
        } catch (JSONException e) {
            // A malformed "jsonBook" extra becomes an unchecked exception here.
            throw new RuntimeException(e);
        }
        // otherFees is read before fillBookingInfo, which checks it for fee id 199.
        otherFees = (ArrayList<BookingOtherFee>) bundle.getSerializable("otherFees");
        // The order matters. fillBookingInfo can clear isPrepay, and setupBusinessCodes reads
        // isPrepay and selects the business. requestPreFare reads both, so it must come last.
        fillBookingInfo();
        queryMPointIfNeeded();
        setupBusinessCodes();
        requestPreFare();
    }

    /**
     * Chooses the pack and coupon codes from the first address, then selects the matching
     * business, condition and pay method in dispatchInfo. addresses must hold at least one entry
     * when it is non-null.
     */
    public final void setupBusinessCodes() {
        // An airport address, or text containing the airport address string, gives "pack-gacha"
        // with "airport_b330". Any other address gives "pack-urgent", with "fix0_urgent" when
        // prepaid and "coupon_B_urgent" otherwise.
        if (addresses != null && (addresses.get(0).getAirport() != null || addresses.get(0).getAddressText().contains(getString(R.string.booking_airport_address)))) {
            // 機場接機或送機
            packCode = "pack-gacha";
            couponCode = "airport_b330";
        } else {
            packCode = "pack-urgent";
            couponCode = isPrepay ? "fix0_urgent" : "coupon_B_urgent";
        }

        // Without a business list from the app config, dispatchInfo keeps its previous selection.
        if (app.getBusinessConfig() != null && app.getBusinessConfig().getBusinessList() != null) {
            ArrayList<Business> businessList = app.getBusinessConfig().getBusinessList();
            dispatchInfo.setBusiness(businessList);
            int businessIndex = dispatchInfo.indexOfBusiness(packCode);
            int conditionIndex = dispatchInfo.indexOfCondition(dispatchInfo.getBusinessAt(businessIndex), couponCode);
            dispatchInfo.setBusinessIndex(businessIndex);
            dispatchInfo.selectConditionIndex(conditionIndex);
            // Looks for the intent's pay type among the selected business's pay methods; -1 means
            // it was not found.
            int cashIndex = dispatchInfo.indexOfPayMethod(dispatchInfo.getSelectedBusiness(), payMethod.getType());

            if (cashIndex != -1) {
                dispatchInfo.selectPayMethodIndex(cashIndex);
            } else {
                dispatchInfo.setPayMethodIndex(cashIndex, true);
            }
        }
    }

    /**
     * Fills every text on the screen from the booking fields. It can also clear isPrepay and, for
     * non-prepaid bookings, add the meter note to the stored book JSON.
     */
    public final void fillBookingInfo() {
        // Only the app type string "173" gets green cost and memo text.
        if ("173".equals(getString(R.string.appTypeNew))) {
            textTitleCost.setTextColor(getResources().getColor(R.color.green));
            textCost.setTextColor(getResources().getColor(R.color.green));
            textMemo.setTextColor(getResources().getColor(R.color.green));
        }
        fillPoints(addresses);
        textType.setText(type);
        textDate.setText(date);
        // The name is followed by a space only when it is non-empty. For example, name "A" and
        // phone "P" give "A P", and an empty name gives just "P".
        StringBuilder sb = new StringBuilder(contactName);
        sb.append(sb.toString().length() > 0 ? " " : "").append(contactPhone);
        textContact.setText(sb.toString());

        // An empty flight number hides the flight row.
        if (fightNumber.length() == 0) {
            layoutFight.setVisibility(View.GONE);
        } else {
            textFlightNumber.setText(fightNumber);
        }

        // Fee names are joined with a trailing space after each. Any fee with id 199 clears
        // isPrepay, which turns the screen to meter pricing below.
        if (otherFees != null && otherFees.size() > 0) {
            layoutOther.setVisibility(View.VISIBLE);
            StringBuilder otherFeeBuilder = new StringBuilder();
            for (int i = 0; i < otherFees.size(); i++) {
                otherFeeBuilder.append(otherFees.get(i).getName()).append(" ");
                if (otherFees.get(i).getId() == 199) {
                    isPrepay = false;
                }
            }
            textOther.setText(otherFeeBuilder.toString());
        }

        textPayMethod.setText(payMethod.getName());

        textCarType.setText(carType);
        textPassengerData.setText(getString(R.string.booking_estimate_passenger).replace("@passengerNum",
                String.valueOf(passengerCount)).replace("@baggage", String.valueOf(baggageCount)));

        // The memo row is shown only for a non-empty memo.
        if (memo != null && memo.length() > 0) {
            textMemo.setText(memo);
            layoutMemo.setVisibility(View.VISIBLE);
        }

        // For non-prepaid bookings with book JSON, the meter text is added to the stored "Memo",
        // and ",$$A10_B" is added to the "Str_Condotion" from bookJson. For example, an empty
        // condition becomes ",$$A10_B".
        if (!isPrepay) {
            if (dispatchInfo.getJsonBookInfo() != null && bookJson != null) {
                try {
                    JSONObject json = new JSONObject(dispatchInfo.getJsonBookInfo());
                    String oldMemo = json.optString("Memo");
                    if (oldMemo != null) {
                        String memoString = new StringBuilder(oldMemo).append(" ").append(
                                getString(R.string.booking_estimate_meter)).toString();
                        json.put("Memo", memoString);
                        String oldCondition = bookJson.optString("Str_Condotion");
                        String money = new StringBuilder(oldCondition).append(oldCondition != null ? "," : "").append(
                                "$$A10_B").toString();
                        json.put("Str_Condotion", money);
                        dispatchInfo.setJsonBookInfo(json.toString());
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            // Non-prepaid bookings show the meter text as their cost and on the confirm button
            // instead of a fare.
            textCost.setText(getString(R.string.booking_estimate_meter));
            btnComplete.setText(getString(R.string.booking_estimate_meter_call_car));
        }

        // The title depends only on whether the first address carries an airport.
        if (addresses.get(0).getAirport() != null) {
            textTitle.setText(R.string.booking_B330_title);
        } else {
            textTitle.setText(getString(R.string.booking_order_info));
        }
    }

    /**
     * Lays out the route. Index 0 sets the origin, the last index sets the destination, and each
     * index between adds an inflated midway row. With a single address, only the origin is set.
     * type must be non-null, because it is compared with "Delivery".
     */
    public final void fillPoints(ArrayList<Address> addresses) {
        if (pointLayout != null) {
            // Clearing the midway rows first keeps repeated calls from adding the rows twice.
            pointLayout.removeAllViews();
        }
        for (int i = 0; i < addresses.size(); i++) {
            if (i == 0) {
                textOrigin.setText(addresses.get(i).getAddressText());
                if (type.equals("Delivery")) {
                    textOriginInfo.setVisibility(View.VISIBLE);
                }
            } else if (i == addresses.size() - 1) {
                if (addresses.get(i) != null) {
                    textDestination.setText(addresses.get(i).getAddressText());
                }
            } else {
                // Inflated with no parent; the row is then added to pointLayout.
                View view = LayoutInflater.from(this).inflate(R.layout.item_booking_info_point, null);
                TextView textMidPoint = (TextView) view.findViewById(R.id.text_midway);
                textMidPoint.setText(addresses.get(i).getAddressText());
                pointLayout.addView(view);
            }
        }
    }

    /**
     * Only pay type 5 needs the balance, which checkBeforeBooking later reads.
     */
    public final void queryMPointIfNeeded() {
        if (payMethod.getType() == 5) {
            queryMPointBalance();
        }
    }

    /**
     * Offers to close the dialog or to add points. Adding opens ActivityPointAdd with mode "0" and
     * request code 9 for pay type 5; any other type uses mode "5" and request code 12.
     */
    public final void showBalanceNotEnoughDialog(String message) {
        DialogHelper.showDialog(this, getString(R.string.note), message, -1, getString(R.string.understand),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.call_car_balance_not_enough_add_point),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(BookingEstimateActivity.this, ActivityPointAdd.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("mode", payMethod.getType() == 5 ? "0" : "5");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, payMethod.getType() == 5 ? 9 : 12);
                    }
                });
    }

    /**
     * A single-button notice; it is used for the card authorization message.
     */
    public final void showNoticeMessage(String message) {
        DialogHelper.showDialog(this, getString(R.string.note), message, -1, getString(R.string.understand),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Its one button opens the add-points screen with a mode and request code chosen by pay type:
     * type 5 uses "0" and 9, type 7 uses "5" and 12. For any other type, the button does nothing.
     */
    public final void showMPointAddDialog(String message) {
        DialogHelper.showDialog(this, getString(R.string.note), message, -1, getString(R.string.mpoint_add),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (payMethod.getType()) {
                            case 5: {
                                Intent intent = new Intent(BookingEstimateActivity.this, ActivityPointAdd.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("mode", "0");
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 9);
                                break;
                            }
                            case 7: {

                                Intent intent = new Intent(BookingEstimateActivity.this, ActivityPointAdd.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("mode", "5");
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 12);
                                break;
                            }
                        }
                    }
                });
    }
}
