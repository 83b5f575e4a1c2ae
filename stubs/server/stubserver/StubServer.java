// Stand-in for the app's server, used by the tests: an HTTP server on 127.0.0.1:80 (and HTTPS on 443, with the key
// that the build makes and the tests trust) that answers the app's calls by the last path segment, from in-memory
// state loaded from stubs/server-data.json.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	public static class User { public long userId; public String email, password, userName, userFace; }
	public static class Card {
		public long cardid, userid, programId;
		public int category, score, collectsize, replys, cardrefords;
		public String cardname, cardcontent, createtime;
		public List<String> images = new ArrayList<>();
	}
	public static class Follow { public long followId, cardId, userId; public String followPath, followContent, followTime; }
	public static class CardRead { public long read_c_id, userId, card_id; public String read_time; }
	public static class ProgramRead { public long history_id, userId, program_id; public String current_time, total_time; }
	public static class Program { public long programId, programPlay, ranking; public String programName, programIntro, programType, programImage; }
	public static class Banner { public int id; public String imgUrl, title; public long programId; }
	public static class Version { public String verson, name, url, describe; }
	public static class Feedback { public long userId; public String content; }
	public static class State {
		public List<User> users;
		public List<Program> programs;
		public List<Banner> banners;
		public List<String> hotLabels;
		public Version version;
		public List<Card> cards;
		public Map<String, Set<Long>> likes;
		public List<Follow> follows;
		public List<CardRead> cardHistory;
		public List<ProgramRead> programHistory;
		public List<Feedback> feedback;
		public Map<String, String> codes;
	}

	public static State state;
	/** While set (by a test), every call but a file answers 500; reset() clears it. */
	public static volatile boolean failing;
	/** The calls that carried a password over plain HTTP; reset() clears it. */
	public static final Set<String> cleartext = Collections.synchronizedSet(new TreeSet<>());
	/** While it holds (the tests set it: while the app's main thread runs), answers wait, as over a slow network. */
	public static volatile BooleanSupplier hold = () -> false;
	static final Path DATA = Paths.get("stubs/server-data.json"), RES = Paths.get("stubs/resource"),
			UPLOADS = Paths.get("target/stub-uploads");
	static final Gson GSON = new Gson();
	static final Random RND = new Random();
	static final Comparator<Card> NEWEST = Comparator.comparingLong((Card c) -> c.cardid).reversed();
	static final Comparator<Card> HOT = Comparator.comparingInt((Card c) -> c.collectsize + c.replys).reversed().thenComparing(NEWEST);
	static HttpServer server;

	public static synchronized void start() {
		reset();
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
			for (HttpServer s : new HttpServer[] { server, tls }) {
				s.createContext("/", StubServer::handle);
				s.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
				// started from a daemon thread so that the dispatcher thread is a daemon too and never holds the JVM
				Thread t = new Thread(s::start);
				t.setDaemon(true);
				t.start();
				t.join();
			}
		} catch (GeneralSecurityException | IOException | InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The key that the build made (the tests trust its certificate), from the JVM's javax.net.ssl.keyStore. */
	static SSLContext tlsContext() throws GeneralSecurityException, IOException {
		char[] pass = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.keyStore")))) { keys.load(in, pass); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	public static synchronized void reset() {
		failing = false;
		cleartext.clear();
		try {
			state = GSON.fromJson(new String(Files.readAllBytes(DATA), UTF_8), State.class);
			if (Files.exists(UPLOADS))
				try (Stream<Path> w = Files.walk(UPLOADS)) { w.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Card c : state.cards) c.replys = (int) state.follows.stream().filter(f -> f.cardId == c.cardid).count();
	}

	public static synchronized String lastCode(String email) {
		return state.codes.get(email);
	}

	static void handle(HttpExchange ex) throws IOException {
		while (hold.getAsBoolean()) LockSupport.parkNanos(2_000_000);
		try {
			String path = ex.getRequestURI().getPath(), ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			int r = path.indexOf("/resource/");
			if (r >= 0) { serveFile(ex, path.substring(r + 10)); return; }
			if (failing) { send(ex, 500, "text/plain", new byte[0]); return; }
			Map<String, String> p = new HashMap<>();
			List<Object[]> files = new ArrayList<>();
			form(p, ex.getRequestURI().getRawQuery());
			if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p, files);
			else form(p, new String(body, UTF_8));
			if (p.containsKey("password") && !(ex instanceof HttpsExchange)) cleartext.add(path);
			Object out;
			synchronized (StubServer.class) { out = answer(path.substring(path.lastIndexOf('/') + 1), p, files); }
			if (out == null) send(ex, 404, "text/plain", new byte[0]);
			else send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	static Object answer(String name, Map<String, String> p, List<Object[]> files) throws IOException {
		String email = s(p, "email");
		User u = byEmail(email);
		switch (name) {
		case "getEmailCode": {
			String err = p.containsKey("register_user") && u != null ? "账号存在" : p.containsKey("findpwd") && u == null ? "账号不存在" : "";
			if (!err.isEmpty()) return m("emailError", err);
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 6; i++) code.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RND.nextInt(31)));
			state.codes.put(email, code.toString());
			return m("emailError", "", "code", code.toString());
		}
		case "uReg": {
			if (u != null) return m("result", "2");
			User n = new User();
			n.userId = state.users.stream().mapToLong(x -> x.userId).max().orElse(0) + 1;
			n.email = email;
			n.password = s(p, "password");
			n.userName = email.split("@")[0];
			n.userFace = n.userId + ".png";
			state.users.add(n);
			return m("result", "0");
		}
		case "uLogin":
			if (u == null || !u.password.equals(s(p, "password"))) return m("result", "1");
			return m("result", "0", "userName", u.userName, "userId", u.userId, "userFace", u.userFace);
		case "updatePassword":
			if (p.containsKey("oldPassword")) {
				boolean ok = u != null && u.password.equals(s(p, "oldPassword"));
				if (ok) u.password = s(p, "password");
				return m("pwdError", ok ? "no" : "yes");
			}
			if (u != null) u.password = s(p, "password");
			return m("state", u != null ? "success" : "fail");
		case "updateUserName": {
			String n = s(p, "userName");
			long id = n(p, "userId");
			if (state.users.stream().anyMatch(x -> x.userName.equals(n) && x.userId != id)) return m("result", "用户名已存在");
			if (user(id) != null) user(id).userName = n;
			return m("result", "success");
		}
		case "insertFeedBack": {
			Feedback f = new Feedback();
			f.userId = n(p, "userId");
			f.content = s(p, "content");
			state.feedback.add(f);
			return m("result", "success");
		}
		case "adImageUrl":
			return state.banners.stream().limit(4).collect(Collectors.toList());
		case "getCardAndProgram":
			if (n(p, "cardArea") == 1) return n(p, "page") == 1 ? cards(c -> c.category == 0, NEWEST, 0) : new ArrayList<>();
			return cards(c -> true, NEWEST, from(p, "page"));
		case "getCard":
		case "loadMoreCard": {
			String area = s(p, "cardArea");
			return cards(c -> "最热".equals(area) || c.category == ("影评".equals(area) ? 1 : 0), "最热".equals(area) ? HOT : NEWEST,
					name.equals("getCard") ? 0 : n(p, "page") * 10);
		}
		case "collectcard": {
			Card c = card(n(p, "cardid"));
			if (c == null) return m("result", "fail");
			Set<Long> liked = state.likes.computeIfAbsent(s(p, "username"), k -> new LinkedHashSet<>());
			if (liked.remove(c.cardid)) { c.collectsize--; return m("result", "取消收藏成功"); }
			liked.add(c.cardid);
			c.collectsize++;
			return m("result", "收藏成功");
		}
		case "refordscard": {
			Card c = card(n(p, "cardid"));
			if (c == null) return m("result", "fail");
			c.cardrefords++;
			return m("result", "success");
		}
		case "getCardDetail": {
			Card c = card(n(p, "cardId_Detail"));
			long uid = n(p, "user_id");
			if (c == null) return new ArrayList<>();
			if (uid != 0) {
				state.cardHistory.removeIf(x -> x.userId == uid && x.card_id == c.cardid);
				CardRead h = new CardRead();
				h.read_c_id = state.cardHistory.stream().mapToLong(x -> x.read_c_id).max().orElse(0) + 1;
				h.userId = uid;
				h.card_id = c.cardid;
				h.read_time = now();
				state.cardHistory.add(h);
			}
			return Collections.singletonList(m("cardDetail", cardJson(c), "followCardList", follows(c.cardid, 0)));
		}
		case "getFollowCard":
			return follows(n(p, "cardId_Detail"), from(p, "page"));
		case "insertCardFollow": {
			Follow f = new Follow();
			f.followPath = s(p, "followPath");
			Card c = card(Long.parseLong(f.followPath.split("/")[0]));
			if (c == null) return new ArrayList<>();
			f.followId = state.follows.stream().mapToLong(x -> x.followId).max().orElse(0) + 1;
			f.cardId = c.cardid;
			f.userId = n(p, "user_id");
			f.followContent = s(p, "followContent");
			f.followTime = now();
			state.follows.add(f);
			c.replys++;
			return Collections.singletonList(followJson(f));
		}
		case "getMyCard": {
			long uid = n(p, "userId");
			return m("myCardList", cards(c -> c.userid == uid, NEWEST, from(p, "page")));
		}
		case "deleteCard": {
			long id = n(p, "cardId");
			state.cards.removeIf(c -> c.cardid == id);
			state.follows.removeIf(f -> f.cardId == id);
			return m("result", "success");
		}
		case "replyview": {
			User me = byEmail(s(p, "username"));
			List<Object> list = me == null ? new ArrayList<>() : state.follows.stream()
					.filter(f -> f.userId != me.userId && (card(f.cardId).userid == me.userId || answered(f) == me.userId))
					.sorted(Comparator.comparingLong((Follow f) -> f.followId).reversed()).skip(from(p, "page")).limit(10)
					.map(f -> m("cardname", card(f.cardId).cardname, "followtime", f.followTime, "followuser", userName(f.userId),
							"followcontent", f.followContent)).collect(Collectors.toList());
			return m("replylist", list);
		}
		case "sendCArd": {
			Card c = new Card();
			c.cardid = state.cards.stream().mapToLong(x -> x.cardid).max().orElse(0) + 1;
			c.userid = n(p, "user_id");
			c.category = "影评".equals(s(p, "categoryname")) ? 1 : 0;
			c.score = (int) n(p, "score");
			c.cardname = s(p, "cardName");
			c.cardcontent = s(p, "cardContent");
			c.createtime = now();
			c.programId = state.programs.stream().filter(x -> x.programName.equals(s(p, "programTitle"))).mapToLong(x -> x.programId).findFirst().orElse(0);
			for (Object[] f : files) {
				for (String d : new String[] { c.cardid + "/", c.cardid + "small/" }) {
					Path t = UPLOADS.resolve("onlineImgs/cardImgs/" + d + f[0]);
					Files.createDirectories(t.getParent());
					Files.write(t, (byte[]) f[1]);
				}
				c.images.add((String) f[0]);
			}
			state.cards.add(c);
			return m("result", "success");
		}
		case "getHistoryCard": {
			long uid = n(p, "userId");
			return m("historyCardList", state.cardHistory.stream().filter(h -> h.userId == uid && card(h.card_id) != null)
					.sorted(Comparator.comparingLong((CardRead h) -> h.read_c_id).reversed())
					.map(h -> m("read_c_id", h.read_c_id, "card_id", h.card_id, "cardname", card(h.card_id).cardname, "read_time", h.read_time))
					.collect(Collectors.toList()));
		}
		case "deleteHistoryCard": {
			List<String> ids = Arrays.asList(s(p, "historyCardIds").split(","));
			state.cardHistory.removeIf(h -> ids.contains(String.valueOf(h.read_c_id)));
			return m("result", "success");
		}
		case "getHistoryProgram": {
			long uid = n(p, "userId");
			return m("historyProgramList", state.programHistory.stream().filter(h -> h.userId == uid && program(h.program_id) != null)
					.sorted(Comparator.comparingLong((ProgramRead h) -> h.history_id).reversed())
					.map(h -> m("history_id", h.history_id, "program_id", h.program_id, "title", program(h.program_id).programName,
							"program_image", program(h.program_id).programImage.split(",")[0], "current_time", h.current_time,
							"total_time", h.total_time))
					.collect(Collectors.toList()));
		}
		case "deleteHistoryProgram": {
			List<String> ids = Arrays.asList(s(p, "historyProgramIds").split(","));
			state.programHistory.removeIf(h -> ids.contains(String.valueOf(h.history_id)));
			return m("result", "success");
		}
		case "videolist": {
			long rows = n(p, "rows") > 0 ? n(p, "rows") : 10;
			return m("result", state.programs.stream().filter(x -> x.programType.equals(s(p, "programType")))
					.sorted(Comparator.comparingLong(x -> x.ranking)).skip(Math.max(0, n(p, "page") - 1) * rows).limit(rows)
					.collect(Collectors.toList()));
		}
		case "search": {
			String k = s(p, "searchkey");
			return m("result", "success", "searchlist", cards(c -> c.cardname.contains(k) || c.cardcontent.contains(k), NEWEST, from(p, "page")));
		}
		case "searchprogram":
			return m("result", "success", "programlist", state.programs.stream().filter(x -> x.programName.contains(s(p, "searchkey")))
					.skip(from(p, "programpage")).limit(10).map(x -> m("programId", x.programId, "programName", x.programName, "programIntro", x.programIntro,
							"programType", x.programType, "programImage", x.programImage.split(",")[0], "programPlay", x.programPlay, "ranking", x.ranking))
					.collect(Collectors.toList()));
		case "getHotLabel":
			return state.hotLabels.stream().map(l -> m("content", l)).collect(Collectors.toList());
		default:
			return null;
		}
	}

	static void serveFile(HttpExchange ex, String rel) throws IOException {
		byte[] b = null;
		if (rel.equals("version/version.xml")) {
			synchronized (StubServer.class) {
				Version v = state.version;
				b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>\n<verson>" + v.verson + "</verson>\n<name>" + v.name
						+ "</name>\n<url>" + v.url + "</url>\n<describe>" + v.describe + "</describe>\n</update>\n").getBytes(UTF_8);
			}
		} else if (!rel.contains("..")) {
			for (Path d : new Path[] { UPLOADS, RES })
				if (Files.isRegularFile(d.resolve(rel))) { b = Files.readAllBytes(d.resolve(rel)); break; }
		}
		String type = rel.endsWith(".png") ? "image/png" : rel.endsWith(".xml") ? "text/xml;charset=UTF-8" : "application/octet-stream";
		send(ex, b == null ? 404 : 200, type, b == null ? new byte[0] : b);
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}

	static void form(Map<String, String> p, String q) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	// parts are split on the boundary; headers are UTF-8, file parts go to files as {file name, bytes}
	static void multipart(byte[] body, String ct, Map<String, String> p, List<Object[]> files) {
		String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8), name = attr(head, "name"), fn = attr(head, "filename");
			byte[] data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
			if (fn != null && !fn.isEmpty()) files.add(new Object[] { fn.substring(Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\')) + 1), data });
			else if (name != null && fn == null) p.put(name, new String(data, UTF_8));
		}
	}

	static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static List<Object> cards(Predicate<Card> f, Comparator<Card> order, long from) {
		return state.cards.stream().filter(f).sorted(order).skip(from).limit(10).map(StubServer::cardJson).collect(Collectors.toList());
	}

	static Map<String, Object> cardJson(Card c) {
		User u = user(c.userid);
		Map<String, Object> j = m("cardid", c.cardid, "username", userName(c.userid), "headImg", u == null ? "" : u.userFace,
				"createtime", c.createtime, "cardname", c.cardname, "cardcontent", c.cardcontent, "category", c.category,
				"score", c.score, "collectsize", c.collectsize, "replys", c.replys, "cardrefords", c.cardrefords,
				"cardImg", c.images.isEmpty() ? "" : GSON.toJson(c.images));
		Program pr = program(c.programId);
		if (pr != null) {
			j.put("programId", pr.programId);
			j.put("programImage", pr.programImage.split(",")[0]);
			j.put("programTitle", pr.programName);
		}
		return j;
	}

	static List<Object> follows(long cardId, long from) {
		return state.follows.stream().filter(f -> f.cardId == cardId).sorted(Comparator.comparingLong(f -> f.followId)).skip(from).limit(10)
				.map(StubServer::followJson).collect(Collectors.toList());
	}

	static Map<String, Object> followJson(Follow f) {
		User u = user(f.userId);
		return m("followId", f.followId, "userName", userName(f.userId), "userHead", u == null ? "" : u.userFace, "followTime", f.followTime,
				"followUserName", answered(f) == 0 ? "" : userName(answered(f)), "followContent", f.followContent, "followPath", f.followPath);
	}

	// the user a follow answers: the next to last id of "<cardId>/<userId>/.../<userId>/", 0 for a comment on the card
	static long answered(Follow f) {
		String[] seg = f.followPath.split("/");
		return seg.length > 2 ? Long.parseLong(seg[seg.length - 2]) : 0;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String s(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }

	static long n(Map<String, String> p, String k) {
		try { return Long.parseLong(s(p, k).trim()); } catch (NumberFormatException e) { return 0; }
	}

	static long from(Map<String, String> p, String k) { return Math.max(0, n(p, k) - 1) * 10; }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

	static User byEmail(String e) { return state.users.stream().filter(x -> x.email.equals(e)).findFirst().orElse(null); }

	static User user(long id) { return state.users.stream().filter(x -> x.userId == id).findFirst().orElse(null); }

	static String userName(long id) { User u = user(id); return u == null ? "" : u.userName; }

	static Card card(long id) { return state.cards.stream().filter(x -> x.cardid == id).findFirst().orElse(null); }

	static Program program(long id) { return state.programs.stream().filter(x -> x.programId == id).findFirst().orElse(null); }
}
