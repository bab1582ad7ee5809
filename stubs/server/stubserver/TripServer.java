// 应用服务器的替身：真实网站无法使用，这里用JDK HttpServer在本机回答代理过来的请求(任何主机名)，
// 按路径处理应用调用的接口，数据放在内存中，地点、城市、用户与下载文件来自 stubs/server/data。
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers the app's HTTP calls inside the same process. start() binds a local HttpServer on a free
 * port and points the JVM's http proxy properties at it, so requests arrive here with the full URL
 * and are dispatched by path alone. handle() merges query, form or multipart fields into one map,
 * and route() picks a handler under the class lock, the same lock that guards reset(), putFile()
 * and the snapshot getters. Trips, records and notes live in the static maps and share one id
 * counter, while places, cities and users are reread from text files in DATA on every call.
 * Handlers answer a plain string, with "0" meaning refusal, or small XML built by lists().
 */
public class TripServer {
	/**
	 * Relative to the process's working directory, so data files and /down/ downloads are found
	 * only when it runs from the folder that holds stubs/.
	 */
	static final File DATA = new File("stubs/server/data");
	private static HttpServer server;
	//行程、记录、游记：id -> 字段
	static final Map<Integer, Map<String, String>> masters = new LinkedHashMap<>();
	/**
	 * Record rows also keep their trip's id under auidxc; the list handlers depend on insertion
	 * order and reverse it to put the newest first.
	 */
	static final Map<Integer, Map<String, String>> details = new LinkedHashMap<>();
	static final Map<Integer, String> notes = new LinkedHashMap<>();
	//上传的图片与测试放入的文件：路径 -> 内容
	static final Map<String, byte[]> files = new HashMap<>();
	/**
	 * One counter serves trips, records, uploads and notes, so an id is not repeated across tables
	 * until reset(); the first save after a reset gets 1001.
	 */
	static int nextid = 1001;

	/** 启动(每个进程一次)并把 http 代理指向它，返回端口 */
	public static synchronized int start() throws Exception {
		// Only the first call creates the server. Port 0 lets the OS pick a free port; later calls
		// reuse that server but set the proxy properties again.
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", TripServer::handle);
			server.setExecutor(Executors.newFixedThreadPool(4));
			server.start();
		}
		int port = server.getAddress().getPort();
		// With these set, HttpURLConnection in this JVM sends plain http requests to this server
		// with the absolute URL in the request line, which is why route() looks only at the path.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** 清空内存数据 */
	public static synchronized void reset() {
		masters.clear();
		details.clear();
		notes.clear();
		files.clear();
		nextid = 1001;
	}

	/** 放入一个可下载的文件，如 "/down/update.txt" */
	public static synchronized void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	public static synchronized Map<Integer, Map<String, String>> masters() {
		// Copies the id map under the lock, so callers can iterate it while requests run; the row
		// maps inside are the same objects the handlers edit.
		return new LinkedHashMap<>(masters);
	}

	public static synchronized Map<Integer, Map<String, String>> details() {
		return new LinkedHashMap<>(details);
	}

	static void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			// Body fields are added after query fields, so a key sent in both places takes the
			// body's value.
			Map<String, String> p = parse(uri.getRawQuery());
			byte[] body = readall(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				p.putAll(multipart(body, type.substring(type.indexOf("boundary=") + 9)));
			} else if (body.length > 0) {
				p.putAll(parse(new String(body, StandardCharsets.UTF_8)));
			}
			byte[] answer;
			// Handlers read and write the shared maps and nextid, so dispatch holds the same class
			// lock as the static synchronized methods; four pool threads parse requests, but
			// handlers run one at a time.
			synchronized (TripServer.class) {
				answer = route(uri.getPath(), p);
			}
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, answer.length);
				OutputStream out = ex.getResponseBody();
				out.write(answer);
				out.close();
			}
		} catch (Exception e) {
			// If the headers were already sent, this second call fails and is ignored; close() in
			// finally still ends the exchange.
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static byte[] route(String path, Map<String, String> p) throws Exception {
		switch (path) {
			case "/pub/savemaster.asp": return text(savemaster(p));
			case "/pub/savedetail.asp": return text(savedetail(p));
			case "/img/upload/upimg/saveandroidfile.php": return text(upload(p));
			case "/pub/deldata.asp": return text(deldata(p));
			case "/pub/saveyj.asp": return text(saveyj(p));
			case "/pub/xcmasterlist.asp": return text(masterlist(p));
			case "/pub/xcdetaillist.asp": return text(detaillist(p));
			case "/map/webmapdate.asp": return text(places(p));
			case "/map/webmaparea.asp": return text(area(p));
			case "/map/webmapaddr.asp": return text(address(p));
			case "/map/xcdetailmap.asp": return text(tripstops(p));
			case "/user/login.asp": return text(login(p));
			case "/user/usersearch.asp": return text(usersearch(p));
			default:
				// Stored files are checked before disk, so putFile() can replace a file under
				// DATA, and uploads are served back from /upload/ here. Only /down/ paths fall
				// through to disk, with ".." removed first; anything else gives null, which
				// becomes 404.
				if (files.containsKey(path)) return files.get(path);
				File f = new File(DATA, path.replace("..", ""));
				return path.startsWith("/down/") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
	}

	/*************** 行程与记录 ***************/
	static String savemaster(Map<String, String> p) {
		// Needs owner vno and title vname. Every field sent, unknown ones included, is stored
		// along with the new id, and the answer is that id as text, e.g. "1001" after a reset.
		if (get(p, "vno").isEmpty() || get(p, "vname").isEmpty()) return "0";
		int id = nextid++;
		Map<String, String> m = new HashMap<>(p);
		m.put("id", String.valueOf(id));
		masters.put(id, m);
		return String.valueOf(id);
	}

	//v_mode 2 修改记录 auidxc；其他为在行程 auidxc 下新增；图片可带上传应答的 "文件名@$@" 前缀，只留网址
	static String savedetail(Map<String, String> p) {
		// Upload answers take the form name@$@address. Only the text after the first @$@ is kept,
		// and a value without @$@ is stored unchanged.
		if (get(p, "vimgpath").contains("@$@")) p.put("vimgpath", get(p, "vimgpath").substring(get(p, "vimgpath").indexOf("@$@") + 3));
		int key = toint(get(p, "auidxc"));
		// In edit mode auidxc names the record itself, so putAll would overwrite the record's trip
		// id with its own id; the trip id is saved first and restored afterwards. The owner must
		// match, ignoring case.
		if ("2".equals(get(p, "v_mode"))) {
			Map<String, String> d = details.get(key);
			if (d == null || !d.get("vno").equalsIgnoreCase(get(p, "vno"))) return "0";
			String master = d.get("auidxc");
			d.putAll(p);
			d.put("auidxc", master);
			return String.valueOf(key);
		}
		Map<String, String> m = masters.get(key);
		// A new record needs an existing trip whose owner equals vno, ignoring case; the record
		// keeps auidxc as its trip id.
		if (m == null || get(p, "vno").isEmpty() || !m.get("vno").equalsIgnoreCase(get(p, "vno"))) return "0";
		int id = nextid++;
		Map<String, String> d = new HashMap<>(p);
		d.put("id", String.valueOf(id));
		details.put(id, d);
		return String.valueOf(id);
	}

	//保存图片，返回 "文件名@$@网址"
	static String upload(Map<String, String> p) {
		// The multipart body was decoded as ISO-8859-1, so encoding it back the same way restores
		// the exact bytes. A request with no file part gets an empty answer.
		byte[] data = get(p, "#file").getBytes(StandardCharsets.ISO_8859_1);
		if (data.length == 0) return "";
		String ext = get(p, "#filename").contains(".") ? get(p, "#filename").substring(get(p, "#filename").lastIndexOf('.')) : ".jpg";
		// Example: c_user u1, c_id 5, counter 1003 and file a.png give u1_5_1003.png; a file name
		// without a dot gets .jpg.
		String name = get(p, "c_user") + "_" + get(p, "c_id") + "_" + (nextid++) + ext;
		files.put("/upload/" + name, data);
		return name + "@$@http://img.tripsite.example/upload/" + name;
	}

	//c_lb 1 删除行程(连同记录) 2 删除记录；校验串与所有者不对时返回0
	static String deldata(Map<String, String> p) {
		// c_ac must equal the lowercase MD5 hex of a fixed prefix plus c_acdate, as md5() builds
		// it; tripstops() uses the same scheme with a different prefix.
		if (!md5("ixvevio_xcdeldata_" + get(p, "c_acdate")).equals(get(p, "c_ac"))) return "0";
		int id = toint(get(p, "c_id"));
		// c_lb 1 selects trips; any other value, a missing one included, selects records.
		Map<Integer, Map<String, String>> table = "1".equals(get(p, "c_lb")) ? masters : details;
		Map<String, String> row = table.get(id);
		if (row == null || !row.get("vno").equalsIgnoreCase(get(p, "c_uid"))) return "0";
		table.remove(id);
		// Deleting a trip also drops its records. toint() turns a missing auidxc into 0.
		if (table == masters) details.values().removeIf(d -> toint(d.get("auidxc")) == id);
		return "1";
	}

	//行程转发到游记，返回游记id
	static String saveyj(Map<String, String> p) {
		Map<String, String> m = masters.get(toint(get(p, "c_id")));
		if (m == null || !m.get("vno").equalsIgnoreCase(get(p, "c_uid"))) return "0";
		int id = nextid++;
		notes.put(id, m.get("vname"));
		return String.valueOf(id);
	}

	static String masterlist(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> m : masters.values()) {
			// An empty c_user lists every user's trips.
			if (get(p, "c_user").isEmpty() || m.get("vno").equalsIgnoreCase(get(p, "c_user"))) rows.add(m);
		}
		// Reversing insertion order puts the newest trip first. date_count is the total before
		// paging.
		Collections.reverse(rows);
		StringBuilder x = new StringBuilder("<root><date_count>" + rows.size() + "</date_count>");
		for (Map<String, String> m : page(rows, p)) {
			String[] u = user(m.get("vno"));
			double price = 0;
			for (Map<String, String> d : details.values()) {
				// Sums the costs of this trip's records: records costing 12.5 and 30 give "42.5",
				// and no records or a sum of 0 give "0".
				if (d.get("auidxc").equals(m.get("id"))) price += todouble(get(d, "vfyprice"));
			}
			x.append(lists("c_id", m.get("id"), "c_user", m.get("vno"), "c_username", u[2], "c_userpic", u[3],
					"c_title", m.get("vname"), "c_pic", get(m, "vimgpath"), "c_date", get(m, "vstartdate"),
					"c_isoff", "1", "c_isopen", get(m, "isopen"), "c_addr", get(m, "vstartadd"),
					"c_fyprice", price > 0 ? String.valueOf(price) : "0", "c_izwtj", get(m, "izwtj")));
		}
		return x.append("</root>").toString();
	}

	static String detaillist(Map<String, String> p) {
		String who = get(p, "c_user");
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> d : details.values()) {
			// Unlike masterlist(), a c_user of "0" also means everyone.
			if (who.isEmpty() || who.equals("0") || d.get("vno").equalsIgnoreCase(who)) rows.add(d);
		}
		Collections.reverse(rows);
		StringBuilder x = new StringBuilder("<root><date_count>" + rows.size() + "</date_count>");
		for (Map<String, String> d : page(rows, p)) {
			String[] u = user(d.get("vno"));
			x.append(lists("c_id", d.get("id"), "c_user", d.get("vno"), "c_username", u[2], "c_userpic", u[3],
					"c_text", get(d, "vcontext"), "c_pic", get(d, "vimgpath"), "c_date", get(d, "drecdate"),
					"c_tian", get(d, "vtian"), "c_addr", get(d, "vrecadd"), "c_fyprice", get(d, "vfyprice")));
		}
		return x.append("</root>").toString();
	}

	//行程的各站(按记录顺序)
	static String tripstops(Map<String, String> p) {
		// A wrong check string gives an empty root rather than "0". Stops come in record creation
		// order, oldest first, and are not paged.
		if (!md5("ixvevio_xcmapdata_" + get(p, "c_acdate")).equals(get(p, "c_ac"))) return "<root></root>";
		StringBuilder x = new StringBuilder("<root>");
		for (Map<String, String> d : details.values()) {
			if (!d.get("auidxc").equals(get(p, "c_id"))) continue;
			x.append(lists("c_id", d.get("id"), "c_text", get(d, "vcontext"), "c_addr", get(d, "vrecadd"),
					"c_pic", get(d, "vimgpath"), "c_date", get(d, "drecdate"), "c_lat", get(d, "vreclat"),
					"c_lng", get(d, "vreclng")));
		}
		return x.append("</root>").toString();
	}

	/*************** 地点、城市、用户(数据文件) ***************/
	//places.txt: 类别|名称|价格|id|链接id|纬度|经度|星级|类型|电话|地址|图片
	static String places(Map<String, String> p) throws Exception {
		double lat = todouble(get(p, "c_lat")), lng = todouble(get(p, "c_lng"));
		List<String[]> rows = new ArrayList<>();
		for (String[] r : data("places.txt")) {
			// Keeps places of category c_lb within 30 km; missing request coordinates count as 0,
			// 0.
			if (r[0].equals(get(p, "c_lb")) && km(lat, lng, todouble(r[5]), todouble(r[6])) <= 30) rows.add(r);
		}
		// Sorted nearest first; the whole list is returned with no paging.
		rows.sort((a, b) -> Double.compare(km(lat, lng, todouble(a[5]), todouble(a[6])), km(lat, lng, todouble(b[5]), todouble(b[6]))));
		StringBuilder x = new StringBuilder("<root>");
		for (String[] r : rows) {
			x.append(lists("c_lb", r[0], "c_name", r[1], "c_price", r[2], "c_id", r[3], "c_linkid", r[4], "c_lat", r[5],
					"c_lng", r[6], "c_xj", r[7], "c_lx", r[8], "c_tel", r[9], "c_add", r[10], "c_pic", r[11]));
		}
		return x.append("</root>").toString();
	}

	//cities.txt: 编号|城市|纬度|经度，返回最近的城市 "编号@$@城市"
	static String area(Map<String, String> p) throws Exception {
		// Columns 2 and 3 of cities.txt hold the coordinates. The answer is the nearest row's code
		// and name joined by @$@.
		String[] c = nearest(data("cities.txt"), todouble(get(p, "c_lat")), todouble(get(p, "c_lng")), 2, 3);
		return c[0] + "@$@" + c[1];
	}

	//返回 "城市;地址"：最近城市，5公里内最近地点的地址，否则城市名
	static String address(Map<String, String> p) throws Exception {
		double lat = todouble(get(p, "c_lat")), lng = todouble(get(p, "c_lng"));
		String[] c = nearest(data("cities.txt"), lat, lng, 2, 3);
		String[] r = nearest(data("places.txt"), lat, lng, 5, 6);
		// The nearest place's address, column 10, is used only within 5 km; otherwise the city
		// name is given twice, as city;city.
		return c[1] + ";" + (km(lat, lng, todouble(r[5]), todouble(r[6])) <= 5 ? r[10] : c[1]);
	}

	//users.txt: 用户|密码|昵称|头像|纬度|经度|类别
	static String login(Map<String, String> p) throws Exception {
		String[] u = user(get(p, "c_user"));
		// An unknown user gets user()'s default row, which has an empty password, so it is
		// refused. c_pwd is compared with the MD5 of the stored password, so the client sends that
		// hex string. The reply gives the id as written in users.txt.
		if (u[1].isEmpty() || !md5(u[1]).equals(get(p, "c_pwd"))) return "0";
		return u[0] + "@$@" + u[2] + "@$@" + u[3];
	}

	static String usersearch(Map<String, String> p) throws Exception {
		double lat = todouble(get(p, "c_lat")), lng = todouble(get(p, "c_lng")), gl = todouble(get(p, "c_gl"));
		StringBuilder x = new StringBuilder("<root>");
		for (String[] u : data("users.txt")) {
			// c_gl is a half-width in degrees applied to both latitude and longitude, so the
			// search area is a box. c_dist is the km() distance rounded to whole meters.
			if (!u[6].equals(get(p, "c_sort")) || Math.abs(todouble(u[4]) - lat) > gl || Math.abs(todouble(u[5]) - lng) > gl) continue;
			x.append(lists("c_user", u[0], "c_name", u[2], "c_dist", String.valueOf(Math.round(km(lat, lng, todouble(u[4]), todouble(u[5])) * 1000))));
		}
		return x.append("</root>").toString();
	}

	/**
	 * Matches the id ignoring case. When users.txt is missing or has no such id, the default row
	 * uses the id as nickname, empty password and avatar, and coordinates 0.
	 */
	static String[] user(String no) {
		try {
			for (String[] u : data("users.txt")) {
				if (u[0].equalsIgnoreCase(no)) return u;
			}
		} catch (Exception ignored) {
		}
		return new String[] {no, "", no, "", "0", "0", ""};
	}

	/*************** 工具 ***************/
	static List<String[]> data(String name) throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
			// Skips blank lines and lines starting with #. Limit -1 keeps trailing empty fields,
			// so "a|b|" gives three columns and the column indexes stay in place.
			if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
		}
		return rows;
	}

	static String[] nearest(List<String[]> rows, double lat, double lng, int ilat, int ilng) {
		// Starts from the first row, and the strict < keeps the earliest of rows that are equally
		// near.
		String[] best = rows.get(0);
		for (String[] r : rows) {
			if (km(lat, lng, todouble(r[ilat]), todouble(r[ilng])) < km(lat, lng, todouble(best[ilat]), todouble(best[ilng]))) best = r;
		}
		return best;
	}

	static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> p) {
		// Pages count from 1, and values below 1 become 1. With 25 rows and c_size 10, page 3 is
		// rows 20 to 24 and page 4 is empty.
		int size = Math.max(1, toint(get(p, "c_size"))), page = Math.max(1, toint(get(p, "c_page")));
		return rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		// Flat approximation with an Earth radius of 6371 km, scaling the longitude difference by
		// the cosine of the mean latitude; a latitude difference of 0.01 degrees gives about 1.11
		// km.
		double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double y = Math.toRadians(lat2 - lat1);
		return Math.sqrt(x * x + y * y) * 6371;
	}

	static String lists(String... kv) {
		StringBuilder x = new StringBuilder("<lists>");
		for (int i = 0; i < kv.length; i += 2) {
			String v = kv[i + 1] == null ? "" : kv[i + 1];
			// & is escaped before <, so the &lt; added here is not escaped a second time. A null
			// value becomes an empty element.
			x.append('<').append(kv[i]).append('>').append(v.replace("&", "&amp;").replace("<", "&lt;"))
				.append("</").append(kv[i]).append('>');
		}
		return x.append("</lists>").toString();
	}

	static Map<String, String> parse(String q) throws Exception {
		Map<String, String> p = new HashMap<>();
		if (q == null) return p;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			// Pairs without = or with an empty key are dropped, and a repeated key keeps its last
			// value. Only values are URL-decoded, so + becomes a space.
			if (i > 0) p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	//multipart：普通字段放入参数，文件内容(按ISO-8859-1)为 "#file"，文件名为 "#filename"
	static Map<String, String> multipart(byte[] body, String boundary) {
		Map<String, String> p = new HashMap<>();
		// ISO-8859-1 maps each byte to exactly one char, so splitting on the boundary leaves
		// binary file data intact.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			// Skips the preamble and the closing "--" part, which have no header block.
			if (head < 0 || !part.contains("name=\"")) continue;
			String h = part.substring(0, head);
			String name = h.substring(h.indexOf("name=\"") + 6, h.indexOf('"', h.indexOf("name=\"") + 6));
			// Drops the CRLF that comes before the next boundary.
			String value = part.substring(head + 4, part.length() - 2);
			if (h.contains("filename=\"")) {
				// Only one file per request is kept; a later file part replaces an earlier one.
				p.put("#file", value);
				p.put("#filename", h.substring(h.indexOf("filename=\"") + 10, h.indexOf('"', h.indexOf("filename=\"") + 10)));
			} else {
				// Text fields are turned back into bytes and decoded as UTF-8.
				p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	static String md5(String s) {
		try {
			StringBuilder x = new StringBuilder();
			// Lowercase hex, two digits per byte, 32 characters in all.
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) x.append(String.format("%02x", b & 0xff));
			return x.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String get(Map<String, String> p, String k) {
		return p.get(k) == null ? "" : p.get(k);
	}

	static int toint(String s) {
		try {
			// A null value throws in trim() and lands in the catch, so a missing, blank or
			// malformed value gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double todouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static byte[] readall(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
