package platform.http;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Adds the parameters every request carries.
 */
public interface CommonParamsProvider {

    /**
     * Writes into the given map. The request's own params are added afterwards and replace any key
     * set here.
     */
    void addCommonParams(@NonNull Map<String, String> map);

}
