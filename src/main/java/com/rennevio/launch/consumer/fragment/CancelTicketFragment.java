/*
 * Shows the ticket cancellation rules screen. newInstance packs the back-stack ids and an item
 * into the arguments bundle, onCreateView inflates the layout once and hands off to BaseFragment,
 * and the text-view hook binds the three rule views.
 */
package com.rennevio.launch.consumer.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennevio.launch.consumer.R;

import java.util.ArrayList;

public class CancelTicketFragment extends BaseFragment {

    private TextView calcellationRuleOneTextView;
    private TextView calcellationRuleTwoTextView;
    private TextView calcellationRuleThreeTextView;

    public CancelTicketFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go through the bundle rather than constructor fields so they survive the framework
     * recreating the fragment through the empty constructor.
     */
    public static CancelTicketFragment newInstance(ArrayList<Integer> previousFragmentId, Parcelable parcelableFragmentItem) {
        CancelTicketFragment fragment = new CancelTicketFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("previousFragmentId", previousFragmentId);
        args.putParcelable("parcelableFragmentItem", parcelableFragmentItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only while rootView is null, so a view kept from an earlier
        // onCreateView is reused instead of being inflated again.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_cancel_ticket, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void initializeButtonComponents() {

    }

    @Override
    void initializeEditTextComponents() {

    }

    @Override
    void initializeTextViewComponents() {
        calcellationRuleOneTextView = rootView.findViewById(R.id.cancellation_rule_one_text_view);
        // LinkMovementMethod makes links in the first two rules respond to taps; the third view is
        // bound without it.
        calcellationRuleOneTextView.setMovementMethod(LinkMovementMethod.getInstance());
        calcellationRuleTwoTextView = rootView.findViewById(R.id.cancellation_rule_two_text_view);
        calcellationRuleTwoTextView.setMovementMethod(LinkMovementMethod.getInstance());
        calcellationRuleThreeTextView = rootView.findViewById(R.id.cancellation_rule_three_text_view);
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
}
