package com.rennevio.launch.consumer.util;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rennevio.launch.consumer.R;

/**
 * Sort state of the trip list's three sort buttons (0 operator, 1 departure, 2 fare). Each state
 * is 0 when that sort is off, 1 ascending, 2 descending. The first press of a button gives 1,
 * each further press flips between 2 and 1, and pressing another button turns the others off.
 */
public class SortBookTicketDataButtonUIUpdate {

    private static final String TAG = SortBookTicketDataButtonUIUpdate.class.getSimpleName();

    private final Activity activity;
    private int operator;
    private int departure;
    private int fare;
    private TextView operationSortButtonTextView;
    private TextView departureSortButtonTextView;
    private TextView busFareSortButtonTextView;
    private ImageView operationSortButtonImageView;
    private ImageView departureSortButtonImageView;
    private ImageView busFareSortButtonImageView;
    private ColorStateList defaultTextColors;

    public SortBookTicketDataButtonUIUpdate(Activity activity) {
        this.activity = activity;
    }

    public void setOperationSortButtonTextView(TextView operationSortButtonTextView) {
        this.operationSortButtonTextView = operationSortButtonTextView;
        defaultTextColors = operationSortButtonTextView.getTextColors();
    }

    public void setDepartureSortButtonTextView(TextView departureSortButtonTextView) {
        this.departureSortButtonTextView = departureSortButtonTextView;
    }

    public void setBusFareSortButtonTextView(TextView busFareSortButtonTextView) {
        this.busFareSortButtonTextView = busFareSortButtonTextView;
    }

    public void setOperationSortButtonImageView(ImageView operationSortButtonImageView) {
        this.operationSortButtonImageView = operationSortButtonImageView;
    }

    public void setDepartureSortButtonImageView(ImageView departureSortButtonImageView) {
        this.departureSortButtonImageView = departureSortButtonImageView;
    }

    public void setBusFareSortButtonImageView(ImageView busFareSortButtonImageView) {
        this.busFareSortButtonImageView = busFareSortButtonImageView;
    }

    public void sortCase(@SortId int sortId) {
        Log.d(TAG, "sortCase(" + sortId + ")");
        switch (sortId) {
            case 0:
                operator = operator == 1 ? 2 : 1;
                departure = 0;
                fare = 0;
                break;
            case 1:
                departure = departure == 1 ? 2 : 1;
                operator = 0;
                fare = 0;
                break;
            case 2:
                fare = fare == 1 ? 2 : 1;
                operator = 0;
                departure = 0;
                break;
        }
        updateButton(operationSortButtonTextView, operationSortButtonImageView, operator);
        updateButton(departureSortButtonTextView, departureSortButtonImageView, departure);
        updateButton(busFareSortButtonTextView, busFareSortButtonImageView, fare);
    }

    /**
     * An active button shows its direction arrow and the accent text colour; an inactive one hides
     * the arrow and gets its text colour back. A screen without the button (the trip history has
     * no fare button) leaves it unset.
     */
    private void updateButton(TextView textView, ImageView imageView, int state) {
        if (textView == null) {
            return;
        }
        if (state == 0) {
            textView.setTextColor(defaultTextColors);
            imageView.setVisibility(View.INVISIBLE);
        } else {
            textView.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
            imageView.setImageResource(state == 1 ? R.drawable.ic_arrow_upward : R.drawable.ic_arrow_downward);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public int getOperator() {
        return operator;
    }

    public int getDeparture() {
        return departure;
    }

    public int getFare() {
        return fare;
    }
}
