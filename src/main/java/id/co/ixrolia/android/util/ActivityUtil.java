/*
 * Swaps the fragment shown in a container after first clearing any matching back-stack entries.
 * changeFragment replaces the fragment without recording a back-stack entry, while addFragment
 * records one under fragmentName so Back returns to the prior fragment.
 */
package id.co.ixrolia.android.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ActivityUtil {
    private static final String TAG = "ActivityUtil";

    public static void changeFragment(int idFragment, FragmentManager fragmentManager, Fragment fragment, String fragmentName) {
        // popBackStackImmediate runs even as a test, and pops the entries above one named after
        // the fragment's class. If it succeeds, the tag lookup is skipped. Either hit then pops
        // fragmentName inclusively.
        if (fragmentManager.popBackStackImmediate(fragment.getClass().getName(), 0) || fragmentManager.findFragmentByTag(fragmentName) != null) {
            fragmentManager.popBackStack(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag given here is what findFragmentByTag matches on the next call.
        fragmentTransaction.replace(idFragment, fragment, fragmentName);
        fragmentTransaction.commit();
    }

    public static void addFragment(int idFragment, FragmentManager fragmentManager, Fragment fragment, String fragmentName) {
        if (fragmentManager.popBackStackImmediate(fragment.getClass().getName(), 0) || fragmentManager.findFragmentByTag(fragmentName) != null) {
            fragmentManager.popBackStack(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(idFragment, fragment, fragmentName);
        fragmentTransaction.addToBackStack(fragmentName);
        fragmentTransaction.commit();
    }
}
