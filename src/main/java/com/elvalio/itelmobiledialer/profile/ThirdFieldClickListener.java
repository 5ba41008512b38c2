package com.elvalio.itelmobiledialer.profile;

import android.view.View;

/**
 * Opens the edit dialog with action 2.
 */
class ThirdFieldClickListener implements View.OnClickListener {
    final ProfileFragment fragment;

    ThirdFieldClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showEditDialog(2);
    }
}
