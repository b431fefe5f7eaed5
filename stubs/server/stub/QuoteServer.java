/*
 * Stand-in for the two servers the app calls and that can't be had here: the quotes server
 * (http://quotes.example/android/...) and the market server (http://market.example/...).
 * It keeps users in memory and computes its answers from the data files in stubs/server/data.
 *
 *   java stubs/server/stub/QuoteServer.java PORT [DATA_DIR]
 *
 * The app names host names only: the JVM's http.proxyHost/http.proxyPort, set to this server,
 * route its calls here unchanged, and the server answers by path.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

public class QuoteServer {
	static final int LISTS = 12, LIST_SIZE = 16;
	static final String BAD_LOGIN = "Wrong user name or password";

	record Company(String symbol, String name, double close, double open, double min, double max) {}
	record Order(String symbol, boolean buy, double price, long qty) {}
	record Trade(String time, String symbol, long qty, double price) {}
	record Level(double price, long qty, int orders) {}

	static class User {
		final String password;
		int screen = 13;
		String col = "1".repeat(22);
		final List<List<String>> lists = new ArrayList<>();

		User(String password) {
			this.password = password;
			for (int i = 0; i < LISTS; i++)
				lists.add(new ArrayList<>());
		}
	}

	private final Map<String, Company> companies = new LinkedHashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<Trade> trades = new ArrayList<>();
	private final Map<String, String> circulars = new LinkedHashMap<>();
	private final Map<String, User> users = new HashMap<>();
	private final HttpServer server;
	/** Milliseconds between the two halves of each answer, as a slow network delivers it; 0 sends it whole. */
	public volatile int pause;

	/**
	 * Orders and trades are read once here and never change afterwards, so every feed and depth
	 * answer in a run shows the same day, where a live market would move between calls.
	 */
	public QuoteServer(int port, Path data) throws IOException {
		for (String[] f : rows(data.resolve("companies.csv")))
			companies.put(f[0], new Company(f[0], f[1], num(f[2]), num(f[3]), num(f[4]), num(f[5])));
		for (String[] f : rows(data.resolve("orders.csv")))
			orders.add(new Order(f[0], f[1].equals("B"), num(f[2]), Long.parseLong(f[3])));
		for (String[] f : rows(data.resolve("trades.csv")))
			trades.add(new Trade(f[0], f[1], Long.parseLong(f[2]), num(f[3])));
		trades.sort(Comparator.comparing(Trade::time));
		for (String[] f : rows(data.resolve("circulars.csv")))
			circulars.put(f[0], f[1]);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		QuoteServer s = new QuoteServer(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println("serving on port " + s.port());
	}

	private static List<String[]> rows(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		return lines.subList(1, lines.size()).stream().filter(l -> !l.isBlank()).map(l -> l.split(","))
				.collect(Collectors.toList());
	}

	private static double num(String s) {
		return Double.parseDouble(s);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getPath();
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("/download/disclosure/")) {
				String name = circulars.get(path.substring("/download/disclosure/".length()));
				body = name == null ? null : pdf(name);
			} else if (path.equals("/en/android_circulars_disclosures/get_data")) {
				body = text(String.join(",", circulars.values()) + ":" + String.join(",", circulars.keySet()) + ":");
			} else if (path.startsWith("/android/")) {
				String answer = answer(path.substring("/android/".length()), query(uri.getRawQuery()));
				body = answer == null ? null : text(answer);
			} else {
				body = null;
			}
			if (body == null) {
				status = 404;
				body = text("not found: " + path);
			}
		} catch (RuntimeException e) {
			status = 400;
			body = text(e.toString());
		}
		ex.getResponseHeaders().set("Content-Type", status == 200 && path.startsWith("/download/") ? "application/pdf" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			int half = pause > 0 ? body.length / 2 : body.length;
			out.write(body, 0, half);
			out.flush();
			try {
				Thread.sleep(pause);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			out.write(body, half, body.length - half);
		}
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private synchronized String answer(String name, Map<String, String> q) {
		String userName = q.getOrDefault("user_name", "");
		switch (name) {
		case "registration_android.php":
			if (userName.isEmpty())
				return "Please enter a user name";
			if (users.containsKey(userName))
				return "User name " + userName + " is already taken";
			users.put(userName, new User(q.getOrDefault("password", "")));
			return "You have registered successfully";
		case "company_android.php":
			return join(companies.values(), Company::symbol, ",") + ":" + join(companies.values(), Company::name, ",") + ":";
		}
		User user = users.get(userName);
		if (user == null || !user.password.equals(q.get("password")))
			return BAD_LOGIN;
		switch (name) {
		case "login_android.php":
			return "You have logged in successfully";
		case "screen_get_android.php":
			return Integer.toString(user.screen);
		case "screen_android.php":
			user.screen = Integer.parseInt(q.get("screen"));
			return "Text size saved";
		case "col_android.php":
			return user.col;
		case "col_save_android.php":
			if (!q.getOrDefault("col", "").matches("[01]{22}"))
				return "Columns must be 22 digits 0 or 1";
			user.col = q.get("col");
			return "Columns saved";
		case "add_android.php":
		case "remove_android.php":
			return change(user, name.startsWith("add"), q.getOrDefault("symbol", ""), Integer.parseInt(q.get("list")));
		case "feed_android.php":
		case "feed_android2.php":
			return feed(user.lists.get(Integer.parseInt(q.get("settings")) - 1), name.equals("feed_android2.php"));
		case "depth_android.php":
			return depth(q.getOrDefault("symbol", ""));
		default:
			return null;
		}
	}

	private String change(User user, boolean add, String symbol, int list) {
		if (list < 1 || list > LISTS)
			return "There is no list " + list;
		List<String> symbols = user.lists.get(list - 1);
		if (!add)
			return symbols.remove(symbol) ? symbol + " removed from list " + list : symbol + " is not in list " + list;
		if (!companies.containsKey(symbol))
			return "There is no company " + symbol;
		if (symbols.contains(symbol))
			return symbol + " is already in list " + list;
		if (symbols.size() >= LIST_SIZE)
			return "List " + list + " is full";
		symbols.add(symbol);
		return symbol + " added to list " + list;
	}

	/** The day of one company: its price path starts at the open and runs through its trades. */
	private String[] quote(Company c) {
		double last = c.open, high = c.open, low = c.open, capital = 0;
		long lastQty = 0, volume = 0;
		for (Trade t : trades) {
			if (!t.symbol().equals(c.symbol()))
				continue;
			last = t.price();
			lastQty = t.qty();
			high = Math.max(high, last);
			low = Math.min(low, last);
			volume += t.qty();
			capital += t.qty() * t.price();
		}
		List<Level> asks = levels(c.symbol(), false), bids = levels(c.symbol(), true);
		Level ask = asks.isEmpty() ? new Level(0, 0, 0) : asks.get(0);
		Level bid = bids.isEmpty() ? new Level(0, 0, 0) : bids.get(0);
		double var = last - c.close();
		return new String[] { c.symbol(), c.name(), Long.toString(ask.qty()), money(ask.price()),
				Long.toString(bid.qty()), money(bid.price()), money(c.close()), money(c.open()), Long.toString(lastQty),
				money(last), money(c.min()), money(c.max()), money(var / c.close() * 100), money(high), money(low),
				money(volume > 0 ? capital / volume : 0), money(var), Long.toString(volume), money(capital), "" };
	}

	private static final int SYMBOL = 0, LAST = 9, VAR_PERCENT = 12, VOLUME = 17, CAPITAL = 18, TOP = 19;

	private String feed(List<String> list, boolean ticker) {
		Map<String, String[]> quotes = new LinkedHashMap<>();
		for (Company c : companies.values())
			quotes.put(c.symbol(), quote(c));
		// top: the rank of each company by the capital it traded today
		List<String[]> ranked = new ArrayList<>(quotes.values());
		ranked.sort(Comparator.comparingDouble(q -> -Double.parseDouble(q[CAPITAL])));
		for (int i = 0; i < ranked.size(); i++)
			ranked.get(i)[TOP] = Integer.toString(i + 1);

		StringBuilder sb = new StringBuilder();
		for (int field = 0; field < 20; field++) {
			final int f = field;
			sb.append(join(list, s -> quotes.get(s)[f], ",")).append(':');
		}
		sb.append(index(quotes.values())).append(':');
		if (ticker)
			for (int f : new int[] { SYMBOL, LAST, VAR_PERCENT })
				sb.append(join(quotes.values(), v -> v[f], ",")).append(':');
		return sb.toString();
	}

	/** A price index of all companies, 1000 at their closing prices, replayed trade by trade from the open. */
	private String index(Iterable<String[]> quotes) {
		Map<String, Double> price = new HashMap<>();
		double close = 0;
		for (Company c : companies.values()) {
			price.put(c.symbol(), c.open());
			close += c.close();
		}
		double open = points(price, close), value = open, high = open, low = open;
		for (Trade t : trades) {
			price.put(t.symbol(), t.price());
			value = points(price, close);
			high = Math.max(high, value);
			low = Math.min(low, value);
		}
		long volume = 0;
		double capital = 0;
		for (String[] q : quotes) {
			volume += Long.parseLong(q[VOLUME]);
			capital += Double.parseDouble(q[CAPITAL]);
		}
		return String.join(",", money(value), money((value - 1000) / 10), money(value - 1000), money(high), money(low),
				money(open), money(1000), Long.toString(volume), money(capital), Integer.toString(trades.size()));
	}

	private static double points(Map<String, Double> price, double close) {
		return 1000 * price.values().stream().mapToDouble(Double::doubleValue).sum() / close;
	}

	private String depth(String symbol) {
		if (!companies.containsKey(symbol))
			return "There is no company " + symbol;
		List<Level> asks = levels(symbol, false), bids = levels(symbol, true);
		asks = asks.subList(0, Math.min(5, asks.size()));
		bids = bids.subList(0, Math.min(5, bids.size()));
		List<Trade> day = trades.stream().filter(t -> t.symbol().equals(symbol)).collect(Collectors.toList());
		StringBuilder sb = new StringBuilder();
		for (List<Level> side : List.of(asks, bids)) {
			sb.append(join(side, l -> money(l.price()), ",")).append('@');
			sb.append(join(side, l -> Long.toString(l.qty()), ",")).append('@');
			sb.append(join(side, l -> Integer.toString(l.orders()), ",")).append('@');
		}
		sb.append(join(day, Trade::time, ",")).append('@');
		sb.append(join(day, t -> Long.toString(t.qty()), ",")).append('@');
		sb.append(join(day, t -> money(t.price()), ",")).append('@');
		sb.append(join(day, t -> money(t.qty() * t.price()), ",")).append('@');
		return sb.toString();
	}

	/** The order book of one side by price, best first: bids from the highest, asks from the lowest. */
	private List<Level> levels(String symbol, boolean buy) {
		TreeMap<Double, Level> book = new TreeMap<>(buy ? Comparator.<Double>reverseOrder() : Comparator.<Double>naturalOrder());
		for (Order o : orders)
			if (o.symbol().equals(symbol) && o.buy() == buy)
				book.merge(o.price(), new Level(o.price(), o.qty(), 1),
						(a, b) -> new Level(a.price(), a.qty() + b.qty(), a.orders() + b.orders()));
		return new ArrayList<>(book.values());
	}

	private static <T> String join(Iterable<T> items, Function<T, String> f, String separator) {
		List<String> out = new ArrayList<>();
		for (T item : items)
			out.add(f.apply(item));
		return String.join(separator, out);
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", Math.round(v * 100) / 100.0);
	}

	/** A one-page PDF that names the document. */
	static byte[] pdf(String title) {
		String text = "BT /F1 18 Tf 72 720 Td (" + title.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
				+ ") Tj ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			sb.append(String.format("%010d 00000 n \n", offset));
		sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
