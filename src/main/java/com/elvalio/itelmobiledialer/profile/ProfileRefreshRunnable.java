/*
 * Runnable whose run calls the fragment's loadProfilePicture, so a picture reload can be queued on
 * a handler or view.
 */
package com.elvalio.itelmobiledialer.profile;

class ProfileRefreshRunnable implements Runnable {

    ProfileRefreshRunnable(FirstProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loadProfilePicture();
    }
    final FirstProfileFragment owner;
}
