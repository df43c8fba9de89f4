/*
 * Collects a mobile number and password, posts them with the device id and app version to the
 * login endpoint, and on a reply carrying user data stores the login in UserStatus and closes.
 * onCreate must run first: it binds the views and builds the non-cancellable progress dialog that
 * login shows before queuing the request and that both reply listeners cancel. Error messages from
 * a rejected login or a failed request are joined by showMessages and shown in a snackbar.
 */
package com.rennevio.launch.consumer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.GsonBuilder;
import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.api.data.item.bkash.BkashVerificationMessage;
import com.rennevio.launch.consumer.api.data.item.user.UserStatus;
import com.rennevio.launch.consumer.api.data.item.user.UserVerification;
import com.rennevio.launch.consumer.application.AppController;
import com.rennevio.launch.consumer.toolbox.GetUrlBuilder;
import com.rennevio.launch.consumer.toolbox.ObjectRequest;
import com.rennevio.launch.consumer.util.API;
import com.rennevio.launch.consumer.util.AppManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs a user in with mobile number and password; the server checks them. Reached from the slide
 * menu's profile part, and it leads to sign up.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Holds the shared request queue; login hands its request to it instead of running it itself.
     */
    private AppController appController = AppController.getInstance();
    private AppManager appManager;
    private EditText mobileNumberEditText;
    private EditText passwordEditText;
    private Button rennevioLoginButton;
    private Button signUpActivityTransferButton;
    private View rennevioLoginForm;
    private AlertDialog progressBarDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        appManager = new AppManager(this);

        mobileNumberEditText = findViewById(R.id.mobile_number_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);
        rennevioLoginButton = findViewById(R.id.rennevio_login_button);
        signUpActivityTransferButton = findViewById(R.id.sign_up_activity_transfer_button);
        rennevioLoginForm = findViewById(R.id.rennevio_login_form);
        rennevioLoginButton.setOnClickListener(this);
        signUpActivityTransferButton.setOnClickListener(this);

        View customDialogView = View.inflate(this, R.layout.progressbar_view, null);
        // Not cancellable, so the form cannot be used again until a reply or an error dismisses
        // the dialog.
        progressBarDialog = new AlertDialog.Builder(this).setView(customDialogView).setCancelable(false).create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rennevio_login_button:
                // Both fields are trimmed, so leading or trailing spaces in the password are
                // dropped before sending.
                login(mobileNumberEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
                break;
            case R.id.sign_up_activity_transfer_button:
                startActivity(new Intent(this, SignUpActivity.class));
                // Finishing here means going back from sign up does not return to this screen.
                finish();
                break;
        }
    }

    /**
     * The password travels only in the POST body, never in the logged URL.
     */
    private void login(String mobile, String password) {
        Map<String, String> raw_post_data = new HashMap<String, String>();
        raw_post_data.put("mobile_number", mobile);
        raw_post_data.put("password", password);
        raw_post_data.put("android_device_id", appManager.getDeviceId());
        raw_post_data.put("android_app_version", appManager.getAppVersion());

        // The copy without the password keeps mobile_number, android_device_id and
        // android_app_version, which also go into the query string logged below.
        Map<String, String> queryParams = new HashMap<String, String>(raw_post_data);
        queryParams.remove("password");
        String url = new GetUrlBuilder(API.USER_LOGIN_API_URL, queryParams).getQueryUrl();
        Log.d(TAG, "URL:" + url);

        ObjectRequest<UserVerification> loginRequest = new ObjectRequest<UserVerification>(Request.Method.POST, url,
                raw_post_data,
                new Response.Listener<UserVerification>() {
                    @Override
                    public void onResponse(UserVerification response) {
                        // Cancelled first in both listeners, so the dialog goes away whatever the
                        // outcome.
                        progressBarDialog.cancel();
                        // Data present means the server accepted the login; otherwise the reply's
                        // error messages are shown and the screen stays open for another try.
                        if (response.getData() != null) {
                            UserStatus userStatus = new UserStatus(LoginActivity.this);
                            userStatus.setLogin(true);
                            userStatus.setUser_id(response.getData().getUser_id());
                            // Stored as first name, a space, then last name, so first name A and
                            // last name B give "A B", which MainAppActivity shows in its profile
                            // item.
                            userStatus.setUser_full_name(response.getData().getFirst_name() +
                                    " " + response.getData().getLast_name());
                            userStatus.setUser_mobile(response.getData().getMobile_number());
                            Toast.makeText(LoginActivity.this, "Logged in successfully.", Toast.LENGTH_SHORT).show();
                            // Closing returns to the screen that opened login, and MainAppActivity
                            // re-reads UserStatus in onResume.
                            finish();
                        } else {
                            showMessages(response.getError().getMessages());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBarDialog.cancel();
                        try {
                            // The error body is read as UTF-8 JSON with an error block of
                            // messages. With no network response, as when there is no connection,
                            // a body that is not such JSON, or no error block, an exception lands
                            // in the catch and a generic snackbar is shown instead.
                            BkashVerificationMessage pojo = new GsonBuilder().create().fromJson(
                                    new String(error.networkResponse.data, "UTF-8"), BkashVerificationMessage.class);
                            showMessages(pojo.getError().getMessages());
                        } catch (Exception exception) {
                            Snackbar.make(rennevioLoginForm, "Something went wrong.Please Check your Internet Connection",
                                    Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }, UserVerification.class);
        progressBarDialog.show();
        appController.addToRequestQueue(loginRequest);
    }

    private void showMessages(Iterable<String> messages) {
        // Each message ends with a newline, so the messages a and b become "a\nb\n"; an empty list
        // gives an empty snackbar.
        String message = "";
        for (String s : messages) {
            message = message + s + "\n";
        }
        Snackbar.make(rennevioLoginForm, message, Snackbar.LENGTH_SHORT).show();
    }
}
