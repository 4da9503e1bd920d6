/*
 * AsyncTask base adding executeInParallel, which runs the task on the shared thread pool with null
 * params.
 */
package com.cylarel.n_youtube;

import android.os.AsyncTask;

public abstract class n_AsyncTaskParallel<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public AsyncTask<Params, Progress, Result> executeInParallel() {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, (Params[]) null);
    }

}
