/*
 * Fills RecyclerView rows from a list of RennevioOffer. onCreateViewHolder inflates
 * list_item_offer, and the ViewHolder finds its three text views once; onBindViewHolder then
 * writes the offer at the given position into them. The list is kept as given, not copied, so a
 * change to it shows only after the adapter is notified.
 */
package com.rennevio.launch.consumer.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.api.data.item.handshake.offer.RennevioOffer;

import java.util.List;

/**
 * The offers of the handshake, one row each: title, description and, for an offer with an end,
 * its validity.
 */
public class OffersListAdapter extends RecyclerView.Adapter<OffersListAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<RennevioOffer> rennevioOffers;

    public OffersListAdapter(Context context, List<RennevioOffer> rennevioOffers) {
        this.context = context;
        this.rennevioOffers = rennevioOffers;
        // Built once here and reused for every row that is inflated.
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        View view = layoutInflater.inflate(R.layout.list_item_offer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RennevioOffer rennevioOffer = rennevioOffers.get(position);
        holder.titleTextView.setText(rennevioOffer.getTitle());
        holder.descriptionTextView.setText(rennevioOffer.getDescription());
        // valid_till is the text "null" for an offer without end.
        if (rennevioOffer.getValidTill().equals("null")) {
            holder.validTillTextView.setVisibility(View.GONE);
        } else {
            // Shown again explicitly because holders are recycled: one that last held an offer
            // without end would otherwise keep its hidden view.
            holder.validTillTextView.setVisibility(View.VISIBLE);
            // The raw valid_till text, such as "yyyy-MM-dd HH:mm:ss", fills the placeholder of the
            // valid_till string resource.
            holder.validTillTextView.setText(context.getString(R.string.valid_till, rennevioOffer.getValidTill()));
        }
    }

    @Override
    public int getItemCount() {
        return rennevioOffers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTextView;
        private TextView descriptionTextView;
        private TextView validTillTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.offer_title_text_view);
            descriptionTextView = itemView.findViewById(R.id.offer_description_text_view);
            validTillTextView = itemView.findViewById(R.id.offer_valid_till_text_view);
        }
    }
}
