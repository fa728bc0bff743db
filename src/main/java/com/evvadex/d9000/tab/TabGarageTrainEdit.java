/*
 * Fragment with only the public no-argument constructor that FragmentManager needs to recreate it.
 */
package com.evvadex.d9000.tab;

import androidx.fragment.app.Fragment;

/**
 * The train edit page of the garage. It has no content yet.
 */
public class TabGarageTrainEdit extends Fragment {

    public TabGarageTrainEdit() {
    }
}
