/*
 * Opens DIDNumberSettingsActivity for one list row. It passes the DID at the stored position as
 * the serializable extra "did" and starts the activity through the adapter's fragment with request
 * code 259385. The position is fixed when the listener is made, so it must still index the
 * adapter's dids list when the click happens.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class DidItemClickListener implements View.OnClickListener {
   final DidListFragment.DidListAdapter adapter;
   final int position;

   DidItemClickListener(DidListFragment.DidListAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public void onClick(View v) {
      Intent intent = new Intent(this.adapter.fragment.getActivity(), DIDNumberSettingsActivity.class);
      Bundle sendData = new Bundle();
      sendData.putSerializable("did", this.adapter.dids.get(this.position));
      intent.putExtras(sendData);
      this.adapter.fragment.startActivityForResult(intent, 259385);
   }
}
