/*
 * Shows two HTML documents from the app's assets as styled text with tappable links.
 * initializeTextViewComponents loads each file through getParsedHTML and sets LinkMovementMethod
 * on both TextViews. onClick routes the back button to onBackPressed after the base class handles
 * the click.
 */
package com.rennevio.launch.consumer.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennevio.launch.consumer.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows the general terms and the communication policy from the HTML assets (id 5).
 */
public class TermsAndConditionsFragment extends BaseFragment {
    private static final String TAG = TermsAndConditionsFragment.class.getSimpleName();

    private TextView generalTermsTextView;
    private TextView communicationPolicyTextView;

    public static TermsAndConditionsFragment newInstance(ArrayList<Integer> previousFragmentIds, Parcelable parcelable) {
        TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("previousFragmentId", previousFragmentIds);
        bundle.putParcelable("parcelableFragmentItem", parcelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void initializeEditTextComponents() {
    }

    @Override
    void initializeButtonComponents() {
    }

    @Override
    void initializeTextViewComponents() {
        generalTermsTextView = findViewById(R.id.general_terms_text_view);
        generalTermsTextView.setText(getParsedHTML("general_terms.html"));
        // Without a movement method, the link spans from Html.fromHtml are drawn but do not react
        // to taps.
        generalTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        communicationPolicyTextView = findViewById(R.id.communication_policy_text_view);
        communicationPolicyTextView.setText(getParsedHTML("communication_policy.html"));
        communicationPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    void initializeOtherViewComponents() {
    }

    @Override
    void initializeOnclickListener() {
    }

    @Override
    void removeOnclickListener() {
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first, and only then is the back button id checked here.
        super.onClick(view);
        if (view.getId() == R.id.back_button) {
            onBackPressed();
        }
    }

    /**
     * Reads one asset file as UTF-8 and turns its HTML into Spanned text. On an IOException the
     * error is logged and the empty string is parsed, so the TextView shows no text instead of the
     * exception leaving this method.
     */
    private Spanned getParsedHTML(String fileName) {
        String html = "";
        try {
            InputStream inputStream = getActivity().getAssets().open(fileName);
            // The buffer is sized from available(), which the code takes as the whole asset
            // length, and one read fills it.
            byte[] buffer = new byte[inputStream.available()];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(buffer);
            inputStream.close();
            // The bytes are decoded as UTF-8, so the asset files must be saved in that encoding.
            html = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return Html.fromHtml(html);
    }
}
