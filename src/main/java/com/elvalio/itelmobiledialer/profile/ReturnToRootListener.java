/*
 * Back button handler: it pops the top entry off the hosting activity's fragment back stack, then
 * tells the activity. The activity must be a RootActivity, or the cast throws ClassCastException.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

class ReturnToRootListener implements View.OnClickListener {

    ReturnToRootListener(FirstProfileFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // popBackStack is asynchronous, so onBackStackPopped runs before the pop has been applied.
        owner.getActivity()
                .getSupportFragmentManager().popBackStack();
        ((RootActivity) owner.getActivity()).onBackStackPopped();
    }
    final FirstProfileFragment owner;
}
