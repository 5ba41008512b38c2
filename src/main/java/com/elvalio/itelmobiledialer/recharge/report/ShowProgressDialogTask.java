/*
 * Runnable posted at the start of run() that shows the dialog the earlier creation post stored in
 * the task.
 */
package com.elvalio.itelmobiledialer.recharge.report;

class ShowProgressDialogTask implements Runnable {

    final RechargeHistoryTask task;


    ShowProgressDialogTask(RechargeHistoryTask rechargehistorytask)
    {
        task = rechargehistorytask;
    }

    @Override
    public void run()
    {
        task.progressDialog.show();
    }
}
