package unnamed;

import com.bridefen.yoursign.Callable;

import java.io.IOException;

public class ReadSessionTask extends SessionAsyncTask {
    private String result;

    public ReadSessionTask(CardChannel session, Callable callback) {
        super(session, callback);
    }

    @Override
    protected void runTask(Object... args) throws IOException, CardException {
        // If readText throws, result stays null. Only failure carries the exception.
        try {
            result = ((CardChannel)session).readText();
        } finally {
            session.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Object ignored) {
        callback.call(failure, result);
    }
}
