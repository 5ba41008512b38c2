/*
 * Callback receiving the task's integer result code, 1 through 4.
 */
package com.elvalio.itelmobiledialer.recharge.report;

public interface ReportListener {
  
    public abstract void onRequestResult(int result);
}
