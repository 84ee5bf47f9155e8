/*
 * Runs one SDK post on an AsyncTask worker thread and hands the response to a callback.
 * doInBackground delegates to SdkHttpWorker.postSyncWithUrl, and onPostExecute casts the result
 * and passes it to the callback, which must be non-null.
 */
package cn.uc.gamesdk.request;

import android.os.AsyncTask;

import cn.uc.gamesdk.core.DataPackage;

public class SdkPostTask extends AsyncTask {
    private ResponseCallback callback;
    private String service;
    private DataPackage params;
    private String url;

    public SdkPostTask(ResponseCallback callback2, String url2, String service2, DataPackage params2) {
        this.callback = callback2;
        this.url = url2;
        this.service = service2;
        this.params = params2;
    }

    /**
     * The AsyncTask arguments are ignored; url, service and params all come from the constructor.
     */
    protected SdkResponse executeRequest(Object... in) {
        return SdkHttpWorker.postSyncWithUrl(this.url, this.service, this.params);
    }

    /**
     * Reached from onPostExecute, so the callback runs on the main thread.
     */
    protected void deliverResult(SdkResponse out) {
        super.onPostExecute((Object) out);
        this.callback.onResponse(out);
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] args) {
        return executeRequest(args);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object result) {
        deliverResult((SdkResponse) result);
    }
}
