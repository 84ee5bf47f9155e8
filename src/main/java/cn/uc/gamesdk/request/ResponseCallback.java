package cn.uc.gamesdk.request;

/**
 * Receives the response of an asynchronous SDK server call on the main thread.
 */
public interface ResponseCallback {
    public void onResponse(SdkResponse response);
}
