// Stand-in for the store's developer page server, which can't be reached here. On loopback it
// serves GET /store/apps/developer?id=ID from a data file (a line an app: developer id, package id,
// title, tab-separated) in the markup that AdApplication's app-list fetch reads; a developer with
// no apps gets 404. By hand: main(port, dataFile).
package com.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class DeveloperPageServer {

    public static HttpServer start(int port, Path dataFile) throws IOException {
        List<String> apps = Files.readAllLines(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/store/apps/developer", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String id = URLDecoder.decode(query == null ? "" : query.replaceFirst("^id=", ""), StandardCharsets.UTF_8);
            StringBuilder page = new StringBuilder("<div class=\"id-card-list card-list two-cards\">\n");
            int cards = 0;
            for (String app : apps) {
                String[] fields = app.split("\t");
                if (fields[0].equals(id)) {
                    page.append("<div class=\"card no-rationale square-cover apps small\" data-docid=\"")
                            .append(fields[1]).append("\"><a title=\"").append(fields[2]).append("\"></a></div>\n");
                    cards++;
                }
            }
            byte[] body = page.append("</div>\n").toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(cards == 0 ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
    }
}
