// Stand-in for a snackbar library (com.b.a.a), its snackbar type, called by the app under the
// shortened name a_2. Each value is named as its com.nispok.snackbar SnackbarType.
package com.b.a.a;

public enum a_2 {
    MULTI_LINE
}
