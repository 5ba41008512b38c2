/*
 * Runnable that reloads the profile activity's profile picture on whichever thread runs it.
 */
package com.elvalio.itelmobiledialer.profile;

class ProfileRefreshTask implements Runnable{
    final ProfileActivity activity;

    ProfileRefreshTask(ProfileActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run()
    {
        activity.loadProfilePicture();
    }
}
