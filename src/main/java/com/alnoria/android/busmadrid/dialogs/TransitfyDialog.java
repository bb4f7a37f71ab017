/*
 * Builds and shows an AlertDialog from values set beforehand through the setters, so every setter
 * a caller needs must run before showDialog. Only the positive button does anything: it launches a
 * view intent for the store URL string. The negative and neutral buttons just dismiss the dialog.
 * After show(), showDialog looks up the message view and pads it with the stored dp values
 * converted to pixels.
 */
package com.alnoria.android.busmadrid.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.TextView;

import com.alnoria.android.busmadrid.R;

/**
 * Dialogo que recuerda Transitfy. El boton positivo abre su pagina en la tienda; los otros dos lo
 * cierran. El padding (en dp) se aplica al texto del mensaje.
 */
public class TransitfyDialog {

    private Context context;
    /**
     * Null until setPadding runs; after that it holds left, top, right and bottom in dp, in that
     * order.
     */
    private int[] padding;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private String neutralText;
    /**
     * Drawable resource id; it stays 0 when setIcon is never called.
     */
    private int icon;

    public TransitfyDialog(Context context) {
        this.context = context;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // The values are stored in dp and only converted in showDialog, against the context's
        // display metrics.
        padding = new int[]{left, top, right, bottom};
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setNeutralText(String neutralText) {
        this.neutralText = neutralText;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void showDialog() {
        // show() has to come before the findViewById below, because the dialog's message view only
        // exists once the dialog has been shown.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Abrir la pagina de Transitfy en la tienda
                        try {
                            // When no app can handle the view intent, the exception is swallowed
                            // and the click just closes the dialog.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(context.getString(R.string.transitfy_store_url))));
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                })
                .setNegativeButton(negativeText, null)
                .setNeutralButton(neutralText, null)
                .show();

        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        // Without a prior setPadding call, the message keeps the dialog's default padding.
        if (padding != null) {
            messageView.setPadding(dp(padding[0]), dp(padding[1]), dp(padding[2]), dp(padding[3]));
        }
    }

    /**
     * applyDimension multiplies the value by the display density and the cast truncates the
     * result. For example, 16 dp at density 2.0 gives 32 px, and 10 dp at density 1.5 gives 15 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
