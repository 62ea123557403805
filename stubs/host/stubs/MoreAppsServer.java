// Stand-in for the more-apps server that Apis.Host names, on this machine (the JDK's HTTP server).
// GET .../planet_tools_app_studio_exit_1/<app id> answers the file <app id>.json of its data
// folder, {privacy_link, ac_link, data: [{application_name, application_link, icon}]}, and 404 for
// an app id that it has no list for.
// On its own: java stubs/host/stubs/MoreAppsServer.java stubs/data 8080
// and Apis.Host = "http://127.0.0.1:8080/diversity/service/app_link/".
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MoreAppsServer {

    /** Serves the lists of dataFolder on 127.0.0.1; port 0 takes a free port. */
    public static HttpServer start(Path dataFolder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            Path list = dataFolder.resolve(path[path.length - 1] + ".json");
            boolean found = path.length > 1 && path[path.length - 2].equals("planet_tools_app_studio_exit_1")
                    && Files.isRegularFile(list);
            byte[] body = found ? Files.readAllBytes(list) : "no list for this app".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("More-apps stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
