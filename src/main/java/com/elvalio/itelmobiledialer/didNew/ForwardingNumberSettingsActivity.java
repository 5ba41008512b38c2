/*
 * Shows the DID's number when the intent carries one, takes a forwarding number from the user and
 * hands it back to the caller as the result intent's data URI; the caller reads it from getData().
 */
package com.elvalio.itelmobiledialer.didNew;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dialer_lite.ringbery.R;

/**
 * Asks for the number a DID forwards to and returns it as the result's data (RESULT_OK); back
 * returns RESULT_CANCELED.
 */
public class ForwardingNumberSettingsActivity extends Activity implements View.OnClickListener
{
    private EditText numberView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forwarding_number_settings);
        // The "did" extra is optional; without it the number label keeps its layout text.
        DID did = (DID) getIntent().getSerializableExtra("did");
        if (did != null)
        {
            ((TextView) findViewById(R.id.did_number)).setText(did.getDidNumber());
        }
        numberView = findViewById(R.id.forwarding_number);
        findViewById(R.id.save_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Surrounding spaces are dropped, so a field holding only spaces counts as empty.
        String number = numberView.getText().toString().trim();
        // An empty entry shows a toast and leaves the screen open with no result set.
        if (number.isEmpty())
        {
            Toast.makeText(this, getString(R.string.enter_forwarding_number), Toast.LENGTH_SHORT).show();
            return;
        }
        // The raw text becomes the data URI as typed, with no check of its digits.
        setResult(RESULT_OK, new Intent().setData(Uri.parse(number)));
        finish();
    }
}
