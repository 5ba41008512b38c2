/*
 * A bare host activity with no title bar. It uses the shared activity_frag_did layout and adds
 * DidSelectionFragment to did_container through the platform FragmentManager.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.dialer_lite.ringbery.R;

/**
 * Hosts DidSelectionFragment, where a number is chosen and bought; RESULT_OK after a purchase.
 */
public class AddNewDIDActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_frag_did);
        // Only on first creation. After recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction().add(R.id.did_container, new DidSelectionFragment()).commit();
        }
    }
}
