package com.rennevio.launch.consumer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.activity.listener.OnFragmentInteractionListener;

import java.util.ArrayList;

/**
 * Base of every screen hosted by MainAppActivity. It reads the back list and the item from the
 * arguments, builds the views through the six initializers, and sends the back press to the host.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = BaseFragment.class.getSimpleName();

    protected View rootView;
    protected Parcelable parcelable;
    protected ArrayList<Integer> previousFragmentIds;
    protected OnFragmentInteractionListener onFragmentChangeCallListener;
    protected View connectionErrorView;
    protected TextView connectionErrorTextView;
    protected AlertDialog progressBarDialog;
    protected TextView progressBarMessageTextView;

    abstract void initializeEditTextComponents();

    abstract void initializeButtonComponents();

    abstract void initializeTextViewComponents();

    abstract void initializeOtherViewComponents();

    abstract void initializeOnclickListener();

    abstract void removeOnclickListener();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onFragmentChangeCallListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages made by FloorWiseTabsPagerAdapter carry only "floorNumber", so both keys may be
        // missing.
        if (getArguments() != null) {
            previousFragmentIds = getArguments().getIntegerArrayList("previousFragmentId");
            parcelable = getArguments().getParcelable("parcelableFragmentItem");
        }
        if (previousFragmentIds == null) {
            previousFragmentIds = new ArrayList<>();
        }
    }

    /**
     * Subclasses inflate rootView first. A kept rootView may still hang in the old container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * The edit texts and text views come before the other views, which use them; the listeners
     * come last, once every view exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());
        connectionErrorView = findViewById(R.id.connection_error_view);
        if (connectionErrorView != null) {
            connectionErrorTextView = connectionErrorView.findViewById(R.id.connection_error_text_view);
        }
        initializeEditTextComponents();
        initializeButtonComponents();
        initializeTextViewComponents();
        initializeOtherViewComponents();
        initializeOnclickListener();
        View retryButton = findViewById(R.id.retry_button);
        if (retryButton != null) {
            retryButton.setOnClickListener(this);
        }
        View backButton = findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        removeOnclickListener();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick " + getClass().getSimpleName());
    }

    /**
     * Drops the last id and hands this screen's item back to it. With no id left the host gets
     * NULL_FRAGMENT_ID.
     */
    public void onBackPressed() {
        int destinationFragmentId = OnFragmentInteractionListener.NULL_FRAGMENT_ID;
        if (!previousFragmentIds.isEmpty()) {
            destinationFragmentId = previousFragmentIds.remove(previousFragmentIds.size() - 1);
        }
        onFragmentChangeCallListener.onBackPressed(parcelable, destinationFragmentId, previousFragmentIds);
    }

    <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    String getText(TextView textView) {
        return textView.getText().toString().trim();
    }

    boolean isZeroLengthText(TextView textView) {
        return getText(textView).length() == 0;
    }

    boolean isZeroLengthText(String text) {
        return text.trim().length() == 0;
    }

    /**
     * Uses the root view's context, so a toast still shows from a reply that arrives after the
     * page was removed.
     */
    void makeAToast(String message, int duration) {
        Toast.makeText(rootView.getContext(), message, duration).show();
    }

    /**
     * Not cancelable: only the request listeners close it.
     */
    void createProgressDialogView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View customDialogView = View.inflate(getActivity(), R.layout.progressbar_view, null);
        progressBarMessageTextView = customDialogView.findViewById(R.id.progress_bar_message_text_view);
        builder.setView(customDialogView);
        builder.setCancelable(false);
        progressBarDialog = builder.create();
    }
}
