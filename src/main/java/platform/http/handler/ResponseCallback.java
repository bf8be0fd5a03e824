package platform.http.handler;

import platform.http.response.BaseResponse;
import platform.http.response.ErrorResponse;

/**
 * Receives the outcome of one request made through {@link platform.http.HttpClient}.
 */
public abstract class ResponseCallback {

    /**
     * Turns the body's "data" into what this handler takes; called off the main thread by
     * HttpClient and throws when the data does not fit.
     */
    public abstract Object parse(Object data);

    /**
     * Called by HttpClient on the main thread with what {@link #parse} returned.
     */
    public abstract void deliver(Object parsed);

    /**
     * Called by HttpClient on the main thread when the request failed.
     */
    public void deliverFailure(ErrorResponse error) {
        // Subclasses that override this must call failed() themselves.
        failed(error);
    }

    protected void failed(BaseResponse response) {
    }

}
