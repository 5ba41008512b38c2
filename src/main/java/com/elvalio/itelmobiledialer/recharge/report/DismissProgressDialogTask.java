/*
 * Runnable posted by hideProgress to dismiss the task's dialog, which an earlier post on the same
 * handler created.
 */
package com.elvalio.itelmobiledialer.recharge.report;

class DismissProgressDialogTask implements Runnable {

    final RechargeHistoryTask task;

    DismissProgressDialogTask(RechargeHistoryTask rechargehistorytask)
    {
        task = rechargehistorytask;
    }

    @Override
    public void run()
    {
        task.progressDialog.dismiss();
    }
}
