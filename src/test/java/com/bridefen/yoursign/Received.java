package com.bridefen.yoursign;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/**
 * A callback that keeps what it gets; await() idles the main looper, where the library's tasks
 * deliver their callbacks, until it has come.
 */
public class Received<T> implements Callable<T> {
    public Exception error;
    public T result;
    private volatile boolean called;

    @Override
    public void call(Exception exception, T result) {
        this.error = exception;
        this.result = result;
        called = true;
    }

    public Received<T> await() throws InterruptedException {
        for (int i = 0; !called && i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!called)
                Thread.sleep(10);
        }
        if (!called)
            throw new AssertionError("no callback came");
        return this;
    }

    @Override
    public String toString() {
        if (error == null)
            return String.valueOf(result);
        return "error " + error + (error.getCause() == null ? "" : " (" + error.getCause() + ")");
    }
}
