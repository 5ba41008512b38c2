/*
 * Click handler that finishes the activity hosting the given fragment, whichever view it is set
 * on.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.view.View;

class CloseActivityListener implements View.OnClickListener {
    final DidSettingsFragment fragment;

    CloseActivityListener(DidSettingsFragment didSettingsFragment) {
        this.fragment = didSettingsFragment;
    }

    @Override
    public void onClick(View v) {
        // getActivity() is read at click time, not at construction.
        this.fragment.getActivity().finish();
    }
}
