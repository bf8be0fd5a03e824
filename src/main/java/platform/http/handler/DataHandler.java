/*
 * A callback that converts the response's "data" into the type argument that a concrete subclass
 * fixes for T, using fastjson's TypeUtils. It hands the result to onData on the main thread.
 * Missing data throws, which HttpClient turns into a failure.
 */
package platform.http.handler;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A handler that gets the response's data parsed into T, the type argument its subclass gives.
 */
public abstract class DataHandler<T> extends ResponseCallback {

    public abstract void onData(@NonNull T data);

    @Override
    public Object parse(Object data) {
        if (data == null) {
            throw new JSONException("response has no data");
        }
        return TypeUtils.cast(data, dataType(), ParserConfig.getGlobalInstance());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void deliver(Object parsed) {
        onData((T) parsed);
    }

    private Type dataType() {
        Class<?> type = getClass();
        // Walks up from the runtime class to the class that directly extends DataHandler. For
        // example, for B extends A, where A extends DataHandler<List<Book>>, it stops at A and
        // yields List<Book>. That direct subclass must give a concrete type argument.
        while (type.getSuperclass() != DataHandler.class) {
            type = type.getSuperclass();
        }
        return ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
    }

}
