/*
 * Runnable posted for result code 2 that shows the same short timeout toast as the first-request
 * failure, unless the fragment's activity is already gone.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import android.widget.Toast;

class SecondRequestFailedToast implements Runnable {

    final RechargeReportFragment fragment;

    SecondRequestFailedToast(RechargeReportFragment rechargereportfragment)
    {
        fragment = rechargereportfragment;
    }

    @Override
    public void run()
    {
        if (fragment.getActivity() != null)
            Toast.makeText(fragment.getActivity(), "Timeout.Please try again later", Toast.LENGTH_SHORT).show();
    }
}
