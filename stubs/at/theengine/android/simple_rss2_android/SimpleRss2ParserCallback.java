/*
 * Stand-in for the simple_rss2_android library, which no registry serves:
 * what SimpleRss2Parser tells its caller when the feed is parsed, or has failed.
 */
package at.theengine.android.simple_rss2_android;

import java.util.List;

public interface SimpleRss2ParserCallback {

    void onFeedParsed(List<RSSItem> items);

    void onError(Exception ex);
}
