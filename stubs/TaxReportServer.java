// Stand-in for the remote tax report service, which cannot be reached from here.
// Start: java stubs/TaxReportServer.java PORT DIR
// It serves the file in DIR/{id}/ for GET .../taxComplianceReport/{id}/attachment.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers HTTP requests: 401 without the fixed Basic credential, else the first listed file in
 * dir's folder named by the path's id, else 404.
 */
public class TaxReportServer {

	static File dir;

	public static void main(String[] args) throws IOException {
		dir = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", TaxReportServer::handle);
		server.start();
	}

	static void handle(HttpExchange ex) throws IOException {
		String auth = "Basic " + Base64.getEncoder().encodeToString("USERNAME:PASSWORD".getBytes());
		Matcher m = Pattern.compile(".*/taxComplianceReport/([^/]+)/attachment").matcher(ex.getRequestURI().getPath());
		File[] files = m.matches() ? new File(dir, m.group(1)).listFiles(File::isFile) : null;
		if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			ex.sendResponseHeaders(401, -1);
		} else if (files == null || files.length == 0) {
			ex.sendResponseHeaders(404, -1);
		} else {
			byte[] body = Files.readAllBytes(files[0].toPath());
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + files[0].getName());
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

}
