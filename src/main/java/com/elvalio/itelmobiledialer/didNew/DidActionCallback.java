package com.elvalio.itelmobiledialer.didNew;

import java.util.ArrayList;

/**
 * Receives the results of a DidRequestTask on the main thread, one method per kind of reply.
 */
public interface DidActionCallback
{
	/** (2,1): the user's own numbers. */
	void onUserDidsLoaded(ArrayList<DID> userDids);

	/** (2,2) and (5,-1): numbers for sale; the second value is the country they were asked for. */
	void onAvailableDidsLoaded(ArrayList<DID> dids, String country);

	/** (2,5): the number was bought. */
	void onDidPurchased(DID did);

	/** (4,-1): one entry per state: the state's country and the state's name. */
	void onStatesLoaded(String[] countries, String[] states);

	void onDestinationsLoaded(String[] destinationName, int[] destinationCode, boolean[] isPremiumArray);

	/** (2,2) and (5,-1), ahead of onAvailableDidsLoaded: the city of each number for sale, and the number. */
	void onCitiesLoaded(String[] cities, String[] numbers);

	/** Any request the server refused or that could not be sent. */
	void onRequestFailed(String message);

	/** (2,3): the number the DID forwards to once the request is over ("" = none). */
	void onForwardNumberUpdated(String newForward);

	/** (2,4): the number was released. */
	void onDidUnsubscribed(DID did);
}
