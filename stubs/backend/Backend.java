/*
 * STAND-IN for the app's backend, which cannot be had here. A small JDK HttpServer that does the
 * backend's work for the app's tasks, on this machine:
 *   POST /statistic, /mobileinfo   records the posted form (printed to stdout)
 *   GET  /startimage               the start cover image (start.png beside this file)
 *   GET  /res/<path>               resource files from res/ beside this file
 *   GET  /hcode?code=, /colorcode?code=   the code's content from codes.properties, else 404
 *   POST /identify                 a plain description computed from the uploaded image
 * Run from the project's root: java stubs/backend/Backend.java [port]   (port 8090 by default)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.imageio.ImageIO;

public class Backend {

	private static final Path HOME = Paths.get("stubs", "backend");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/statistic", Backend::record);
		server.createContext("/mobileinfo", Backend::record);
		server.createContext("/startimage", exchange -> sendFile(exchange, HOME.resolve("start.png")));
		server.createContext("/res/", exchange -> sendFile(exchange,
				HOME.resolve("res").resolve(exchange.getRequestURI().getPath().substring(5)).normalize()));
		server.createContext("/hcode", Backend::resolve);
		server.createContext("/colorcode", Backend::resolve);
		server.createContext("/identify", Backend::identify);
		server.start();
		System.out.println("Backend stand-in on http://localhost:" + port + "/");
	}

	private static void record(HttpExchange exchange) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println(exchange.getRequestURI().getPath() + " " + URLDecoder.decode(form, "UTF-8"));
		send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
	}

	private static void resolve(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String code = "";
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("code=")) {
				code = URLDecoder.decode(pair.substring(5), "UTF-8");
			}
		}
		Properties codes = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(
				HOME.resolve("codes.properties").toFile()), StandardCharsets.UTF_8)) {
			codes.load(in);
		}
		String content = codes.getProperty(exchange.getRequestURI().getPath().substring(1) + "." + code);
		send(exchange, content == null ? 404 : 200,
				(content == null ? "unknown code" : content).getBytes(StandardCharsets.UTF_8));
	}

	private static void identify(HttpExchange exchange) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
		if (image == null) {
			send(exchange, 400, "not an image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long r = 0, g = 0, b = 0;
		int n = image.getWidth() * image.getHeight();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				r += (rgb >> 16) & 0xff;
				g += (rgb >> 8) & 0xff;
				b += rgb & 0xff;
			}
		}
		long brightness = (r + g + b) / (3L * n);
		String answer = String.format("图像 %dx%d，平均颜色 #%02x%02x%02x，%s", image.getWidth(), image.getHeight(),
				r / n, g / n, b / n, brightness > 127 ? "明亮" : "较暗");
		send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendFile(HttpExchange exchange, Path file) throws IOException {
		if (file.startsWith(HOME) && Files.isRegularFile(file)) {
			send(exchange, 200, Files.readAllBytes(file));
		} else {
			send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
