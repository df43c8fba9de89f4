/*
 * Loads the gateway page for the order's payment id in a WebView and watches each page start. A
 * success or fail URL, or a back press, ends the activity with RESULT_OK or RESULT_CANCELED after
 * storing a message through AppManager. The TicketSuccessItem extra must be present, since its
 * payment id completes the gateway URL.
 */
package com.rennevio.launch.consumer.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.fragment.item.TicketSuccessItem;
import com.rennevio.launch.consumer.util.API;
import com.rennevio.launch.consumer.util.AppManager;
import com.rennevio.launch.consumer.util.Constant;

/**
 * Shows the payment gateway page of the order's payment id. The gateway ends on a success or a
 * fail URL; the message goes to AppManager for the success screen, and the result code to
 * TicketDetailsFragment, which then asks the server for the order status.
 */
public class PaymentActivity extends BaseActivity {
    private static final String TAG = PaymentActivity.class.getSimpleName();
    private AppManager appManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(Bundle savedInstanceState)");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        appManager = new AppManager(this);

        TicketSuccessItem ticketSuccessItem = getIntent().getParcelableExtra(Constant.TAG_TICKET_SUCCESS_DATA);
        WebView paymentWebView = findViewById(R.id.payment_web_view);
        paymentWebView.getSettings().setJavaScriptEnabled(true);
        paymentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted " + url);
                // Checked when a page starts, before it loads; success is tested first, so a URL
                // holding both paths counts as success, and neither of these pages is passed on to
                // super.
                if (url.contains("/payment/success")) {
                    String message = Uri.parse(url).getQueryParameter("message");
                    // A success URL with no message query parameter gets "Success", while the fail
                    // branch stores the parameter as the URL holds it.
                    finishPayment(message != null ? message : "Success", RESULT_OK);
                } else if (url.contains("/payment/fail")) {
                    finishPayment(Uri.parse(url).getQueryParameter("message"), RESULT_CANCELED);
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }
        });
        paymentWebView.loadUrl(API.PAYMENT_GATEWAY_API_URL + ticketSuccessItem.getPaymentId());
    }

    @Override
    public void onBackPressed() {
        // Leaving the page counts as a cancelled payment with its own message.
        finishPayment("User Cancel", RESULT_CANCELED);
    }

    private void finishPayment(String message, int resultCode) {
        // The message is stored before the result is set, so it is in place when the caller reads
        // the result.
        appManager.setPaymentFinishMessage(message);
        setResult(resultCode);
        finish();
    }
}
