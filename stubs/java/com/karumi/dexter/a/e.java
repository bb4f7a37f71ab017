// Stand-in for Dexter (com.karumi.dexter.a), the permission request shown with a rationale,
// called by the app under the shortened name e. The stand-in asks for no rationale, so none is
// ever made.
package com.karumi.dexter.a;

public final class e {

    private e() {
    }
}
