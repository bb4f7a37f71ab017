// Stand-in for a snackbar library (com.b.a), its snackbar builder, called by the app under the
// shortened name b_2. It hands on to the served com.nispok.snackbar Snackbar; c_2 shows it.
package com.b.a;

import android.content.Context;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;

public final class b_2 {

    /** How long the snackbar stays. */
    public enum a_2 {
        LENGTH_SHORT
    }

    final Snackbar snackbar;

    private b_2(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static b_2 a(Context context) {
        return new b_2(Snackbar.with(context));
    }

    /** Type (lines of text). */
    public b_2 a(com.b.a.a.a_2 type) {
        snackbar.type(SnackbarType.valueOf(type.name()));
        return this;
    }

    /** Text. */
    public b_2 a(String text) {
        snackbar.text(text);
        return this;
    }

    /** Action label, a string resource. */
    public b_2 a(int actionLabelResId) {
        snackbar.actionLabel(actionLabelResId);
        return this;
    }

    /** Action colour, a colour resource. */
    public b_2 c(int actionColorResId) {
        snackbar.actionColorResource(actionColorResId);
        return this;
    }

    /** Whether a swipe dismisses it. */
    public b_2 a(boolean swipeToDismiss) {
        snackbar.swipeToDismiss(swipeToDismiss);
        return this;
    }

    /** Duration. */
    public b_2 a(a_2 duration) {
        snackbar.duration(Snackbar.SnackbarDuration.valueOf(duration.name()));
        return this;
    }

    /** Called with this snackbar when its action is clicked. */
    public b_2 a(com.b.a.c.a_2 listener) {
        snackbar.actionListener(clicked -> listener.a(this));
        return this;
    }
}
