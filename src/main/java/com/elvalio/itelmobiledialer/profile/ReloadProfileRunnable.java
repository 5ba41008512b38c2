/*
 * Calls the fragment's refreshProfilePicture when run, so the refresh can be posted as a task.
 */
package com.elvalio.itelmobiledialer.profile;

class ReloadProfileRunnable implements Runnable {
    final ProfileFragment fragment;

    ReloadProfileRunnable(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshProfilePicture();
    }
}
