/*
 * Runs FileUploadAsyncTask against a local HTTP server and checks the exact request it builds.
 * That request is a multipart/form-data POST carrying text fields and a file, plus the cookie
 * passed to the constructor. The server's handler stores the Content-Type, Cookie and body of the
 * last request in fields, and the test reads them after doInBackground returns. Each test gets its
 * own server, started in startServer and stopped in stopServer.
 */
package com.briveno.android.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploadAsyncTaskTest {
	private HttpServer server;
	/**
	 * Written by the server's handler for the last request and read by the test afterwards.
	 */
	private String contentType, cookie, body;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port on loopback, so url() must read the bound port
		// back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			cookie = exchange.getRequestHeaders().getFirst("Cookie");
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			body = bytes.toString("UTF-8");
			// Only this path gets 200. Any other path gets 500 with the same body, which drives
			// the task's failure branch.
			boolean ok = exchange.getRequestURI().getPath().equals("/api/track/post");
			byte[] reply = "{\"status\":0}".getBytes("UTF-8");
			exchange.sendResponseHeaders(ok ? 200 : 500, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Builds the URL from the host and port the server actually bound.
	 */
	private String url(String path) {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
	}

	/** A travel note: text fields and a photo in one multipart POST with the session cookie; a failed upload gives no result. */
	@Test
	public void postsMultipartWithCookie() throws Exception {
		File photo = File.createTempFile("IMG_1", ".jpg");
		Files.write(photo.toPath(), "JPEGDATA".getBytes("UTF-8"));
		List<UpParameter> parameters = new ArrayList<UpParameter>();
		UpParameter title = new UpParameter();
		title.name = "title";
		title.data = "西湖";
		parameters.add(title);
		UpParameter file = new UpParameter();
		file.name = "photos";
		file.type = UpParameter.ParType.File;
		file.data = photo.getPath();
		parameters.add(file);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FileUploadAsyncTask task = new FileUploadAsyncTask(activity, parameters, "sid=abc123");
		// doInBackground is called directly on the test thread, so the upload runs synchronously.
		// The server's fields are set by the time it returns.
		assertEquals("{\"status\":0}", task.doInBackground(url("/api/track/post")));
		assertEquals("sid=abc123", cookie);
		// 9 is the length of "boundary=", so this takes everything after it as the boundary
		// string.
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		assertTrue(contentType.startsWith("multipart/form-data"));
		// Splitting on "--" plus the boundary gives four pieces. They are the empty text before
		// the first delimiter, the title part, the file part, and "--\r\n" after the closing
		// delimiter. That means one part per parameter, in list order.
		String[] parts = body.split("--" + boundary);
		assertEquals(4, parts.length);
		assertEquals("", parts[0]);
		// The body was decoded as UTF-8, so the Chinese title matches only if the task sent it in
		// UTF-8.
		assertTrue(parts[1].contains("name=\"title\"\r\n\r\n西湖\r\n"));
		assertTrue(parts[2].contains("filename=\"" + photo.getName() + "\"\r\n\r\nJPEGDATA\r\n"));
		assertEquals("--\r\n", parts[3]);

		// A 500 reply makes doInBackground give null instead of the body.
		assertNull(task.doInBackground(url("/api/missing")));
	}
}
