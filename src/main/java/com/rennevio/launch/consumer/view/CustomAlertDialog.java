/*
 * Shows a titled confirmation popup built from the custom_popup_dialog layout, with texts and
 * button listeners stored through setters. The views are looked up in onCreate, which super.show()
 * runs on first display. setData then copies the stored values into those views, and show() calls
 * it again so values changed after the first display appear on later shows. An empty title or
 * button text falls back to a string resource.
 */
package com.rennevio.launch.consumer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.util.Constant;

public class CustomAlertDialog extends Dialog {

    /**
     * Read by setData; title and positiveButtonText must be non-null before the dialog is shown,
     * because setData calls equals on them directly.
     */
    private String title, message, scrollableMessage, positiveButtonText, negativeButtonText;
    private View.OnClickListener btYesListener = null;
    private View.OnClickListener btNoListener = null;
    private AppCompatTextView textView_dialog_message, textView_dialog_title, textView_confirm, textView_cancel;

    /**
     * Only one message form is displayed: a builder wins over a SpannableString, which wins over
     * the plain message string.
     */
    private SpannableStringBuilder spannableMessage = null;
    private SpannableString spannedMessage = null;

    public CustomAlertDialog(Context context) {
        super(context);
    }

    public CustomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomAlertDialog(Context context, boolean cancelable,
                                DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_popup_dialog);

        textView_dialog_title = findViewById(R.id.textView_dialog_title);
        textView_dialog_message = findViewById(R.id.textView_dialog_message);
        textView_confirm = findViewById(R.id.textView_dialog_confirm);
        textView_cancel = findViewById(R.id.textView_dialog_cancel);
        AppCompatTextView textView_scrollable_message = findViewById(R.id.textView_scrollable_message);
        ScrollView scrollView_message_body = findViewById(R.id.scrollView_message_body);
        // Must come after the lookups above because setData writes into these views, which are
        // still null before onCreate.
        setData();

        // The scroll area is only ever made visible here, so a null or empty scrollable message
        // leaves it as the layout defines it; the text is parsed as HTML.
        if (scrollableMessage != null && !scrollableMessage.equalsIgnoreCase("")) {
            textView_scrollable_message.setText(Html.fromHtml(scrollableMessage));
            scrollView_message_body.setVisibility(View.VISIBLE);
        }

        // Listeners are bound only once, at creation, so calling setPositiveButton or
        // setNegativeButton after the first show updates the label on the next show but keeps the
        // old listener.
        textView_confirm.setOnClickListener(btYesListener);
        textView_cancel.setOnClickListener(btNoListener);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public void setMessage(SpannableString spannedMessage) {
        this.spannedMessage = spannedMessage;
    }

    public void setMessage(SpannableStringBuilder spannableMessage) {
        this.spannableMessage = spannableMessage;
    }

    public String getScrollableMessage() {
        return scrollableMessage;
    }

    public void setScrollableMessage(String scrollableMessage) {
        this.scrollableMessage = scrollableMessage;
    }

    public void setPositiveButton(String yes, View.OnClickListener yesListener) {
        this.positiveButtonText = yes;
        this.btYesListener = yesListener;
    }

    public void setNegativeButton(String no, View.OnClickListener noListener) {
        this.negativeButtonText = no;
        this.btNoListener = noListener;
    }

    @Override
    public void show() {
        // super.show() creates the dialog on first use, so setData below runs after the one inside
        // onCreate and picks up any values set since.
        super.show();
        setData();
    }

    public void setData() {
        // The cancel view is visible only when its text is non-null and not Constant.DONT_HAVE;
        // for example, "" stays visible and then gets the default no label below.
        if (negativeButtonText != null) {
            if (negativeButtonText.equals(Constant.DONT_HAVE)) {
                textView_cancel.setVisibility(View.GONE);
            } else {
                textView_cancel.setVisibility(View.VISIBLE);
            }
        } else {
            textView_cancel.setVisibility(View.GONE);
        }

        textView_confirm.setText(positiveButtonText.equals("") ? getContext().getResources().getString(R.string.yes)
                : positiveButtonText);

        // Skipped when there is no negative text, since the view is already hidden.
        if (negativeButtonText != null)
            textView_cancel.setText(negativeButtonText.equals("") ? getContext().getResources().getString(R.string.no)
                : negativeButtonText);

        textView_dialog_title.setText(title.equals("") ? getContext().getResources().getString(R.string.app_name)
                : title);


        // Plain message is used only when neither spannable form is set, so setMessage(String)
        // alone cannot replace an earlier spannable message.
        if (spannableMessage != null) {
            textView_dialog_message.setText(spannableMessage, TextView.BufferType.SPANNABLE);
        } else {
            if (spannedMessage != null) {
                textView_dialog_message.setText(spannedMessage, TextView.BufferType.SPANNABLE);
            } else {
                textView_dialog_message.setText(message);
            }
        }
    }

}
