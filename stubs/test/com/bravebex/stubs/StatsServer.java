/*
 * Stand-in for the stats and ad server (outside code that can't be had here): a small HTTP server
 * on the loopback address that records the usage stats the app POSTs and serves the ad list it is
 * given. JDK only, so it runs as a single source file:
 *   java stubs/test/com/bravebex/stubs/StatsServer.java <port> <ads.json> <stats.log>
 * POST /stats appends the request body as one line to <stats.log> and answers 200.
 * GET /ads answers the content of <ads.json> (a JSON array), or [] when that file is missing.
 * Any other GET /<name> answers the file of that name in the folder of <ads.json> (the ads'
 * pictures), or 404 when there is none.
 * Tests run it in-process with start(port, ads, log) and stop().
 */
package com.bravebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StatsServer {

    private final HttpServer server;

    private StatsServer(HttpServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java StatsServer.java <port> <ads.json> <stats.log>");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("StatsServer listening on "
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + args[0]);
    }

    /** Starts serving on the loopback address at that port. */
    public static StatsServer start(int port, File ads, File log) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/stats", new StatsHandler(log));
        server.createContext("/", new AdsHandler(ads));
        server.start();
        return new StatsServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static final class StatsHandler implements HttpHandler {
        private final File log;

        StatsHandler(File log) {
            this.log = log;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            // One line per POST: line breaks inside the body become spaces.
            String line = new String(body, StandardCharsets.UTF_8).replaceAll("[\r\n]+", " ") + "\n";
            synchronized (StatsServer.class) {
                try (FileOutputStream out = new FileOutputStream(log, true)) {
                    out.write(line.getBytes(StandardCharsets.UTF_8));
                }
            }
            answer(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class AdsHandler implements HttpHandler {
        private final File ads;

        AdsHandler(File ads) {
            this.ads = ads;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!"GET".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (!"/ads".equals(path)) {
                File picture = new File(ads.getAbsoluteFile().getParentFile(), path.substring(1));
                if (path.indexOf('/', 1) >= 0 || !picture.isFile()) {
                    answer(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(picture.getName());
                answer(exchange, 200, type == null ? "application/octet-stream" : type,
                        Files.readAllBytes(picture.toPath()));
                return;
            }
            byte[] body = ads.isFile() ? Files.readAllBytes(ads.toPath())
                    : "[]".getBytes(StandardCharsets.UTF_8);
            answer(exchange, 200, "application/json", body);
        }
    }
}
