/*
 * Stand-in for the game's rating server, which is not rebuilt here: it answers each POST to /rate
 * and prints what it received. Run: java -cp target/classes jigsaw.engine.lib4.RateServer 8080
 */
package jigsaw.engine.lib4;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RateServer implements HttpHandler {
    final List<String> received = new CopyOnWriteArrayList<String>();
    HttpServer server;

    static RateServer start(int port) throws IOException {
        RateServer rates = new RateServer();
        rates.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        rates.server.createContext("/rate", rates);
        rates.server.start();
        return rates;
    }

    @Override
    public final void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            System.out.println("rate: " + body);
            received.add(body);
            status = 200;
        }
        byte[] answer = (status == 200 ? "OK" : "POST only").getBytes("UTF-8");
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("rating server stand-in on http://127.0.0.1:" + port + "/rate");
    }
}
