/*
 * Base fragment that gives screens access to the host activity's framework action bar.
 */
package com.oblatec.photoparty.view.main;

import android.app.ActionBar;
import android.support.v4.app.Fragment;

/**
 * The fragment every screen of MainActivity extends.
 */
public class BaseFragment extends Fragment {

    // the activity's toolbar, set as its action bar
    public ActionBar getActionBar() {
        // Only valid while attached, since getActivity() is null otherwise.
        return getActivity().getActionBar();
    }
}
