/*
 * Stand-in for the two image search services of the picker's web tabs (Google Custom Search JSON
 * and Instagram tag media), which cannot be reached here. A local HTTP server on 127.0.0.1 that
 * answers both searches with the images of one folder whose names contain the query, and serves
 * those images. Point the settings google_search_url / instagram_search_url at googleAddress() /
 * instagramAddress().
 */
package com.velradex.photo.pix.search;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

public class ImageSearchServer implements HttpHandler {

    private final File folder;
    private final HttpServer server;

    public ImageSearchServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String googleAddress() {
        return address() + "/customsearch/v1?searchType=image&q=%s";
    }

    public String instagramAddress() {
        return address() + "/v1/tags/%s/media/recent";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String raw = exchange.getRequestURI().getRawQuery();
        byte[] body;
        if (path.startsWith("/images/")) {
            body = Files.readAllBytes(new File(folder, path.substring(8)).toPath());
        } else if (path.equals("/customsearch/v1")) {
            // Only the text after q= is read; the key and cx that the Custom Search JSON API
            // requires go unchecked, and each item carries a link alone.
            body = answer(raw.substring(raw.indexOf("q=") + 2), "{\"items\":[", "{\"link\":\"%s\"}");
        } else if (path.startsWith("/v1/tags/")) {
            // Instagram's tag endpoint needed an access_token, and both real services page their
            // results; here no token is needed and every match comes back in one reply.
            body = answer(path.split("/")[3], "{\"data\":[", "{\"images\":{\"standard_resolution\":{\"url\":\"%s\"}}}");
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] answer(String query, String head, String item) throws IOException {
        String word = URLDecoder.decode(query, "UTF-8").toLowerCase();
        StringBuilder json = new StringBuilder(head);
        String[] names = folder.list();
        Arrays.sort(names);
        for (String name : names) {
            if (name.toLowerCase().contains(word)) {
                json.append(json.length() > head.length() ? "," : "").append(String.format(item, address() + "/images/" + name));
            }
        }
        return json.append("]}").toString().getBytes("UTF-8");
    }
}
