/*
 * Calls the "Android" bridge as page script would. It checks toasts, settings that a fresh
 * activity can still read, a share chooser that sends the loaded address with the activity title,
 * and a notifsoff setting that keeps the news service from requesting the feed.
 */
package com.jaltara.solitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaltara.solitario.Utils.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {

    @Test
    public void showsToastsAndKeepsSettingsAcrossStarts() {
        ActivityController<DeepLinkingActivity> app = App.launch();
        WebAppInterface bridge = App.bridge(app.get());
        bridge.showToast("Partida guardada");
        assertEquals("Partida guardada", ShadowToast.getTextOfLatestToast());
        // This value is written before the activity is destroyed and read back through the bridge
        // of a second launch, which shows it outlives the first instance.
        bridge.write("cryptEmail", "abc");
        app.destroy();

        app = App.launch();
        assertEquals("abc", App.bridge(app.get()).read("cryptEmail"));
        // A key that was never written reads as the empty string, not null.
        assertEquals("", App.bridge(app.get()).read("never"));
        app.destroy();
    }

    @Test
    public void sharesTheLoadedAddressWithTheTitle() {
        ActivityController<DeepLinkingActivity> app = App.launch();
        App.bridge(app.get()).share();

        // share starts a chooser whose EXTRA_INTENT wraps the actual ACTION_SEND intent.
        Intent chooser = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.get().getString(R.string.sharemsg), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(app.get().getTitle().toString(), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // After a launcher start the shared text is the local index address the view loaded.
        assertEquals("http://localhost:8765/index.html", share.getStringExtra(Intent.EXTRA_TEXT));
        app.destroy();
    }

    @Test
    public void notifsoffStopsTheNewsRequests() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // The override comes before the launch so that any fetch the service starts would wait for
        // startCommand's runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Feed feed = new Feed();
        ActivityController<DeepLinkingActivity> app = App.launch();
        try {
            // The setting is written before the start command, and the empty query list then shows
            // no request reached the feed.
            App.bridge(app.get()).write("notifsoff", "1");
            App.startCommand(App.news(app.get()), background);
            assertTrue(feed.queries.isEmpty());
        } finally {
            app.destroy();
            feed.stop();
            background.shutdown();
        }
    }
}
