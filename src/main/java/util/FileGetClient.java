/*
 * Downloads one attachment over HTTP GET with Basic authentication and saves it under a download
 * folder. The URL and folder come from system properties, with defaults. The saved name is the
 * folder string followed by the name taken from the response's Content-Disposition headers, and it
 * is checked to stay inside that folder before any byte is written.
 */
package util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FileGetClient {

	public static void main(String[] args) throws IOException {


		HttpClient httpclient = new DefaultHttpClient();

		try {
			String url = System.getProperty("url", "https://www1.gsis.gr/testgsisapps/cpaudit/cpaauditservice/taxComplianceReport/1272/attachment");

			String downloadDir = System.getProperty("downloadDir", "C:\\Temp\\");
			// The name is built by plain concatenation, so downloadDir must end with a path
			// separator; for example "C:\Temp\" plus "r.pdf" gives "C:\Temp\r.pdf".
			String filename  = downloadDir;

			HttpGet httpGet = new HttpGet(url);

			String userPass = "USERNAME" + ":" + "PASSWORD";
			// Basic authentication sends the base64 of "user:password" in the Authorization
			// header.
			String encoding = Base64Conversions.base64Encode(userPass.getBytes());
			httpGet.setHeader("Authorization", "Basic " + encoding);
			

			HttpResponse response = httpclient.execute(httpGet);

	        HttpEntity resEntity = response.getEntity();
	
	        if (resEntity != null) {
	        	// append the file name given after "=" in each Content-Disposition header
	        	for(Header h: response.getHeaders("Content-Disposition")) {
	        		// Each header's text after its last "=", unquoted, is appended, so several headers
	        		// concatenate into one name.
	        		filename += h.getValue().substring(h.getValue().lastIndexOf("=") + 1, h.getValue().length()).replace("\"", "");
	        	}
	        	
	        	File baseFolder = new File(downloadDir).getCanonicalFile();
	        	File targetFile = new File(filename).getCanonicalFile();
	        	// Canonical paths resolve ".." segments, so a header name like "../x" lands
	        	// outside the folder and is rejected; an empty name resolves to the folder itself
	        	// and is rejected too.
	        	if (!targetFile.toPath().startsWith(baseFolder.toPath()) || targetFile.equals(baseFolder)) {
	        		throw new IOException("Attachment file name resolves outside the download folder: " + filename);
	        	}
	        	
	        	try (FileOutputStream fos  = new FileOutputStream(targetFile)) {
	        	int read = 0;
	            byte[] bytes = new byte[1024];

	            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
	            while((read = resEntity.getContent().read(bytes))!=-1) {
	                fos.write(bytes, 0, read);
	            }
	            resEntity.getContent().close();
	        	fos.flush();
	        	fos.close();
	        	}
	        }
        EntityUtils.consume(resEntity);

		} finally {

			try {
				// Releases the client's connections; failures here are ignored so they cannot mask
				// an exception thrown from the try block.
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {

			}

		}
	}

}
