/*
 * Fills the nationality spinner when the country list arrives through CountryListCallback. It
 * stores the names and ids on the fragment and builds an adapter over the names only when both
 * lists are non-empty. It then preselects the entry matching the fragment's current nationality.
 * Any exception is printed and otherwise ignored, leaving the spinner as far as it got.
 */
package com.elvalio.itelmobiledialer.profile;

import android.widget.ArrayAdapter;

import com.dialer_lite.ringbery.R;

import java.util.ArrayList;

class SpinnerDataCallback implements ProfilePictureManager.CountryListCallback {
    final ProfileFragment fragment;

    SpinnerDataCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCountriesFetched(ArrayList<ArrayList<String>> countries) {
        try {
            // Index 0 holds the names shown in the spinner and index 1 their ids; fewer than
            // two entries throws and is swallowed below.
            fragment.nationalityList = countries.get(0);
            fragment.nationalityIds = countries.get(1);

            if (fragment.nationalityList != null && fragment.nationalityIds != null && fragment.nationalityList.size() > 0 && fragment.nationalityIds.size() > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragment.getActivity(), R.layout.simple_spinner_item_profile, fragment.nationalityList);
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                fragment.nationalitySpinner.setAdapter(adapter);

                // Selection is skipped while nationality is empty or still the loading
                // placeholder. Otherwise the first exact, case-sensitive name match wins: if
                // "Kenya" is at index 3, position 3 is selected, because the adapter uses the same
                // list. With no match the spinner keeps its default.
                if (fragment.nationality.length() > 0 && !fragment.nationality.equals(fragment.getString(R.string.country_loading))) {
                    for (int i = 0; i < fragment.nationalityList.size(); i++) {
                        String country = fragment.nationalityList.get(i);
                        if (country.equals(fragment.nationality)) {
                            fragment.nationalitySpinner.setSelection(i);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
