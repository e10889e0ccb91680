/*
 * Stand-in for the app's server, which cannot be had here: serves login.aspx and ChangePwdfirst.aspx
 * on this machine only (127.0.0.1), from a users file (stubs/users.txt: one user a line, tab-separated
 * UserName, Password, Name, Usertype, whatsapp, ChangePassFirst). It reads the parameters from a form POST body,
 * never from the URL, which would show the passwords. It answers as the app reads it:
 * <data><status>Success|Failure</status><message>...</message>...</data>.
 * Usage: java -cp target/classes server.AppServer [port, 8085 as in the app's DomailUrl] [users file]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        start(port, Path.of(args.length > 1 ? args[1] : "stubs/users.txt"));
        System.out.println("Server stand-in on http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(int port, Path users) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login.aspx", exchange -> answer(exchange, users, false));
        server.createContext("/ChangePwdfirst.aspx", exchange -> answer(exchange, users, true));
        server.start();
        return server;
    }

    private static synchronized void answer(HttpExchange exchange, Path users, boolean changePassword)
            throws IOException {
        Map<String, String> form = new HashMap<>();
        String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        String xml = failure("Invalid user name or password");
        List<String> lines = Files.readAllLines(users);
        for (int i = 0; i < lines.size(); i++) {
            String[] user = lines.get(i).split("\t", -1);
            if (lines.get(i).startsWith("#") || !user[0].equals(form.get("UserName"))
                    || !user[1].equals(form.get("Password"))) {
                continue;
            }
            if (!changePassword) {
                xml = "<status>Success</status><message>Login successful</message><Name>" + escape(user[2])
                        + "</Name><Usertype>" + escape(user[3]) + "</Usertype><whatsapp>" + escape(user[4])
                        + "</whatsapp><ChangePassFirst>" + escape(user[5]) + "</ChangePassFirst>";
            } else if (!user[1].equals(form.get("OldPassword"))) {
                xml = failure("Old password is wrong");
            } else if (form.getOrDefault("NewPassword", "").isEmpty() || form.get("NewPassword").contains("\t")) {
                xml = failure("Invalid new password");
            } else {
                user[1] = form.get("NewPassword");
                user[5] = "0";
                lines.set(i, String.join("\t", user));
                Files.write(users, lines);
                xml = "<status>Success</status><message>Password changed successfully</message>";
            }
            break;
        }
        byte[] body = ("<data>" + xml + "</data>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String failure(String message) {
        return "<status>Failure</status><message>" + message + "</message>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
