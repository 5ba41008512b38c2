/*
 * Click handler that passes any click on its view to the owning fragment's submitProfile.
 */
package com.elvalio.itelmobiledialer.profile;

import android.view.View;

class ProfileActionClickListener implements View.OnClickListener{
    final FirstProfileFragment owner;
    ProfileActionClickListener(FirstProfileFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v){
        owner.submitProfile();
    }
}
