/*
 * Runnable posted on result code 4 that redraws the list from the shared reports and reveals the
 * empty view, hidden at creation, when nothing was loaded.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import android.view.View;

class ReportListRefresher implements Runnable {

    final RechargeReportFragment fragment;
    
    ReportListRefresher(RechargeReportFragment rechargereportfragment)
    {
        fragment = rechargereportfragment;
    }

    @Override
    public void run()
    {
        fragment.adapter.notifyDataSetChanged();
        if(fragment.reports.size() == 0)
            fragment.emptyView.setVisibility(View.VISIBLE);
    }
}
