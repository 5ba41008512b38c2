/*
 * Opens AddNewDIDActivity from the list fragment when clicked. It uses request code 28488, so the
 * result comes back to that fragment's onActivityResult.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.Intent;
import android.view.View;

class AddDidClickListener implements View.OnClickListener {
   final DidListFragment owner;

   AddDidClickListener(DidListFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public void onClick(View v) {
      this.owner.startActivityForResult(new Intent(this.owner.getActivity(), AddNewDIDActivity.class), 28488);
   }
}
