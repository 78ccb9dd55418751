// Stand-in for the loading behaviour that the ArcGIS Runtime's portal items and maps share: the
// load runs at once on the calling thread, then the done-loading listeners run.
package com.esri.arcgisruntime.loadable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the objects that load their content: subclasses do the work in onLoad.
 */
public abstract class Loadable {

    private LoadStatus mLoadStatus = LoadStatus.NOT_LOADED;
    private Exception mLoadError;
    private final List<Runnable> mDoneLoadingListeners = new ArrayList<Runnable>();

    /**
     * Loads once: a second call, after success or failure, does nothing.
     */
    public void loadAsync() {
        if (mLoadStatus != LoadStatus.NOT_LOADED) {
            return;
        }
        mLoadStatus = LoadStatus.LOADING;
        try {
            onLoad();
            mLoadStatus = LoadStatus.LOADED;
        } catch (Exception e) {
            mLoadError = e;
            mLoadStatus = LoadStatus.FAILED_TO_LOAD;
        }
        List<Runnable> listeners = new ArrayList<Runnable>(mDoneLoadingListeners);
        mDoneLoadingListeners.clear();
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    /**
     * Runs the listener when loading ends, whether it succeeded or failed; at once if it has
     * already ended.
     */
    public void addDoneLoadingListener(Runnable listener) {
        if (mLoadStatus == LoadStatus.LOADED || mLoadStatus == LoadStatus.FAILED_TO_LOAD) {
            listener.run();
        } else {
            mDoneLoadingListeners.add(listener);
        }
    }

    public LoadStatus getLoadStatus() {
        return mLoadStatus;
    }

    /**
     * The reason of a failed load, or null.
     */
    public Exception getLoadError() {
        return mLoadError;
    }

    /**
     * Does the loading; an exception makes the load fail with it.
     */
    protected abstract void onLoad() throws Exception;
}
