/*
 * Answers a dialog button after a purchase: it opens the manage-numbers screen and finishes the
 * purchase activity, reaching it through the purchase task's outer reference. The button that was
 * pressed is not checked.
 */
package com.elvalio.itelmobiledialer.virtualnumber;

import android.content.DialogInterface;
import android.content.Intent;

class GoToManageListener implements DialogInterface.OnClickListener {
	final BuyVirtualNumbersActivity.PurchaseDidTask purchaseTask;

	GoToManageListener(BuyVirtualNumbersActivity.PurchaseDidTask purchaseTask) {
		this.purchaseTask = purchaseTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		purchaseTask.outer.startActivity(new Intent(purchaseTask.outer, ManageVNActivity.class));
		purchaseTask.outer.finish();
	}
}
