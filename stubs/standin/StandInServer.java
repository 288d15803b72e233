/*
 * Stand-in for the insurer's web service (PublicServices.svc, JSON over HTTPS), the video service
 * and the insurer's plain http pages, images, map tiles and update file. It runs as its own process, keeps
 * users, messages and payment requests in memory, answers from seed.json and prints the SMS it
 * would send. Settings are system properties (see main).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	static final Gson gson = new Gson();
	static final SecureRandom random = new SecureRandom();
	static final Map<String, User> users = new HashMap<>();
	static final Map<String, PaymentRequest> requests = new HashMap<>();
	static JsonObject seed;
	static String httpBase;
	static long assignAfterMs, closeAfterMs;
	static int lastId = 1000;

	static class User {
		String ticket, name, phone, code;
		boolean active;
		List<String> messages = new ArrayList<>();
		JsonArray replies = new JsonArray();
	}

	static class PaymentRequest {
		String id, ticket;
		int refCode;
		long created;
		double lat, lng;
		boolean canceled;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		String https = System.getProperty("standin.https", "https://127.0.0.1:18443");
		httpBase = System.getProperty("standin.http", "http://127.0.0.1:18080").replaceAll("/$", "");
		assignAfterMs = Long.getLong("standin.assignAfterMs", 5000);
		closeAfterMs = Long.getLong("standin.closeAfterMs", 15000);
		seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.seed", "stubs/standin/seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject();

		char[] password = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/standin/server.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		URI secureUri = URI.create(https), plainUri = URI.create(httpBase);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress(secureUri.getHost(), secureUri.getPort()), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
		secure.createContext("/", StandInServer::HandleSecure);
		secure.setExecutor(Executors.newCachedThreadPool());
		HttpServer plain = HttpServer.create(new InetSocketAddress(plainUri.getHost(), plainUri.getPort()), 0);
		plain.createContext("/", StandInServer::HandlePlain);
		plain.setExecutor(Executors.newCachedThreadPool());
		secure.start();
		plain.start();
		System.out.println("standin listening " + https + " " + httpBase);
	}

	// The web service at /PublicServices.svc/<Method> and the video list at /videos/
	static void HandleSecure(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			// The app writes only the low 8 bits of each char, so the body is read as ISO-8859-1
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).trim();
			JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
			JsonObject answer = null;
			if (path.startsWith("/videos"))
				answer = Videos();
			else if (path.startsWith("/PublicServices.svc/"))
				answer = Call(path.substring("/PublicServices.svc/".length()), in);
			if (answer == null)
				Send(ex, 404, "text/plain", "not found".getBytes());
			else
				Send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			Send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// Plain http: images named in news and videos, map tiles, the update file and the About us / Contact us pages
	static void HandlePlain(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		String name = path.length > 2 ? path[2] : "";
		JsonObject version = seed.getAsJsonObject("version"), images = seed.getAsJsonObject("images"), news = FindNews(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (path.length == 3 && path[1].equals("img") && images.has(name.replace(".png", ""))) {
			SendPng(ex, 96, 64, Color.decode(images.get(name.replace(".png", "")).getAsString()), null);
		} else if (path.length == 5 && path[1].equals("tiles") && path[4].matches("\\d+\\.png")) {
			// A map tile (z/x/y): a plain land-coloured square with its border and its numbers
			SendPng(ex, 256, 256, new Color(0xf2efe9), path[2] + "/" + path[3] + "/" + path[4].replace(".png", ""));
		} else if (path.length == 3 && path[1].equals("download") && name.equals(version.get("fileName").getAsString())) {
			// The update package: a zip that names the version it stands for
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write((version.get("versionName").getAsString() + " (" + version.get("versionCode").getAsInt() + ")\n").getBytes());
			}
			Send(ex, 200, "application/vnd.android.package-archive", out.toByteArray());
		} else if (path.length == 2 && seed.getAsJsonObject("pages").has(path[1])) {
			JsonObject page = seed.getAsJsonObject("pages").getAsJsonObject(path[1]);
			Send(ex, 200, "text/html; charset=utf-8", Page(Str(page, "Title"), Str(page, "NewsText")));
		} else if (path.length == 3 && path[1].equals("news") && news != null) {
			Send(ex, 200, "text/html; charset=utf-8", Page(Str(news, "Title"), Str(news, "NewsText")));
		} else
			Send(ex, 404, "text/plain", "not found".getBytes());
	}

	// A plain PNG of one colour; a label also gets a grey border and the label's text
	static void SendPng(HttpExchange ex, int width, int height, Color color, String label) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		if (label != null) {
			g.setColor(Color.LIGHT_GRAY);
			g.drawRect(0, 0, width - 1, height - 1);
			g.drawString(label, 8, 20);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		Send(ex, 200, "image/png", out.toByteArray());
	}

	static synchronized JsonObject Call(String method, JsonObject in) throws Exception {
		// GetPrice and GetSaalesPrice wrap their values in "request"
		if (in.has("request"))
			in = in.getAsJsonObject("request");
		switch (method) {
			case "RegisterUser":
				return RegisterUser(in);
			case "ActivateUser":
				return ActivateUser(in);
			case "GetLatestVersionInfo2":
				return VersionInfo(in);
		}
		User user = users.get(Str(in, "userTicket"));
		if (user == null || !user.active)
			return Result(3, "کاربر شناخته نشد یا فعال نشده است", null, null);
		switch (method) {
			case "GetLatestMessages": {
				JsonArray list = user.replies;
				user.replies = new JsonArray();
				return Result(1, "", null, list);
			}
			case "SendMessage":
				return SendMessage(user, in);
			case "GetLatestNewsInfo": {
				JsonArray list = new JsonArray();
				for (JsonElement e : seed.getAsJsonArray("news")) {
					// Only news newer than the newest one the app holds, oldest first
					if (Str(e.getAsJsonObject(), "DateTimePersian").compareTo(Str(in, "latestTime")) > 0) {
						JsonObject news = e.getAsJsonObject().deepCopy();
						news.addProperty("ImageUrl", httpBase + "/img/" + news.remove("image").getAsString() + ".png");
						news.addProperty("NewsUrl", httpBase + "/news/" + news.get("Id").getAsInt());
						list.add(news);
					}
				}
				return Result(1, "", null, list);
			}
			case "AddPaymentRequest": {
				double lat = in.get("lat").getAsDouble(), lng = in.get("lng").getAsDouble();
				// Tehran's bounding box
				if (lat < 35.55 || lat > 35.85 || lng < 51.10 || lng > 51.65)
					return Result(2, "این خدمت فقط در شهر تهران ارائه می شود", null, null);
				PaymentRequest r = new PaymentRequest();
				r.id = String.valueOf(++lastId);
				r.ticket = user.ticket;
				r.refCode = 100000 + random.nextInt(900000);
				r.created = System.currentTimeMillis();
				r.lat = lat;
				r.lng = lng;
				requests.put(r.id, r);
				return Result(1, "درخواست ثبت شد", RequestInfo(r), null);
			}
			case "GetPaymentRequestInfo":
			case "CancelPaymentRequest": {
				PaymentRequest r = requests.get(Str(in, "requestId"));
				if (r == null || !r.ticket.equals(user.ticket))
					return Result(3, "درخواست یافت نشد", null, null);
				if (method.equals("CancelPaymentRequest")) {
					if (Str(RequestInfo(r), "Status").equals("CLOSED"))
						return Result(4, "درخواست بسته شده است", null, null);
					r.canceled = true;
				}
				return Result(1, "", RequestInfo(r), null);
			}
			case "GetProfile":
			case "GetHealthContractList": {
				JsonArray list = new JsonArray();
				JsonObject person = FindPerson(Str(in, "nationalCode"), Str(in, "birthDate"));
				if (person != null)
					for (JsonElement e : person.getAsJsonArray("policies"))
						if (method.equals("GetProfile") || Str(e.getAsJsonObject(), "policyType").equals("33"))
							list.add(Pick(e.getAsJsonObject(), "policyNumber", "policyType", "policyTypeName", "issueDate", "startDate", "endDate"));
				return Result(1, "", null, list);
			}
			case "GetProfilePayment": {
				JsonObject policy = FindPolicy(Str(in, "policyNumber"));
				return Result(1, "", null, policy == null ? new JsonArray() : policy.getAsJsonArray("installments"));
			}
			case "GetOriginality": {
				JsonObject policy = FindPolicy(Str(in, "insNumber").trim());
				if (policy == null)
					return Result(3, "بیمه نامه ای با این شماره یافت نشد", null, null);
				return Result(1, "", Pick(policy, "insuredName", "policyType", "issueDate", "startDate", "endDate"), null);
			}
			case "GetName": {
				JsonObject person = FindPerson(Str(in, "nationalCode"), Str(in, "bYear"));
				if (person == null)
					return Result(3, "شخصی با این مشخصات یافت نشد", null, null);
				return Result(1, "", Info(Str(person, "nationalCode"), Str(person, "firstName") + " " + Str(person, "lastName")), null);
			}
			case "GetOpenHours": {
				String from = System.getProperty("standin.open", "00:00"), to = System.getProperty("standin.close", "24:00");
				String now = LocalTime.now().toString().substring(0, 5);
				JsonObject hours = new JsonObject();
				hours.addProperty("IsAvailableToday", now.compareTo(from) >= 0 && now.compareTo(to) < 0 ? 1 : 0);
				hours.addProperty("FromHour", from);
				hours.addProperty("ToHour", to);
				return Result(1, "", hours, null);
			}
			case "GetInsuredPersonsByContract":
			case "GetPersonDamages":
				return HealthContract(method, in);
			case "GetPrice":
				return Result(1, "", CarRate(in), null);
			case "GetSaalesPrice":
				return Result(1, "", SaalesRate(in), null);
		}
		return null;
	}

	// hashData is Base64 of AES/ECB/PKCS5Padding ciphertext of the UserInfo JSON (MyCrypto's scheme)
	static JsonObject RegisterUser(JsonObject in) {
		JsonObject info;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("IicMobileApp2015".getBytes(StandardCharsets.US_ASCII), "AES"));
			info = JsonParser.parseString(new String(cipher.doFinal(Base64.getMimeDecoder().decode(Str(in, "hashData"))), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			return Result(2, "اطلاعات ثبت نام نامعتبر است", null, null);
		}
		User user = new User();
		user.name = Str(info, "Name");
		user.phone = Str(info, "Phone");
		if (user.phone.isEmpty())
			return Result(2, "شماره همراه وارد نشده است", null, null);
		user.ticket = UUID.randomUUID().toString();
		user.code = String.format("%05d", random.nextInt(100000));
		users.put(user.ticket, user);
		// Stands in for the SMS gateway
		System.out.println("SMS to " + user.phone + ": activation code " + user.code);
		return Result(1, "کد فعال سازی پیامک شد", Info(user.ticket, user.name), null);
	}

	static JsonObject ActivateUser(JsonObject in) {
		User user = users.get(Str(in, "ticket"));
		if (user == null)
			return Result(3, "کاربر شناخته نشد", null, null);
		if (!user.code.equals(Str(in, "userActivationCode").trim()))
			return Result(4, "کد فعال سازی صحیح نیست", null, null);
		user.active = true;
		return Result(1, "حساب کاربری فعال شد", Info(user.ticket, user.name), null);
	}

	static JsonObject VersionInfo(JsonObject in) {
		JsonObject version = seed.getAsJsonObject("version").deepCopy();
		int current = in.get("currentVersionCode").getAsInt(), forcedBelow = version.remove("forcedBelow").getAsInt();
		boolean newer = version.get("versionCode").getAsInt() > current;
		User user = users.get(Str(in, "userTicket"));
		version.addProperty("isNewer", newer);
		version.addProperty("isForcedToInstall", newer && current < forcedBelow);
		version.addProperty("hasNewMessage", user != null && user.active && user.replies.size() > 0);
		version.addProperty("downloadUrl", httpBase + "/download/" + version.get("fileName").getAsString());
		return Result(1, "", version, null);
	}

	// Keeps the message and queues the reply that GetLatestMessages delivers; "##<id>" ends the text
	static JsonObject SendMessage(User user, JsonObject in) {
		String text = new String(Base64.getMimeDecoder().decode(Str(in, "msg")), StandardCharsets.UTF_8).trim();
		if (text.isEmpty())
			return Result(2, "متن پیام خالی است", null, null);
		user.messages.add(text);
		String id = String.valueOf(++lastId);
		user.replies.add(Info(id, "پیام شماره " + user.messages.size() + " شما دریافت شد و به زودی بررسی می شود: " + text + "##" + id));
		return Result(1, "پیام ارسال شد", Info(id, text), null);
	}

	// Waiting, then assigned (the agent drives to the point), then closed, as time goes by; a cancelled request is closed
	static JsonObject RequestInfo(PaymentRequest r) {
		long age = System.currentTimeMillis() - r.created;
		String status = r.canceled ? "CLOSED" : age < assignAfterMs ? "WAITTOASSIGN" : age < closeAfterMs ? "ASSIGNED" : "CLOSED";
		JsonObject info = new JsonObject();
		info.addProperty("Id", r.id);
		info.addProperty("RefCode", r.refCode);
		info.addProperty("Status", status);
		info.addProperty("StatusDesc", r.canceled ? "لغو شد" : age < assignAfterMs ? "در انتظار تعیین کارشناس" : age < closeAfterMs ? "کارشناس در راه است" : "انجام شد");
		if (!r.canceled && age >= assignAfterMs) {
			JsonArray agents = seed.getAsJsonArray("agents");
			JsonObject agent = agents.get(r.refCode % agents.size()).getAsJsonObject();
			double done = Math.min(1, (double) (age - assignAfterMs) / Math.max(1, closeAfterMs - assignAfterMs));
			info.addProperty("Name", Str(agent, "Name"));
			info.addProperty("AgentPhone", Str(agent, "AgentPhone"));
			info.addProperty("AgentLat", agent.get("AgentLat").getAsDouble() + (r.lat - agent.get("AgentLat").getAsDouble()) * done);
			info.addProperty("AgentLng", agent.get("AgentLng").getAsDouble() + (r.lng - agent.get("AgentLng").getAsDouble()) * done);
		}
		return info;
	}

	// The persons a health contract covers (all for its main insured, else the caller), or one person's damage files
	static JsonObject HealthContract(String method, JsonObject in) {
		String nationalCode = Str(in, "nationalCode");
		for (JsonElement c : seed.getAsJsonArray("healthContracts")) {
			JsonObject contract = c.getAsJsonObject();
			if (!Str(contract, "contractNumber").equals(Str(in, "contract")))
				continue;
			JsonArray list = new JsonArray();
			for (JsonElement p : contract.getAsJsonArray("persons")) {
				JsonObject person = p.getAsJsonObject().deepCopy();
				JsonArray damages = person.remove("damages").getAsJsonArray();
				if (!Str(person, "nationalCode").equals(nationalCode) && (method.equals("GetPersonDamages") || !Str(contract, "mainInsuredNationalCode").equals(nationalCode)))
					continue;
				if (method.equals("GetPersonDamages")) {
					for (JsonElement d : damages) {
						JsonObject damage = Pick(person, "nationalCode", "firstName", "lastName");
						for (Map.Entry<String, JsonElement> field : d.getAsJsonObject().entrySet())
							damage.add(field.getKey(), field.getValue());
						damage.addProperty("contractNumber", Str(contract, "contractNumber"));
						damage.addProperty("mainNationalCode", Str(contract, "mainInsuredNationalCode"));
						list.add(damage);
					}
				} else {
					for (String key : new String[]{"contractNumber", "policyHolderName", "mainInsuredName", "mainInsuredNationalCode", "contractStatus"})
						person.addProperty(key, Str(contract, key));
					list.add(person);
				}
			}
			if (list.size() == 0 && method.equals("GetInsuredPersonsByContract"))
				return Result(3, "این کد ملی در این قرارداد نیست", null, null);
			return Result(1, "", null, list);
		}
		return Result(3, "قرارداد یافت نشد", null, null);
	}

	// Hull: 0.6% of the vehicle's value plus 0.2% a cover, 0.8% of the extra parts, less the discounts, plus taxes
	static JsonObject CarRate(JsonObject in) {
		JsonObject rate = new JsonObject();
		long cost = Digits(Str(in, "vehicleCost"));
		if (cost <= 0) {
			rate.addProperty("resultCode", "2");
			rate.addProperty("resultMessage", "ارزش خودرو صحیح نیست");
			return rate;
		}
		long premium = cost * (6 + 2 * Size(in, "covers")) / 1000;
		if (in.has("extraParts"))
			for (JsonElement part : in.getAsJsonArray("extraParts"))
				premium += Digits(part.getAsString().substring(part.getAsString().indexOf(';') + 1)) * 8 / 1000;
		long percent = 0;
		if (in.has("discounts"))
			for (JsonElement d : in.getAsJsonArray("discounts"))
				percent += d.getAsString().equals("NONE_DAMAGE_DISCOUNT") ? 10 * Math.min(4, Digits(Str(in, "hullDiscountYears")))
						: d.getAsString().equals("TRD_NONE_DAMAGE_DISCOUNT") ? 5 * Math.min(4, Digits(Str(in, "trdDiscountYears"))) : 5;
		long discount = premium * Math.min(60, percent) / 100, net = premium - discount;
		long tax = net * 9 / 100, toll = net * 2 / 100, healthTax = net / 100, total = net + tax + toll + healthTax;
		rate.addProperty("resultCode", "1");
		rate.addProperty("resultMessage", "");
		rate.addProperty("Premium", String.valueOf(premium));
		rate.addProperty("totalDiscount", String.valueOf(discount));
		rate.addProperty("tax", String.valueOf(tax));
		rate.addProperty("toll", String.valueOf(toll));
		rate.addProperty("healthTax", String.valueOf(healthTax));
		rate.addProperty("totalPayableAmount", String.valueOf(total));
		rate.addProperty("installPayableAmount", String.valueOf((total + 3) / 4));
		return rate;
	}

	// Third party: a base by sub group for the duration in months, damage surcharges, no-damage discount, delay and taxes
	static JsonObject SaalesRate(JsonObject in) {
		long base = 12000000L + 1500000L * (Int(in, "subGroupingId") % 10);
		if (Bool(in, "trailer"))
			base += base / 10;
		long premium = base * (Int(in, "duration") > 0 ? Int(in, "duration") : 12) / 12;
		premium += premium * (10 * (Int(in, "bodyDamageCount") + Int(in, "financialDamageCount")) + 20 * Int(in, "driverDamageCount")) / 100;
		int percent = 5 * Math.min(14, Int(in, "noDamageCount"));
		long discount = premium * percent / 100, net = premium - discount;
		long delay = 0;
		if (Bool(in, "hasPrePolicy") && !Bool(in, "vehicle0km"))
			delay = base / 365 * Math.max(0, ChronoUnit.DAYS.between(LocalDate.parse(Str(in, "prePolicyExpirationDate")), LocalDate.parse(Str(in, "startDate"))));
		long vat = net * 9 / 100, healthTax = net / 10, toll = net * 2 / 100;
		JsonObject rate = new JsonObject();
		rate.addProperty("payableAmount", net + delay + vat + healthTax + toll);
		rate.addProperty("noDamageDiscountpercent", percent);
		rate.addProperty("noDamageDiscountAmount", discount);
		rate.addProperty("healthTaxAmount", healthTax);
		rate.addProperty("vatAmount", vat);
		rate.addProperty("delayAmount", delay);
		rate.addProperty("tollAmount", toll);
		return rate;
	}

	static JsonObject Videos() {
		JsonObject answer = new JsonObject(), ui = new JsonObject();
		ui.addProperty("pagingBack", "");
		ui.addProperty("pagingForward", "");
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("videos")) {
			JsonObject video = e.getAsJsonObject().deepCopy();
			String poster = httpBase + "/img/" + video.remove("image").getAsString() + ".png";
			video.addProperty("big_poster", poster);
			video.addProperty("small_poster", poster);
			video.addProperty("profilePhoto", httpBase + "/img/channel.png");
			list.add(video);
		}
		answer.add("ui", ui);
		answer.add("videobyuser", list);
		return answer;
	}

	// A person by national code, and by birth year when one is given
	static JsonObject FindPerson(String nationalCode, String birthYear) {
		for (JsonElement e : seed.getAsJsonArray("people"))
			if (Str(e.getAsJsonObject(), "nationalCode").equals(nationalCode) && (birthYear.isEmpty() || Str(e.getAsJsonObject(), "birthYear").equals(birthYear)))
				return e.getAsJsonObject();
		return null;
	}

	// A policy by number, with its insured's name
	static JsonObject FindPolicy(String policyNumber) {
		for (JsonElement p : seed.getAsJsonArray("people"))
			for (JsonElement e : p.getAsJsonObject().getAsJsonArray("policies"))
				if (Str(e.getAsJsonObject(), "policyNumber").equals(policyNumber)) {
					JsonObject policy = e.getAsJsonObject().deepCopy();
					policy.addProperty("insuredName", Str(p.getAsJsonObject(), "firstName") + " " + Str(p.getAsJsonObject(), "lastName"));
					return policy;
				}
		return null;
	}

	static JsonObject FindNews(String id) {
		for (JsonElement e : seed.getAsJsonArray("news"))
			if (e.getAsJsonObject().get("Id").getAsString().equals(id))
				return e.getAsJsonObject();
		return null;
	}

	static JsonObject Result(int code, String message, JsonObject data, JsonArray dataList) {
		JsonObject result = new JsonObject();
		result.addProperty("resultCode", code);
		result.addProperty("resultMessage", message);
		result.add("Data", data);
		result.add("DataList", dataList);
		return result;
	}

	// A GeneralInfo
	static JsonObject Info(String id, String desc) {
		JsonObject info = new JsonObject();
		info.addProperty("Id", id);
		info.addProperty("Desc", desc);
		return info;
	}

	static JsonObject Pick(JsonObject from, String... keys) {
		JsonObject to = new JsonObject();
		for (String key : keys)
			to.add(key, from.get(key));
		return to;
	}

	static String Str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static int Int(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
	}

	static boolean Bool(JsonObject o, String key) {
		return o.has(key) && o.get(key).getAsBoolean();
	}

	static int Size(JsonObject o, String key) {
		return o.has(key) ? o.getAsJsonArray(key).size() : 0;
	}

	static long Digits(String s) {
		String digits = s.replaceAll("[^0-9]", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	static byte[] Page(String title, String text) {
		return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body dir=\"rtl\"><h3>" + title + "</h3><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	static void Send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
