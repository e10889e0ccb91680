/*
 * A fragment with no members; all behaviour comes from Fragment.
 */
package com.mobile.androidapprecharge;

import androidx.fragment.app.Fragment;

public class HomeFragment extends Fragment {
}
