package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Opens the edit dialog with action 0.
 */
class FirstFieldClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    FirstFieldClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showEditDialog(0);
    }
}
