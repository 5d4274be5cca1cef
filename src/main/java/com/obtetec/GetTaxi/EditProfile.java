/*
 * Drives the member-profile editing screen: it shows a working copy of the member profile, lets
 * the user change it through text fields, pickers or a Facebook login, and sends the result to the
 * server through TaxiService. viewActive must run first, because it builds the layout, wires the
 * listeners and sets mCurMbr and callbackManager, which onClick and onActivityResult then use.
 * Pressing update sends an "up" request, and the reply returns through evtIntent to
 * updateRespHandler. On success, that handler replaces the app's profile and addresses and then
 * sends an "ed" request. viewSave copies the fields back into the working copy, and viewClose
 * discards it.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obtetec.GetTaxi.Data.DataUtil;
import com.obtetec.GetTaxi.Data.MemberAddr;
import com.obtetec.GetTaxi.Data.MemberProfile;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.ws.TaskApiEdit;
import com.obtetec.GetTaxi.ws.TaskApiUpdate;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;
import com.obtetec.net.L;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONObject;

public class EditProfile extends CommonUI {

  /**
   * Host activity, held weakly; each method gets it again with get(), and it must implement
   * ITmcView for the casts below to succeed.
   */
  private WeakReference<FragmentActivity> mCtx;
  private WeakReference<SharedPreferences> mPrefs;
  private IStackHost mStackHost;
  /**
   * Set by viewActive and cleared by the first viewSave, so the fields are copied back into
   * mCurMbr at most once per activation.
   */
  private boolean mSaveReady = false;
  /**
   * Open picker dialogs; each dismiss listener resets its field to null, so a later show builds a
   * fresh chooser.
   */
  private OneItemChooser mDlgTitle = null;
  private YearMonthChooser mDlgYear = null;

  /**
   * Same object as app.mTmp.mMbrProfile, so edits made here change the working copy directly.
   */
  private MemberProfile mCurMbr;
  /**
   * Set in viewActive and onClick so that the anonymous dialog and Facebook callbacks can reach
   * the activity and app.
   */
  private FragmentActivity a;
  private TaxiApp app;

  private CallbackManager callbackManager;

  public EditProfile( FragmentActivity ctx, 
                      SharedPreferences pref, IStackHost stack ) {
    TaxiApp app = (TaxiApp) ctx.getApplicationContext();
    mCtx = new WeakReference<FragmentActivity>(ctx);
    mPrefs = new WeakReference<SharedPreferences>(pref);
    mStackHost = stack;
    // The screen edits this object held in app.mTmp.mMbrProfile; app.mbrProfile is replaced only
    // when updateRespHandler receives a successful server reply.
    app.mTmp.mMbrProfile = new MemberProfile( app.mbrProfile ); // duplicate
  }

  /**
   * Delegates to the host activity, which routes the view's clicks back into onClick.
   */
  private final void setClickListener( int rscId, boolean onOff ) {
    FragmentActivity a = mCtx.get();
    ITmcView itv = (ITmcView) a;
    itv.evtTmcViewSetClickListener( rscId, onOff );
  }

  /**
   * Gaining focus hides the keyboard and is treated as a click, so the field opens its picker and
   * typing is avoided.
   */
  private final void setFocusListener( int rscId, boolean onOff ) {
    Activity a = mCtx.get();
    View rscView = a.findViewById( rscId );
    if (! onOff) {
      rscView.setOnFocusChangeListener( null );
    } else {
      rscView.setOnFocusChangeListener( new View.OnFocusChangeListener() {
        public void onFocusChange( View v, boolean hasFocus ) {
          if (hasFocus) {
            UiHelper.hideKeyboard( mCtx.get() );
            onClick( v );
          }
        }
      } );
    }
  }

  private final void requestFocus( int rscId ) {
    FragmentActivity a = mCtx.get();
    a.findViewById( rscId ).requestFocus();
  }

  public void viewActive( int subId ) {
    View view;
    a = mCtx.get();
    app = (TaxiApp) a.getApplicationContext();
    view = Layoutset.SettingMemberProfile( a );
    a.setContentView( view );

    // Arms viewSave so that it reads the input fields back into mCurMbr.
    mSaveReady = true;

    // Create a callback manager to handle login responses
    callbackManager = CallbackManager.Factory.create();


    setClickListener( R.id.btnBack, true );
    setClickListener( R.id.btnUpdateProfile, true );
    setClickListener( R.id.btnUpdatePhone, true );
    setClickListener( R.id.login_button, true );

    setFocusListener( R.id.edTitle, true );
    setFocusListener( R.id.edBirthYear, true );

    // set current data in profile input fields
    a.findViewById( R.id.edMemId ).setEnabled( false );
    // viewActive must run after the constructor, because the working copy it reads here is created
    // there.
    mCurMbr = app.mTmp.mMbrProfile;
    showProfileEntry( a );

    // referee
    if (mCurMbr.mReferee.length() == 0) {
      a.findViewById( R.id.loReferee ).setVisibility( View.GONE );
    } else {
      EditText ed = (EditText) a.findViewById( R.id.edReferee );
      ed.setEnabled( false );
      ed.setText( mCurMbr.mReferee );
      a.findViewById( R.id.loReferee ).setVisibility( View.VISIBLE );
    }
    TabCount.setIndispatchCnt( a, app );  // set tab label number
    TabCount.setOnCarCnt( a, app ); 
    TabCount.setHistoryCnt( a, app ); 
  }

  public void viewSave() {
    FragmentActivity a = mCtx.get();
    TaxiApp app = (TaxiApp) a.getApplicationContext();

    // The dismiss sits inside the if, but the null assignment always runs.
    if (mDlgTitle!=null) mDlgTitle.dismiss(); mDlgTitle = null;
    if (mDlgYear!=null) mDlgYear.dismiss(); mDlgYear = null;

    if (mSaveReady) {
      mSaveReady = false;
      // If reading a view throws, the exception is ignored, and fields read before the failure
      // keep their new values.
      try {
        getProfileEntry( a );
      } catch (Exception e) {}
    }
  }

  public void viewClose() {
    FragmentActivity a = mCtx.get();
    TaxiApp app = (TaxiApp) a.getApplicationContext();
    // Dropping the working copy means the next EditProfile constructor starts again from
    // app.mbrProfile.
    app.mTmp.mMbrProfile = null; // release it
    mCurMbr = null;
    if (mDlgTitle!=null) mDlgTitle.dismiss(); mDlgTitle = null;
    if (mDlgYear!=null) mDlgYear.dismiss(); mDlgYear = null;
  }

  public boolean evtIntent( Intent intent, boolean stopUI ) {
    boolean handled;
    Bundle extras = intent.getExtras();
    handled = false;
    if (extras!=null) {
      // Only the "up" reply is handled here; anything else returns false for the caller to
      // dispatch.
      if (extras.getString("_cmd").equals("up")) {
        updateRespHandler( extras, stopUI );
        handled = true;
      }
    }
    return handled;
  }

  public void onClick( View v ) {
    a = mCtx.get();
    app = (TaxiApp) a.getApplicationContext();

    switch (v.getId()) {
      case R.id.btnBack: mStackHost.uiPop(); break;

      case R.id.btnUpdatePhone: {
        // Changing the phone needs a new registration, so confirming clears the stored login data,
        // the change time and the bank id, and deletes the saved credit cards.
        JDialog.showDialog( a, "提示訊息", "更改手機號碼須重新認證登入會員，按了要修改後，會帶你重新註冊一次，謝謝您的使用。", "要修改", "不修改",
            new DialogInterface.OnClickListener()  {
                public void onClick( DialogInterface dialog, int which ) {
                  SharedPreferences prefs; // delete all stored input fields
                  prefs = a.getSharedPreferences( "PickTeam", 0 );
                  prefs.edit().putString("phone", "")
                      .putString("password", "")
                      .putString("phoneB002", "")
                      .putString("passwordB002", "")
                      .putString("mRegistrationId", "")
                      .commit();
                  prefs = a.getSharedPreferences( "UserData", 0 );
                  prefs.edit().putString("chgDateTime", "")
                      .commit();
                  prefs = a.getSharedPreferences( "BankSetting", 0 );
                  prefs.edit().putString("id", "").commit();

          // 刪除信用卡
                  PayDB db;
                  // Opens the card database only for the delete and closes it right after.
                  db = new PayDB( a );
                  db.open();
                  db.deleteCreditCard();
                  db.close();

                  // Resets the cached page and payment state, then restarts PickTeam and finishes
                  // this activity so registration begins again.
                  app.mTmpPageBean.mainPageInit = true;
                  app.mTmpPayBean.cardBean = null;
                  app.mTmpPayBean.scanResult = null;

                  Intent in = new Intent( a, PickTeam.class );
                  a.startActivity( in );
                  a.finish();
                }
              }, true,
              new DialogInterface.OnClickListener()  {
                public void onClick( DialogInterface dialog, int which ) {
                  dialog.dismiss();
                }
              }, -1 );
        } break;

      case R.id.edTitle: showTitleDialog(); break;
      case R.id.edBirthYear: showYearDialog(); break;

      case R.id.btnUpdateProfile: {
        // save current Address data, for compare (duplicated)
        app.mTmp.mMbrAddr = MemberAddr.duplicate( app.mbrAddr );

        // do Profile update(ED)
        doUpdateProfile();
      } break;

      case R.id.login_button: {

        // Each click starts a login and registers a new callback on the same callbackManager; the
        // result only arrives through onActivityResult forwarding it.
        LoginManager.getInstance().logInWithReadPermissions(a, Arrays.asList("public_profile", "email", "user_birthday"));
        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback<LoginResult>() {
              @Override
              public void onSuccess(LoginResult loginResult) {
                // access token
                AccessToken accessToken = loginResult.getAccessToken();
                Log.d("FB", "access token got.");

                // send graph request
                GraphRequest request = GraphRequest.newMeRequest(
                    accessToken, new GraphRequest.GraphJSONObjectCallback() {

                      @Override
                      public void onCompleted(JSONObject object, GraphResponse response) {

                        // optString returns "" for a missing key, so each value overwrites the
                        // profile and its field only when the graph response contains it.
                        String strName = object.optString("name");
                        String strGender = object.optString("gender");
                        String strRegBirthday = object.optString("birthday");
                        String strBirthMonth;
                        String strBirthYear;
                        String strEmail = object.optString("email");
                        if (!strName.equals("")){
                          mCurMbr.mName=strName;
                          ((EditText) a.findViewById( R.id.edName )).setText( mCurMbr.mName );
                        }
                        if (! strGender.equals("")){
                          // "male" maps to TITLE_CODES[0] and "female" to TITLE_CODES[1]; any
                          // other non-empty gender keeps mTitle and only refreshes the field.
                          if(strGender.equals("male")) {
                            mCurMbr.mTitle=DataUtil.TITLE_CODES[0];
                          } else if(strGender.equals("female")) {
                            mCurMbr.mTitle = DataUtil.TITLE_CODES[1];
                          }
                          ((EditText) a.findViewById( R.id.edTitle )).setText( mCurMbr.getTitleString() );
                        }
                        if (! strRegBirthday.equals("")){
                          //美國人月/日/年
                          String[] strBirth = strRegBirthday.split("/");
                          // partial birthdays (e.g. month/day only) carry no year
                          if (strBirth.length >= 3) {
                            // For example, "04/15/1990" splits into ["04","15","1990"], which
                            // gives month "04" and year "1990", and the field shows "1990/04".
                            strBirthMonth=strBirth[0];
                            strBirthYear=strBirth[2];
                            mCurMbr.mBirthYear=strBirthYear;
                            mCurMbr.mBirthMonth=strBirthMonth;
                            ((EditText) a.findViewById( R.id.edBirthYear )).setText(
                                mCurMbr.mBirthYear + "/" + mCurMbr.mBirthMonth );
                          }
                        }
                        if (! strEmail.equals("")){
                          mCurMbr.mMail=strEmail;
                          ((EditText) a.findViewById( R.id.edMail )).setText( mCurMbr.mMail );
                        }
                      }
                    });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender, birthday,link");
                request.setParameters(parameters);
                // The request runs asynchronously, and onCompleted fills mCurMbr and the matching
                // fields when it returns.
                request.executeAsync();

              }

              @Override
              public void onCancel() {
                Log.d("FB", "CANCEL");
              }

              @Override
              public void onError(FacebookException exception) {
                Log.d("FB", exception.toString());
              }
            });


        } break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    // Hands the login activity's result to the Facebook SDK so that it calls the callback
    // registered in onClick.
    callbackManager.onActivityResult(requestCode, resultCode, data);

  }


  private void updateMemberTitle( int pos, String title ) {
    FragmentActivity a = mCtx.get();
    // pos indexes TITLE_CODES, and the field shows getTitleString() rather than the chooser's own
    // text.
    mCurMbr.mTitle = DataUtil.TITLE_CODES[pos];
    ((EditText) a.findViewById( R.id.edTitle )).setText( mCurMbr.getTitleString() );
  }

  private void updateYearMonth( String year, String month, int yearPos, int monthPos ) {
    FragmentActivity a = mCtx.get();
    // These values go straight into mCurMbr, because getProfileEntry does not read the birth field
    // back.
    mCurMbr.mBirthYear = year;
    mCurMbr.mBirthMonth = month;
    ((TextView) a.findViewById( R.id.edBirthYear )).setText( year + "/" + month );
  }

  private void showTitleDialog() {
    // A chooser still held is reused after resetting its selection; a new one is shown first and
    // then set to the member's current title.
    if (mDlgTitle != null) {
      mDlgTitle.setCurrentItem( DataUtil.getTitleCodePos(mCurMbr.mTitle) );
      mDlgTitle.show();
    } else {
      mDlgTitle = new OneItemChooser( mCtx.get(), R.style.dialog, DataUtil.TITLE_NAMES );
      mDlgTitle.setCanceledOnTouchOutside( true );
      mDlgTitle.setOnDismissListener( new OneItemChooser.OnDismissListener() {
        public void onDismissListener( String str, int pos, boolean confirm ) {
          mDlgTitle = null;
          if (confirm)
            updateMemberTitle( pos, str );
        }
      });
      mDlgTitle.show();
      mDlgTitle.setCurrentItem( DataUtil.getTitleCodePos(mCurMbr.mTitle) );
    }
  }

  private void showYearDialog() {
    // Follows the same reuse rule as showTitleDialog, with the current birth year and month
    // preselected.
    if (mDlgYear != null) {
      mDlgYear.setCurrentItem( mCurMbr.mBirthYear, mCurMbr.mBirthMonth );
      mDlgYear.show();
    } else {
      mDlgYear = new YearMonthChooser( mCtx.get(), R.style.dialog );
      mDlgYear.setCanceledOnTouchOutside( true );
      mDlgYear.setOnDismissListener( new YearMonthChooser.OnDismissListener() {
        public void onDismissListener( String year, String month,
                                       int yearPos, int monthPos, boolean confirm ) {
          mDlgYear = null;
          if (confirm)
            updateYearMonth( year, month, yearPos, monthPos );
        }
      });
      mDlgYear.show();
      mDlgYear.setCurrentItem( mCurMbr.mBirthYear, mCurMbr.mBirthMonth );
    }
  }

  /**
   * Birth date is shown as "year/month", the same format the picker and the Facebook handler
   * write.
   */
  private void showProfileEntry( Activity a ) {
    ((EditText) a.findViewById( R.id.edMemId )).setText( mCurMbr.mMemId );
    ((EditText) a.findViewById( R.id.edFmName )).setText( mCurMbr.mFmName );
    ((EditText) a.findViewById( R.id.edName )).setText( mCurMbr.mName );
    ((EditText) a.findViewById( R.id.edPws )).setText( mCurMbr.mPws );
    ((EditText) a.findViewById( R.id.edPwsConfirm )).setText( mCurMbr.mPwsConfirm );
    ((EditText) a.findViewById( R.id.edMail )).setText( mCurMbr.mMail );
    ((EditText) a.findViewById( R.id.edTitle )).setText( mCurMbr.getTitleString() );
    ((EditText) a.findViewById( R.id.edBirthYear )).setText( mCurMbr.mBirthYear + "/" + mCurMbr.mBirthMonth );
  }

  /**
   * Reads only the typed fields, trimmed; title and birth date already live in mCurMbr.
   * mGroupHunting is always set to true.
   */
  private void getProfileEntry( Activity a ) {
    mCurMbr.mMemId = ((EditText) a.findViewById( R.id.edMemId )).getText().toString().trim();
    mCurMbr.mFmName = ((EditText) a.findViewById( R.id.edFmName )).getText().toString().trim();
    mCurMbr.mName = ((EditText) a.findViewById( R.id.edName )).getText().toString().trim();
    mCurMbr.mPws = ((EditText) a.findViewById( R.id.edPws )).getText().toString().trim();
    mCurMbr.mPwsConfirm = ((EditText) a.findViewById( R.id.edPwsConfirm )).getText().toString().trim();
    mCurMbr.mMail = ((EditText) a.findViewById( R.id.edMail )).getText().toString().trim();
    mCurMbr.mGroupHunting = true;
  }

  private void doProfile() {
    ITmcView itv = (ITmcView) mCtx.get();
    // switch to other Group
    if (itv.evtTmcShowProgressDialog( "切換車隊中", "請稍候..." )) {
      FragmentActivity a = mCtx.get();
      TaxiApp app = (TaxiApp) a.getApplicationContext();
      // Group and password come from the app state, which updateRespHandler has just refreshed.
      app.webService.mGroup = app.group;
      app.webService.mPws = app.password;
      String json = null;
      try {
        // If serialization throws, json stays null and is still passed to actionCommand.
        json = TaskApiEdit.paramToJsonString( app.webService );
      } catch (Exception e) {}
      TaxiService.actionCommand( mCtx.get().getBaseContext(),
          TaxiService.packCommandBundle( json, "request", "ed" ) );
    } else {
      mStackHost.uiPop( );
      mStackHost.uiPop( );  // disable Member Profile
    }
  }

  private void updateRespHandler( Bundle b, boolean stopUI ) {
    int apiStatus;
    apiStatus = b.getInt( "apiStatus" );
    // Bundle.getInt returns 0 for a missing key, so a reply without apiStatus takes the success
    // path. Any other status changes nothing.
    if (apiStatus == 0) {
      FragmentActivity a = mCtx.get();
      TaxiApp app = (TaxiApp) a.getApplicationContext();

      // update data
      app.mbrProfile = app.webService.mEditResp.mProfile;
      app.mbrAddr = app.webService.mEditResp.mAddrs;
      app.phoneB002 = app.phone; // save this phone number used in Member Profile ED
      app.passwordB002 = app.password; // save this password used in Member Profile ED

      // do necessary switching
      doProfile();
    }
  }

  private void doUpdateProfile() {
    ITmcView itv = (ITmcView) mCtx.get();
    L.msg( "itv %s\n", itv );
    // Runs only when the progress dialog is shown. It reads the fields again, because viewSave may
    // not have run, then serializes mCurMbr with the address snapshot and sends "up". The reply
    // comes back through evtIntent.
    if (itv.evtTmcShowProgressDialog( "更新會員資料中", "請稍候..." )) {
      L.msg( "itv %s\n", itv );
      TaxiApp app = (TaxiApp) mCtx.get().getApplicationContext();
      try {
        getProfileEntry( mCtx.get() );
      } catch (Exception e) {}
      String json = null;
      try {
        json = TaskApiUpdate.paramToJsonString( app.webService, mCurMbr, app.mTmp.mMbrAddr );
      } catch (Exception e) {}
      TaxiService.actionCommand( mCtx.get().getBaseContext(),
          TaxiService.packCommandBundle( json, "request", "up" ) );
    }
  }

}
