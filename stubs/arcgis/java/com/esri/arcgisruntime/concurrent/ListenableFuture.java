// Stand-in for the ArcGIS Runtime's ListenableFuture: every future here is already complete,
// holding either a result or the exception that the work threw.
package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A future whose listeners run once it is done.
 */
public interface ListenableFuture<V> extends Future<V> {

    /**
     * Runs the listener when the future is done; here that is at once, on the calling thread.
     */
    void addDoneListener(Runnable listener);

    /**
     * A done future holding the given result.
     */
    static <V> ListenableFuture<V> completed(V result) {
        return new Done<V>(result, null);
    }

    /**
     * A done future whose get throws an ExecutionException wrapping the given error.
     */
    static <V> ListenableFuture<V> failed(Throwable error) {
        return new Done<V>(null, error);
    }

    /**
     * A future that is complete from the start.
     */
    final class Done<V> implements ListenableFuture<V> {

        private final V mResult;
        private final Throwable mError;

        Done(V result, Throwable error) {
            mResult = result;
            mError = error;
        }

        @Override
        public void addDoneListener(Runnable listener) {
            listener.run();
        }

        @Override
        public V get() throws ExecutionException {
            if (mError != null) {
                throw new ExecutionException(mError);
            }
            return mResult;
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws ExecutionException {
            return get();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }
    }
}
