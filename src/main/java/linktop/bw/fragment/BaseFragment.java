/*
 * Empty common parent for the app's fragments, adding nothing yet.
 */
package linktop.bw.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
