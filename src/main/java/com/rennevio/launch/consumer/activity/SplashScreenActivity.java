/*
 * Shows a splash screen, waits a fixed delay, then sends a handshake request carrying device
 * details and the stored push registration token; on success it saves server-provided flags, fees,
 * offers and reference tables, then opens the main activity. Control runs from onCreate through
 * the delayed handshakeRequest and createHandshakeRequest into the shared request queue, which
 * calls back onResponse or onErrorResponse. Failures show one of two alert dialogs whose buttons,
 * handled in onClick, retry the handshake, open settings or close the app. Error code 801 in
 * either callback shows a non-cancelable update prompt instead. onDestroy cancels both the delayed
 * task and the tagged request.
 */
package com.rennevio.launch.consumer.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.api.data.item.handshake.BkashUI;
import com.rennevio.launch.consumer.api.data.item.handshake.City;
import com.rennevio.launch.consumer.api.data.item.handshake.CodCoverage;
import com.rennevio.launch.consumer.api.data.item.handshake.HandShake;
import com.rennevio.launch.consumer.api.data.item.handshake.cib.CibData;
import com.rennevio.launch.consumer.api.data.item.handshake.paymentmethods.PaymentMethodData;
import com.rennevio.launch.consumer.api.data.item.handshake.paymentmethods.PaymentMethods;
import com.rennevio.launch.consumer.application.AppController;
import com.rennevio.launch.consumer.database.DataBaseOpenHelper;
import com.rennevio.launch.consumer.database.data.item.CibDataItem;
import com.rennevio.launch.consumer.database.data.item.CityDataItem;
import com.rennevio.launch.consumer.database.data.item.CodCoverageDataItem;
import com.rennevio.launch.consumer.database.data.item.PaymentMethodDataItem;
import com.rennevio.launch.consumer.database.data.source.CibDataSource;
import com.rennevio.launch.consumer.database.data.source.CityDataSource;
import com.rennevio.launch.consumer.database.data.source.CodCoverageDataSource;
import com.rennevio.launch.consumer.database.data.source.PaymentMethodDataSource;
import com.rennevio.launch.consumer.database.exception.DataSourceException;
import com.rennevio.launch.consumer.toolbox.GetUrlBuilder;
import com.rennevio.launch.consumer.toolbox.ObjectRequest;
import com.rennevio.launch.consumer.util.API;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.OffersPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is itself the dialog click listener and both handshake listeners, so one instance
 * handles every button press and both network outcomes, telling dialogs apart by comparing the
 * dialog passed to onClick.
 */
public class SplashScreenActivity extends AppCompatActivity
        implements DialogInterface.OnClickListener, Response.Listener<HandShake>, Response.ErrorListener {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    /**
     * Delay in milliseconds before the first handshake is sent.
     */
    private static final int SPLASH_TIME_OUT = 1500;

    private AppManager appManager;
    /**
     * onClick matches dialogs by comparing against these fields, so any dialog rebuilt later must
     * be reassigned here before it is shown, or its clicks fall through both branches.
     */
    private AlertDialog noInternetAlertDialog, errorAlertDialog;
    /**
     * Rebuilt by createHandshakeRequest before every enqueue, so each send carries the current
     * token, hash and device data.
     */
    private ObjectRequest<HandShake> handShakeObjectRequest;
    String deviceMan, deviceName;
    ProgressBar progressBar;
    /**
     * Screen size in pixels, sent as device_resolution; a 1080 by 2280 display gives "1080x2280".
     */
    int width, height;

    TextView tvLoadText;
    // storing permission in sharedPreferences.
    private SharedPreferences permissionStatus;
    // permissions the app works with
    String[] permissionsRequired = new String[]{Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * onPostResume restarts the activity only when this is true and the first listed permission is
     * granted.
     */
    private boolean sentToSettings = false;

    private AppController appController = AppController.getInstance();
    /**
     * Incremented on each send so every handshake gets a distinct tag, for example
     * "handshake-request-0", then "handshake-request-1".
     */
    private int requestNumber = 0;
    // The tag of the latest handshake, kept so onDestroy cancels with the same instance.
    private String handshakeTag;
    private final Handler splashHandler = new Handler();
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    SharedPreferences fcmTokenPref;
    /**
     * An empty string means no token is stored; handshakeRequest refuses to send without one.
     */
    String fcmToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);


        appManager = new AppManager(SplashScreenActivity.this);

        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);

        fcmTokenPref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // Read here only for logging; handshakeRequest reads the preference again, so a token
        // stored after this point is still picked up.
        fcmToken = fcmTokenPref.getString("regId", "");
        Log.e(TAG, "FCM TOKEN present: " + !fcmToken.equals(""));

        // The stored user mail is cleared on every launch of this screen.
        appManager.setKeyUserMail("");

        deviceName = Build.MODEL;
        deviceMan = Build.MANUFACTURER;


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;


        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("fb_mobile_initiated_checkout");

        progressBar = findViewById(R.id.progressBar);
        tvLoadText = findViewById(R.id.tvLoadText);
        // progressDialog only sets the label and bar value; the screen steps through 10, then 40
        // when the handshake is sent, then 99 on success.
        progressDialog("Establishing Connection ...", 10);

        //this apply first time for USER id

        if (appManager.getDeviceId().equals("?")) {
            // When the stored device id equals "?", the platform ANDROID_ID is saved once and
            // later launches reuse the stored value.
            appManager.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }


        // The dialogs must exist before the delayed task runs, because handshakeRequest may show
        // noInternetAlertDialog immediately.
        createAlertDialog();


        // The handshake is scheduled on every create, also when the activity is recreated, for
        // example after rotation, since onDestroy removed what the old instance had pending.
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The request is queued first; the label then changes to the syncing step while
                // the response is awaited.
                handshakeRequest();
                progressDialog("Syncing Data ...", 40);

            }
        }, SPLASH_TIME_OUT);


    }


    /**
     * All three buttons route to this activity's onClick, which branches on the button: positive
     * retries, neutral opens system settings, negative closes the app.
     */
    private AlertDialog.Builder getNoInternetAlertDialogBuilder() {
        AlertDialog.Builder noInternetDialogBuilder = new AlertDialog.Builder(this);
        noInternetDialogBuilder.setNeutralButton(R.string.open_settings, this);
        noInternetDialogBuilder.setPositiveButton(R.string.try_again, this);
        noInternetDialogBuilder.setNegativeButton(R.string.close_app, this);
        noInternetDialogBuilder.setTitle(R.string.error);
        noInternetDialogBuilder.setMessage(R.string.no_internet_connection);
        return noInternetDialogBuilder;
    }

    private void createAlertDialog() {
        Log.d(TAG, "createAlertDialog()");
        noInternetAlertDialog = getNoInternetAlertDialogBuilder().create();
        // Also rebuilt from the catch block of onErrorResponse, which replaces both dialog fields.
        errorAlertDialog = getErrorAlertDialogBuilder().create();
    }

    /**
     * Only positive and negative buttons are set: positive re-sends the handshake and negative
     * closes the app.
     */
    private AlertDialog.Builder getErrorAlertDialogBuilder() {
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);
        errorDialogBuilder.setPositiveButton(R.string.try_again, this);
        errorDialogBuilder.setNegativeButton(R.string.close_app, this);
        errorDialogBuilder.setTitle(R.string.error);
        errorDialogBuilder.setMessage(R.string.server_connection_fail);
        return errorDialogBuilder;
    }

    private void handshakeRequest() {
        Log.d(TAG, "handshakeRequest()");
        fcmToken = fcmTokenPref.getString("regId", "");
        Log.i(TAG, "HandShake FCM Token present: " + !fcmToken.equals(""));


        // Both a network and a non-empty token are required; if either is missing the no-internet
        // dialog is shown, even when the network is up but no token has been stored yet.
        if (appManager.isNetworkAvailable() && (!fcmToken.equals(""))) {
            Log.d(TAG, "handshakeRequest done");
            createHandshakeRequest();
            // The tag is stored after the request is built so onDestroy can cancel exactly this
            // request through the same AppController instance.
            handshakeTag = "handshake-request-" + requestNumber++;
            appController.addToRequestQueue(handShakeObjectRequest, handshakeTag);
        } else {
            noInternetAlertDialog.show();
        }
    }

    private void createHandshakeRequest() {
        // All values travel in the query string built by GetUrlBuilder; the hash is whatever a
        // previous successful handshake stored through setHashkey.
        Map<String, String> params = new HashMap<>();
        params.put("android_app_version", appManager.getAppVersion());
        params.put("android_device_id", appManager.getDeviceId());
        params.put("hash", appManager.getHashkey());
        params.put("device_manufacturer", deviceMan);
        params.put("device_model", deviceName);
        String resolution = width + "x" + height;
        params.put("device_resolution", resolution);
        params.put("registration_id", fcmToken);

        String url = new GetUrlBuilder(API.HANDSHAKE_API_URL, params).getQueryUrl();
        Log.d(TAG, "URL:" + API.HANDSHAKE_API_URL);
        // Only parameter names are logged, keeping the device id, hash and token out of the log.
        Log.d(TAG, "PARAMS:" + params.keySet().toString());

        // The POST has a null body, and both listeners are this activity, so the result lands in
        // onResponse or onErrorResponse.
        handShakeObjectRequest = new ObjectRequest<>(Request.Method.POST, url, null,
                this, this, HandShake.class);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // The delayed handshake and the request in flight are cancelled so that no callback
        // reaches a destroyed activity.
        splashHandler.removeCallbacksAndMessages(null);
        if (handshakeTag != null) {
            appController.cancelPendingRequests(handshakeTag);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(TAG, "onClick(DialogInterface dialog, int which)");
        // Equality here relies on the field still holding the shown dialog; the else branch below
        // reassigns the field before showing a new one so later clicks still match.
        if (dialog.equals(noInternetAlertDialog)) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Log.d(TAG, "noInternetAlertDialog Positive Button Pressed");
                    // Only the network is rechecked here; handshakeRequest checks the token again
                    // and may reopen this dialog if none is stored.
                    if (appManager.isNetworkAvailable()) {
                        noInternetAlertDialog.cancel();
                        noInternetAlertDialog.dismiss();
                        handshakeRequest();
                    } else {
                        noInternetAlertDialog.cancel();
                        // A fresh dialog replaces the cancelled one so the same prompt appears
                        // again until the network returns or the user leaves.
                        noInternetAlertDialog = getNoInternetAlertDialogBuilder().create();
                        noInternetAlertDialog.show();
                    }
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    Log.d(TAG, "noInternetAlertDialog Neutral Button Pressed");
                    noInternetAlertDialog.cancel();
                    Intent intentOpenSettings = new Intent(Settings.ACTION_SETTINGS);
                    // Request code 0 is not the update code, so returning from settings reaches
                    // the retry branch of onActivityResult.
                    startActivityForResult(intentOpenSettings, 0);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    Log.d(TAG, "noInternetAlertDialog Negative Button Pressed");
                    finish();
                    break;
            }
        } else if (dialog.equals(errorAlertDialog)) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Log.d(TAG, "errorAlertDialog Positive Button Pressed");
                    // Retries with a fresh request and tag; handshakeRequest can still show the
                    // no-internet dialog if the network dropped meanwhile.
                    handshakeRequest();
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

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            // Any failure in this block, such as a missing network response on a timeout, an
            // unreadable body or a null parse result, lands in the catch and shows the error
            // dialog.
            Log.e(TAG, "Handshake Request Error- " + error.networkResponse.statusCode);
            String res = new String(error.networkResponse.data, "UTF-8");
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            HandShake handShake = gson.fromJson(res, HandShake.class);
            // Code 801 shows the update prompt. Any other error, or none, shows the error dialog.
            if (handShake.getError() != null && handShake.getError().getCode() == 801) {
                updateAppMessage(handShake.getError().getMessages());
            } else {
                errorAlertDialog.show();
            }
        } catch (Exception e) {
            // Both dialogs are rebuilt before showing, so noInternetAlertDialog is replaced here
            // as well.
            createAlertDialog();
            errorAlertDialog.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d(TAG, "onActivityResult(int requestCode, int resultCode, Intent data)" +
                " requestCode = " + requestCode + " resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the update prompt; coming back cancelled closes the app, while
        // any other return, including code 0 from settings, re-sends the handshake.
        if ((requestCode == 1 && resultCode == RESULT_CANCELED)) {
            finish();
        } else {
            if (requestCode == REQUEST_PERMISSION_SETTING) {
                ActivityCompat.checkSelfPermission(SplashScreenActivity.this, permissionsRequired[0]);
            }
            handshakeRequest();
        }
    }

    @Override
    public void onResponse(HandShake handShake) {
        Log.d(TAG, " onResponse(HandShake handShake)");
        // The success path runs only when the response has no error object; code 801 shows the
        // update prompt and every other code shows the error dialog.
        if (handShake.getError() != null) {
            if (handShake.getError().getCode() == 801) {
                updateAppMessage(handShake.getError().getMessages());
            } else {
                errorAlertDialog.show();
            }

        } else {
            // Flags, fees, offers and tables are stored only when a hash is present; without one
            // the activity still moves on to the main screen with the previously stored values.
            if (handShake.getHandShakeData().getHash() != null) {

                appManager.setDiscount(handShake.getHandShakeData().isApp_specific_discount());
                Log.e(TAG, "" + handShake.getHandShakeData().isApp_specific_discount());
                appManager.setBkashOfflineEnabled(handShake.getHandShakeData().isBkash_offline_payment());
                appManager.setBkashOnlineEnabled(handShake.getHandShakeData().isBkash_online_payment());
                appManager.setHashkey(handShake.getHandShakeData().getHash());
                Log.d(TAG, "HASH received");
                appManager.setBKashFee(handShake.getHandShakeData().getBkashFee());
                appManager.setRennevioFee(handShake.getHandShakeData().getRennevioFee());
                appManager.setBkashOnlinePayment(handShake.getHandShakeData().isBkash_online_payment());
                // The UI configuration object is stored as a JSON string rather than as separate
                // preferences.
                appManager.setBkashUiResponse(new Gson().toJson(handShake.getHandShakeData().getBkash_ui(),BkashUI.class));
                // The offer list is wrapped and serialized to JSON so AppManager can keep it as a
                // single string.
                OffersPreference offersPreference = new OffersPreference(handShake.getHandShakeData().getRennevioOfferList());
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                String savedList = gson.toJson(offersPreference);
                appManager.setOffers(savedList);
                // On first start the tables are filled directly; on later starts the helper drops
                // and recreates the database first, so rows from an earlier handshake are not kept
                // alongside the new ones.
                if (appManager.getAppStartFirstTime()) {
                    createDataBase(handShake);
                } else {
                    appManager.setDiscount(handShake.getHandShakeData().isApp_specific_discount());
                    Log.e(TAG, "" + handShake.getHandShakeData().isApp_specific_discount());
                    DataBaseOpenHelper dataBaseOpenHelper = new DataBaseOpenHelper(this);
                    SQLiteDatabase db = dataBaseOpenHelper.getWritableDatabase();
                    dataBaseOpenHelper.dropDatabase(db);
                    dataBaseOpenHelper.createDatabase(db);
                    // The helper's connection is closed before createDataBase opens each data
                    // source on its own.
                    db.close();
                    createDataBase(handShake);
                }


            }
            progressDialog("Complete", 99);
            Intent intent = new Intent(SplashScreenActivity.this, MainAppActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back in the main activity does
            // not return here.
            finish();
        }

    }

    /**
     * Builds a non-cancelable prompt whose text joins the server's lines, each followed by a
     * newline, so ["A", "B"] becomes "A\nB\n". Update opens the store app for this package and
     * falls back to the web listing when no activity handles that intent; both use request code 1,
     * which onActivityResult watches for a cancelled return. Close App finishes the activity.
     */
    private void updateAppMessage(ArrayList<String> errordata) {

        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)), 1);
                } catch (ActivityNotFoundException anfe) {
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), 1);
                }
            }
        });
        builder.setNegativeButton("Close App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        String message = "";
        for (String line : errordata) {
            message += line;
            message += "\n";
        }

        builder.setMessage(message);
        // Back and outside touches cannot dismiss it, so the user must pick Update or Close App.
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    //Storing callback data to Database for CIB, payment methods, City and COD coverage data
    private void createDataBase(HandShake handShake) {
        // The first-start flag is cleared before any insert, so even if inserts fail the next
        // launch takes the drop-and-recreate path.
        appManager.setAppStartFirstTime(false);
        CibDataSource cibDataSource;
        cibDataSource = new CibDataSource(SplashScreenActivity.this);
        // Each data source is opened before and closed after its inserts; a failing insert is
        // logged and skipped while the remaining rows are still written.
        cibDataSource.open();
        for (CibData cibData : handShake.getHandShakeData().getCardNames().getCards()) {
            // Cards and internet banking rows share one table and differ only by this category
            // string, "cards" or "internet_banking".
            CibDataItem cibDataItem = new CibDataItem(cibData.getShort_code(),
                    cibData.getName(),
                    cibData.getPercentage(),
                    "cards");

            try {
                cibDataSource.insertCibDataItem(cibDataItem);
            } catch (DataSourceException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        for (CibData cibData : handShake.getHandShakeData().getCardNames().getInternetBanking()) {
            CibDataItem cibDataItem = new CibDataItem(cibData.getShort_code(),
                    cibData.getName(),
                    cibData.getPercentage(),
                    "internet_banking");
            try {
                cibDataSource.insertCibDataItem(cibDataItem);
            } catch (DataSourceException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        cibDataSource.close();
        PaymentMethodDataSource paymentMethodDataSource = new PaymentMethodDataSource(SplashScreenActivity.this);
        paymentMethodDataSource.open();

        PaymentMethods paymentMethods = handShake.getHandShakeData().getPaymentMethods();
        PaymentMethodData cod = paymentMethods.getCashOnDelivery();
        PaymentMethodData card = paymentMethods.getCreditOrDebitCard();
        PaymentMethodData ib = paymentMethods.getInternetBanking();
        PaymentMethodData mb = paymentMethods.getMobileBanking();

        // Four fixed display names map to the server's four payment methods; each insert has its
        // own try so one failure does not stop the others.
        PaymentMethodDataItem codItem = new PaymentMethodDataItem("Cash On Delivery", cod.getHours(), cod.isActive());
        PaymentMethodDataItem cardItem = new PaymentMethodDataItem("Credit Or Debit Card", card.getHours(), card.isActive());
        PaymentMethodDataItem ibItem = new PaymentMethodDataItem("Internet Banking", ib.getHours(), ib.isActive());
        PaymentMethodDataItem mbItem = new PaymentMethodDataItem("Mobile Banking", mb.getHours(), mb.isActive());

        try {
            paymentMethodDataSource.insertPaymentMethodDataItem(codItem);
        } catch (DataSourceException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        try {
            paymentMethodDataSource.insertPaymentMethodDataItem(cardItem);
        } catch (DataSourceException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        try {
            paymentMethodDataSource.insertPaymentMethodDataItem(ibItem);
        } catch (DataSourceException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        try {
            paymentMethodDataSource.insertPaymentMethodDataItem(mbItem);
        } catch (DataSourceException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        paymentMethodDataSource.close();

        // City DATA Store

        CityDataSource cityDataSource = new CityDataSource(this);
        cityDataSource.open();

        // Cities are inserted only when the stored count differs from the received count; with 64
        // stored and 64 received nothing is written, even if the contents differ. When counts
        // differ, every received city is inserted without clearing existing rows.
        if (cityDataSource.getSize() != handShake.getHandShakeData().getCities().size()) {
            for (City cityData : handShake.getHandShakeData().getCities()) {
                CityDataItem cityDataItem = new CityDataItem(cityData);
                try {
                    cityDataSource.insertCityDataItem(cityDataItem);
                } catch (DataSourceException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
        cityDataSource.close();
        // CodCoverage Data Store
        CodCoverageDataSource codCoverageDataSource = new CodCoverageDataSource(this);
        codCoverageDataSource.open();
        // Coverage rows follow the same count rule as cities: a matching size skips all inserts,
        // and a mismatch inserts every received item.
        if (codCoverageDataSource.getSize() != handShake.getHandShakeData().getCodCoverages().size()) {
            for (CodCoverage codCoverageData : handShake.getHandShakeData().getCodCoverages()) {
                CodCoverageDataItem codCoverageDataItem = new CodCoverageDataItem(codCoverageData);
                codCoverageDataSource.open();
                try {
                    codCoverageDataSource.insertCodCoverageDataItem(codCoverageDataItem);
                } catch (DataSourceException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
        codCoverageDataSource.close();


    }

    /**
     * Updates the splash label and progress bar in place; no dialog is created.
     */
    private void progressDialog(String message, int progress) {
        tvLoadText.setText(message);
        progressBar.setProgress(progress);
    }

    @Override
    protected void onPostResume() {



        super.onPostResume();
        if (sentToSettings) {
            // Only the first entry of permissionsRequired is checked before the restart.
            if (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                // permission granted in settings: restart this activity
                Intent intent = getIntent();
                // The activity finishes before restarting with its own intent; this instance's
                // onDestroy cancels pending work and the new instance schedules its own handshake
                // in onCreate.
                finish();
                startActivity(intent);

            }
        }
    }



}
