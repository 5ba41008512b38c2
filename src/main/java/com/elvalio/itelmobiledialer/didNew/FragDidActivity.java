/*
 * Hosts the DID screens in a window with no title bar using the frag_did layout. On first creation
 * it adds a DidListFragment to did_container under the tag "global_number_fragment".
 */
package com.elvalio.itelmobiledialer.didNew;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.dialer_lite.ringbery.R;

public class FragDidActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; calling it after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_frag_did);
        // A recreated activity gets its list fragment back from the saved state.
        if (savedInstanceState == null)
        {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.did_container, new DidListFragment(), "global_number_fragment").commit();
        }
    }
}
