package platform.http.handler;

import platform.http.response.ErrorResponse;

/**
 * A handler that only needs to know the request succeeded; end() follows success and failure.
 */
public abstract class ResultHandler extends ResponseCallback {

    public abstract void success();

    public void end() {
    }

    @Override
    public Object parse(Object data) {
        // Data is ignored, so a body whose data is null still counts as success.
        return null;
    }

    @Override
    public void deliver(Object parsed) {
        // end() runs after success() here and after failed() below.
        success();
        end();
    }

    @Override
    public void deliverFailure(ErrorResponse error) {
        failed(error);
        end();
    }

}
