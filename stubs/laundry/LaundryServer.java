// Replacement of the app's laundry back end (http://api.laundry.example/userappserver-web/...) for local runs and tests.
package laundry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The laundry back end on loopback. The app reaches it as an HTTP proxy (http.proxyHost /
 * http.proxyPort), so requests come with absolute URIs; only the path counts. Serves every
 * /userappserver-web/&lt;path&gt;.do call of the app's req/ classes (form-encoded POST, answers
 * {"succFlag":..,"msg":..,"data":..}), the apk the upgrade check points to, and the campaign page.
 */
public class LaundryServer {

	static final String ROOT = "/userappserver-web/";

	private final HttpServer server;
	private final ExecutorService executor;
	private final LaundryStore store;
	private final byte[] apk;
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final Map<String, LaundryStore.Result> nextAnswers = new ConcurrentHashMap<String, LaundryStore.Result>();

	private LaundryServer(int port) throws IOException {
		store = new LaundryStore();
		apk = makeApk(store.seed.app.latestVersionName);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "laundry-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain; charset=UTF-8",
						String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				exchange.close();
			}
		});
	}

	/** Starts the back end on 127.0.0.1:port (0 = any free port) with a fresh state from the seed. */
	public static LaundryServer start(int port) {
		try {
			LaundryServer s = new LaundryServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last SMS code sent to phone and not yet used by a registration, or null. */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			return store.smsCodes.get(phone);
		}
	}

	/**
	 * The next call to path (the part between /userappserver-web/ and .do) gets this answer instead
	 * of the back end's own, e.g. succFlag false with a message, as the real back end may give.
	 */
	public void answerNext(String path, boolean succFlag, String msg, Object data) {
		nextAnswers.put(path, new LaundryStore.Result(succFlag, msg, data));
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		LaundryServer s = start(port);
		System.out.println(s.port());
	}

	// ----------------------------------------------------------------------

	private void handle(HttpExchange exchange) throws IOException {
		// absolute URI (proxy form) or plain path: getPath() is the path either way
		String path = exchange.getRequestURI().getPath();
		if (path == null || !path.startsWith(ROOT)) {
			notFound(exchange);
			return;
		}
		String rest = path.substring(ROOT.length());
		Map<String, String> params = new LinkedHashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);

		if (rest.equals("apk/" + store.seed.app.apkName)) {
			send(exchange, 200, "application/vnd.android.package-archive", apk);
		} else if (store.seed.campaign != null && rest.equals(store.seed.campaign.marketingUrl)) {
			send(exchange, 200, "text/html; charset=UTF-8",
					campaignPage(params).getBytes(StandardCharsets.UTF_8));
		} else if (rest.endsWith(".do")) {
			String call = rest.substring(0, rest.length() - ".do".length());
			LaundryStore.Result r = nextAnswers.remove(call);
			if (r == null) {
				r = store.call(call, params);
			}
			if (r == null) {
				notFound(exchange);
				return;
			}
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("succFlag", r.succFlag);
			body.put("msg", r.msg);
			body.put("data", r.data);
			send(exchange, 200, "application/json; charset=UTF-8",
					gson.toJson(body).getBytes(StandardCharsets.UTF_8));
		} else {
			notFound(exchange);
		}
	}

	/**
	 * The campaign page (MarketingActivity loads it with uname and marketingId). action=get takes
	 * the red packet; the share button goes through the app's "localShare" JS bridge as "a:b".
	 */
	private String campaignPage(Map<String, String> params) {
		LaundryStore.Campaign c = store.seed.campaign;
		String uname = LaundryStore.trim(params.get("uname"));
		String marketingId = LaundryStore.trim(params.get("marketingId"));
		String line;
		if ("get".equals(params.get("action"))) {
			line = esc(store.claimCampaign(uname, marketingId));
		} else if (!c.open) {
			line = "活动已结束";
		} else if (store.canClaim(uname)) {
			line = "<a id=\"get\" href=\"?uname=" + esc(uname) + "&amp;marketingId=" + esc(marketingId)
					+ "&amp;action=get\">领取" + LaundryStore.money(new BigDecimal(c.amount)) + "元红包</a>";
		} else if (store.findUserByPhone(uname) == null) {
			line = "请先在应用中验证手机号";
		} else {
			line = "您已领取过本次红包";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(c.title)
				+ "</title></head><body><h2>" + esc(c.title) + "</h2><p id=\"result\">" + line
				+ "</p><button id=\"share\" onclick=\"window.localShare.share('" + esc(uname) + ":"
				+ esc(marketingId) + "')\">分享给好友</button></body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head) {
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	/**
	 * The apk the upgrade check points to: a zip (as an apk is) holding a manifest line and some
	 * stored filler, large enough for the download to report progress in several steps.
	 */
	private static byte[] makeApk(String versionName) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
		zip.write(("Manifest-Version: 1.0\r\nCreated-By: laundry back end replacement\r\nVersion-Name: "
				+ versionName + "\r\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		byte[] filler = new byte[256 * 1024];
		new Random(versionName.hashCode()).nextBytes(filler);
		ZipEntry data = new ZipEntry("assets/filler.bin");
		data.setMethod(ZipEntry.STORED);
		data.setSize(filler.length);
		CRC32 crc = new CRC32();
		crc.update(filler);
		data.setCrc(crc.getValue());
		zip.putNextEntry(data);
		zip.write(filler);
		zip.closeEntry();
		zip.close();
		return bos.toByteArray();
	}
}
