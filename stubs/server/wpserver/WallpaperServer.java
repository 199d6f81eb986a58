/*
 * Stand-in for the wallpaper server (Protocals.strHomeRootURL): a small file server on the JDK's
 * com.sun.net.httpserver. It serves the files of one folder by request path, the part named by a
 * "Range: bytes=a-b" header with 206, and 404 for a missing file. The app reaches it through the
 * JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>).
 * Run on its own: java stubs/server/wpserver/WallpaperServer.java <folder> <port>
 */
package wpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class WallpaperServer {

	/**
	 * Serves strFolder on 127.0.0.1 at iPort (0 for a free one, see getAddress().getPort()).
	 */
	public static HttpServer start(final String strFolder, int iPort) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(strFolder, exchange.getRequestURI().getPath());
				byte[] btBody = new byte[0];
				int iCode = 404;
				if (file.isFile()) {
					btBody = Files.readAllBytes(file.toPath());
					iCode = 200;
					String strRange = exchange.getRequestHeaders().getFirst("Range");
					if (strRange != null && strRange.startsWith("bytes=")) {
						String[] arrRange = strRange.substring(6).split("-");
						int iStart = Integer.parseInt(arrRange[0]);
						int iEnd = arrRange.length > 1 ? Math.min(Integer.parseInt(arrRange[1]),
								btBody.length - 1) : btBody.length - 1;
						exchange.getResponseHeaders().set("Content-Range",
								"bytes " + iStart + "-" + iEnd + "/" + btBody.length);
						btBody = Arrays.copyOfRange(btBody, iStart, iEnd + 1);
						iCode = 206;
					}
				}
				System.out.println("WallpaperServer: " + exchange.getRequestURI() + " " + iCode);
				try {
					exchange.sendResponseHeaders(iCode, btBody.length == 0 ? -1 : btBody.length);
					OutputStream out = exchange.getResponseBody();
					out.write(btBody);
					out.close();
				} catch (IOException e) {
					// the client hung up early, as after reading only the length
				}
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args[0], Integer.parseInt(args[1]));
		System.out.println("WallpaperServer: serving " + args[0] + " on 127.0.0.1:"
				+ server.getAddress().getPort());
	}
}
