// Stand-in for Dexter (com.karumi.dexter.a.b), a listener that passes each answer on to another
// listener, called by the app under the shortened name a_2.
package com.karumi.dexter.a.b;

import com.karumi.dexter.a.c_2;
import com.karumi.dexter.a.d;
import com.karumi.dexter.a.e;
import com.karumi.dexter.l;

public class a_2 implements b_2 {

    private final b_2 listener;

    public a_2(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void a(d response) {
        listener.a(response);
    }

    @Override
    public void a(c_2 response) {
        listener.a(response);
    }

    @Override
    public void a(e request, l token) {
        listener.a(request, token);
    }
}
