package com.elvalio.itelmobiledialer.didNew;

import android.view.View;

/**
 * Closes the hosting activity when the view is clicked.
 */
class FinishActivityClickListener2 implements View.OnClickListener{

    final DidSelectionFragment fragment;
    
    FinishActivityClickListener2(DidSelectionFragment fragment){
        this.fragment = fragment;
    }

	@Override
	public void onClick(View v)
	{
		// Throws if the fragment is no longer attached to an activity.
		fragment.getActivity().finish();
	}
}
