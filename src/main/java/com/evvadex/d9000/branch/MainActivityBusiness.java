/*
 * Keeps the MainActivity given to its constructor in one private field.
 */
package com.evvadex.d9000.branch;

import com.evvadex.d9000.MainActivity;

public class MainActivityBusiness {
    private MainActivity activity;

    public MainActivityBusiness(MainActivity _activity) {
        activity = _activity;
    }
}
