/*
 * Checks the server the activity starts. Assets come back byte for byte, with text/html for .html
 * and image/png for .png. A query string does not change which asset is served, and an absent
 * asset gets 404.
 */
package com.jaltara.solitario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.AssetManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;

@RunWith(RobolectricTestRunner.class)
public class NanoServerTest {

    private ActivityController<DeepLinkingActivity> app;

    @Before
    public void start() {
        app = App.launch();
    }

    @After
    public void stop() {
        app.destroy();
    }

    @Test
    public void servesTextAndBinaryAssetsWithTheirType() throws Exception {
        // The ?v=2 query must not change which file is served.
        HttpURLConnection page = App.open("index.html?v=2");
        assertEquals(new String(asset("index.html"), "utf-8"), new String(App.get(page), "utf-8"));
        assertEquals("text/html", page.getContentType());

        HttpURLConnection image = App.open("dot.png");
        // The byte-array comparison shows a binary file passes through unaltered, not decoded as
        // text.
        assertArrayEquals(asset("dot.png"), App.get(image));
        assertEquals("image/png", image.getContentType());
    }

    @Test
    public void answersAMissingAssetWithNotFound() throws Exception {
        // getResponseCode is read directly because App.get would throw on this status.
        assertEquals(HttpURLConnection.HTTP_NOT_FOUND, App.open("missing.css").getResponseCode());
    }

    /**
     * Reads the expected content straight from the APK assets for comparison.
     */
    private byte[] asset(String name) throws Exception {
        AssetManager assets = app.get().getAssets();
        try (InputStream in = assets.open(name)) {
            return in.readAllBytes();
        }
    }
}
