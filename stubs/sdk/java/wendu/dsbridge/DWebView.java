/*
 * Stand-in for DSBridge's DWebView (served by no registry): a WebView that exposes the app's
 * object to the page's JavaScript and calls the page's functions. addJavascriptObject exposes the
 * object's @JavascriptInterface methods under the namespace given ("dsbridge" when null);
 * callHandler evaluates window.<method>(args...) on the main thread, the arguments written as JSON.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONArray;

import java.util.Arrays;

public class DWebView extends WebView {

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null ? "dsbridge" : namespace);
    }

    public void callHandler(String method, Object[] args) {
        String json = new JSONArray(Arrays.asList(args == null ? new Object[0] : args)).toString();
        final String script = "window." + method + "(" + json.substring(1, json.length() - 1) + ")";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }
}
