/*
 * Dispatches custom-scheme links by reflection. The URI authority names a public static method of
 * this class that takes (Context, Map), and the decoded query parameters become that map. Targets
 * show a toast or open the web shell, book detail or recharge screen. Links with other schemes are
 * ignored, and failures show a fixed unsupported-feature toast.
 */
package com.app.common.core.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.sysator.android.bookdetail.BookDetailActivity;
import com.sysator.android.common.WebShellActivity;
import com.sysator.android.recharge.RechargeActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlRouter {

    private UrlRouter() {
    }

    /**
     * With the accepted scheme, authority "detail" and query "novel_id=12", this calls
     * detail(context, {novel_id=12}). A malformed URL, an unknown authority or an exception thrown
     * inside the target all end in the unsupported toast.
     */
    public static void route(Context context, String url) {
        try {
            URI uri = new URI(url);
            if (!"tantan".equals(uri.getScheme())) {
                return;
            }
            Method m = UrlRouter.class.getMethod(uri.getAuthority(), Context.class, Map.class);
            // The targets are static, so the receiver argument is ignored by invoke.
            m.invoke(UrlRouter.class, context, parseQuery(uri));
        } catch (Exception e) {
            showUnsupportedToast(context);
        }
    }

    /**
     * Splits the raw query on '&' and then '='. Values are URL-decoded as UTF-8 while keys stay
     * raw, a pair without '=' maps to "", and a repeated key keeps its last value.
     */
    private static Map<String, String> parseQuery(URI uri) {
        Map<String, String> result = new HashMap<>();
        String query = uri.getRawQuery();
        if (query == null) {
            return result;
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            String[] split = pair.split("=");
            try {
                result.put(split[0], split.length < 2 ? "" : URLDecoder.decode(split[1], "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static void showUnsupportedToast(Context context) {
        toast(context, "當前版本不支持此功能，請更新版本。");
    }

    /**
     * Parameter: text
     */
    public static void toast(Context context, String text) {
        // Null or empty text shows nothing, so a toast link without a text parameter does nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, Map<String, String> params) {
        toast(context, params.get("text"));
    }

    /**
     * Parameter: url
     */
    public static void h5(Context context, String url) {
        Intent intent = new Intent(context, WebShellActivity.class);
        intent.putExtra(WebShellActivity.URL_KEY, url);
        // NEW_TASK lets a non-Activity context start the screen; CLEAR_TOP reuses an existing
        // instance by finishing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void h5(Context context, Map<String, String> params) {
        h5(context, params.get("url"));
    }

    /**
     * Parameters: novel_id
     */
    public static void detail(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        // The link's novel_id is passed on under the extra key "book_id"; if it is missing, the
        // extra is null.
        intent.putExtra("book_id", params.get("novel_id"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * No parameters.
     */
    public static void pay(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, RechargeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
