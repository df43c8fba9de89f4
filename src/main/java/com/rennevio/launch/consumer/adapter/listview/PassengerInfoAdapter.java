package com.rennevio.launch.consumer.adapter.listview;

import android.app.Activity;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rennevio.launch.consumer.R;
import com.rennevio.launch.consumer.fragment.item.SeatNumberData;
import com.rennevio.launch.consumer.util.Constant;

import java.util.HashMap;
import java.util.List;

/**
 * One row per selected cabin: the passenger's full name, gender and, on Kolkata trips, passport
 * number. Entries are kept in maps under "fullNames:i", "genders:i" and "passport:i", i being the
 * seat index, so they outlive the row views.
 */
public class PassengerInfoAdapter extends BaseAdapter {
    /**
     * Told the first passenger's name while it is typed, so it can serve as the contact person.
     */
    public interface UpdateContactPerson {
        void updateName(String name);
    }

    private List<Parcelable> selectedSeats;
    private Activity activity;
    private UpdateContactPerson updateContactPerson;
    private LayoutInflater layoutInflater;

    private HashMap<String, String> fullNames = new HashMap<>();
    private HashMap<String, String> genders = new HashMap<>();
    private HashMap<String, String> passport = new HashMap<>();

    /**
     * True once the contact person holds a name of its own (restored entries); the first row then
     * no longer copies into it.
     */
    private boolean contactPersonSet = false;

    public PassengerInfoAdapter(List<Parcelable> selectedSeats, Activity activity, UpdateContactPerson updateContactPerson) {
        this.selectedSeats = selectedSeats;
        this.activity = activity;
        this.updateContactPerson = updateContactPerson;
        this.layoutInflater = LayoutInflater.from(activity);
    }

    public HashMap<String, String> getFullNames() {
        return fullNames;
    }

    public void setFullNames(HashMap<String, String> fullNames, boolean contactPersonSet) {
        this.fullNames = fullNames;
        this.contactPersonSet = contactPersonSet;
    }

    public HashMap<String, String> getGenders() {
        return genders;
    }

    public void setGenders(HashMap<String, String> genders) {
        this.genders = genders;
    }

    public HashMap<String, String> getPassport() {
        return passport;
    }

    public void setPassport(HashMap<String, String> passport) {
        this.passport = passport;
    }

    @Override
    public int getCount() {
        return selectedSeats.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedSeats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new row each time and ignores convertView, so no listener of another row is left on
     * the views. Stored entries are filled in before the listeners are added.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = layoutInflater.inflate(R.layout.list_item_passenger_info, parent, false);

        TextView cabinTextView = rowView.findViewById(R.id.cabin_text_view);
        cabinTextView.setText(activity.getString(R.string.passenger_cabin, ((SeatNumberData) selectedSeats.get(position)).getSeatNumber()));

        EditText fullNameEditText = rowView.findViewById(R.id.full_name_edit_text);
        fullNameEditText.setText(fullNames.get("fullNames:" + position));
        fullNameEditText.addTextChangedListener(new EntryWatcher(fullNames, "fullNames:" + position) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (position == 0 && !contactPersonSet) {
                    updateContactPerson.updateName(s.toString().trim());
                }
            }
        });

        RadioGroup genderRadioGroup = rowView.findViewById(R.id.gender_radio_group);
        RadioButton maleRadioButton = rowView.findViewById(R.id.male_radio_button);
        RadioButton femaleRadioButton = rowView.findViewById(R.id.female_radio_button);
        String gender = genders.get("genders:" + position);
        if (maleRadioButton.getText().toString().equals(gender)) {
            maleRadioButton.setChecked(true);
        } else if (femaleRadioButton.getText().toString().equals(gender)) {
            femaleRadioButton.setChecked(true);
        }
        genderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                genders.put("genders:" + position, radioButton.getText().toString());
            }
        });

        EditText passportEditText = rowView.findViewById(R.id.passport_edit_text);
        if (Constant.isKolkataTrip) {
            passportEditText.setText(passport.get("passport:" + position));
            passportEditText.addTextChangedListener(new EntryWatcher(passport, "passport:" + position));
        } else {
            passportEditText.setVisibility(View.GONE);
        }

        return rowView;
    }

    /**
     * Writes the text of one field to its map key on every change.
     */
    private static class EntryWatcher implements TextWatcher {
        private final HashMap<String, String> entries;
        private final String key;

        EntryWatcher(HashMap<String, String> entries, String key) {
            this.entries = entries;
            this.key = key;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            entries.put(key, s.toString());
        }
    }
}
