package com.ksyun.media.shortvideo.utils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A stand-in for the video SDK's licence server that AuthInfoFetcher asks (setting licence.url,
 * default http://127.0.0.1:8089/auth): it listens on loopback and refuses every request
 * (HTTP 403, RetCode 403, no auth pair). Start: main [port].
 */
public class LicenceServer {
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    public LicenceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                byte[] body = "{\"RetCode\":403,\"RetMsg\":\"licence refused\"}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(403, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** @return how many requests it refused */
    public int getRequests() {
        return requests.get();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new LicenceServer(port).start();
        System.out.println("licence server stand-in refusing on 127.0.0.1:" + port);
    }
}
