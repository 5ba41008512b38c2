/*
 * Finishes the activity that hosts the list fragment when the clicked view is tapped, which closes
 * the screen.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.view.View;

class FinishActivityClickListener implements View.OnClickListener {
   final DidListFragment owner;

   FinishActivityClickListener(DidListFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public void onClick(View v) {
      this.owner.getActivity().finish();
   }
}
