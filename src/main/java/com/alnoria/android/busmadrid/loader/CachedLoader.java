/*
 * Keeps the last delivered result and replays it on start instead of reloading. It cancels work in
 * progress on stop and forgets the result on reset.
 */
package com.alnoria.android.busmadrid.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * AsyncTaskLoader que guarda su ultimo resultado: al empezar de nuevo lo entrega otra vez; si no
 * hay, carga.
 */
public abstract class CachedLoader<T> extends AsyncTaskLoader<T> {

    private T result;

    public CachedLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        // The result is stored even while the loader is stopped, so the next onStartLoading can
        // hand it over without a new load.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // A null result, such as one returned by a failed load, always triggers forceLoad instead
        // of a replay.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // After a reset, the next start loads from scratch.
        result = null;
    }
}
