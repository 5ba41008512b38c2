/*
 * Shows every country name in a plain list built in code, with no layout file, and returns the
 * tapped name to the caller.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the countries of CountryUtils; a tap returns RESULT_OK with the name as extra "CountryName".
 */
public class CountrySelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, CountryUtils.countryNames));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter and this lookup share the same array, so the tapped position picks
            // exactly the name that was shown.
            setResult(RESULT_OK, new Intent().putExtra("CountryName", CountryUtils.countryNames[position]));
            finish();
        });
        setContentView(list);
    }
}
