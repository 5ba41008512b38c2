/*
 * Click handler that closes the whole hosting activity, not just the fragment.
 */
package com.elvalio.itelmobiledialer.didNew;

import android.view.View;

class FinishSelectionClickListener implements View.OnClickListener{

    final DidSelectionFragment fragment;
    
    FinishSelectionClickListener(DidSelectionFragment fragment){
        this.fragment = fragment;
    }

	@Override
	public void onClick(View v)
	{
		fragment.getActivity().finish();
	}
}
