// Stand-in for Dexter (com.karumi.dexter.a), the answer "permission granted", called by the app
// under the shortened name d. The app reads nothing from it.
package com.karumi.dexter.a;

public final class d {
}
