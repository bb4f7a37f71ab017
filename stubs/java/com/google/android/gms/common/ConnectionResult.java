// Stand-in for Google Play services' ConnectionResult (common): the outcome of a connection to
// the services. The stand-in services are always there and the stand-in connection never fails,
// so no result is ever made: the class is here for the names the app uses.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }

    /** Never here. */
    public boolean hasResolution() {
        return false;
    }

    /** No result exists here, so there is no error to give. */
    public int getErrorCode() {
        return SUCCESS;
    }

    /**
     * Always throws here, whereas Play services starts the resolution's intent and throws only if
     * sending it fails.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution");
    }
}
