/*
 * Drives DeepLinkingActivity under Robolectric for the tests. An activity is built from an intent
 * and brought up, its XWalkView and "Android" bridge are reached through the content view, and the
 * RssService it started is rebuilt from the recorded intent and run one command at a time. The
 * activity's server is reached over real HTTP on port 8765.
 */
package com.jaltara.solitario;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.jaltara.solitario.Notifications.RssService;
import com.jaltara.solitario.Utils.WebAppInterface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.xwalk.core.XWalkView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Starts the app as the launcher or a notification does, and reads what it serves. */
class App {

    static ActivityController<DeepLinkingActivity> start(Intent intent) {
        return Robolectric.buildActivity(DeepLinkingActivity.class, intent).setup();
    }

    static ActivityController<DeepLinkingActivity> launch() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static XWalkView view(DeepLinkingActivity activity) {
        // setContentView put the XWalkView in as the content frame's only child, so child 0 is
        // that view.
        return (XWalkView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static WebAppInterface bridge(DeepLinkingActivity activity) {
        return (WebAppInterface) shadowOf(view(activity)).getJavascriptInterface("Android");
    }

    /** The news service, built from the intent with which the activity started it. */
    static ServiceController<RssService> news(DeepLinkingActivity activity) {
        // getNextStartedService removes the intent it returns, so call this once per activity
        // start; an earlier read of that intent in the same test leaves nothing for it.
        return Robolectric.buildService(RssService.class, shadowOf(activity).getNextStartedService()).create();
    }

    /** One start command, with its background work (on the given executor) and the main thread's. */
    static void startCommand(ServiceController<RssService> news, PausedExecutorService background) {
        // The start command queues the feed fetch on the paused executor. runAll runs that fetch,
        // and idling the main looper afterwards delivers its result callback; idling first would
        // find nothing posted yet.
        news.startCommand(0, 1);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getInputStream throws on an error status such as 404, so tests that expect one check
     * getResponseCode instead.
     */
    static byte[] get(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static HttpURLConnection open(String path) throws Exception {
        // The port is fixed at 8765, the value DeepLinkingActivityTest expects in the loaded local
        // address.
        return (HttpURLConnection) new URL("http://localhost:8765/" + path).openConnection();
    }
}
