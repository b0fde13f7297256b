/*
 * Shows the app's single web screen. onCreate starts a NanoServer, stores the package name,
 * version name and default locale as settings, and opens an XWalkView with JavaScript enabled and
 * a WebAppInterface bridge named "Android". It then loads a page and starts RssService, and
 * onDestroy stops the server.
 */
package com.jaltara.solitario;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.jaltara.solitario.Notifications.RssService;
import com.jaltara.solitario.Utils.NanoServer;
import com.jaltara.solitario.Utils.Tools;
import com.jaltara.solitario.Utils.WebAppInterface;

import org.xwalk.core.XWalkView;

import java.io.IOException;
import java.util.Locale;

public class DeepLinkingActivity extends Activity {

    private NanoServer server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If construction throws, the error is only logged and server stays null, which is why
            // onDestroy checks it; the view still loads the localhost address below.
            server = new NanoServer(this);
        } catch (IOException e) {
            Log.e("Httpd", "port " + NanoServer.PORT + ": " + e);
        }

        Tools.write(this, "packageName", getPackageName());
        try {
            Tools.write(this, "packageVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DeepLinking", e.toString());
        }
        Tools.write(this, "locale", Locale.getDefault().toString());

        XWalkView view = new XWalkView(this);
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(new WebAppInterface(this, view), "Android");
        setContentView(view);

        Uri link = getIntent().getData();
        Tools.currentURL = link != null ? link.toString() : "http://localhost:" + NanoServer.PORT + "/index.html";
        Tools.currentTitle = getTitle().toString();
        view.load(Tools.currentURL, null);

        startService(new Intent(this, RssService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (server != null)
            server.stop();
    }
}
