/*
 * Callbacks through which DID list, selection, purchase, forwarding-number and permission results
 * reach a screen; GlobalNumberSettingsFragment acts only on forwarding changes and purchases.
 */
package com.elvalio.itelmobiledialer.did;

import com.elvalio.itelmobiledialer.didNew.DID;
import java.util.ArrayList;

public interface DidEventListener {
    void onDidListLoaded(ArrayList<DID> didArrayList);

    void onRequestPermissionsResult(String[] permissions, int[] grantResult);

    void onDidSelected(DID did);

    void onForwardingNumberChanged(String forwardingNumber);

    void onDidsUpdated(ArrayList<DID> netDids);

    void onDidPurchased(DID did);
}
