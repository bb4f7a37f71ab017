// Stand-in for Dexter (com.karumi.dexter.a), the answer "permission denied", called by the app
// under the shortened name c_2. The app reads nothing from it.
package com.karumi.dexter.a;

public final class c_2 {
}
