/*
 * Stand-in for the house web service (api.example) and its image host (img.example), written for
 * this app's tests and start: see the class comment.
 */
package houseservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands in for the house web service the app talks to: the .NET SOAP 1.1 service
 * http://api.example/webservice/appesf.asmx (namespace http://tempuri.org/), the image host
 * http://img.example/ and the update package there. A small HTTP server on 127.0.0.1 answers every
 * method the app calls from data.xml beside this class and from the request; feedback, reports and
 * members are kept in memory. Requests reach it through the JVM's proxy setting, so it tells the two
 * hosts apart by the absolute request URI (or the Host header).
 */
public class HouseService {
	private static final String TEMPURI = "http://tempuri.org/";
	private static final String API_HOST = "api.example";
	private static final String API_PATH = "/webservice/appesf.asmx";
	private static final String IMAGE_HOST = "img.example";
	private static final String UPDATE_PATH = "/download/esf.apk";
	private static final String NO_RECORD = "没有记录";

	/** The version GetVersion answers: data.xml's, unless a test sets another. */
	public static volatile String version;
	/** The msg of every UserFeedback, in arrival order. */
	public static final List<String> feedbackMessages = Collections.synchronizedList(new ArrayList<String>());
	/** The parameters (SaleID, typeId, Tel, Contents) of every ListingsReport, in arrival order. */
	public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static final List<Map<String, String>> cities = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> districts = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> roads = new ArrayList<Map<String, String>>();
	private static final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
	private static final List<Map<String, String>> listings = new ArrayList<Map<String, String>>();
	private static final Map<String, List<String>> photos = new HashMap<String, List<String>>();
	private static final List<Map<String, String>> news = new ArrayList<Map<String, String>>();
	/** Paths on the image host: every picture data.xml names, and the "s" thumbnail of each. */
	private static final Set<String> imagePaths = new HashSet<String>();
	private static final Map<String, byte[]> pngs = new ConcurrentHashMap<String, byte[]>();
	/** Registered members by user name: password, UID, Email, Phone. */
	private static final Map<String, Map<String, String>> members = new HashMap<String, Map<String, String>>();
	private static int nextMemberUid = 7001;

	static {
		loadData();
	}

	/**
	 * Starts a server on 127.0.0.1 at a free port and returns the port. Its threads are daemons.
	 */
	public static int start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", HouseService::handle);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "house-service");
			thread.setDaemon(true);
			return thread;
		}));
		// The dispatcher thread takes the daemon state of the thread that starts the server, so it is
		// started from a daemon thread: the service never keeps the JVM alive.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return server.getAddress().getPort();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			}
			if (API_HOST.equals(host) && API_PATH.equals(uri.getPath()) && "POST".equals(exchange.getRequestMethod())) {
				answerSoap(exchange);
			} else if (IMAGE_HOST.equals(host) && UPDATE_PATH.equals(uri.getPath())) {
				sendInPieces(exchange, "application/vnd.android.package-archive", updatePackage());
			} else if (IMAGE_HOST.equals(host) && imagePaths.contains(uri.getPath())) {
				send(exchange, 200, "image/png", pngs.computeIfAbsent(uri.getPath(), HouseService::png));
			} else {
				send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	// ---------------------------------------------------------------- SOAP

	/**
	 * Dispatches on the SOAPAction header, as an .asmx service does, and reads the parameters from
	 * the body's method element. Answers a SOAP fault (HTTP 500) for an unknown action or a bad request.
	 */
	private static void answerSoap(HttpExchange exchange) throws IOException {
		String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
		String method = action.startsWith(TEMPURI) ? action.substring(TEMPURI.length()) : action;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			Element call = firstElement((Element) request.getDocumentElement().getElementsByTagNameNS(
					"http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0));
			Reply result = answer(method, parameters(call));
			if (result == null) {
				body = fault("soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: " + action + ".");
			} else {
				body = "<" + method + "Response xmlns=\"" + TEMPURI + "\"><" + method + "Result>" + result
						+ "</" + method + "Result></" + method + "Response>";
			}
		} catch (Exception e) {
			body = fault("soap:Server", String.valueOf(e));
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
		send(exchange, body.startsWith("<soap:Fault>") ? 500 : 200, "text/xml; charset=utf-8",
				envelope.getBytes(StandardCharsets.UTF_8));
	}

	private static String fault(String code, String text) {
		return "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + new Reply().escape(text)
				+ "</faultstring></soap:Fault>";
	}

	/** The method element's children by local name, in order; i:null="true" gives null. */
	private static Map<String, String> parameters(Element call) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (Element parameter : children(call, null)) {
			params.put(parameter.getLocalName(), isNull(parameter) ? null : parameter.getTextContent());
		}
		return params;
	}

	private static boolean isNull(Element parameter) {
		NamedNodeMap attributes = parameter.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			if (("null".equals(attribute.getLocalName()) || "nil".equals(attribute.getLocalName()))
					&& "true".equals(attribute.getNodeValue())) {
				return true;
			}
		}
		return false;
	}

	/** The content of the method's Result element, or null for a method the service does not have. */
	private static Reply answer(String method, Map<String, String> params) {
		Reply reply = new Reply();
		switch (method) {
		case "GetCity":
			return places(reply, cities, place -> true);
		case "GetArea":
			return places(reply, districts, district -> is(district, "city", params, "webID"));
		case "GetRoad":
			return places(reply, roads, road -> is(road, "district", params, "AreaID"));
		case "GetVersion":
			return reply.open("root").field("item", version).close("root");
		case "GetCommend_SaleRent_List":
			return page(reply, find(listing -> is(listing, "type", params, "typeId") && is(listing, "city", params, "webid")
					&& "1".equals(listing.get("commend")), newest("refreshtime")),
					number(params, "PageSize"), number(params, "CurrentPageIndex"), HouseService::listingItem);
		case "GetNewSaleRentList":
			// Uid 0: anyone's listings.
			return page(reply, find(listing -> is(listing, "type", params, "Type") && hasPhotos(listing, params)
					&& (number(params, "Uid") == 0 || listing.get("uid").equals(params.get("Uid")))
					&& is(listing, "city", params, "WebId"), newest("refreshtime")),
					number(params, "PageSize"), number(params, "CurrentPageIndex"), HouseService::listingItem);
		case "SearchHouse":
			return page(reply, find(listing -> matchesSearch(listing, params), order(number(params, "orderBy"))),
					number(params, "PageSize"), number(params, "CurrentPageIndex"), HouseService::listingItem);
		case "Get_SaleRent_By_Agent_List": {
			List<Map<String, String>> found = find(listing -> listing.get("uid").equals(params.get("Uid"))
					&& (number(params, "Type") == 0 || is(listing, "type", params, "Type")) && hasPhotos(listing, params)
					&& (number(params, "AreaID") == 0 || is(listing, "city", params, "AreaID")), newest("refreshtime"));
			// A page past the last one (or a broker without listings) answers Msg: the app stops paging.
			if (found.size() <= (number(params, "CurrentPageIndex") - 1) * number(params, "PageSize")) {
				return reply.open("root").field("Msg", NO_RECORD).close("root");
			}
			return page(reply, found, number(params, "PageSize"), number(params, "CurrentPageIndex"), HouseService::listingItem);
		}
		case "GetOrder_SaleRent_By_Uid_List": {
			// The broker's recommended (pinned) listings, newest first, at most Top of them.
			List<Map<String, String>> found = find(listing -> listing.get("uid").equals(params.get("Uid"))
					&& "1".equals(listing.get("commend"))
					&& (number(params, "Type") == 0 || is(listing, "type", params, "Type")), newest("refreshtime"));
			if (found.isEmpty()) {
				return reply.open("root").field("Msg", NO_RECORD).close("root");
			}
			return page(reply, found, number(params, "Top"), 1, HouseService::listingItem);
		}
		case "GetAgentUserInfoById":
			// An empty UID is refused with a Msg of its own, not the no-record text.
			if (params.get("UID") == null || params.get("UID").trim().isEmpty()) {
				return reply.open("root").field("Msg", "UID不能为空").close("root");
			}
			return broker(reply, users.get(params.get("UID")));
		case "GetSaleDetail":
			return detail(reply, "1", params.get("SaleID"));
		case "GetRentDetail":
			return detail(reply, "2", params.get("SaleID"));
		case "GetSaleImages":
			return images(reply, "1", params.get("SaleID"));
		case "GetRentImages":
			return images(reply, "2", params.get("SaleID"));
		case "GetAppNews":
			return page(reply, news.stream().filter(item -> item.get("city").equals(params.get("WebsiteID")))
					.sorted(newest("date")).collect(Collectors.toList()),
					number(params, "PageSize"), number(params, "CurrentPageIndex"), HouseService::newsItem);
		case "GetNewDetail":
			return newsDetail(reply, params.get("NewID"));
		case "ListingsReport":
			reports.add(params);
			return reply.open("root").field("Msg", "举报成功，感谢您的监督！").close("root");
		case "UserFeedback":
			feedbackMessages.add(params.get("msg"));
			return reply.open("Root").open("Item").field("Return", "感谢您的反馈，我们会尽快处理！")
					.close("Item").close("Root");
		case "RegisterMember":
			return register(reply, params);
		case "CheckMemberLogin":
			return login(reply, params);
		default:
			return null;
		}
	}

	/** root/item{areaid, areaname} for cities, districts or roads. */
	private static Reply places(Reply reply, List<Map<String, String>> places, Predicate<Map<String, String>> wanted) {
		reply.open("root");
		for (Map<String, String> place : places) {
			if (wanted.test(place)) {
				reply.open("item").field("areaid", place.get("id")).field("areaname", place.get("name")).close("item");
			}
		}
		return reply.close("root");
	}

	/** root{item of the page..., recordcount}: the count of all found records comes last. Pages start at 1. */
	private static Reply page(Reply reply, List<Map<String, String>> found, int pageSize, int pageIndex,
			BiConsumer<Reply, Map<String, String>> item) {
		reply.open("root");
		int from = Math.max(0, (pageIndex - 1) * pageSize);
		for (int i = from; i < Math.min(found.size(), from + pageSize); i++) {
			item.accept(reply, found.get(i));
		}
		return reply.field("recordcount", found.size()).close("root");
	}

	/** One listing as the list methods answer it (each Bll reads its own date field). */
	private static void listingItem(Reply reply, Map<String, String> listing) {
		List<String> pictures = photos.get(listing.get("id"));
		reply.open("item").field("saleid", listing.get("id")).field("types", listing.get("type"))
				.field("title", listing.get("title")).field("areaname", listing.get("areaname"))
				.field("communityname", listing.get("communityname")).field("area", listing.get("size"))
				.field("huxing", listing.get("huxing")).field("price", listing.get("price"))
				.field("louceng", listing.get("floor")).field("imgurl", pictures.isEmpty() ? "" : pictures.get(0))
				.field("createdate", listing.get("createdate")).field("refreshtime", listing.get("refreshtime"))
				.field("currentrefreshdate", listing.get("refreshtime")).close("item");
	}

	private static boolean matchesSearch(Map<String, String> listing, Map<String, String> params) {
		String keyword = params.get("keyWord");
		String decoration = params.get("decorationcircs");
		String areaIds = params.get("areaIds");
		int rooms = number(params, "room");
		int listingRooms = Integer.parseInt(listing.get("huxing").substring(0, listing.get("huxing").indexOf('室')));
		return is(listing, "city", params, "WebId") && is(listing, "type", params, "typeID")
				&& (number(params, "hType") == 0 || is(listing, "htype", params, "hType"))
				&& (number(params, "source") == 0 || is(listing, "usertypeid", params, "source"))
				&& (keyword == null || keyword.trim().isEmpty() || Arrays.asList("title", "communityname", "communityaddress",
						"areaname", "roadname").stream().anyMatch(field -> listing.get(field).contains(keyword.trim())))
				&& hasPhotos(listing, params)
				&& inRange(params.get("price"), listing.get("price")) && inRange(params.get("area"), listing.get("size"))
				// 1 to 5 rooms exactly; 6 means six and more.
				&& (rooms == 0 || listingRooms == rooms || rooms >= 6 && listingRooms >= 6)
				&& (decoration == null || decoration.isEmpty() || decoration.equals(listing.get("decoration")))
				// The ids are roads in city 1 and districts elsewhere (the pickers send either).
				&& (areaIds == null || areaIds.isEmpty() || Arrays.asList(areaIds.split(",")).contains(listing.get("road"))
						|| Arrays.asList(areaIds.split(",")).contains(listing.get("district")));
	}

	/** "a-b" is from a to below b, "a-" a and above, a bare "a" below a; none matches everything. */
	private static boolean inRange(String range, String value) {
		if (range == null || range.isEmpty()) {
			return true;
		}
		double number = Double.parseDouble(value);
		int dash = range.indexOf('-');
		if (dash < 0) {
			return number < Double.parseDouble(range);
		}
		String high = range.substring(dash + 1);
		return number >= Double.parseDouble(range.substring(0, dash)) && (high.isEmpty() || number < Double.parseDouble(high));
	}

	/** The orders the screens send: 3/4 area up/down, 5/6 price up/down, anything else newest first. */
	private static Comparator<Map<String, String>> order(int orderBy) {
		Comparator<Map<String, String>> byArea = Comparator.comparingDouble(listing -> Double.parseDouble(listing.get("size")));
		Comparator<Map<String, String>> byPrice = Comparator.comparingDouble(listing -> Double.parseDouble(listing.get("price")));
		switch (orderBy) {
		case 3:
			return byArea.thenComparing(newest("createdate"));
		case 4:
			return byArea.reversed().thenComparing(newest("createdate"));
		case 5:
			return byPrice.thenComparing(newest("createdate"));
		case 6:
			return byPrice.reversed().thenComparing(newest("createdate"));
		default:
			return newest("createdate");
		}
	}

	/** Latest date first ("yyyy-MM-dd HH:mm:ss" sorts as text), then the higher id. */
	private static Comparator<Map<String, String>> newest(String dateField) {
		Comparator<Map<String, String>> byDate = Comparator.comparing(record -> record.get(dateField));
		return byDate.thenComparing(record -> Integer.parseInt(record.get("id"))).reversed();
	}

	private static List<Map<String, String>> find(Predicate<Map<String, String>> wanted,
			Comparator<Map<String, String>> order) {
		return listings.stream().filter(wanted).sorted(order).collect(Collectors.toList());
	}

	/** Whether the record's field equals the request's parameter, compared as numbers. */
	private static boolean is(Map<String, String> record, String field, Map<String, String> params, String parameter) {
		return Integer.parseInt(record.get(field)) == number(params, parameter);
	}

	/** PicCount: the least number of photos a listing must have (0: any). */
	private static boolean hasPhotos(Map<String, String> listing, Map<String, String> params) {
		return photos.get(listing.get("id")).size() >= number(params, "PicCount");
	}

	/** An int parameter; absent or null reads as 0. */
	private static int number(Map<String, String> params, String parameter) {
		String value = params.get(parameter);
		return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
	}

	/** A broker's profile as root/item, or root/Msg when the UID is no broker's. */
	private static Reply broker(Reply reply, Map<String, String> user) {
		if (user == null || !"2".equals(user.get("type"))) {
			return reply.open("root").field("Msg", NO_RECORD).close("root");
		}
		long sales = listings.stream()
				.filter(listing -> listing.get("uid").equals(user.get("uid")) && "1".equals(listing.get("type"))).count();
		long rents = listings.stream()
				.filter(listing -> listing.get("uid").equals(user.get("uid")) && "2".equals(listing.get("type"))).count();
		return reply.open("root").open("item").field("mobilephone", user.get("mobilephone")).field("name", user.get("name"))
				.field("issuedsale", sales).field("issuedren", rents).field("idcardaudit", user.get("idcardaudit"))
				.field("credentialsaudit", user.get("credentialsaudit")).field("companyname", user.get("company"))
				.field("avatar", user.get("avatar")).field("areaname", user.get("areaname")).close("item").close("root");
	}

	private static Map<String, String> listing(String type, String id) {
		for (Map<String, String> listing : listings) {
			if (listing.get("type").equals(type) && listing.get("id").equals(id)) {
				return listing;
			}
		}
		return null;
	}

	/**
	 * root/item with the listing, its photos and its poster. An unknown id (or one of the other type)
	 * answers Msg beside root, where the detail Blls read it.
	 */
	private static Reply detail(Reply reply, String type, String id) {
		Map<String, String> listing = listing(type, id);
		if (listing == null) {
			return reply.field("Msg", NO_RECORD);
		}
		Map<String, String> user = users.get(listing.get("uid"));
		reply.open("root").open("item").field("usertypeid", user.get("type")).field("saleid", listing.get("id"))
				.field("title", listing.get("title")).field("price", listing.get("price")).field("huxing", listing.get("huxing"))
				.field("area", listing.get("size")).field("louceng", listing.get("floor")).field("toward", listing.get("toward"))
				.field("year", listing.get("year")).field("websiteid", listing.get("city")).field("areaname", listing.get("areaname"))
				.field("areaid", listing.get("district")).field("communityid", listing.get("community"))
				.field("communityaddress", listing.get("communityaddress")).field("communityname", listing.get("communityname"))
				.field("decorationcircs", listing.get("decoration")).field("description", listing.get("description"))
				.field("refreshtime", listing.get("refreshtime")).field("tag", listing.get("tag"));
		List<String> pictures = photos.get(id);
		if (pictures.isEmpty()) {
			reply.field("imgurls", "");
		} else {
			reply.open("imgurls");
			for (String picture : pictures) {
				reply.field("string", picture);
			}
			reply.close("imgurls");
		}
		return reply.field("uid", user.get("uid")).field("store", user.get("name")).field("mobilephone", user.get("mobilephone"))
				.field("company", user.get("company")).field("avatar", user.get("avatar")).close("item").close("root");
	}

	/** root/item{imgpath} for each photo of the listing (ImageTypeID is not read: the data has one kind of photo). */
	private static Reply images(Reply reply, String type, String id) {
		Map<String, String> listing = listing(type, id);
		reply.open("root");
		for (String picture : listing == null ? Collections.<String>emptyList() : photos.get(id)) {
			reply.open("item").field("imgpath", picture).close("item");
		}
		return reply.close("root");
	}

	private static void newsItem(Reply reply, Map<String, String> item) {
		reply.open("item").field("appnews_id", item.get("id")).field("appnews_title", item.get("title"))
				.field("appnews_img", item.get("img")).field("Descript", item.get("descript")).field("websiteid", item.get("city"))
				.field("appnews_classid", item.get("classid")).field("dateissued", item.get("date")).field("souce", item.get("source"))
				.field("author", item.get("author")).field("editor", item.get("editor")).field("views", item.get("views"))
				.field("isdeleted", 0).field("typename", item.get("typename")).close("item");
	}

	/** root/item with the whole news (its pages cut by the app), or root/Msg for an unknown id. */
	private static Reply newsDetail(Reply reply, String id) {
		for (Map<String, String> item : news) {
			if (item.get("id").equals(id)) {
				return reply.open("root").open("item").field("appnews_id", item.get("id")).field("appnews_title", item.get("title"))
						.field("typename", item.get("typename")).field("appnews_content", item.get("content"))
						.field("WebsiteID", item.get("city")).field("appnews_classid", item.get("classid"))
						.field("dateissued", item.get("date")).field("souce", item.get("source")).field("author", item.get("author"))
						.field("editor", item.get("editor")).field("views", item.get("views")).field("isdeleted", 0)
						.close("item").close("root");
			}
		}
		return reply.open("root").field("Msg", NO_RECORD).close("root");
	}

	/** Root/Item{Return, UID}: Return is the text for the user, UID is empty when refused. */
	private static Reply memberReply(Reply reply, String text, String uid) {
		return reply.open("Root").open("Item").field("Return", text).field("UID", uid).close("Item").close("Root");
	}

	private static Reply register(Reply reply, Map<String, String> params) {
		String username = params.get("username");
		String password = params.get("password");
		if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
			return memberReply(reply, "用户名和密码不能为空", "");
		}
		synchronized (members) {
			if (members.containsKey(username)) {
				return memberReply(reply, "用户名已存在", "");
			}
			Map<String, String> member = new HashMap<String, String>();
			member.put("password", password);
			member.put("UID", String.valueOf(nextMemberUid++));
			member.put("Email", params.get("Email"));
			member.put("Phone", params.get("Phone"));
			members.put(username, member);
			return memberReply(reply, "注册成功", member.get("UID"));
		}
	}

	private static Reply login(Reply reply, Map<String, String> params) {
		synchronized (members) {
			Map<String, String> member = members.get(params.get("username"));
			if (member == null || !member.get("password").equals(params.get("password"))) {
				return memberReply(reply, "用户名或密码错误", "");
			}
			return memberReply(reply, "登录成功", member.get("UID"));
		}
	}

	// ---------------------------------------------------------------- image host

	/** A small PNG of one plain colour, picked from the path so that pictures differ. */
	private static byte[] png(String path) {
		int width = 160;
		int height = 120;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xff) / 256f, 0.35f, 0.9f));
		image.setRGB(0, 0, width, height, pixels, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** The update package: any bytes will do (the app's package check refuses them). */
	private static byte[] updatePackage() {
		StringBuilder text = new StringBuilder();
		for (int line = 0; line < 1024; line++) {
			text.append("esf.apk stand-in, line ").append(line).append('\n');
		}
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	/**
	 * Sends the body in eight pieces 200 ms apart, as a slow network brings it: a download of it
	 * takes about 1.6 s and can show its progress.
	 */
	private static void sendInPieces(HttpExchange exchange, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		int piece = (body.length + 7) / 8;
		for (int from = 0; from < body.length; from += piece) {
			exchange.getResponseBody().write(body, from, Math.min(piece, body.length - from));
			exchange.getResponseBody().flush();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	// ---------------------------------------------------------------- data file

	/** Reads data.xml: each record's attributes become its fields; listings get their place and community fields. */
	private static void loadData() {
		try (InputStream in = HouseService.class.getResourceAsStream("data.xml")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			version = root.getAttribute("version");
			for (Element city : children(root, "city")) {
				cities.add(fields(city));
				for (Element district : children(city, "district")) {
					Map<String, String> districtFields = fields(district);
					districtFields.put("city", city.getAttribute("id"));
					districts.add(districtFields);
					for (Element road : children(district, "road")) {
						Map<String, String> roadFields = fields(road);
						roadFields.put("district", district.getAttribute("id"));
						roads.add(roadFields);
					}
				}
			}
			Map<String, Map<String, String>> communities = new HashMap<String, Map<String, String>>();
			for (Element community : children(root, "community")) {
				communities.put(community.getAttribute("id"), fields(community));
			}
			for (Element user : children(root, "user")) {
				users.put(user.getAttribute("uid"), fields(user));
				addImage(user.getAttribute("avatar"));
			}
			for (Element element : children(root, "listing")) {
				Map<String, String> listing = fields(element);
				Map<String, String> community = communities.get(listing.get("community"));
				Map<String, String> district = record(districts, community.get("district"));
				listing.put("city", district.get("city"));
				listing.put("district", district.get("id"));
				listing.put("areaname", district.get("name"));
				listing.put("road", community.getOrDefault("road", "0"));
				Map<String, String> road = record(roads, listing.get("road"));
				listing.put("roadname", road == null ? "" : road.get("name"));
				listing.put("communityname", community.get("name"));
				listing.put("communityaddress", community.get("address"));
				listing.put("usertypeid", users.get(listing.get("uid")).get("type"));
				listing.put("description", text(element, "description"));
				listing.put("tag", text(element, "tag"));
				List<String> pictures = new ArrayList<String>();
				for (Element photo : children(element, "photo")) {
					pictures.add(photo.getTextContent());
					addImage(photo.getTextContent());
				}
				photos.put(listing.get("id"), pictures);
				listings.add(listing);
			}
			for (Element element : children(root, "news")) {
				Map<String, String> item = fields(element);
				item.put("descript", text(element, "descript"));
				item.put("content", text(element, "content"));
				addImage(item.get("img"));
				news.add(item);
			}
		} catch (Exception e) {
			throw new IllegalStateException("houseservice/data.xml cannot be read", e);
		}
	}

	/** Serves the picture and its thumbnail (an "s" before the extension, as the app asks for it). */
	private static void addImage(String url) {
		String prefix = "http://" + IMAGE_HOST;
		if (url.startsWith(prefix)) {
			String path = url.substring(prefix.length());
			imagePaths.add(path);
			int dot = path.lastIndexOf('.');
			imagePaths.add(path.substring(0, dot) + "s" + path.substring(dot));
		}
	}

	private static Map<String, String> fields(Element element) {
		Map<String, String> fields = new HashMap<String, String>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			fields.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return fields;
	}

	private static Map<String, String> record(List<Map<String, String>> records, String id) {
		for (Map<String, String> record : records) {
			if (record.get("id").equals(id)) {
				return record;
			}
		}
		return null;
	}

	private static String text(Element element, String child) {
		List<Element> found = children(element, child);
		return found.isEmpty() ? "" : found.get(0).getTextContent();
	}

	/** The child elements with this name (any name when null). */
	private static List<Element> children(Element element, String name) {
		List<Element> found = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && (name == null || name.equals(node.getNodeName()))) {
				found.add((Element) node);
			}
		}
		return found;
	}

	private static Element firstElement(Element element) {
		return children(element, null).get(0);
	}

	/** Reply XML: elements with escaped text, an empty value as an empty element (the app reads it as "anyType{}"). */
	private static final class Reply {
		private final StringBuilder xml = new StringBuilder();

		Reply open(String name) {
			xml.append('<').append(name).append('>');
			return this;
		}

		/** Closes the element; one left with no content becomes an empty element. */
		Reply close(String name) {
			String openTag = "<" + name + ">";
			if (xml.length() >= openTag.length() && xml.lastIndexOf(openTag) == xml.length() - openTag.length()) {
				xml.setLength(xml.length() - openTag.length());
				xml.append('<').append(name).append("/>");
				return this;
			}
			xml.append("</").append(name).append('>');
			return this;
		}

		Reply field(String name, Object value) {
			String text = value == null ? "" : value.toString();
			if (text.isEmpty()) {
				xml.append('<').append(name).append("/>");
				return this;
			}
			xml.append('<').append(name).append('>').append(escape(text));
			return close(name);
		}

		String escape(String text) {
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		@Override
		public String toString() {
			return xml.toString();
		}
	}
}
