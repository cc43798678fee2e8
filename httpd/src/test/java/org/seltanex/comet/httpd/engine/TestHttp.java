/*
 * Writes files relative to the working directory and speaks minimal HTTP over one socket. send
 * writes each request, then parses its response before sending the next, so several requests share
 * one keep-alive connection. A response is read as a status line, then headers up to an empty
 * line, then exactly Content-Length bytes of UTF-8 body.
 */
package org.seltanex.comet.httpd.engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * テスト用: サーバのホームにファイルを置き、1接続でHTTPリクエストを送る.
 */
public class TestHttp {
	/**
	 * Taken from the second space-separated token of the status line, e.g. 200 from "HTTP/1.1 200
	 * OK".
	 */
	public int state;
	/**
	 * Keys are lowercased and values trimmed; a repeated header keeps its last value.
	 */
	public HashMap<String, String> header = new HashMap<String, String>();
	public String body;

	/**
	 * ホーム(作業ディレクトリ)にファイルを作成.
	 */
	public static void write(String path, String text) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF8"));
	}

	/**
	 * 1つの接続で、リクエストを順に送り、応答を読む.
	 */
	public static TestHttp[] send(int port, String... requests) throws Exception {
		TestHttp[] ret = new TestHttp[requests.length];
		Socket socket = new Socket("localhost", port);
		try {
			InputStream in = socket.getInputStream();
			for (int i = 0; i < requests.length; i++) {
				// The added CRLF is the blank line that ends the header block, so callers end each
				// header line with CRLF but leave out the blank line.
				socket.getOutputStream().write((requests[i] + "\r\n").getBytes("UTF8"));
				ret[i] = read(in);
			}
		} finally {
			socket.close();
		}
		return ret;
	}

	/**
	 * GETリクエスト.
	 */
	public static TestHttp get(int port, String path) throws Exception {
		return send(port, "GET " + path + " HTTP/1.1\r\nHost: localhost\r\n")[0];
	}

	private static TestHttp read(InputStream in) throws Exception {
		TestHttp ret = new TestHttp();
		String line = line(in);
		ret.state = Integer.parseInt(line.split(" ")[1]);
		while ((line = line(in)).length() > 0) {
			int p = line.indexOf(":");
			ret.header.put(line.substring(0, p).toLowerCase(), line.substring(p + 1).trim());
		}
		// Every response must carry Content-Length; without it parseInt receives null and throws
		// NumberFormatException.
		byte[] b = new byte[Integer.parseInt(ret.header.get("content-length"))];
		// read may return fewer bytes than asked, so reading repeats until the body is full.
		for (int n = 0; n < b.length;) {
			n += in.read(b, n, b.length - n);
		}
		ret.body = new String(b, "UTF8");
		return ret;
	}

	private static String line(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		// Reads byte by byte up to LF; trim then drops the CR, and an end of stream before LF
		// throws EOFException.
		while ((c = in.read()) != '\n') {
			if (c == -1) {
				throw new java.io.EOFException();
			}
			buf.write(c);
		}
		return buf.toString("UTF8").trim();
	}
}
