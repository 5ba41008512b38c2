/*
 * Receives the fetched country data and fills the fragment's nationality spinner with it. It
 * stores the names and ids in the fragment, binds the names through an adapter, then selects the
 * entry whose text equals the fragment's saved nationality. Any exception is printed and not
 * passed on.
 */
package com.elvalio.itelmobiledialer.profile;

import android.widget.ArrayAdapter;

import com.dialer_lite.ringbery.R;

import java.util.ArrayList;

class NationalitySpinnerCallback implements ProfilePictureManager.CountryListCallback {

    NationalitySpinnerCallback(FirstProfileFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onCountriesFetched(ArrayList<ArrayList<String>> countryData) {
        try {
            // Index 0 holds the display list and index 1 their ids; a missing index
            // throws and is caught below.
            owner.nationalityList = countryData.get(0);
            owner.nationalityIds = countryData.get(1);
            // Both lists must be non-empty before the spinner is touched. If either is empty, the
            // spinner keeps its old adapter even though the fragment's lists were already replaced
            // above.
            if (owner.nationalityList != null && owner.nationalityIds != null && owner.nationalityList.size() > 0 && owner
                    .nationalityIds.size() > 0) {
                ArrayAdapter<String> nationalityAdapter = new ArrayAdapter<>(owner.getActivity(), R.layout
                        .simple_spinner_item_profile, owner.nationalityList);
                nationalityAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                owner.nationalitySpinner.setAdapter(nationalityAdapter);
                // An empty saved value or the loading placeholder text skips matching. Otherwise
                // the first name equal to the saved value is selected, and with no match the
                // selection is left as the adapter set it.
                if (owner.nationalityValue.length() > 0 && !owner.nationalityValue.equals(owner.getString(R.string.country_loading)))
                    for (int index = 0; index < owner.nationalityList.size(); ++index) {
                        if (owner.nationalityList.get(index)
                                .equals(owner.nationalityValue)) {
                            owner.nationalitySpinner.setSelection(index);
                            break;
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    final FirstProfileFragment owner;
}
