package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in server on 127.0.0.1 (not the maker's or the networks' servers): it plays the ad
 * networks' image host (GET /ad.png, one plain PNG) and the maker's report server (GET /report with
 * a query string, POST /event with a JSON map). It prints each report it receives and keeps them.
 */
public class LocalAdServer {
    private final HttpServer server;
    private final byte[] png;
    private final List<String> reports = new ArrayList<>();

    public LocalAdServer(int port) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 180; y++) {
                image.setRGB(x, y, new Color(30, 110, 200).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ad.png", exchange -> answer(exchange, png, "image/png"));
        server.createContext("/report", exchange -> {
            record("report " + URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
            answer(exchange, new byte[0], "text/plain");
        });
        server.createContext("/event", exchange -> {
            record("event " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, new byte[0], "text/plain");
        });
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String imageUrl() {
        return address() + "/ad.png";
    }

    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void record(String report) {
        reports.add(report);
        System.out.println("[server] " + report);
    }

    private static void answer(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // No kept-alive connections: a client must not reuse one after this server stops.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
