/*
 * A thin wrapper over one WebView. evaluate runs the script with evaluateJavascript and passes the
 * result string to the callback.
 */
package sdk;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/** Runs scripts in the WebView of a script session. */
public class ScriptBridge {
    public final WebView webView;

    public ScriptBridge(WebView webView) {
        this.webView = webView;
    }

    public void evaluate(ValueCallback<String> callback, String script) {
        webView.evaluateJavascript(script, callback);
    }
}
