package platform.http.response;

/** {@link Response} carrying an error message and its cause. */
public class ErrorResponse extends BaseResponse {

  public String message;
  public Exception cause;

  public ErrorResponse() {
    this.message = "";
    this.cause = null;
  }

  @Override
  public int getStatusCode() {
    // Fixed status code for every error response, whatever the message or cause.
    return 2;
  }

}
