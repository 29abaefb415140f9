package util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentHelper {
    /**
     * Puts the fragment into the container, on the back stack when asked. It replaces the one that
     * the fragment manager restores when the activity is recreated, so the two don't overlap.
     */
    public static void addFragmentToActivityNew(FragmentManager fragmentManager, Fragment fragment, int containerId, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment);
        if (addToBackStack) transaction.addToBackStack(null);
        transaction.commit();
    }
}
