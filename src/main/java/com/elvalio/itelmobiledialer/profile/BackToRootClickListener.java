/*
 * Closes the profile screen on click by popping the host activity's fragment back stack, then
 * calling onFragmentClosed on the host.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

class BackToRootClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    BackToRootClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The host must be a RootActivity, or the cast on the next line throws.
        fragment.getActivity().getSupportFragmentManager().popBackStack();
        ((RootActivity) fragment.getActivity()).onFragmentClosed();
    }
}
