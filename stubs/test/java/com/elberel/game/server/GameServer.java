/*
 * Stand-in for the game server that GameAgent asks (the game's server is not rebuilt), on 127.0.0.1 only:
 * GET /genUserid?channelId&userName&token gives each (channel id, user name) its own stable game user id,
 * GET /genOrderNo?channelId&userId&callBackInfo a new order number, kept with its callBackInfo.
 * The answer is one line, "0 value", or "1 missing parameter".
 */
package com.elberel.game.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class GameServer {

    private final HttpServer server;
    private final Map<String, String> userIds = new HashMap<>();
    private final Map<String, String> callBackInfos = new HashMap<>();

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/genUserid", exchange -> answer(exchange, this::genUserid, "channelId", "userName", "token"));
        server.createContext("/genOrderNo", exchange -> answer(exchange, this::genOrderNo, "channelId", "userId", "callBackInfo"));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized String callBackInfo(String orderNo) {
        return callBackInfos.get(orderNo);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String genUserid(Map<String, String> query) {
        return userIds.computeIfAbsent(query.get("channelId") + "\n" + query.get("userName"),
                key -> String.valueOf(10001 + userIds.size()));
    }

    private synchronized String genOrderNo(Map<String, String> query) {
        String orderNo = String.valueOf(100001 + callBackInfos.size());
        callBackInfos.put(orderNo, query.get("callBackInfo"));
        return orderNo;
    }

    private void answer(HttpExchange exchange, Function<Map<String, String>, String> gen, String... names)
            throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String line = query.keySet().containsAll(Arrays.asList(names)) ? "0 " + gen.apply(query) : "1 missing parameter";
        byte[] body = (line + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
