/*
 * Stand-in for the simple_rss2_android library, which no registry serves:
 * fetches an RSS 2.0 feed away from the calling thread, reads its <item>s with
 * the platform's XML parser and calls back on the main thread.
 */
package at.theengine.android.simple_rss2_android;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SimpleRss2Parser {

    private final String url;
    private final SimpleRss2ParserCallback callback;

    public SimpleRss2Parser(String url, SimpleRss2ParserCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void parseAsync() {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try (InputStream in = new URL(url).openStream()) {
                    return parse(in);
                } catch (Exception ex) {
                    return ex;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                if (result instanceof Exception)
                    callback.onError((Exception) result);
                else
                    callback.onFeedParsed((List<RSSItem>) result);
            }
        }.execute();
    }

    private static List<RSSItem> parse(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        List<RSSItem> items = new ArrayList<>();
        RSSItem item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.END_TAG && name.equals("item")) {
                item = null;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            } else if (name.equals("item")) {
                item = new RSSItem();
                items.add(item);
            } else if (item != null && name.equals("title")) {
                item.title = parser.nextText();
            } else if (item != null && name.equals("description")) {
                item.description = parser.nextText();
            } else if (item != null && name.equals("link")) {
                item.link = Uri.parse(parser.nextText().trim());
            }
        }
        return items;
    }
}
