/*
 * Finishes the manage-numbers activity when its back button is clicked.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final ManageVNActivity activity;

    BackClickListener(ManageVNActivity activity){
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
