/*
 * Exposes app functions to JavaScript in an XWalkView page: toasts, preference read and write
 * through Tools, a share chooser and process exit.
 */
package com.jaltara.solitario.Utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jaltara.solitario.R;

import org.xwalk.core.XWalkView;

public class WebAppInterface {
    public Context mContext;
    public XWalkView mView;

    public WebAppInterface(Context c, XWalkView v) {
        mContext = c;
        mView = v;
    }

    @JavascriptInterface
    public void showToast(final String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public String read(String pref) {
        return Tools.read(mContext, pref);
    }

    @JavascriptInterface
    public void write(String pref, String value) {
        Tools.write(mContext, pref, value);
    }

    @JavascriptInterface
    public void exit() {
        // Ends the whole process with status 0, not just the current activity.
        System.exit(0);
    }

    @JavascriptInterface
    public void share() {
        // Subject and text come from the static Tools.currentTitle and Tools.currentURL, so they
        // carry whatever was last set there.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, Tools.currentTitle);
        share.putExtra(Intent.EXTRA_TEXT, Tools.currentURL);

        mContext.startActivity(Intent.createChooser(share, mContext.getString(R.string.sharemsg)));
    }
}
