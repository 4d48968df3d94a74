package loginserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's login server (the server itself is not rebuilt): a JDK HTTP server on a
 * loopback port. Point http.proxyHost/http.proxyPort at it and the requests for the code's hosts
 * reach it.
 * - GET .../Home/Login/login answers {"code":0 or 1,"sid":...}: code 0 when sign is the MD5 of the
 *   signed parameters in key order, each "k=v" joined by "&", followed by the salt.
 * - POST .../Client/appInit.html and .../Client/logAppEvent answer 200 and keep the body.
 */
public class LoginServer {
	private static final String SIGN_SALT = "YOUR_SIGN_SALT";
	private static final String[] SIGNED_KEYS = {"aid", "cd", "cps", "phone_model", "plat", "pwd",
			"sdk", "sdkapp", "sdkid", "sid", "v"};

	private final HttpServer mServer;
	private final Map<String, List<String>> mBodies = new HashMap<String, List<String>>();

	public LoginServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** The bodies posted so far to the path that ends with name, such as "logAppEvent". */
	public synchronized List<String> getBodies(String name) {
		List<String> bodies = mBodies.get(name);
		return bodies == null ? new ArrayList<String>() : new ArrayList<String>(bodies);
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String method = exchange.getRequestMethod();
		int code = 200;
		String text;
		if (method.equals("GET") && path.endsWith("/Home/Login/login")) {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			StringBuilder signed = new StringBuilder();
			for (String key : SIGNED_KEYS) {
				String value = query.get(key);
				signed.append(signed.length() == 0 ? "" : "&").append(key).append('=').append(value == null ? "" : value);
			}
			boolean signOk = md5(signed + SIGN_SALT).equals(query.get("sign"));
			text = "{\"code\":" + (signOk ? 0 : 1) + ",\"sid\":\"" + query.get("sid") + "\"}";
		} else if (method.equals("POST") && (name.equals("appInit.html") || name.equals("logAppEvent"))) {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			synchronized (this) {
				if (!mBodies.containsKey(name)) {
					mBodies.put(name, new ArrayList<String>());
				}
				mBodies.get(name).add(body);
			}
			text = "ok";
		} else {
			code = 404;
			text = "not found";
		}
		byte[] bytes = text.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parse(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
