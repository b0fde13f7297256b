/*
 * Polls an RSS feed each time the service is started and posts a notification when the feed's
 * newest item differs from the one remembered in default shared preferences. onStartCommand
 * launches an Operation task, whose background step builds the feed URL from values stored through
 * Tools and hands it to SimpleRss2Parser. The parser callback packs the first item into
 * lastRssItem and calls onPostExecute("Parsed") itself. onPostExecute compares that item with the
 * stored one, saves it and calls sendNotification, which splits it back into title, link and text
 * for a notification that opens DeepLinkingActivity.
 */
package com.jaltara.solitario.Notifications;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.Time;
import android.util.Log;

import at.theengine.android.simple_rss2_android.RSSItem;
import at.theengine.android.simple_rss2_android.SimpleRss2Parser;
import at.theengine.android.simple_rss2_android.SimpleRss2ParserCallback;

import com.jaltara.solitario.DeepLinkingActivity;
import com.jaltara.solitario.R;
import com.jaltara.solitario.Utils.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class RssService extends Service {

    public static final int NOTIFICATION_ID = 1;

    /**
     * Newest feed item packed as "title xxxxyyyy link xxxxyyyy text"; it stays empty until a parse
     * finds at least one item, and both onPostExecute and sendNotification split it on that
     * separator.
     */
    private String lastRssItem = "";

    @Override
    public IBinder onBind(Intent intent) {
        // Not a bound service
        return null;
    }

    /**
     * Each start command runs a fresh Operation, so every start fetches and checks the feed once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.

        Log.v("RSS Service", "started");

        new Operation().execute();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("RSS Service", "stopped");
    }

    private class Operation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            // Any non-empty value under "notifsoff" stops the check before the feed URL is built,
            // and the task ends with "no notif".
            SharedPreferences settingsOff = getSharedPreferences("notifsoff", 0);
            String off = settingsOff.getString("notifsoff", "");

            if (!off.isEmpty())
                return "no notif";

            // Query values are appended as stored; only the hash is URL-encoded, and if encoding
            // throws the literal "error" is sent in its place.
            String feedUrl = getString(R.string.rss);
            feedUrl += "?isAlt=" + Tools.read(getApplicationContext(), "isAltUrl");
            feedUrl += "&id=" + Tools.read(getApplicationContext(), "packageName");
            feedUrl += "&v=" + Tools.read(getApplicationContext(), "packageVersion");
            feedUrl += "&locale=" + Tools.read(getApplicationContext(), "locale");
            try {
                feedUrl += "&hash=" + URLEncoder.encode(Tools.read(getApplicationContext(), "cryptEmail"), "utf-8");
            } catch (Exception ex) {
                feedUrl += "&hash=error";
            }

            if (feedUrl.equals("")) return "no feed";

            SimpleRss2Parser parser = new SimpleRss2Parser(feedUrl, new SimpleRss2ParserCallback() {
                @Override
                public void onFeedParsed(List<RSSItem> items) {
                    if (items.size() > 0) {
                        lastRssItem = items.get(0).getTitle() + " xxxxyyyy " + items.get(0).getLink().toString().replace("https://", "http://") + " xxxxyyyy " + Tools.stripHtml(items.get(0).getDescription());
                    }
                    // Called directly because the AsyncTask's own result ("Executed" or "no
                    // notif") arrives before parsing finishes and is ignored by onPostExecute.
                    onPostExecute("Parsed");
                }

                @Override
                public void onError(Exception ex) {
                    // Parse failures are only logged; onPostExecute is not called, so nothing is
                    // stored or notified.
                    Log.d("0ERROR", ex.toString());
                }
            });

            parser.parseAsync();

            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Notifies when no item has been stored yet or when the stored link is not found in the
         * new packed item.
         */
        @Override
        protected void onPostExecute(String result) {
            // The feed is parsed after doInBackground returns: check it once the callback has it
            if (!result.equals("Parsed")) return;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RssService.this);

            String oldVal = prefs.getString("last_rss_title", "");
            // A never-stored preference is "" and splits into one element, so the length check
            // below treats the first run as news.
            String[] oldItem = oldVal.split(" xxxxyyyy ");

            if (!lastRssItem.equals("")) {
                if (oldItem.length<2) {
                    Log.d("0AVISO", "nuevas news en rss");
                    // commit writes synchronously before notifying, so the next start compares
                    // against this item.
                    prefs.edit().putString("last_rss_title", lastRssItem).commit();
                    sendNotification();
                }
                else if (lastRssItem.indexOf(oldItem[1])<1) {
                    Log.d("0AVISO", "nuevas news en rss");
                    prefs.edit().putString("last_rss_title", lastRssItem).commit();
                    sendNotification();
                }
            }
            else
                Log.d("0AVISO", "sin nuevas news en rss");
        }

    }

    private void sendNotification() {

        // Limit -1 keeps trailing empty fields, so item[2] exists even when the description is
        // empty.
        String[] item = lastRssItem.split(" xxxxyyyy ", -1);
        // This local id shadows the class field, so feed notifications use 4414 and replace one
        // another, apart from the id 1 used by sendNotification(String).
        int NOTIFICATION_ID = 4414;

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(item[2]);

        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);

        Intent viewIntent = new Intent(this, DeepLinkingActivity.class);
        // The packed link becomes the intent data that DeepLinkingActivity receives on tap.
        viewIntent.setData(Uri.parse(item[1]));
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, 0);

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setHintHideIcon(true)
                .setBackground(mBitmap);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(item[0])
                .setContentText(item[2])
                .setStyle(bigStyle)
                .setContentIntent(viewPendingIntent)
                .setAutoCancel(true)
                .extend(wearableExtender);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.setAutoCancel(true).build());

        Log.d("0AVISO", "notificacion enviada: " + lastRssItem);
    }

    /**
     * The given text doubles as the notification's link, and the current time is appended to its
     * title and body.
     */
    private void sendNotification(String txt) {
        Time now = new Time();
        now.setToNow();

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(txt);

        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        Intent viewIntent = new Intent(this, DeepLinkingActivity.class);
        viewIntent.setData(Uri.parse(txt));
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, 0);

        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender()
                .setHintHideIcon(true)
                .setBackground(mBitmap);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(txt + now)
                .setContentText(txt + now)
                .setStyle(bigStyle)
                .setContentIntent(viewPendingIntent)
                .setAutoCancel(true)
                .extend(wearableExtender);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Returns null instead of throwing when the connection or its stream cannot be opened.
     */
    public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }
}
