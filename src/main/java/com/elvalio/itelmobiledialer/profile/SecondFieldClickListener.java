package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Opens the edit dialog with action 1.
 */
class SecondFieldClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    SecondFieldClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showEditDialog(1);
    }
}
