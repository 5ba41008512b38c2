/*
 * Runnable posted to a handler that builds the non-cancelable "Please Wait..." LoadingDialog and
 * stores it in the task's progressDialog field for the later show and dismiss posts.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import android.content.Context;

class CreateProgressDialogTask implements Runnable {

    final RechargeHistoryTask task;

    final Context context;


    CreateProgressDialogTask(RechargeHistoryTask rechargehistorytask, Context context)
    {
        task = rechargehistorytask;
        this.context = context;
    }

    @Override
    public void run()
    {
        task.progressDialog = new LoadingDialog(context, "Please Wait...");
    }
}
