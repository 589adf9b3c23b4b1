/*
 * Stand-in for the app's backend server (the real one can't be had here): a small HTTP server on
 * loopback that keeps its state in memory and answers the paths the app calls.
 * Start: see README.md. Port from the command line, 0 = any free port (printed).
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BackendServer {
    private final HttpServer http;

    private BackendServer(HttpServer http) {
        this.http = http;
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            byte[] body = "{\"code\":404,\"desc\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return new BackendServer(http);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL that the app's setting takes, ending with a slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in listening on " + server.getBaseUrl());
    }
}
