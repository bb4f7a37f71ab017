/*
 * Shows a loading or updating message while a background thread opens the database through the
 * content provider. Back on the main thread, it records the database version and lets the host
 * activity continue. The host must implement OnContinueListener and must supply the isUpdate
 * argument.
 */
package com.alnoria.android.busmadrid.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoria.android.busmadrid.R;
import com.alnoria.android.busmadrid.database.BusMadridContract;

/**
 * Pantalla de carga. Abre la BBDD a traves del provider en segundo plano, de modo que
 * DatabaseHelper la cree o actualice con los SQL de assets, guarda database_version y avisa a la
 * activity con onContinue.
 */
public class SplashFragment extends Fragment {

    /**
     * La activity que muestra el splash lo implementa.
     */
    public interface OnContinueListener {
        void onContinue();
    }

    /**
     * Written to the preferences under database_version once the database has been opened.
     */
    public static final int DATABASE_VERSION = 23;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.splash_fragment, container, false);

        // Mensaje de carga o de actualizacion segun el argumento
        boolean isUpdate = getArguments().getBoolean("isUpdate");
        ((TextView) rootView.findViewById(R.id.splash_message))
                .setText(isUpdate ? R.string.splash_updating : R.string.splash_loading);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Context context = getActivity().getApplicationContext();
        // Bound to the main looper so the follow-up runs on the UI thread, where the fragment and
        // activity may be touched.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cualquier consulta abre la BBDD: se crea o se actualiza aqui
                Cursor cursor = context.getContentResolver().query(BusMadridContract.BusLines.CONTENT_URI,
                        new String[]{"_id"}, null, null, null);
                cursor.close();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored only after the database has opened, so an interrupted start
                        // leaves the previous version in place; commit writes synchronously.
                        context.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit()
                                .putInt("database_version", DATABASE_VERSION).commit();

                        // The fragment may have been detached while the thread ran; in that case
                        // the callback to the activity is skipped.
                        if (isAdded()) {
                            ((OnContinueListener) getActivity()).onContinue();
                        }
                    }
                });
            }
        }).start();
    }
}
