package com.elvalio.itelmobiledialer.profile;

import android.content.DialogInterface;

/**
 * Closes whichever dialog button it is attached to, with no other action.
 */
class DismissDialogListener2 implements DialogInterface.OnClickListener{
    final ProfileActivity activity;

    DismissDialogListener2(ProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick (DialogInterface dialog,int which){
        dialog.dismiss();
    }
}
