/*
 * Dialog button handler that only dismisses the dialog it was clicked in, whichever button was
 * pressed. The stored activity is never used.
 */
package com.elvalio.itelmobiledialer.profile;

import android.content.DialogInterface;

class ProfileActivityDismissListener implements DialogInterface.OnClickListener{
    final ProfileActivity activity;

    ProfileActivityDismissListener(ProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick (DialogInterface dialog,int which){
        dialog.dismiss();
    }
}
