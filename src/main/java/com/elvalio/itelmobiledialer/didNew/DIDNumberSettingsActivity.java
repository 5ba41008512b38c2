/*
 * A bare host activity with no title bar. On first creation it adds DidSettingsFragment to
 * did_container, and the fragment takes its DID from the arguments.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.dialer_lite.ringbery.R;

/**
 * Hosts DidSettingsFragment for the DID in the extras ("did"); the fragment sets the result.
 */
public class DIDNumberSettingsActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_frag_did);
        // Only on first creation, because after recreation the fragment manager restores the
        // fragment itself.
        if (savedInstanceState == null)
        {
            DidSettingsFragment fragment = new DidSettingsFragment();
            // The whole extras Bundle becomes the arguments, so "did" reaches the fragment under
            // the same key. No extras means null arguments.
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.did_container, fragment).commit();
        }
    }
}
