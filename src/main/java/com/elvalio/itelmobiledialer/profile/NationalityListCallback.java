/*
 * Fills the profile activity's nationality spinner from fetched country data. The first fetched
 * list becomes the activity's nationality names and the second its ids, both stored on the
 * activity. When both lists are non-empty, a spinner adapter is built over the names and the entry
 * equal to the activity's current nationality is preselected; otherwise a short toast reports that
 * there is no data. Any exception, such as receiving fewer than two lists, is printed and
 * swallowed.
 */
package com.elvalio.itelmobiledialer.profile;

import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.dialer_lite.ringbery.R;

import java.util.ArrayList;

class NationalityListCallback implements ProfilePictureManager.CountryListCallback{
    final ProfileActivity activity;

    NationalityListCallback(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCountriesFetched(ArrayList<ArrayList<String>> fetchedLists) {
        try {
            // Set country
            activity.nationalityNames = fetchedLists.get(0);
            activity.nationalityIds = fetchedLists.get(1);

            if (activity.nationalityNames != null && activity.nationalityIds != null &&
                    activity.nationalityNames.size() > 0 && activity.nationalityIds.size() > 0) {

                ArrayAdapter<String> countryNamesAdapter = new ArrayAdapter<String>(activity, R.layout.simple_spinner_item_profile, activity.nationalityNames);
                countryNamesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                activity.nationalitySpinner.setAdapter(countryNamesAdapter);

                // Selection is skipped while the nationality is empty or still holds the loading
                // placeholder text. Otherwise the first name equal to the current nationality is
                // selected, and if none matches, the spinner keeps its default position.
                if (activity.nationality.length() > 0 && !activity.nationality.equals(activity.getString(R.string.country_loading))) {
                    for (int i = 0; i < activity.nationalityNames.size(); i++) {
                        if (activity.nationalityNames.get(i).equals(activity.nationality)) {
                            activity.nationalitySpinner.setSelection(i);
                            break;
                        }
                    }
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), "No data found for nationality.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
