// Stand-in for a view animation library (com.a.c), its view animator, called by the app under the
// shortened name b_2: b_2.a(view).c(alpha).a(durationMs) fades the view. It hands on to the
// platform's View.animate().
package com.a.c;

import android.view.View;
import android.view.ViewPropertyAnimator;

public final class b_2 {

    private final ViewPropertyAnimator animator;

    private b_2(ViewPropertyAnimator animator) {
        this.animator = animator;
    }

    public static b_2 a(View view) {
        return new b_2(view.animate());
    }

    /** Fades to the alpha. */
    public b_2 c(float alpha) {
        animator.alpha(alpha);
        return this;
    }

    /** Duration in milliseconds. */
    public void a(long duration) {
        animator.setDuration(duration);
    }
}
