package unnamed;

import com.bridefen.yoursign.Callable;

public class EncryptTask extends SessionAsyncTask {
    private SignatureBundle result;

    public EncryptTask(SigningChannel session, Callable callback) {
        super(session, callback);
    }

    @Override
    protected void runTask(Object... args) throws Exception {
        String data = (String)args[0];
        // getBytes uses the platform default charset, so the signed bytes depend on it.
        try {
            result = ((SigningChannel)session).signData(data.getBytes());
        } finally {
            session.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Object ignored) {
        callback.call(failure, result);
    }
}
