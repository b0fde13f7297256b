/*
 * Serves a fake news feed from a JDK HttpServer on localhost, at the port and path parsed from
 * R.string.rss. Each request to that path gets the RSS document last set by items and has its raw
 * query recorded in queries. Tests build entries with item, and stop shuts the server down with no
 * delay.
 */
package com.jaltara.solitario;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The news feed, served from this machine at the address that R.string.rss names. */
class Feed {

    final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * The server thread reads this while the test thread replaces it, hence volatile; before items
     * is called the body is empty.
     */
    private volatile String xml = "";
    private final HttpServer server;

    Feed() throws IOException {
        Uri rss = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.rss));
        server = HttpServer.create(new InetSocketAddress("localhost", rss.getPort()), 0);
        server.createContext(rss.getPath(), this::answer);
        server.start();
    }

    void items(String... items) {
        xml = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
                + String.join("", items) + "</channel></rss>";
    }

    static String item(String title, String link, String description) {
        // The description goes in CDATA so markup such as <p>Gana <b>premios</b></p> stays its
        // text, while title and link are inserted unescaped.
        return "<item><title>" + title + "</title><link>" + link + "</link><description><![CDATA["
                + description + "]]></description></item>";
    }

    private void answer(HttpExchange exchange) throws IOException {
        // getRawQuery gives null for a request with no query, and that null is recorded too.
        queries.add(exchange.getRequestURI().getRawQuery());
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    void stop() {
        server.stop(0);
    }
}
