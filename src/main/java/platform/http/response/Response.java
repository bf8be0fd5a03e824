package platform.http.response;

/**
 * A result handed to a request's handler.
 */
public interface Response {

    int getStatusCode();

}
