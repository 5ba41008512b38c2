package com.elvalio.itelmobiledialer.profile;

/**
 * Runnable that loads the profile picture into its fragment.
 */
class ProfileRefreshRunnable implements Runnable {

    ProfileRefreshRunnable(ProfileFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loadProfilePicture();
    }
    final ProfileFragment2 owner;
}
