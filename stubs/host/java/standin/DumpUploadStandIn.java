/*
 * Stand-in for the dump upload server that C2Java2.httppostDump posts to: it takes the
 * multipart/form-data POST at /upload.php, saves the uploaded file's bytes under their file name
 * into the folder it is given, and answers 200. It listens on 127.0.0.1; the JVM's http.proxyHost
 * and http.proxyPort point the code's fixed URL at it.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DumpUploadStandIn {

	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** Starts the server on a free port of 127.0.0.1. */
	public static HttpServer start(final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/upload.php", exchange -> {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = exchange.getRequestBody().readAllBytes();
			int status = 400;
			if ("POST".equals(exchange.getRequestMethod()) && type != null && type.contains("boundary=")) {
				byte[] end = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
				String text = new String(body, StandardCharsets.ISO_8859_1);
				int headersEnd = text.indexOf("\r\n\r\n");
				Matcher name = FILE_NAME.matcher(text.substring(0, Math.max(headersEnd, 0)));
				int dataEnd = headersEnd < 0 ? -1 : text.indexOf(new String(end, StandardCharsets.ISO_8859_1), headersEnd + 4);
				if (name.find() && dataEnd >= 0) {
					File target = new File(folder, new File(name.group(1)).getName());
					Files.write(target.toPath(), Arrays.copyOfRange(body, headersEnd + 4, dataEnd));
					status = 200;
				}
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		return server;
	}
}
