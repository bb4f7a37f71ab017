// Stand-in for Dexter (com.karumi.dexter), its permission request builder, called by the app
// under the shortened name b_2: b_2.a(activity).a(permission).a(listener).a(). The check hands
// on to the platform (ContextCompat.checkSelfPermission) and reports at once: granted to a(d),
// not granted to a(c_2). Nothing asks the user here.
package com.karumi.dexter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.karumi.dexter.a.c_2;
import com.karumi.dexter.a.d;

public final class b_2 {

    private final Activity activity;
    private String permission;
    private com.karumi.dexter.a.b.b_2 listener;

    private b_2(Activity activity) {
        this.activity = activity;
    }

    /** Starts a request from the activity. */
    public static b_2 a(Activity activity) {
        return new b_2(activity);
    }

    /** The permission to check. */
    public b_2 a(String permission) {
        this.permission = permission;
        return this;
    }

    /** Who hears the answer. */
    public b_2 a(com.karumi.dexter.a.b.b_2 listener) {
        this.listener = listener;
        return this;
    }

    /** Checks the permission and tells the listener. */
    public void a() {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.a(new d());
        } else {
            listener.a(new c_2());
        }
    }
}
