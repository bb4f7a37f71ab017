// Stand-in for Dexter (com.karumi.dexter.a.b), the listener of a permission request, called by
// the app under the shortened name b_2.
package com.karumi.dexter.a.b;

import com.karumi.dexter.a.c_2;
import com.karumi.dexter.a.d;
import com.karumi.dexter.a.e;
import com.karumi.dexter.l;

public interface b_2 {

    /** The permission is granted. */
    void a(d response);

    /** The permission is denied. */
    void a(c_2 response);

    /** A rationale should be shown; token.a() goes on with the request. */
    void a(e request, l token);
}
