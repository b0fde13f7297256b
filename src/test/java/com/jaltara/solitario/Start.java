/*
 * Prints rather than asserts what a launcher start produces: the address the view loaded, the
 * index.html the server returns, and the title and text of each notification posted after one run
 * of the news service. No Feed is started here, so the notifications depend on what answers at the
 * R.string.rss address.
 */
package com.jaltara.solitario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.jaltara.solitario.Notifications.RssService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the app in its host, Robolectric, as the launcher does (see README), and shows what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // Installed before the launch so that the service's fetch waits for the runAll in
        // startCommand.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<DeepLinkingActivity> app = App.launch();
        System.out.println("The view shows " + shadowOf(App.view(app.get())).getLastLoadedUrl() + ":");
        System.out.println(new String(App.get(App.open("index.html")), "utf-8"));

        // The news service, started by the activity
        ServiceController<RssService> news = App.news(app.get());
        App.startCommand(news, background);
        NotificationManager manager = app.get().getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications())
            System.out.println("Notification: " + shadowOf(notification).getContentTitle()
                    + " - " + shadowOf(notification).getContentText());
        // The activity is destroyed before the executor is shut down, which also stops its server.
        app.destroy();
        background.shutdown();
    }
}
