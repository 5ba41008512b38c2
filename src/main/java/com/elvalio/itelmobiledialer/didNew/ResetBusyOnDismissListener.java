/*
 * Clears the fragment's busy flag once a dialog is dismissed, whether by a button, a back press or
 * code.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.DialogInterface;

class ResetBusyOnDismissListener implements DialogInterface.OnDismissListener{

    final DidSelectionFragment fragment;
    
    ResetBusyOnDismissListener(DidSelectionFragment fragment){
        this.fragment = fragment;
    }

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		fragment.busy = false;
	}
}
