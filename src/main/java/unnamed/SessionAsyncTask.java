package unnamed;

import android.os.AsyncTask;

import com.bridefen.yoursign.Callable;

/**
 * Runs runTask on a background thread. Subclasses deliver failure and result to callback in
 * onPostExecute on the UI thread.
 */
public abstract class SessionAsyncTask extends AsyncTask<Object, Object, Object> {
    protected CardConnection session;
    protected Callable callback;
    protected Exception failure;

    protected SessionAsyncTask(CardConnection session, Callable callback) {
        this.session = session;
        this.callback = callback;
    }

    protected abstract void runTask(Object... args) throws Exception;

    @Override
    protected Object doInBackground(Object... args) {
        try {
            runTask(args);
        } catch(Exception e) {
            failure = e;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... args) {}
}
