/*
 * Checks both ways the activity starts. A launcher start loads the local index page, registers the
 * bridge, serves index.html and starts RssService, while a VIEW intent loads its own address
 * instead.
 */
package com.jaltara.solitario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.jaltara.solitario.Notifications.RssService;
import com.jaltara.solitario.Utils.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkingActivityTest {

    @Test
    public void startsServerViewBridgeAndNews() throws Exception {
        ActivityController<DeepLinkingActivity> app = App.launch();
        try {
            ShadowWebView view = shadowOf(App.view(app.get()));
            assertEquals("http://localhost:8765/index.html", view.getLastLoadedUrl());
            assertTrue(view.getJavascriptInterface("Android") instanceof WebAppInterface);
            assertTrue(new String(App.get(App.open("index.html")), "utf-8").contains("<body></body>"));
            // The component class name of the first started service shows that RssService was
            // requested.
            assertEquals(RssService.class.getName(), shadowOf(app.get()).getNextStartedService().getComponent().getClassName());
        } finally {
            // destroy runs onDestroy, which stops this server before the second start creates
            // another on the same port.
            app.destroy();
        }

        String link = "http://news.example.com/item/1";
        app = App.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        try {
            // Only the loaded address is checked for the deep-link start.
            assertEquals(link, shadowOf(App.view(app.get())).getLastLoadedUrl());
        } finally {
            app.destroy();
        }
    }
}
