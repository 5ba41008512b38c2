/*
 * ProgressDialog with the given message that the back key cannot cancel, so only code dismisses
 * it.
 */
package com.elvalio.itelmobiledialer.recharge.report;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog{

	
	public LoadingDialog(Context context,String message) {
		super(context);
		setCancelable(false);
		setMessage(message);
	
	}

}
