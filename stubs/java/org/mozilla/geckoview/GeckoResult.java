/* Stand-in for GeckoView (org.mozilla.geckoview), a browser engine that cannot run here: a value or failure that
 * arrives later; consumers run at once when it is already there, else on completion. */
package org.mozilla.geckoview;

import java.util.ArrayList;
import java.util.List;

public class GeckoResult<T> {
    public interface Consumer<T> {
        void accept(T t);
    }

    private boolean done;
    private T value;
    private Throwable error;
    private final List<Runnable> waiting = new ArrayList<>();

    public static <U> GeckoResult<U> fromValue(U value) {
        GeckoResult<U> result = new GeckoResult<>();
        result.complete(value);
        return result;
    }

    public static <U> GeckoResult<U> fromException(Throwable error) {
        GeckoResult<U> result = new GeckoResult<>();
        result.completeExceptionally(error);
        return result;
    }

    public synchronized void complete(T v) {
        if (done) return;
        value = v;
        finish();
    }

    public synchronized void completeExceptionally(Throwable t) {
        if (done) return;
        error = t;
        finish();
    }

    private void finish() {
        done = true;
        for (Runnable r : waiting) r.run();
        waiting.clear();
    }

    public synchronized GeckoResult<Void> accept(final Consumer<T> onValue, final Consumer<Throwable> onError) {
        Runnable r = () -> {
            if (error == null) {
                if (onValue != null) onValue.accept(value);
            } else if (onError != null) {
                onError.accept(error);
            }
        };
        if (done) r.run();
        else waiting.add(r);
        return new GeckoResult<>();
    }

    /** The value once completed, else null. */
    public synchronized T poll() {
        return value;
    }
}
