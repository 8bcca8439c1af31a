/*
 * Gives the app's fragments shared navigation and session handling. It swaps a fragment into the
 * layout container with a back-stack entry named after its class, pops back to such an entry, and
 * on logout clears stored credentials before restarting at the login screen.
 */
package com.vallelia.cms.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;

import com.vallelia.cms.R;
import com.vallelia.cms.activity.LoginActivity;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

public class BaseFragment extends Fragment {

    protected void inflateFragmentToContainer(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The simple class name serves as both tag and back-stack name, and that is what lets
        // removeFragmentsFromBackStack find the entry later by class.
        String backStackEntryName = fragment.getClass().getSimpleName();
        fragmentTransaction.replace(R.id.layout_container, fragment, backStackEntryName);
        fragmentTransaction.addToBackStack(backStackEntryName);
        fragmentTransaction.commit();
    }

    /**
     * Method for popping the back stack back to the given fragment
     */
    protected void removeFragmentsFromBackStack(Class destinationFragment) {
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Flag 0 keeps the named entry itself and pops only the entries above it.
        fm.popBackStack(destinationFragment.getSimpleName(), 0);
        ft.commit();
    }

    /**
     * Method for calling logout for expired session
     */
    protected void logout() {
        Utils.dismissDialog();
        DataVaultHelper dataVaultHelper = new DataVaultHelper(getActivity());
        dataVaultHelper.deleteVault();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Together these flags start login in a fresh task and clear the old one, so back cannot
        // return to screens from the expired session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
