/*
 * Click handler whose only action is calling the fragment's launchImageChooser; the clicked view
 * is ignored.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

class ProfileActionListener implements View.OnClickListener {

    ProfileActionListener(FirstProfileFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.launchImageChooser();
    }

    final FirstProfileFragment owner;
}
