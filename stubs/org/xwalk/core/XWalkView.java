/*
 * Stand-in for Crosswalk's XWalkView, a web renderer that no registry serves:
 * a plain android.webkit.WebView with only the members this app calls.
 */
package org.xwalk.core;

import android.content.Context;
import android.webkit.WebView;

public class XWalkView extends WebView {

    public XWalkView(Context context) {
        super(context);
    }

    public void load(String url, String content) {
        if (content == null || content.isEmpty())
            loadUrl(url);
        else
            loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
    }
}
