package platform.http.handler;

/**
 * Offered every non-zero response code before the handler's failed() is called.
 */
public interface ErrorInterceptor {

    /**
     * Called on the main thread. HttpClient does not use the returned boolean.
     */
    boolean handleError(int errorCode, String errorMessage, String url);

}
