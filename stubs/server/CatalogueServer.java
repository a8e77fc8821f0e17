/*
 * Stand-in for the portal's catalogue server (HttpNet.serverUrl), which can't be had here.
 *
 *   java stubs/server/CatalogueServer.java DATA_DIR PORT     (port 0 takes a free one)
 *
 * It prints its base address, then serves from DATA_DIR, read at each request:
 * /ecloudy/app/appVersion, /ecloudy/app/eAppInfos and /ecloudy/app/epics (GET or POST) answer
 * {"INFO":"0000","ERROR":"","RESLUT":...} with appVersion.json, eAppInfos.json or epics.json,
 * and INFO "0001" with an ERROR text when that file can't be read; every other file is served
 * under /NAME as application/octet-stream. "{server}" in the JSON files stands for the base address.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CatalogueServer {

	private static final String API = "/ecloudy/app/";

	public static void main(String[] args) throws IOException {
		Path data = Paths.get(args[0]).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			int status = 200;
			byte[] body;
			if (path.startsWith(API)) {
				String name = path.substring(API.length()) + ".json";
				String json;
				try {
					String result = new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
					json = "{\"INFO\":\"0000\",\"ERROR\":\"\",\"RESLUT\":" + result.replace("{server}", base) + "}";
				} catch (IOException e) {
					json = "{\"INFO\":\"0001\",\"ERROR\":\"" + name + " can't be read\"}";
				}
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				body = json.getBytes(StandardCharsets.UTF_8);
			} else {
				Path file = data.resolve(path.substring(1)).normalize();
				if (file.startsWith(data) && Files.isRegularFile(file)) {
					exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
					body = Files.readAllBytes(file);
				} else {
					status = 404;
					body = new byte[0];
				}
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println(base);
	}
}
