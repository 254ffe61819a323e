package orchestrator;

import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.minolin.tapsdk.models.TRError;

/**
 * Provides webview front end callbacks.
 */
public final class WebViewChromeClient extends WebChromeClient {

  public final Orchestrator controller;
  public long lastErrorTime;
  public final int errorIntervalMillis = 5 * 1000;

  public WebViewChromeClient(Orchestrator controller) {

    this.controller = controller;
  }

  /**
   * Handles WebView JS console errors. Logs the error and fires the provided error callback, at most once per
   * error interval.
   */
  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    ConsoleMessage.MessageLevel messageLevel = consoleMessage != null ? consoleMessage.messageLevel() : null;
    if (messageLevel == ConsoleMessage.MessageLevel.ERROR) {
      long currentTime = System.currentTimeMillis();
      // lastErrorTime starts at 0, so the first error always reports; later errors within 5000 ms
      // of the last reported one are dropped, not queued.
      if (currentTime - lastErrorTime > errorIntervalMillis) {
        lastErrorTime = currentTime;
        Log.e("WebChromeClient", "JS Error: " + consoleMessage.message());
        controller.errorCallback.onError(new TRError(6004, "JS Error: " + consoleMessage.message()));
      }
    }
    // Returning true marks every message handled, so WebView skips its own console logging, even
    // for non-errors.
    return true;
  }

  /**
   * Handles new window requests by storing the window creation message on the controller.
   */
  @Override
  public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message msg) {
    Log.d("WebChromeClient",
        "onCreateWindow, Message.obj is WebViewTransport: "
            + ((msg != null ? msg.obj : null) instanceof WebView.WebViewTransport));
    controller.message = msg;
    // Returning true commits the app to later set a WebView on msg's WebViewTransport and send
    // msg.
    return true;
  }
}
