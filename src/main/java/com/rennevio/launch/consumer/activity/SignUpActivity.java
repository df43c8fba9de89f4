/*
 * Runs a sign-up screen that collects a full name, mobile number, password, confirmation and a
 * terms check box, then posts them as a registration request. A click on the sign-up button first
 * checks the name length and mobile pattern by hand, then hands off to the Saripaar Validator,
 * which answers through onValidationSucceeded or onValidationFailed. On success the trimmed values
 * are kept in fields so the dialog retry buttons can resend them through registration().
 * registration() builds a Volley request, shows a non-cancelable progress dialog, and on reply
 * either stores the user in UserStatus and finishes, or shows the server's messages in a Snackbar.
 */
package com.rennevio.launch.consumer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.api.data.item.bkash.BkashVerificationMessage;
import com.rennevio.launch.consumer.api.data.item.handshake.HandShake;
import com.rennevio.launch.consumer.api.data.item.user.UserStatus;
import com.rennevio.launch.consumer.api.data.item.user.UserVerification;
import com.rennevio.launch.consumer.application.AppController;
import com.rennevio.launch.consumer.toolbox.GetUrlBuilder;
import com.rennevio.launch.consumer.toolbox.ObjectRequest;
import com.rennevio.launch.consumer.util.API;
import com.rennevio.launch.consumer.util.AppManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both listener interfaces declare onClick, so the two overloads below are told apart by parameter
 * type: one handles view buttons and the other handles dialog buttons.
 */
public class SignUpActivity extends BaseActivity implements DialogInterface.OnClickListener,
        View.OnClickListener, Validator.ValidationListener {
    private static final String TAG = "SignUpActivity";
    /**
     * Accepts exactly 11 digits: "01", a third digit from 1, 5, 6, 7, 8 or 9, then eight more
     * digits. For example, "01712345678" matches, "01212345678" fails on the third digit, and
     * "0171234567" fails on length.
     */
    private static final String VALID_MOBILE_REG_EX = "^01(1|5|6|7|8|9)\\d{8}$";
    private AppController appController = AppController.getInstance();
    private EditText fullNameEditText;
    @ConfirmPassword(message = "Both Password didn't matched.")
    private EditText confirmPasswordEditText;
    /**
     * Only a minimum length of 6 is given to this rule; the message text is what
     * onValidationFailed shows when the rule fails.
     */
    @Password(min = 6, message = "Your password must contain minimum 6 characters and Maximum 20 characters")
    private EditText passwordEditText;
    /**
     * The validation fails with this message unless the box is ticked.
     */
    @Checked(message = "You must agree with the Terms and Conditions.")
    private CheckBox agreementCheckBox;
    private Button rennevioSignUpButton;
    private Button signInActivityTransferButton;
    private ProgressBar signUpProgressBar;
    private Validator validator;
    /**
     * These four fields hold the last validated input, so the dialog retry buttons can call
     * registration() again without rereading the form.
     */
    private String fullName;
    private String mobile;
    private String password;
    private String passwordConfirmation;
    private ObjectRequest<HandShake> handShakeObjectRequest;
    /**
     * Kept in a field so the error listener can queue the very same request object again on a
     * retry.
     */
    ObjectRequest<UserVerification> userVerificationMessageObjectRequest;
    /**
     * Counts resends made after failures with no network response; registration() sets it back to
     * 0.
     */
    int timeoutCounter = 0;
    private AppManager appManager;
    private View rennevioSignUpForm;
    private AlertDialog noInternetAlertDialog;
    private AlertDialog errorAlertDialog;
    private ImageButton backButton;
    protected AlertDialog progressBarDialog;
    protected TextView progressBarMessageTextView;
    private EditText mobileNumberEditText;
    /**
     * A trimmed name must have between 1 and 63 characters; 64 characters is rejected, which
     * matches the "less than 64" toast.
     */
    private Integer fullNameMaximumCharacterSize = 63;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        initializeUIViews();
        initializeUIListeners();

        // The validator checks the annotated fields of this activity and reports its result
        // through the listener set on the next line.
        validator = new Validator(this);
        validator.setValidationListener(this);
        // Supplies the network check, plus the device id and app version that are sent with the
        // registration.
        appManager = new AppManager(this);
    }

    private void initializeUIListeners() {
        Log.d(TAG, "initializeUIListeners()");
        rennevioSignUpButton.setOnClickListener(this);
        signInActivityTransferButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initializeUIViews() {
        Log.d(TAG, "initializeUIViews()");
        fullNameEditText = findViewById(R.id.full_name_edit_text);
        mobileNumberEditText = findViewById(R.id.mobile_number_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);
        confirmPasswordEditText = findViewById(R.id.confirm_password_edit_text);
        agreementCheckBox = findViewById(R.id.agreement_check_box);
        rennevioSignUpButton = findViewById(R.id.rennevio_sign_up_button);
        backButton = findViewById(R.id.back_button);
        signInActivityTransferButton = findViewById(R.id.sign_in_activity_transfer_button);
        signUpProgressBar = findViewById(R.id.sign_up_progress_bar);
        rennevioSignUpForm = findViewById(R.id.rennevio_sign_up_form);
        // Both dialogs are built while the views are set up, so they exist before any click or
        // validation callback can show them.
        createProgressDialogView();
        createAlertDialog();
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick(View view)");
        switch (view.getId()) {
            case R.id.rennevio_sign_up_button:
                // The name is trimmed before the check, so a name made only of spaces counts as
                // empty and is rejected.
                if (fullNameEditText.getText().toString().trim().isEmpty() ||
                        fullNameEditText.getText().toString().trim().length() > fullNameMaximumCharacterSize) {
                    Toast.makeText(this, "Enter a name which is less than 64 characters.", Toast.LENGTH_SHORT).show();
                } else if (!mobileNumberEditText.getText().toString().trim().matches(VALID_MOBILE_REG_EX)) {
                    Toast.makeText(this, "Enter a valid mobile number.", Toast.LENGTH_SHORT).show();
                } else {
                    // validate() does not return a result; the outcome arrives in
                    // onValidationSucceeded or onValidationFailed.
                    validator.validate();
                }
                break;
            case R.id.sign_in_activity_transfer_button:
                // The activity is finished after starting the login screen, so it does not stay on
                // the back stack; the back button below does the same.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.back_button:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onValidationSucceeded() {
        Log.d(TAG, "onValidationSucceeded()");
        // Every value is trimmed here, so leading or trailing spaces in the password are dropped
        // from what is sent.
        fullName = fullNameEditText.getText().toString().trim();
        mobile = mobileNumberEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();
        passwordConfirmation = confirmPasswordEditText.getText().toString().trim();
        // With no network the values stay stored, so the dialog's try-again button can send them
        // once a connection is back.
        if (appManager.isNetworkAvailable()) {
            Log.d(TAG, "handshakeRequest done");
            registration(fullName, mobile, password, passwordConfirmation);
        } else {
            noInternetAlertDialog.show();
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        Log.d(TAG, "onValidationFailed(List<ValidationError> errors) totalError = " + errors.size());
        // Only the first validation error is shown
        for (ValidationError error : errors) {
            // getCollatedErrorMessage joins the messages of every rule that this one view failed.
            String message = error.getCollatedErrorMessage(this);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(TAG, "onClick(DialogInterface dialog, int which)");
        // The equals check compares against the current dialog instance, which the positive branch
        // below may replace with a new one.
        if (dialog.equals(noInternetAlertDialog)) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Log.d(TAG, "noInternetAlertDialog Positive Button Pressed");
                    // A send happens only if the network is now up; otherwise the old dialog is
                    // cancelled and a freshly built one is shown, so the prompt stays on screen.
                    if (appManager.isNetworkAvailable()) {
                        noInternetAlertDialog.cancel();
                        noInternetAlertDialog.dismiss();
                        registration(fullName, mobile, password, passwordConfirmation);
                    } else {
                        noInternetAlertDialog.cancel();
                        noInternetAlertDialog = getNoInternetAlertDialogBuilder().create();
                        noInternetAlertDialog.show();
                    }
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    Log.d(TAG, "noInternetAlertDialog Neutral Button Pressed");
                    noInternetAlertDialog.cancel();
                    // Opens the system settings with request code 0, and the no-internet dialog is
                    // cancelled first.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    Log.d(TAG, "noInternetAlertDialog Negative Button Pressed");
                    // Finishes only this activity.
                    finish();
                    break;
            }
        } else if (dialog.equals(errorAlertDialog)) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Log.d(TAG, "errorAlertDialog Positive Button Pressed");
                    // Resends the values stored by the last successful validation.
                    registration(fullName, mobile, password, passwordConfirmation);
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    Log.d(TAG, "errorAlertDialog Neutral Button Pressed");
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    Log.d(TAG, "errorAlertDialog Negative Button Pressed");
                    errorAlertDialog.cancel();
                    errorAlertDialog.dismiss();
                    finish();
                    break;
            }
        }
    }

    private void registration(final String fullName, final String mobile, String password,
                              String passwordConfirmation) {
        // Resetting the counter here gives every new attempt, including a dialog retry, its own
        // retry budget.
        timeoutCounter = 0;
        // The body carries all six fields, including both password values.
        Map<String, String> raw_post_data = new HashMap<String, String>();
        raw_post_data.put("mobile_number", mobile);
        raw_post_data.put("password_confirmation", passwordConfirmation);
        raw_post_data.put("password", password);
        raw_post_data.put("full_name", fullName);
        raw_post_data.put("android_device_id", appManager.getDeviceId());
        raw_post_data.put("android_app_version", appManager.getAppVersion());

        // The query parameters are a copy of the body without the two password keys. The URL
        // therefore carries the mobile number, full name, device id and app version, but no
        // password.
        Map<String, String> queryParams = new HashMap<String, String>(raw_post_data);
        queryParams.remove("password");
        queryParams.remove("password_confirmation");

        String url = new GetUrlBuilder(API.USER_REGISTRATION_API_URL, queryParams).getQueryUrl();

        Log.d(TAG, "URL:" + url);
        // Only the key names are logged, not the values.
        Log.d(TAG, "PARAMS:" + raw_post_data.keySet().toString());

        // The reply is parsed as UserVerification; a reply with data means success, and one
        // without data carries error messages.
        userVerificationMessageObjectRequest = new ObjectRequest<UserVerification>(Request.Method.POST, url,
                raw_post_data,
                new Response.Listener<UserVerification>() {
                    @Override
                    public void onResponse(UserVerification response) {
                        progressBarDialog.cancel();
                        // A null data part means the server refused the sign-up. Each error
                        // message is then followed by a newline, so two messages give "a\nb\n".
                        if (response.getData() != null) {
                            UserStatus userStatus = new UserStatus(SignUpActivity.this);
                            userStatus.setLogin(true);
                            userStatus.setUser_id(response.getData().getUser_id());
                            // The stored full name joins the first and last names with one space.
                            userStatus.setUser_full_name(response.getData().getFirst_name() +
                                    " " + response.getData().getLast_name());
                            userStatus.setUser_mobile(response.getData().getMobile_number());
                            Toast.makeText(SignUpActivity.this, "Signed Up successfully.",
                                    Toast.LENGTH_SHORT).show();
                            // Finishing returns the user to the screen below this one, already
                            // marked as logged in.
                            finish();
                        } else {
                            String message = "";
                            for (String s : response.getError().getMessages()) {
                                message = message + s + "\n";
                            }
                            Snackbar.make(rennevioSignUpForm, message, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = "";
                        // Without a network response the request is retried up to two times
                        try {
                            // Reading statusCode throws when networkResponse is null; that
                            // exception is how a missing response is detected.
                            Log.e(TAG, Integer.toString(error.networkResponse.statusCode));
                        } catch (Exception networkResponseException) {
                            // The retry counter starts at 0 on each registration() call. First
                            // failure without a response goes 0 to 1 and resends, the second goes
                            // 1 to 2 and resends, and the third sees 2, resets to 0 and falls
                            // through to show the error. So at most three sends are made per
                            // attempt.
                            if (timeoutCounter != 2) {
                                timeoutCounter++;
                                appController.addToRequestQueue(userVerificationMessageObjectRequest);
                                return;
                            } else {
                                timeoutCounter = 0;
                            }
                        }
                        // The progress dialog is closed only when a response exists or the retries
                        // are used up, so it stays up during resends.
                        progressBarDialog.cancel();
                        try {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            // The error body is decoded as UTF-8 and parsed into
                            // BkashVerificationMessage. Any exception, such as a null response, a
                            // non-JSON body or a missing error part, replaces the message with the
                            // generic text.
                            BkashVerificationMessage pojo = gson.fromJson(new String(error.networkResponse.data, "UTF-8"), BkashVerificationMessage.class);
                            for (String s : pojo.getError().getMessages()) {
                                message = message + s + "\n";
                            }
                        } catch (Exception exception) {
                            message = "Something went wrong.Please Check your Internet Connection";
                        }
                        Snackbar.make(rennevioSignUpForm, message, Snackbar.LENGTH_SHORT).show();
                    }
                }, UserVerification.class);
        // The dialog is shown before the request is queued, because both listeners cancel it and a
        // fast reply must find it already open.
        progressBarDialog.show();
        appController.addToRequestQueue(userVerificationMessageObjectRequest);
    }


    /**
     * The dialog is made non-cancelable so the user cannot dismiss it while a request is in
     * flight; its message view is kept in a protected field.
     */
    protected void createProgressDialogView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customDialogView = View.inflate(this, R.layout.progressbar_view, null);
        progressBarMessageTextView = customDialogView.findViewById(R.id.progress_bar_message_text_view);
        builder.setView(customDialogView);
        builder.setCancelable(false);
        progressBarDialog = builder.create();
    }

    /**
     * Each call returns a new builder, and all three of its buttons route back to
     * onClick(DialogInterface, int).
     */
    public AlertDialog.Builder getNoInternetAlertDialogBuilder() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setNeutralButton(R.string.action_settings, this);
        alert.setPositiveButton(R.string.try_again, this);
        alert.setNegativeButton(R.string.close_app, this);
        alert.setTitle(R.string.error);
        alert.setMessage(R.string.no_internet_connection);
        return alert;
    }

    private void createAlertDialog() {
        Log.d(TAG, "createAlertDialog()");
        // Each dialog is built once here; only the no-internet one is rebuilt later, when a retry
        // still finds no network.
        noInternetAlertDialog = getNoInternetAlertDialogBuilder().create();
        errorAlertDialog = getErrorAlertDialogBuilder().create();
    }

    /**
     * This dialog sets only the positive and negative buttons; both are handled in the
     * errorAlertDialog branch of onClick.
     */
    private AlertDialog.Builder getErrorAlertDialogBuilder() {
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);
        errorDialogBuilder.setPositiveButton(R.string.try_again, this);
        errorDialogBuilder.setNegativeButton(R.string.close_app, this);
        errorDialogBuilder.setTitle(R.string.error);
        errorDialogBuilder.setMessage(R.string.server_connection_fail);
        return errorDialogBuilder;
    }


}
