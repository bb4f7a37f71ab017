// Stand-in for Dexter (com.karumi.dexter), the token that continues a permission request after a
// rationale, called by the app under the shortened name l. The stand-in asks for no rationale,
// so no token is ever handed out.
package com.karumi.dexter;

public interface l {

    /** Continues the request. */
    void a();
}
