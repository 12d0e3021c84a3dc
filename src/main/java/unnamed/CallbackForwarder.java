/*
 * Wraps a Callable and records the last error and result it passed on, so the outcome stays
 * available after the call. The wrapped callback may be null, in which case only the record is
 * kept.
 */
package unnamed;

import com.bridefen.yoursign.Callable;

import java.io.Serializable;

public class CallbackForwarder implements Callable, Serializable {
    public CallbackForwarder(Callable callback) {
        this.callback = callback;
    }

    @Override
    public void call(Exception e, Object value) {
        error = e;
        result = value;
        if (callback != null)
            callback.call(e, value);
    }

    protected Callable callback;
    protected Exception error;
    protected Object result;
}
