/*
 * Stand-in for the AppHype ad server, which is not rebuilt here: a small HTTP server on a loopback
 * port. It checks each request's signature, answers an ad request with one campaign of the asked
 * ad unit (1 is video) and orientation, serves that campaign's images and video, and prints and
 * keeps each event it gets.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONObject;

public class AdServer {
	private static final String Api = "/hype/1.0/adRequest/";
	private static final String[] ImageNames = { "image", "icon1", "icon2", "icon3", "icon4" };
	private static final Color[] ImageColours = { Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW, Color.MAGENTA };

	private final HttpServer server;
	private final ExecutorService handlers = Executors.newCachedThreadPool();
	private final String apiKey;
	private final String secretKey;
	/** Each request the server accepted: its JSON body with the "event" it was posted to. */
	public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();
	/** The package that the campaigns promote. */
	public volatile String promotedPackage = "com.example.promoted.game";
	/** How many of the four icons the campaigns list. */
	public volatile int icons = 4;
	/** The video campaign's settings. */
	public volatile int lockTime = 3000;
	public volatile boolean allowSkip = true, allowHide = false, allowClick = true;
	/** When set, each ad request and image waits for a permit of it before it is answered. */
	public volatile Semaphore hold;

	public AdServer(int port, String apiKey, String secretKey) throws IOException {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(handlers);
		server.createContext(Api, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answerPost(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					reply(exchange, 500, fault("1500"), "application/json");
				}
			}
		});
		server.createContext("/video/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// a placeholder: nothing here decodes video
				reply(exchange, 200, "placeholder video".getBytes(StandardCharsets.UTF_8), "video/mp4");
			}
		});
		server.createContext("/images/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answerImage(exchange);
			}
		});
	}

	public AdServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		handlers.shutdown();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	private void answerPost(HttpExchange exchange) throws Exception {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> signed = new TreeMap<String, String>();
		signed.put("apiKey", exchange.getRequestHeaders().getFirst("apiKey"));
		signed.put("version", exchange.getRequestHeaders().getFirst("version"));
		signed.put("timeStamp", exchange.getRequestHeaders().getFirst("timeStamp"));
		signed.put("body", body);
		if (!apiKey.equals(signed.get("apiKey")) || !sign(signed).equals(exchange.getRequestHeaders().getFirst("signature"))) {
			System.out.println("ad server refused a request: wrong signature");
			reply(exchange, 401, fault("1401"), "application/json");
			return;
		}
		String event = exchange.getRequestURI().getPath().substring(Api.length());
		JSONObject request = new JSONObject(body);
		request.put("event", event);
		JSONObject response = new JSONObject().put("success", true);
		if (event.isEmpty()) {
			waitForHold();
			response = campaign(request.optInt("adUnit"), request.optInt("orientation"), request);
		}
		System.out.println("ad server got " + (event.isEmpty() ? "adRequest adUnit=" + request.optInt("adUnit")
				: event + " campaignId=" + request.optString("campaignId") + " campaignPackage=" + request.optString("campaignPackage")));
		received.add(request);
		reply(exchange, 200, new JSONObject().put("apphype", new JSONObject().put("response", response)).toString(), "application/json");
	}

	private JSONObject campaign(int adUnit, int orientation, JSONObject request) throws Exception {
		JSONObject images = new JSONObject().put("imageUrl", baseUrl() + "/images/image.png");
		for (int i = 1; i <= icons; i++) {
			images.put("iconUrl" + i, baseUrl() + "/images/icon" + i + ".png");
		}
		JSONObject campaign = new JSONObject()
				.put("success", true)
				.put("campaignPackage", promotedPackage)
				.put("campaignId", "campaign-" + adUnit)
				.put("campaignType", adUnit == 1 ? "video" : "interstitial")
				.put("adHtml", "<html><body style=\"margin:0;background:#222\"><img src=\"##imageUrl##\" width=\"100%\"/>"
						+ "<p><img src=\"##iconUrl1##\"/><img src=\"##iconUrl2##\"/><img src=\"##iconUrl3##\"/><img src=\"##iconUrl4##\"/></p></body></html>")
				.put("orientation", orientation)
				.put("adUnit", adUnit)
				.put("refreshTime", 600)
				.put("actionUrl", "market://details?id=" + promotedPackage)
				.put("images", images)
				.put("deviceWidth", request.optInt("deviceWidth"))
				.put("deviceHeight", request.optInt("deviceHeight"))
				.put("background", 0);
		if (adUnit == 1) {
			campaign.put("video", new JSONObject().put("url", baseUrl() + "/video/ad.mp4").put("lockTime", lockTime)
					.put("allowSkip", allowSkip).put("allowHide", allowHide).put("allowClick", allowClick));
		}
		return campaign;
	}

	private String sign(Map<String, String> params) throws Exception {
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			data.append(entry.getKey()).append(entry.getValue());
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8)));
	}

	private static String fault(String appErrorCode) {
		return "{\"appHypeFault\":{\"appErrorCode\":\"" + appErrorCode + "\"}}";
	}

	/** Each image is a solid colour of its own, so that one can tell on screen which is which. */
	private void answerImage(HttpExchange exchange) throws IOException {
		waitForHold();
		String name = exchange.getRequestURI().getPath().substring("/images/".length()).replace(".png", "");
		for (int i = 0; i < ImageNames.length; i++) {
			if (ImageNames[i].equals(name)) {
				BufferedImage image = new BufferedImage(i == 0 ? 240 : 48, i == 0 ? 160 : 48, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < image.getWidth(); x++) {
					for (int y = 0; y < image.getHeight(); y++) {
						image.setRGB(x, y, ImageColours[i].getRGB());
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				reply(exchange, 200, png.toByteArray(), "image/png");
				return;
			}
		}
		reply(exchange, 404, new byte[0], "image/png");
	}

	private void waitForHold() {
		Semaphore permits = hold;
		if (permits != null) {
			permits.acquireUninterruptibly();
		}
	}

	private static void reply(HttpExchange exchange, int status, String body, String type) throws IOException {
		reply(exchange, status, body.getBytes(StandardCharsets.UTF_8), type);
	}

	private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
