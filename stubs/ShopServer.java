// Stand-in for the shop's web system, which can't be had here: it serves the sign-in page
// (<system>/trata_login.php) and the app params service (/app_api/get/params.php) on this machine,
// from the data files beside it. Run from the project folder: java stubs/ShopServer.java <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

    // users.txt: login;password;e-mail (the e-mail may be empty)
    static final List<String> USERS = read("users.txt");
    // params.txt: app id;system path on this host;splash phrase;load error phrase
    static final List<String> PARAMS = read("params.txt");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ShopServer::handle);
        server.start();
        System.out.println("ShopServer listening on " + server.getAddress().getPort());
    }

    static List<String> read(String name) {
        try {
            return Files.readAllLines(Path.of("stubs", name));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String answer = null;
        for (String line : PARAMS) {
            String[] p = line.split(";", -1);
            if (path.equals("/app_api/get/params.php") && p[0].equals(form.get("id"))) {
                answer = "{\"url_sistema\":" + json("http://" + exchange.getRequestHeaders().getFirst("Host") + p[1])
                        + ",\"frase_splash\":" + json(p[2]) + ",\"frase_erro_load\":" + json(p[3]) + "}";
            } else if (path.equals(p[1] + "trata_login.php")) {
                answer = login(form.getOrDefault("usuario", ""), form.getOrDefault("senha", ""));
            }
        }
        byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String login(String usuario, String senha) {
        if (usuario.isEmpty() || senha.isEmpty())
            return "dados";
        for (String line : USERS) {
            String[] u = line.split(";", -1);
            if (u[0].equals(usuario))
                return !u[1].equals(senha) ? "senha" : u[2].isEmpty() ? "true" : "true#" + u[2];
        }
        return "cliente";
    }

    static String json(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
