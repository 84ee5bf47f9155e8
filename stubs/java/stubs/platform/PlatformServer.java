package stubs.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.util.codec.Codec;

/**
 * A stand-in for the game platform's sign-in and billing server, for local runs and tests; not the
 * real one. It speaks the SDK server envelope (request {id, service, data, game, client}, reply
 * {id, state{code, msg, updateFreq}, data}) in the SDK's wire codec (gzipped UTF-8 JSON) over HTTP
 * POST, and answers each service from its own in-memory records: accounts (and the game accounts
 * bound to them), sessions, the accounts each client has logged in with, orders, VIP and friend records, game data, uploaded logs and the
 * UI resource project (read from the app's assets). Every pay order stays unpaid.
 *
 * Usage: java stubs.platform.PlatformServer PORT [--assets DIR]
 * (PORT 0 picks a free one; it prints "listening on 127.0.0.1:PORT" once ready). The app reaches
 * it with the system property Sdk-Server=127.0.0.1:PORT.
 */
public final class PlatformServer {

	static final int OK = 1;
	static final int SESSION_INVALID = 11;
	static final int NO_ACCOUNT = 100;
	static final int WRONG_PASSWORD = 101;
	static final int NAME_TAKEN = 102;
	static final int BAD_PARAMS = 103;
	static final int UNPAID = 2;
	static final int NO_ORDER = 3;
	static final int UNKNOWN_SERVICE = 99;

	/** Lifetime of a sid in seconds; refreshLogin renews it. */
	static final int TIMEOUT = 3600;
	/** Hours between the client's resource update checks. */
	static final int UPDATE_FREQ = 24;

	final HttpServer http;
	final File assets;
	final SecureRandom random = new SecureRandom();
	final Map<String, Account> accounts = new HashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, Set<Integer>> clientHistory = new HashMap<>();
	/** Game sids the game's own server has issued (sid → game account), and the account each game account is bound to. */
	final Map<String, String> gameSessions = new HashMap<>();
	/** The game accounts the game's own server keeps (name → password). */
	final Map<String, String> gameUsers = new HashMap<>();
	final Map<String, Account> bound = new HashMap<>();
	final Map<String, JSONObject> orders = new LinkedHashMap<>();
	final List<JSONObject> gameData = new ArrayList<>();
	final List<JSONObject> logs = new ArrayList<>();
	String projectNbr = "";
	final Map<String, Node> nodes = new LinkedHashMap<>();
	int nextUcid = 100001;
	int nextSi = 1;
	int nextOrder = 1;

	static final class Account {
		final int ucid;
		final String name;
		String nickName;
		String password;
		int vipStatus;
		int vipGrade;
		String vipFrom = "";
		String vipTo = "";
		/** The password the platform made for an account bound to a game account, until the user changes it. */
		String randomPassword = "";
		final Set<Integer> friends = new LinkedHashSet<>();

		Account(int ucid, String name, String nickName, String password) {
			this.ucid = ucid;
			this.name = name;
			this.nickName = nickName;
			this.password = password;
		}
	}

	static final class Session {
		final Account account;
		long expires;

		Session(Account account) {
			this.account = account;
		}
	}

	/** A node of the UI resource project: its version, entry page and files (path → content). */
	static final class Node {
		final String version;
		final String entry;
		final Map<String, byte[]> files;

		Node(String version, String entry, Map<String, byte[]> files) {
			this.version = version;
			this.entry = entry;
			this.files = files;
		}
	}

	public PlatformServer(int port, File assets) throws IOException {
		this.assets = assets;
		loadProject();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Records a friendship both ways between two accounts. */
	public synchronized void befriend(String name, String other) {
		accounts.get(name).friends.add(accounts.get(other).ucid);
		accounts.get(other).friends.add(accounts.get(name).ucid);
	}

	/** Publishes a new version of a resource node (files by path in the node), which clients then download. */
	public synchronized void publish(String nbr, String version, String entry, Map<String, byte[]> files) {
		nodes.put(nbr, new Node(version, entry, files));
	}

	/** Signs a game account in on the game's own server side: a game sid the platform can then verify. */
	public synchronized String gameSession(String gameUser) {
		String sid = "g" + Long.toHexString(random.nextLong());
		gameSessions.put(sid, gameUser);
		return sid;
	}

	/** Registers a game account on the game's own server side; false when the name is taken. */
	public synchronized boolean registerGameUser(String name, String password) {
		return gameUsers.putIfAbsent(name, password) == null;
	}

	/** Signs a registered game account in with its password: a game sid, or null when the name or password is wrong. */
	public synchronized String gameSession(String gameUser, String password) {
		return password != null && password.equals(gameUsers.get(gameUser)) ? gameSession(gameUser) : null;
	}

	public synchronized JSONObject order(String orderId) {
		return orders.get(orderId);
	}

	public synchronized List<JSONObject> logs() {
		return new ArrayList<>(logs);
	}

	public synchronized List<JSONObject> gameData() {
		return new ArrayList<>(gameData);
	}

	/** The project the app ships: ucgamesdk/config/init_rexproj.xml and its node folders. */
	void loadProject() throws IOException {
		File xml = new File(assets, "ucgamesdk/config/init_rexproj.xml");
		if (!xml.isFile()) {
			return;
		}
		String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
		Matcher project = Pattern.compile("<project\\s+\\w+=\"([^\"]*)\"").matcher(text);
		if (project.find()) {
			projectNbr = project.group(1);
		}
		Matcher node = Pattern.compile("<node\\s+\\w+=\"([^\"]*)\"\\s+\\w+=\"([^\"]*)\"\\s+\\w+=\"([^\"]*)\"").matcher(text);
		while (node.find()) {
			Map<String, byte[]> files = new LinkedHashMap<>();
			File dir = new File(assets, "ucgamesdk/ui/" + projectNbr + "/" + node.group(1));
			File[] list = dir.listFiles();
			if (list != null) {
				for (File f : list) {
					if (f.isFile()) {
						files.put(f.getName(), Files.readAllBytes(f.toPath()));
					}
				}
			}
			nodes.put(node.group(1), new Node(node.group(2), node.group(3), files));
		}
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String text = Codec.decode(ex.getRequestBody().readAllBytes());
			JSONObject request;
			try {
				request = new JSONObject(text);
			} catch (JSONException | NullPointerException e) {
				send(ex, 400, "not an SDK request".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String service = request.optString("service");
			JSONObject data = request.optJSONObject("data");
			if (data == null) {
				data = new JSONObject();
			}
			JSONObject client = request.optJSONObject("client");
			String si = client == null ? "" : client.optString("si");
			if ("update.package.down".equals(service)) {
				byte[] zip = packageNode(data.optString("file"));
				send(ex, zip == null ? 404 : 200, zip == null ? new byte[0] : zip);
				return;
			}
			JSONObject reply = new JSONObject();
			JSONObject state = new JSONObject();
			Object answer;
			synchronized (this) {
				answer = answer(service, data, si, state);
			}
			state.put("updateFreq", UPDATE_FREQ);
			reply.put("id", request.optLong("id"));
			reply.put("state", state);
			reply.put("data", answer == null ? new JSONObject() : answer);
			send(ex, 200, Codec.encode(reply.toString()));
		} catch (JSONException e) {
			send(ex, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Fills state (code, msg) and returns the reply's data. */
	Object answer(String service, JSONObject data, String si, JSONObject state) throws JSONException {
		state.put("code", OK).put("msg", "成功");
		switch (service) {
		case "si.apply": {
			String newSi = "si" + (nextSi++) + Long.toHexString(random.nextLong());
			clientHistory.put(newSi, new LinkedHashSet<>());
			return new JSONObject().put("si", newSi);
		}
		case "system.config": {
			String api = base() + "/cs/data/api/";
			JSONArray hosts = new JSONArray();
			for (String scope : new String[] { "ucid", "pay", "update" }) {
				hosts.put(new JSONObject().put("scope", scope).put("url", api));
			}
			return new JSONObject().put("host", hosts).put("host_debug", hosts)
					.put("trustDomain", new JSONArray().put("127.0.0.1").put("localhost"))
					.put("log", new JSONObject().put("upload", 1).put("size", 10).put("level", 1))
					.put("appCache", 0);
		}
		case "ucid.user.login": {
			Account account = find(data.optString("name"));
			if (account == null) {
				return fail(state, NO_ACCOUNT, "账号不存在");
			}
			if (!account.password.equals(data.optString("password"))) {
				return fail(state, WRONG_PASSWORD, "密码错误");
			}
			return signIn(account, si).put("nickName", account.nickName).put("isAlpha", 0);
		}
		case "ucid.user.register": {
			String name = data.optString("name");
			String password = data.optString("password");
			if (name.isEmpty() || password.isEmpty()) {
				return fail(state, BAD_PARAMS, "账号和密码不能为空");
			}
			if (find(name) != null) {
				return fail(state, NAME_TAKEN, "账号已被注册");
			}
			String nick = data.optString("nickName");
			Account account = new Account(nextUcid++, name, nick.isEmpty() ? name : nick, password);
			accounts.put(name, account);
			return signIn(account, si).put("isAlpha", 0);
		}
		case "ucid.bind.verify": {
			String gameUser = gameSessions.get(data.optString("sid"));
			if (gameUser == null) {
				return fail(state, SESSION_INVALID, "游戏账号未登录");
			}
			Account account = bound.get(gameUser);
			if (account == null) {
				String password = Long.toHexString(random.nextLong());
				account = new Account(nextUcid, String.valueOf(nextUcid++), gameUser, password);
				account.randomPassword = password;
				accounts.put(account.name, account);
				bound.put(gameUser, account);
			}
			return signIn(account, si).put("password", account.randomPassword);
		}
		case "ucid.user.ucidHistory": {
			JSONArray uids = new JSONArray();
			Set<Integer> history = clientHistory.get(si);
			if (history != null) {
				for (int ucid : history) {
					uids.put(new JSONObject().put("ucid", String.valueOf(ucid)).put("password", ""));
				}
			}
			return new JSONObject().put("uids", uids);
		}
		case "system.sdklog":
			logs.add(new JSONObject().put("si", si).put("logType", data.optInt("logType"))
					.put("content", data.optString("content")));
			return null;
		case "update.match.check": {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Node> e : nodes.entrySet()) {
				Node n = e.getValue();
				list.put(new JSONObject().put("nbr", e.getKey()).put("ver", n.version).put("entry", n.entry)
						.put("file", e.getKey() + "-" + n.version + ".zip"));
			}
			return new JSONObject().put("projectNbr", projectNbr).put("nodes", list);
		}
		}
		// the remaining services need a live session
		Session session = sessions.get(data.optString("sid"));
		if (session == null || session.expires < System.currentTimeMillis()) {
			sessions.remove(data.optString("sid"));
			return fail(state, SESSION_INVALID, "登录已失效，请重新登录");
		}
		Account account = session.account;
		switch (service) {
		case "account.verifySession":
			// asked by a game server: whose is this live sid
			return new JSONObject().put("ucid", account.ucid).put("gameName", account.name);
		case "ucid.user.refreshLogin":
			session.expires = System.currentTimeMillis() + TIMEOUT * 1000L;
			return new JSONObject().put("sid", data.optString("sid")).put("timeout", TIMEOUT);
		case "ucid.user.changePassword":
			if (!account.password.equals(data.optString("password"))) {
				return fail(state, WRONG_PASSWORD, "原密码错误");
			}
			if (data.optString("newPassword").isEmpty()) {
				return fail(state, BAD_PARAMS, "新密码不能为空");
			}
			account.password = data.optString("newPassword");
			account.randomPassword = "";
			session.expires = System.currentTimeMillis() + TIMEOUT * 1000L;
			return new JSONObject().put("sid", data.optString("sid")).put("timeout", TIMEOUT);
		case "ucid.vip.isVip":
			return new JSONObject().put("status", account.vipStatus);
		case "ucid.vip.info":
			return new JSONObject().put("status", account.vipStatus)
					.put("cmbInfo", new JSONObject().put("grade", account.vipGrade).put("validFrom", account.vipFrom)
							.put("validTo", account.vipTo))
					.put("privs", new JSONArray());
		case "ucid.sns.getFriends": {
			List<Integer> all = new ArrayList<>(account.friends);
			int count = Math.max(data.optInt("count"), 0);
			int from = Math.max(data.optInt("page"), 0) * count;
			JSONArray page = new JSONArray();
			for (int i = from; i < all.size() && i < from + count; i++) {
				page.put(all.get(i));
			}
			return new JSONObject().put("sid", data.optString("sid")).put("timeout", TIMEOUT).put("ucid", page)
					.put("totalCount", all.size());
		}
		case "ucid.game.gameData": {
			JSONObject item = data.optJSONObject("gameData");
			if (item == null) {
				return fail(state, BAD_PARAMS, "gameData不能为空");
			}
			gameData.add(new JSONObject().put("ucid", account.ucid).put("category", item.optString("category"))
					.put("content", item.opt("content")));
			return null;
		}
		case "pay.page.wap.create": {
			String orderId = "D" + System.currentTimeMillis() + (nextOrder++);
			JSONObject order = new JSONObject().put("orderId", orderId).put("ucid", account.ucid)
					.put("orderAmount", data.optDouble("payAmount", 0)).put("payWay", data.optInt("payWay"))
					.put("roleId", data.optString("roleId")).put("callbackInfo", data.optString("callbackInfo"))
					.put("status", "unpaid");
			orders.put(orderId, order);
			return fail(state, UNPAID, "订单未支付", new JSONObject(order.toString()));
		}
		case "pay.order.query": {
			JSONObject order = orders.get(data.optString("orderId"));
			if (order == null || order.optInt("ucid") != account.ucid) {
				return fail(state, NO_ORDER, "订单不存在");
			}
			return fail(state, UNPAID, "订单未支付", new JSONObject(order.toString()));
		}
		default:
			return fail(state, UNKNOWN_SERVICE, "未知服务：" + service);
		}
	}

	Account find(String nameOrUcid) {
		Account account = accounts.get(nameOrUcid);
		if (account == null) {
			for (Account a : accounts.values()) {
				if (String.valueOf(a.ucid).equals(nameOrUcid)) {
					return a;
				}
			}
		}
		return account;
	}

	JSONObject signIn(Account account, String si) throws JSONException {
		String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		Session session = new Session(account);
		session.expires = System.currentTimeMillis() + TIMEOUT * 1000L;
		sessions.put(sid, session);
		Set<Integer> history = clientHistory.computeIfAbsent(si, k -> new LinkedHashSet<>());
		history.remove(account.ucid);
		history.add(account.ucid);
		return new JSONObject().put("ucid", account.ucid).put("gameName", account.name).put("sid", sid)
				.put("timeout", TIMEOUT);
	}

	static Object fail(JSONObject state, int code, String msg) throws JSONException {
		return fail(state, code, msg, null);
	}

	static Object fail(JSONObject state, int code, String msg, Object data) throws JSONException {
		state.put("code", code).put("msg", msg);
		return data;
	}

	/** The zip of a node named "<nbr>-<ver>.zip": its files plus an empty node.json manifest. */
	synchronized byte[] packageNode(String file) throws IOException {
		for (Map.Entry<String, Node> e : nodes.entrySet()) {
			if (file.equals(e.getKey() + "-" + e.getValue().version + ".zip")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(out)) {
					for (Map.Entry<String, byte[]> f : e.getValue().files.entrySet()) {
						zip.putNextEntry(new ZipEntry(f.getKey()));
						zip.write(f.getValue());
					}
					zip.putNextEntry(new ZipEntry("node.json"));
					zip.write("{\"files\":[]}".getBytes(StandardCharsets.UTF_8));
				}
				return out.toByteArray();
			}
		}
		return null;
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.err.println("usage: PlatformServer PORT [--assets DIR]");
			System.exit(2);
		}
		File assets = new File("src/main/assets");
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("--assets")) {
				assets = new File(args[++i]);
			}
		}
		PlatformServer server = new PlatformServer(Integer.parseInt(args[0]), assets);
		System.out.println("listening on 127.0.0.1:" + server.getPort());
	}
}
