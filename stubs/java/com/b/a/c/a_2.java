// Stand-in for a snackbar library (com.b.a.c), the listener of a snackbar's action, called by the
// app under the shortened name a_2.
package com.b.a.c;

import com.b.a.b_2;

public interface a_2 {

    void a(b_2 snackbar);
}
