package com.rennevio.launch.consumer.fragment.item;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Helpers several screens share.
 */
public class FrequentFunction {

    /**
     * Shows html in the TextView with its links clickable.
     */
    public static void convertHtml(TextView textView, String html) {
        textView.setText(Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
