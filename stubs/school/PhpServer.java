// Stand-in for the school's PHP server, which can't be had here: plain JDK. It answers POST
// prisma/index.php/admin/get_section and .../data/get_section with a JSON array of the sections in
// a data file (lines "classesID,classes,sectionID,section"), read anew on each request; when the
// file can't be read it answers 500.
// Run: java stubs/school/PhpServer.java stubs/sections.csv 8089
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PhpServer
{
    public static HttpServer start(final Path data, int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        HttpHandler get_section = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = 200;
                StringBuilder body = new StringBuilder("[");
                try {
                    for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
                        String[] f = line.split(",");
                        if (f.length < 4) continue;
                        if (body.length() > 1) body.append(',');
                        body.append(String.format("{\"classesID\":\"%s\",\"classes\":\"%s\",\"sectionID\":\"%s\",\"section\":\"%s\"}",
                                f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim()));
                    }
                    body.append(']');
                } catch (IOException e) {
                    code = 500;
                    body = new StringBuilder("{\"error\":\"no sections\"}");
                }
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        };
        server.createContext("/prisma/index.php/admin/get_section", get_section);
        server.createContext("/prisma/index.php/data/get_section", get_section);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        start(Paths.get(args[0]), Integer.parseInt(args[1]));
    }
}
