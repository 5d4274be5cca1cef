/*
 * Lets a call-case user sign in with an account, a password and an optional extension, then hands
 * off to ActivityMainCallCase. Text watchers on the account and password fields enable the login
 * button only while both are non-empty. A click copies the three fields into members and runs
 * LoginTask on a new single-thread executor. Its callback either shows an error dialog, or saves
 * the credentials to the "CallCase" preferences and opens the main screen with the returned state.
 * If the launching intent already carries a login state, the main screen opens at once; when it
 * returns RESULT_OK this screen closes, and otherwise the fields are cleared.
 */
package com.obtetec.gettaxi.callcase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.callcase.data.CallCaseLoginState;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.concurrent.Executors;

import unnamed.DialogHelper;
import unnamed.LoginTask;
import unnamed.BaseActivity;
import unnamed.ResultCallback;

public class ActivityCallCaseLogin extends BaseActivity {
    SharedPreferences preferences;
    private MtaxiButton backButton;
    private MtaxiButton forgetPasswordButton;
    private MtaxiButton loginButton;
    private MtaxiButton cancelButton;

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText extEdit;

    private String account;
    private String password;
    private String ext;

    /**
     * Receives the state LoginTask produces. A null state is treated like a failed one, so only a
     * successful state reaches saveCredentials and openMainCallCase.
     */
    private final ResultCallback<CallCaseLoginState> loginCallback = new ResultCallback<CallCaseLoginState>() {
        @Override
        public void onResult(CallCaseLoginState loginState) {
            if (loginState == null || !loginState.isSuccess()) {
                showMessage(getString(R.string.call_case_login_error_msg));
                return;
            }

            // Saves before navigating, using the account, password and ext members captured when
            // login was clicked.
            saveCredentials();
            openMainCallCase(loginState);
        }
    };

    private void performLogin() {
        LoginTask task = new LoginTask(loginCallback);
        // Every login creates a fresh single-thread executor. The inner Params instance carries
        // the three values copied by the login click.
        task.executeOnExecutor(Executors.newSingleThreadExecutor(),task.new Params(account, password, ext));
    }

    private void bindViews() {
        backButton = findViewById(R.id.btn_back);

        accountEdit = findViewById(R.id.edit_account);
        passwordEdit = findViewById(R.id.edit_password);
        extEdit = findViewById(R.id.edit_ext);

        cancelButton = findViewById(R.id.btn_cancel);
        loginButton = findViewById(R.id.btn_login);
        forgetPasswordButton = findViewById(R.id.btn_forget_password);
    }

    private void init() {
        // Uses the same extra key that openMainCallCase writes, so a state supplied by the caller
        // skips the form entirely.
        CallCaseLoginState loginState = (CallCaseLoginState) getIntent().getSerializableExtra("callCaseLoginState");
        if (loginState != null) {
            openMainCallCase(loginState);
        }

        // Starts disabled because both fields begin empty; the text watchers enable the button
        // once both have text.
        setLoginEnabled(false);
    }


    private void saveCredentials() {
        // Uses the private "CallCase" preferences file, and each value is written and applied as a
        // separate edit.
        preferences = this.getSharedPreferences("CallCase", Context.MODE_PRIVATE);
        preferences.edit().putString("callCaseAccount", account).apply();
        preferences.edit().putString("callCasePassword", password).apply();
        // An empty extension is never written, so any "callCaseExt" value stored earlier stays
        // unchanged.
        if ((ext != null) && (ext.length() > 0)) {
            preferences.edit().putString("callCaseExt", ext).apply();
        }
    }

    /**
     * Besides disabling the button, dims it to 30% alpha so the disabled state is visible.
     */
    private void setLoginEnabled(boolean enabled) {
        if (enabled) {
            loginButton.setAlpha(1.0f);
            loginButton.setEnabled(true);
        }
        else {
            loginButton.setAlpha(0.3f);
            loginButton.setEnabled(false);
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the new account text against the current password length. The password
                // watcher mirrors this check, so emptying either field disables login.
                if ((s.length() > 0) && (passwordEdit.length() > 0)) {
                    setLoginEnabled(true);
                }
                else {
                    setLoginEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ((s.length() > 0) && (accountEdit.length() > 0)) {
                    setLoginEnabled(true);
                }
                else {
                    setLoginEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                if (accountEdit.getText().length() == 0) {
                    showMessage(getString(R.string.call_case_login_account_hint));
                }
                else if (passwordEdit.getText().length() == 0) {
                    showMessage(getString(R.string.call_case_login_password_hint));
                }

                // Copied here so that performLogin and, after success, saveCredentials use exactly
                // the values that were submitted.
                account = accountEdit.getText().toString();
                password = passwordEdit.getText().toString();
                ext = extEdit.getText().toString();

                performLogin();
            }
        });

        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(getString(R.string.call_case_login_error_msg));
            }
        });
    }

    private void showMessage(String msg) {
        DialogHelper.showDialog(this,
                getString(R.string.note), msg, -1,
                getString(R.string.ok),
                (dialog, which) -> dialog.dismiss());
    }

    private void openMainCallCase(CallCaseLoginState loginState) {
        Intent intent = new Intent(this, ActivityMainCallCase.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("callCaseLoginState", loginState);
        intent.putExtras(bundle);
        // Request code 1 is the code onActivityResult matches.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes from the main screen's back button, and this screen then finishes too.
        // Any other result, such as the default RESULT_CANCELED from system back, blanks all three
        // fields for a new login.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                finish();
            }
            else {
                accountEdit.setText("");
                passwordEdit.setText("");
                extEdit.setText("");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_case_login);

        // Views must be bound before listeners are attached, and before init calls
        // setLoginEnabled, which touches loginButton.
        bindViews();
        setListeners();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus returns to the account field on every resume, including after coming back from the
        // main screen.
        accountEdit.requestFocus();
    }
}
