/*
 * Builds a column of buttons, one per screen. Fragment entries hide the column and put their
 * fragment in fragment_container on the back stack. Activity entries start their own activity.
 * When the back stack empties, the column and the app-name title come back. uCrop results that
 * reach this activity are handed to whichever profile fragment is showing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dialer_lite.ringbery.R;
import com.elvalio.itelmobiledialer.did.NumberSettingsOpener;
import com.elvalio.itelmobiledialer.didNew.FragDidActivity;
import com.elvalio.itelmobiledialer.profile.ProfileFragment;
import com.elvalio.itelmobiledialer.profile.FirstProfileFragment;
import com.elvalio.itelmobiledialer.recharge.report.RechargeReportFragment;
import com.elvalio.itelmobiledialer.service.firebase.FCMRegistrationIntentService;
import com.elvalio.itelmobiledialer.virtualnumber.BuyVirtualNumbersActivity;
import com.elvalio.itelmobiledialer.virtualnumber.ManageVNActivity;
import com.yalantis.ucrop.UCrop;

/**
 * The launcher screen: one entry per screen of the app; fragments open over it on a back stack.
 */
public class RootActivity extends AppCompatActivity {

    private LinearLayout entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        // Runs on every create, recreation included, so the registration service is started again
        // each time.
        startService(new Intent(this, FCMRegistrationIntentService.class));
        entries = findViewById(R.id.entries);
        // The preference is read at each click, not at creation, so finishing the first profile
        // changes the next click. A missing key counts as false, so FirstProfileFragment opens.
        addEntry(R.string.entry_profile, v -> showFragment(getSharedPreferences("MobileDialer", Context.MODE_PRIVATE)
                .getBoolean("profile_completed", false) ? new ProfileFragment() : new FirstProfileFragment()));
        addEntry(R.string.entry_did_new, v -> startActivity(new Intent(this, FragDidActivity.class)));
        addEntry(R.string.entry_my_numbers, v -> startActivity(new Intent(this, ManageVNActivity.class)));
        addEntry(R.string.entry_buy_numbers, v -> startActivity(new Intent(this, BuyVirtualNumbersActivity.class)));
        // Nothing opens at once: the opener first loads the user's numbers in the background, then
        // calls showFragment or shows a toast.
        addEntry(R.string.entry_number_settings, v -> new NumberSettingsOpener(this).open());
        addEntry(R.string.entry_recharge, v -> showFragment(new RechargeReportFragment()));
        // The column comes back only when the last fragment is popped. Popping one of several
        // stacked fragments leaves it hidden.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                onBackStackPopped();
            }
        });
    }

    /**
     * Buttons are appended in call order, so the order of the addEntry calls in onCreate is the
     * on-screen order.
     */
    private void addEntry(int label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        entries.addView(button);
    }

    /**
     * Public so NumberSettingsOpener can open a fragment here. addToBackStack(null) lets Back pop
     * the fragment, which fires the listener that restores the column.
     */
    public void showFragment(Fragment fragment) {
        entries.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** uCrop answers the activity that started it: a profile page's crop result is handed on to it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop results with any other request code, or a cancelled crop, reach no fragment.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Only the fragment now in the container is asked. A crop finishing while another
            // fragment is shown is dropped.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (shown instanceof ProfileFragment) {
                ((ProfileFragment) shown).handleCropResult(data);
            } else if (shown instanceof FirstProfileFragment) {
                ((FirstProfileFragment) shown).onCropResult(data);
            }
        }
    }

    public void updateTitle(String title, int screen) {
        setTitle(title);
    }

    public void onBackStackPopped() {
        entries.setVisibility(View.VISIBLE);
        setTitle(R.string.app_name);
    }

    /**
     * Has the same effect as the back stack emptying: the column and the app-name title come back.
     * The stack itself is not popped here.
     */
    public void onFragmentClosed() {
        onBackStackPopped();
    }
}
