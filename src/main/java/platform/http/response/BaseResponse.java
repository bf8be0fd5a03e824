/*
 * Abstract response base holding a ready flag, false until setReady changes it.
 */
package platform.http.response;

public abstract class BaseResponse implements Response {

  private boolean ready;
  public boolean getReady() {
    return this.ready;
  }
  public void setReady(boolean ready) {
    this.ready = ready;
  }
}
