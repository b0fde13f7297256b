/*
 * Serves the app's bundled assets over local HTTP on port 8765, listening as soon as it is
 * constructed. serve maps the request path to an asset name, picks a MIME type from the file
 * extension, then returns text assets as a string read line by line and binary assets as a stream
 * sized from the asset's file descriptor. Any exception while opening or reading yields a 404
 * response.
 */
package com.jaltara.solitario.Utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NanoServer extends NanoHTTPD {

    public static final int PORT = 8765;

    public static final String MIME_CSS = "text/css";
    public static final String MIME_JAVASCRIPT = "text/javascript";
    public static final String MIME_JPEG = "image/jpeg";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_GIF = "image/gif";
    public static final String MIME_JSON = "application/json";
    public static final String MIME_WOFF = "application/font-woff";
    public static final String MIME_TTF = "application/x-font-ttf";
    public static final String MIME_SVG = "image/svg+xml";
    public static final String MIME_AUDIOVIDEO = "audio/mpeg";

    private Handler handler = new Handler();
    Context context = null;

    /**
     * start() runs before context is set, so the port is bound here and an IOException from
     * binding reaches the caller.
     */
    public NanoServer(Context ctx) throws IOException {
        super(PORT);
        super.start();
        context = ctx;
    }

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        Response res = null;
        String answer = "";
        boolean isText = true;
        // HTML as text is the default, used for "/", for non-GET methods and for extensions not
        // listed below.
        String mime_type = MIME_HTML;

        // Only the first slash is removed, so "/js/app.js" becomes the asset path "js/app.js" and
        // "/" becomes "".
        String resource = session.getUri().replaceFirst("/", "");
        Log.w("Httpd", session.getUri()+"->"+resource);

        try {
            Method method = session.getMethod();
            String uri = session.getUri();
            System.out.println(method + " '" + uri + "' ");

            if (method.toString().equalsIgnoreCase("GET")) {
                if (!uri.equals("/")) {
                    // The extension comes from the part before any "?", so "/a.png?v=2" is typed
                    // as image/png.
                    String file = uri.split("\\?")[0];
                    if (file.endsWith(".js")) {
                        mime_type = MIME_JAVASCRIPT;
                    } else if (file.endsWith(".css")) {
                        mime_type = MIME_CSS;
                    } else if (file.endsWith(".html")) {
                        mime_type = MIME_HTML;
                    } else if (file.endsWith(".jpeg")) {
                        mime_type = MIME_JPEG;
                        isText = false;
                    } else if (file.endsWith(".png")) {
                        mime_type = MIME_PNG;
                        isText = false;
                    } else if (file.endsWith(".jpg")) {
                        mime_type = MIME_JPEG;
                        isText = false;
                    } else if (file.endsWith(".svg")) {
                        mime_type = MIME_SVG;
                    } else if (file.endsWith(".json")) {
                        mime_type = MIME_JSON;
                    } else if (file.endsWith(".woff")) {
                        mime_type = MIME_WOFF;
                        isText = false;
                    } else if (file.endsWith(".ttf")) {
                        mime_type = MIME_TTF;
                        isText = false;
                    } else if (file.endsWith(".mp3")) {
                        mime_type = MIME_AUDIOVIDEO;
                        isText = false;
                    }
                }
            }

            if (isText) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(context.getAssets().open(resource)));

                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    // Each line gets the platform separator appended, so the body always ends with
                    // one even if the file did not.
                    answer = answer + mLine + System.getProperty("line.separator");
                }

                reader.close();
                res = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mime_type, answer);
            } else {
                // openFd needs the asset stored uncompressed, otherwise it throws and the catch
                // answers 404; the length comes from the descriptor while the body is a separate
                // stream from open.
                AssetFileDescriptor fd = context.getAssets().openFd(resource);
                res = newFixedLengthResponse(Response.Status.OK, mime_type, context.getAssets().open(resource), fd.getLength());
                fd.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The 404 keeps the MIME type chosen so far and any text already read into answer.
            res = NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, mime_type, answer);
        }

        return res;
    }

}
