// Stand-in for a snackbar library (com.b.a), its snackbar manager, called by the app under the
// shortened name c_2. It hands on to the served com.nispok.snackbar SnackbarManager.
package com.b.a;

import android.app.Activity;

import com.nispok.snackbar.SnackbarManager;

public final class c_2 {

    /** Shows the snackbar in the activity. */
    public static void a(b_2 snackbar, Activity activity) {
        SnackbarManager.show(snackbar.snackbar, activity);
    }
}
