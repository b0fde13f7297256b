/*
 * Tests the news service against a local Feed. A background fetch that waits on a paused executor
 * is run by App.startCommand. The first item becomes notification 4414, with its title, its
 * description stripped of markup, and a tap intent back to DeepLinkingActivity. The request
 * carries the stored settings in its query. A repeated first item is not notified again.
 */
package com.jaltara.solitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jaltara.solitario.Notifications.RssService;
import com.jaltara.solitario.Utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {

    private final PausedExecutorService background = new PausedExecutorService();
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    private Feed feed;
    private ActivityController<DeepLinkingActivity> app;
    private ServiceController<RssService> news;

    @Before
    public void start() throws Exception {
        // This must precede the launch, so that any AsyncTask the service runs waits on background
        // until startCommand runs it.
        ShadowPausedAsyncTask.overrideExecutor(background);
        feed = new Feed();
        // These settings reappear in the request as isAlt=1 and hash=a+b%40c, where the space is
        // encoded as + and @ as %40.
        Tools.write(context, "isAltUrl", "1");
        Tools.write(context, "cryptEmail", "a b@c");
        app = App.launch();
        news = App.news(app.get());
    }

    @After
    public void stop() {
        // Destroying the activity stops its server, and the feed and executor are stopped
        // afterwards so the next test can start fresh ones.
        app.destroy();
        feed.stop();
        background.shutdown();
    }

    @Test
    public void notifiesTheFirstItemWithTheSettingsInTheQuery() {
        // Only the first item of two should be notified.
        feed.items(Feed.item("Torneo", "https://example.com/news/2", "<p>Gana <b>premios</b></p>"),
                Feed.item("Antes", "https://example.com/news/1", "vieja"));
        App.startCommand(news, background);

        Notification notification = notifications.getNotification(4414);
        assertEquals("Torneo", shadowOf(notification).getContentTitle());
        assertEquals("Gana premios", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DeepLinkingActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        // The feed link's https scheme arrives as http in the tap intent.
        assertEquals("http://example.com/news/2", tap.getDataString());
        // v=1.0 is the version name the activity stored, and the locale part is
        // Locale.getDefault() as text.
        assertEquals("isAlt=1&id=com.jaltara.solitario&v=1.0&locale=" + Locale.getDefault() + "&hash=a+b%40c",
                feed.queries.get(0));
    }

    @Test
    public void notifiesOnlyANewFirstItem() {
        feed.items(Feed.item("Torneo", "https://example.com/news/2", "premios"));
        App.startCommand(news, background);
        // Clearing the first notification lets the empty check below see only what the second
        // command posts.
        manager.cancelAll();

        App.startCommand(news, background);
        assertTrue(notifications.getAllNotifications().isEmpty());

        // The new item is placed first and the old one second, and only the new first item is
        // expected.
        feed.items(Feed.item("Reglas", "https://example.com/news/3", "nuevas"),
                Feed.item("Torneo", "https://example.com/news/2", "premios"));
        App.startCommand(news, background);
        assertEquals("Reglas", shadowOf(notifications.getNotification(4414)).getContentTitle());
    }

    @Test
    public void notifiesAnItemWhoseDescriptionIsEmpty() {
        // "<p></p>" strips to empty text, yet the item is still notified with its title.
        feed.items(Feed.item("Torneo", "https://example.com/news/2", "<p></p>"));
        App.startCommand(news, background);
        assertEquals("Torneo", shadowOf(notifications.getNotification(4414)).getContentTitle());
    }
}
