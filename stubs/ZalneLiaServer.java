/*
 * Stand-in for the push server that the page's hub script talks to (the hub stand-in is
 * stubs/com/zalnelia/public/zalnelia.js). JDK only:
 *
 *     java stubs/ZalneLiaServer.java [port [folder]]
 *
 * listens on port 7979 when none is given and, with a folder, serves its files to GET requests.
 * Push calls are POSTs to a command name, with the client and topics as query parameters:
 * connect answers a new client id; subscribe, unsubscribe, publish (the body is the update's JSON
 * text), poll and disconnect need that id, and an unknown one answers 404. Each published update
 * is held for every client subscribed to its topic, the publisher included, until that client
 * polls; poll answers one line an update, its topic and its JSON text, form-encoded. The server
 * publishes nothing of its own.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ZalneLiaServer {
    private static final Map<String, Client> CLIENTS = new HashMap<>();

    private static class Client {
        final Set<String> topics = new HashSet<>();
        final StringBuilder pending = new StringBuilder();
    }

    public static void main(final String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 7979;
        final Path folder = args.length > 1 ? Path.of(args[1]).toAbsolutePath().normalize() : null;

        final HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> handle(exchange, folder));
        server.start();
        System.out.println("ZalneLia stand-in server on port " + port + (folder == null ? "" : ", serving " + folder));
    }

    private static void handle(final HttpExchange exchange, final Path folder) throws IOException {
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        final String path = exchange.getRequestURI().getPath();

        if ("POST".equals(exchange.getRequestMethod())) {
            final String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            final List<String> clients = new ArrayList<>();
            final List<String> topics = new ArrayList<>();
            final String query = exchange.getRequestURI().getRawQuery();
            for (final String parameter : query == null ? new String[0] : query.split("&")) {
                final String[] pair = parameter.split("=", 2);
                final String value = URLDecoder.decode(pair.length > 1 ? pair[1] : "", UTF_8);
                if (pair[0].equals("client")) {
                    clients.add(value);
                } else if (pair[0].equals("topic")) {
                    topics.add(value);
                }
            }
            final String command = path.substring(path.lastIndexOf('/') + 1);
            final String answer = command(command, clients.isEmpty() ? null : clients.get(0), topics, body);
            reply(exchange, answer == null ? 404 : 200, answer == null ? "unknown client or command" : answer, "text/plain; charset=utf-8");
            return;
        }

        final Path file = folder == null ? null : folder.resolve(path.substring(1)).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || file == null || !file.startsWith(folder) || !Files.isRegularFile(file)) {
            reply(exchange, 404, "not found", "text/plain");
            return;
        }
        final String name = file.getFileName().toString();
        final String type = name.endsWith(".js") ? "text/javascript" : URLConnection.guessContentTypeFromName(name);
        reply(exchange, 200, Files.readAllBytes(file), type == null ? "application/octet-stream" : type);
    }

    /**
     * Carries out one push call; null when the client or the command is unknown.
     */
    private static synchronized String command(final String command, final String clientId, final List<String> topics, final String body) {
        if (command.equals("connect")) {
            final String id = UUID.randomUUID().toString();
            CLIENTS.put(id, new Client());
            return id;
        }
        final Client client = CLIENTS.get(clientId);
        if (client == null) {
            return null;
        }
        switch (command) {
            case "subscribe":
                client.topics.addAll(topics);
                return "";
            case "unsubscribe":
                client.topics.removeAll(topics);
                return "";
            case "publish":
                for (final String topic : topics) {
                    final String line = URLEncoder.encode(topic, UTF_8) + " " + URLEncoder.encode(body, UTF_8) + "\n";
                    for (final Client subscriber : CLIENTS.values()) {
                        if (subscriber.topics.contains(topic)) {
                            subscriber.pending.append(line);
                        }
                    }
                }
                return "";
            case "poll":
                final String updates = client.pending.toString();
                client.pending.setLength(0);
                return updates;
            case "disconnect":
                CLIENTS.remove(clientId);
                return "";
            default:
                return null;
        }
    }

    private static void reply(final HttpExchange exchange, final int status, final String body, final String type) throws IOException {
        reply(exchange, status, body.getBytes(UTF_8), type);
    }

    private static void reply(final HttpExchange exchange, final int status, final byte[] body, final String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
