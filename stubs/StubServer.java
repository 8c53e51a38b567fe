// Stand-in for LaboHub's remote servers, for runs on this machine: serves the files of a data
// folder by path (catalog, MicroG release, APKs, icons) and answers the activation POST. The
// activation server is a licence server, so this stand-in always refuses.
// Run: java stubs/StubServer.java PORT DATA_DIR
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class StubServer {
  public static void main(String[] args) throws Exception {
    Path data = Path.of(args[1]);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      byte[] body;
      int status = 200;
      if (exchange.getRequestURI().getPath().equals("/api/activate")) {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("activate " + request);
        boolean blank = request.matches("(?s).*\"code\"\\s*:\\s*\"\".*");
        status = 403;
        body = ("{\"ok\":false,\"error\":\"" + (blank ? "Kode aktivasi kosong" : "Kode aktivasi tidak valid") + "\"}").getBytes();
      } else {
        Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (file.startsWith(data) && Files.isRegularFile(file)) body = Files.readAllBytes(file);
        else { status = 404; body = "{}".getBytes(); }
      }
      exchange.sendResponseHeaders(status, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    System.out.println("StubServer on 127.0.0.1:" + args[0]);
  }
}
