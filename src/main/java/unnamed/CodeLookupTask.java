package unnamed;

import com.bridefen.yoursign.Callable;

import java.io.IOException;

public class CodeLookupTask extends SessionAsyncTask {
    private Integer result;

    public CodeLookupTask(CardConnection session, Callable callback) {
        super(session, callback);
    }

    @Override
    protected void runTask(Object... args) throws IOException, CardException {
        // args[0] must be the PIN String. A missing or wrong-typed argument ends up in failure.
        // The session is left connected.
        String pin = (String) args[0];
        result = session.verifyPin(pin);
    }

    @Override
    protected void onPostExecute(Object ignored) {
        callback.call(failure, result);
    }
}
