/*
 * Each test runs against a local HTTP server that answers only requests carrying one fixed Basic
 * Authorization header, returning a small byte body and, when set, a Content-Disposition header.
 * download points FileGetClient at that server through the url and downloadDir system properties,
 * then runs its main. The tests check the saved name and bytes, and that a missing or escaping
 * name throws IOException with nothing written.
 */
package util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class FileGetClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	HttpServer server;
	String disposition;
	/**
	 * The zero, negative and newline bytes make the byte comparison fail if the saved file is
	 * altered.
	 */
	byte[] body = {'%', 0, -1, 10};

	@Before
	public void start() throws IOException {
		// Port 0 takes a free port, which download reads back.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			if (!"Basic VVNFUk5BTUU6UEFTU1dPUkQ=".equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				ex.sendResponseHeaders(401, -1);
			} else {
				// With null, no header is sent; the missing-name case relies on this.
				if (disposition != null) ex.getResponseHeaders().set("Content-Disposition", disposition);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	File download(String disposition) throws IOException {
		this.disposition = disposition;
		File dl = new File(tmp.getRoot(), "dl");
		dl.mkdir();
		System.setProperty("url", "http://localhost:" + server.getAddress().getPort() + "/taxComplianceReport/1272/attachment");
		System.setProperty("downloadDir", dl.getPath() + File.separator);
		FileGetClient.main(new String[0]);
		return dl;
	}

	@Test
	public void savesAttachmentUnderAnnouncedName() throws IOException {
		File dl = download("attachment; filename=report.pdf");
		// Both downloads share the folder, so the first file must remain.
		download("attachment; filename=\"quoted.pdf\"");
		assertTrue(new File(dl, "quoted.pdf").isFile());
		assertArrayEquals(body, Files.readAllBytes(new File(dl, "report.pdf").toPath()));
	}

	@Test
	public void refusesNameOutsideFolderOrMissing() {
		for (String name : new String[] {"attachment; filename=../escape.pdf", null}) {
			try {
				download(name);
				fail();
			} catch (IOException e) {
				assertTrue(e.getMessage().startsWith("Attachment file name resolves outside the download folder"));
			}
		}
		// The temporary root holds only dl, and dl is empty, so neither refused download wrote
		// anything.
		assertArrayEquals(new String[] {"dl"}, tmp.getRoot().list());
		assertArrayEquals(new String[0], new File(tmp.getRoot(), "dl").list());
	}

}
