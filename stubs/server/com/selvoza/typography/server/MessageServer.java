// Stand-in for the app's message API server, for this machine only: a small HTTP server on
// localhost serving the messages in messages.json beside this file.
// Run from the project's root: java -cp <gson jar> stubs/server/com/selvoza/typography/server/MessageServer.java PORT
package com.selvoza.typography.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class MessageServer {
    public static final Path MESSAGES = Path.of("stubs/server/com/selvoza/typography/server/messages.json");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), MESSAGES);
    }

    /**
     * Answers a POST whose form field data is {"action":"getMessage","limit":L,"offset":O} with
     * {"status":true,"data":[...]}, at most L messages from O on; anything else gets {"status":false}.
     */
    public static HttpServer start(int port, Path messagesFile) throws IOException {
        JsonArray messages = JsonParser.parseString(Files.readString(messagesFile)).getAsJsonArray();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", false);
            for (String field : body.split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length < 2 || !pair[0].equals("data")) continue;
                JsonObject request = JsonParser.parseString(URLDecoder.decode(pair[1], StandardCharsets.UTF_8)).getAsJsonObject();
                if (!"getMessage".equals(request.get("action").getAsString())) continue;
                int offset = request.get("offset").getAsInt();
                int end = Math.min(messages.size(), offset + request.get("limit").getAsInt());
                JsonArray page = new JsonArray();
                for (int i = offset; i < end; i++) page.add(messages.get(i));
                answer.addProperty("status", true);
                answer.add("data", page);
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        return server;
    }
}
