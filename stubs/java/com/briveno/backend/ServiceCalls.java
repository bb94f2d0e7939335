// Part of the backend stand-in (see BackendServer): the local-service and order calls of the app.
package com.briveno.backend;

import static com.briveno.backend.BackendServer.error;
import static com.briveno.backend.BackendServer.ok;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Services (FeatureServeModel rows) belong to their host (key Uid) and a city; orders (TravelOrderModel rows) carry
 * copies of their services, both users and an OrderStatus {Name} that the actions move on from "created".
 */
public class ServiceCalls implements BackendServer.Area {
	private static final int PAGE_SIZE = 10;
	private final BackendServer backend;
	private final List<Map<String, Object>> services = new CopyOnWriteArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> orders = new CopyOnWriteArrayList<Map<String, Object>>();
	private final AtomicInteger ids = new AtomicInteger(100);

	ServiceCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	public Object route(Call call) throws IOException {
		String path = call.path;
		if (path.equals("/api/feature/ConditionsServeList/")) {
			return serveList(call.form.get("uid"), call.form.get("cityid"), call.form.get("servicetypeid"));
		}
		if (!path.startsWith("/api/feature/") && !path.startsWith("/api/order/") || path.equals("/api/feature/postphoto")) {
			return null;
		}
		User user = call.user;
		if (user == null) {
			return error(2, "not logged in");
		}
		synchronized (this) {
			if (path.equals("/api/feature/create") || path.equals("/api/feature/edit")) {
				return saveService(call, user);
			}
			if (path.startsWith("/api/feature/photo/") && call.method.equals("DELETE")) {
				return deletePhoto(user, path.substring("/api/feature/photo/".length()));
			}
			if (path.equals("/api/feature/UpdateIsflag")) {
				Map<String, Object> service = ownService(user, call.form.get("fsid"));
				int flag = Integer.parseInt(call.form.get("Isflag"));
				if (service == null || flag < 0 || flag > 2) {
					return error(1, "服务不存在");
				}
				service.put("Isflag", flag);
				service.put("Updated", now());
				return ok(Collections.singletonMap("FeatureServe", service));
			}
			if (path.equals("/api/order/newcreate") || path.equals("/api/order/newedit")) {
				return saveOrder(call, user);
			}
			if (path.equals("/api/order/travels/") || path.equals("/api/order/receptions/")) {
				return orderPage(user, path.contains("travels") ? "ClientUser" : "HostUser", call.form.get("page"));
			}
			if (path.equals("/api/order/confirm") || path.equals("/api/order/reject")) {
				Map<String, Object> order = order(call.form.get("Id"));
				if (order == null || !isOf(order, "HostUser", user)) {
					return error(1, "订单不存在");
				}
				if (!"created".equals(status(order))) {
					return error(1, "订单已处理");
				}
				boolean confirm = path.endsWith("confirm");
				order.put(confirm ? "ConfirmTime" : "RejectTime", now());
				if (!confirm) {
					order.put("RejectReason", call.form.getOrDefault("RejectReason", ""));
				}
				order.put("OrderStatus", Collections.singletonMap("Name", confirm ? "confirmed" : "rejected"));
				return ok(Collections.singletonMap("TravelOrder", order));
			}
			if (path.equals("/api/order/finish") || path.equals("/api/order/estimate")) {
				return finishOrEstimate(call, user);
			}
			if (!path.matches("/api/order/\\d+")) {
				return null;
			}
			Map<String, Object> order = order(path.substring("/api/order/".length()));
			if (order == null || !isOf(order, "HostUser", user) && !isOf(order, "ClientUser", user)) {
				return error(1, "订单不存在");
			}
			if (call.method.equals("DELETE")) {
				if (!"created".equals(status(order))) {
					return error(1, "订单不能删除");
				}
				order.put(isOf(order, "HostUser", user) ? "IsHostDel" : "IsClientDel", true);
				return ok(new LinkedHashMap<String, Object>());
			}
			return ok(Collections.singletonMap("TravelOrder", order));
		}
	}

	/**
	 * The client finishes a confirmed free order or a paid one (the host then earns its price), or evaluates a finished
	 * order once: the grade adds to the host's HostSatisfyGradeSum and HostSatisfyGradeCount.
	 */
	private Object finishOrEstimate(Call call, User user) {
		Map<String, Object> order = order(call.form.get("Id"));
		if (order == null || !isOf(order, "ClientUser", user)) {
			return error(1, "订单不存在");
		}
		String status = status(order);
		User host = host(order);
		if (call.path.endsWith("finish")) {
			boolean free = order.get("Discount").equals(0) && (status.equals("confirmed") || status.equals("manualpay"));
			if (!free && !status.equals("paymented")) {
				return error(1, "订单不能完成");
			}
			if (!free) {
				backend.points.fund(host, "ServiceRevenue", (Integer) order.get("Discount"));
			}
			order.put("OrderStatus", Collections.singletonMap("Name", "finished"));
		} else {
			if (!status.equals("finished") || Boolean.TRUE.equals(order.get("IsHostBeEstimate"))) {
				return error(1, "订单不能评价");
			}
			for (String key : new String[] { "HostSatisfyLevel", "HostSatisfyGrade", "HostEstimateType", "HostEstimateContent" }) {
				order.put(key, call.form.get(key));
			}
			order.put("IsHostBeEstimate", true);
			host.info.merge("HostSatisfyGradeSum", Integer.parseInt(call.form.get("HostSatisfyGrade")), (a, b) -> (Integer) a + (Integer) b);
			host.info.merge("HostSatisfyGradeCount", 1, (a, b) -> (Integer) a + (Integer) b);
		}
		order.put("Updated", now());
		return ok(Collections.singletonMap("TravelOrder", order));
	}

	/** The host's services in one city (the first of the host's service cities when none is given), and those cities. */
	private Object serveList(String uid, String cityId, String typeId) {
		User host = backend.userById(uid);
		if (host == null) {
			return error(1, "用户不存在");
		}
		List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
		List<Object> cityIds = new ArrayList<Object>();
		for (Map<String, Object> service : services) {
			Map<?, ?> city = (Map<?, ?>) service.get("ServiceCity");
			if (service.get("Uid").equals(host.uid) && !cityIds.contains(city.get("CityId"))) {
				cityIds.add(city.get("CityId"));
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("service_city_id", city.get("CityId"));
				row.put("city_name", city.get("CityName"));
				cities.add(row);
			}
		}
		String city = cityId == null || cityId.isEmpty() ? (cityIds.isEmpty() ? "" : String.valueOf(cityIds.get(0))) : cityId;
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> service : services) {
			if (service.get("Uid").equals(host.uid) && String.valueOf(((Map<?, ?>) service.get("ServiceCity")).get("CityId")).equals(city)
					&& (typeId == null || typeId.isEmpty() || String.valueOf(((Map<?, ?>) service.get("ServiceType")).get("Id")).equals(typeId))) {
				found.add(service);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("FeatureServes", found.isEmpty() ? null : found);
		data.put("FeatureServeCity", cities);
		return ok(data);
	}

	/** /api/feature/create, or /api/feature/edit of one of the user's services (fsid): the fields, plus the uploaded photos. */
	private Object saveService(Call call, User user) {
		Map<String, Object> service;
		if (call.path.endsWith("edit")) {
			service = ownService(user, call.form.get("fsid"));
			if (service == null) {
				return error(1, "服务不存在");
			}
		} else {
			service = new LinkedHashMap<String, Object>();
			service.put("Id", ids.incrementAndGet());
			service.put("Uid", user.uid);
			service.put("PhotoIds", new ArrayList<Integer>());
			service.put("Photos", new ArrayList<String>());
			service.put("PhotoDescripts", new ArrayList<String>());
			service.put("CommentCount", 0);
			service.put("Isflag", 0);
			service.put("Created", now());
			service.put("reserve", false);
			service.put("frequency", 1);
		}
		String name = call.form.getOrDefault("Name", "").trim();
		Map<String, Object> city = null;
		for (Map<String, Object> c : backend.cities()) {
			if (String.valueOf(c.get("CityId")).equals(call.form.get("City"))) {
				city = c;
			}
		}
		int type = Integer.parseInt(call.form.getOrDefault("ServiceType", "0"));
		if (name.isEmpty() || city == null || type < 1 || type > 4) {
			return error(1, name.isEmpty() ? "服务主题不能为空" : city == null ? "服务城市不存在" : "服务类型不存在");
		}
		service.put("Name", name);
		service.put("ServeType", Collections.singletonMap("Id", type));
		service.put("ServiceType", Collections.singletonMap("Id", type));
		service.put("ServiceCity", city);
		service.put("ServeCharge", Integer.parseInt(call.form.get("ServeCharge").trim()));
		service.put("Content", call.form.getOrDefault("Content", ""));
		service.put("Order", Integer.parseInt(call.form.getOrDefault("Order", "1")));
		service.put("Updated", now());
		for (String url : call.fileLists.getOrDefault("photos", Collections.<String>emptyList())) {
			photoIds(service).add(ids.incrementAndGet());
			photos(service).add(url);
			descripts(service).add("");
		}
		if (!services.contains(service)) {
			services.add(service);
		}
		return ok(Collections.singletonMap("FeatureServe", service));
	}

	private Object deletePhoto(User user, String photoId) {
		for (Map<String, Object> service : services) {
			int i = photoIds(service).indexOf(Integer.valueOf(photoId));
			if (i >= 0 && service.get("Uid").equals(user.uid)) {
				photoIds(service).remove(i);
				photos(service).remove(i);
				descripts(service).remove(i);
				return ok(Collections.singletonMap("FeatureServe", service));
			}
		}
		return error(1, "照片不存在");
	}

	/** /api/order/newcreate (Host), or /api/order/newedit (oid) of my untreated order: one row per service of OrderFeatureForm. */
	private Object saveOrder(Call call, User user) throws IOException {
		Map<String, Object> order;
		User host;
		if (call.path.endsWith("newedit")) {
			order = order(call.form.get("oid"));
			if (order == null || !isOf(order, "ClientUser", user)) {
				return error(1, "订单不存在");
			}
			if (!"created".equals(status(order))) {
				return error(1, "订单已处理，不能修改");
			}
			host = host(order);
		} else {
			host = backend.userById(call.form.get("Host"));
			if (host == null || host == user) {
				return error(1, host == null ? "接待人不存在" : "不能预订自己的服务");
			}
			order = new LinkedHashMap<String, Object>();
			int id = ids.incrementAndGet();
			order.put("Id", id);
			order.put("OrderNum", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
			order.put("HostUser", DiscoverCalls.baseUserInfo(host));
			order.put("ClientUser", DiscoverCalls.baseUserInfo(user));
			order.put("OrderTime", now());
			order.put("Created", now());
			order.put("HostLeaveWord", "");
			order.put("RejectReason", "");
			order.put("IsHostDel", false);
			order.put("IsClientDel", false);
			order.put("OrderStatus", Collections.singletonMap("Name", "created"));
		}
		List<Map<String, Object>> features = new ArrayList<Map<String, Object>>();
		JsonNode form = new ObjectMapper().readTree(call.form.getOrDefault("OrderFeatureForm", "{}")).path("OrderFeatures");
		for (JsonNode row : form) {
			Map<String, Object> service = ownService(host, row.path("FeatureServeId").asText());
			if (service == null || !service.get("Isflag").equals(0) || row.path("Times").asInt() < 1) {
				return error(1, "服务不可预订");
			}
			Map<String, Object> copy = new LinkedHashMap<String, Object>(service);
			copy.put("PhotoIds", new ArrayList<Integer>(photoIds(service)));
			copy.put("Photos", new ArrayList<String>(photos(service)));
			copy.put("PhotoDescripts", new ArrayList<String>(descripts(service)));
			copy.put("reserve", true);
			copy.put("frequency", row.path("Times").asInt());
			Map<String, Object> feature = new LinkedHashMap<String, Object>();
			feature.put("FeatureServe", copy);
			feature.put("Times", row.path("Times").asInt());
			features.add(feature);
		}
		int start = Integer.parseInt(call.form.get("StartTime")), end = Integer.parseInt(call.form.get("EndTime"));
		if (features.isEmpty() || start == 0 || end < start) {
			return error(1, features.isEmpty() ? "请选择服务" : "服务时间有误");
		}
		order.put("OrderFeatures", features);
		order.put("StartTime", start);
		order.put("EndTime", end);
		order.put("MemberCount", Integer.parseInt(call.form.get("MemberCount")));
		order.put("Discount", Integer.parseInt(call.form.get("Discount")));
		order.put("OriginalPrice", Integer.parseInt(call.form.get("OriginalPrice")));
		order.put("ClientLeaveWord", call.form.getOrDefault("ClientLeaveWord", ""));
		order.put("Updated", now());
		if (!orders.contains(order)) {
			orders.add(order);
			Map<String, Object> message = new LinkedHashMap<String, Object>();
			message.put("id", String.valueOf(System.nanoTime()));
			message.put("from", String.valueOf(order.get("Id")));
			message.put("text", URLEncoder.encode(user.nick + " 预订了您的本地服务", StandardCharsets.UTF_8));
			message.put("time", System.currentTimeMillis() / 1000);
			message.put("type", "order");
			message.put("protocol", "order");
			message.put("nick", user.nick);
			message.put("sources", "0");
			backend.feed("orders", host, message);
		}
		return ok(Collections.singletonMap("TravelOrder", order));
	}

	/** My orders as client (travels) or host (receptions), newest first, that I haven't deleted. */
	private Object orderPage(User user, String side, String page) {
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : orders) {
			if (isOf(order, side, user) && !Boolean.TRUE.equals(order.get(side.equals("HostUser") ? "IsHostDel" : "IsClientDel"))) {
				mine.add(0, order);
			}
		}
		int pageCount = Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		int current = Math.min(Math.max(1, Integer.parseInt(page)), pageCount);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("currentpage", current);
		data.put("pagecount", pageCount);
		data.put("Orders", mine.subList((current - 1) * PAGE_SIZE, Math.min(mine.size(), current * PAGE_SIZE)));
		return ok(data);
	}

	private Map<String, Object> ownService(User user, String id) {
		for (Map<String, Object> service : services) {
			if (String.valueOf(service.get("Id")).equals(id) && user != null && service.get("Uid").equals(user.uid)) {
				return service;
			}
		}
		return null;
	}

	private Map<String, Object> order(String id) {
		for (Map<String, Object> order : orders) {
			if (String.valueOf(order.get("Id")).equals(id)) {
				return order;
			}
		}
		return null;
	}

	private User host(Map<String, Object> order) {
		return backend.userById(String.valueOf(((Map<?, ?>) order.get("HostUser")).get("Uid")));
	}

	private static boolean isOf(Map<String, Object> order, String side, User user) {
		return ((Map<?, ?>) order.get(side)).get("Uid").equals(user.uid);
	}

	private static String status(Map<String, Object> order) {
		return (String) ((Map<?, ?>) order.get("OrderStatus")).get("Name");
	}

	@SuppressWarnings("unchecked")
	private static List<Integer> photoIds(Map<String, Object> service) {
		return (List<Integer>) service.get("PhotoIds");
	}

	@SuppressWarnings("unchecked")
	private static List<String> photos(Map<String, Object> service) {
		return (List<String>) service.get("Photos");
	}

	@SuppressWarnings("unchecked")
	private static List<String> descripts(Map<String, Object> service) {
		return (List<String>) service.get("PhotoDescripts");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Seeds a bookable service of the host in a city of the table, with one picture. */
	public Map<String, Object> addService(User host, String name, int type, String cityName, int charge) throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", png);
		Call call = new Call();
		call.path = "/api/feature/create";
		call.form.put("Name", name);
		call.form.put("Content", name);
		call.form.put("ServiceType", String.valueOf(type));
		call.form.put("City", String.valueOf(backend.city(cityName).get("CityId")));
		call.form.put("ServeCharge", String.valueOf(charge));
		call.fileLists.put("photos", Collections.singletonList(backend.storeFile("service.png", png.toByteArray())));
		synchronized (this) {
			saveService(call, host);
		}
		return services.get(services.size() - 1);
	}

	/** Seeds an untreated order of the client, for pairs (service, times) of one host's services, from tomorrow for three days. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> addOrder(User client, int discount, Object... servicesAndTimes) throws IOException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		int price = 0;
		for (int i = 0; i < servicesAndTimes.length; i += 2) {
			Map<String, Object> service = (Map<String, Object>) servicesAndTimes[i];
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("FeatureServeId", service.get("Id"));
			row.put("Times", servicesAndTimes[i + 1]);
			rows.add(row);
			price += (Integer) service.get("ServeCharge") * (Integer) servicesAndTimes[i + 1];
		}
		java.time.format.DateTimeFormatter day = java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
		Call call = new Call();
		call.path = "/api/order/newcreate";
		call.form.put("Host", String.valueOf(((Map<String, Object>) servicesAndTimes[0]).get("Uid")));
		call.form.put("MemberCount", "2");
		call.form.put("Discount", String.valueOf(discount));
		call.form.put("OriginalPrice", String.valueOf(price));
		call.form.put("StartTime", java.time.LocalDate.now().plusDays(1).format(day));
		call.form.put("EndTime", java.time.LocalDate.now().plusDays(3).format(day));
		call.form.put("OrderFeatureForm", new ObjectMapper().writeValueAsString(Collections.singletonMap("OrderFeatures", rows)));
		synchronized (this) {
			saveOrder(call, client);
		}
		return orders.get(orders.size() - 1);
	}

	/** The rows of a user's IM "orders" feed. */
	public List<Map<String, Object>> orderMessages(User user) {
		return backend.feed("orders", user);
	}

	/** The services a host offers, in the order they were made. */
	public List<Map<String, Object>> servicesOf(User host) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> service : services) {
			if (service.get("Uid").equals(host.uid)) {
				found.add(service);
			}
		}
		return found;
	}

	/** The orders a client made, in the order they were made. */
	public List<Map<String, Object>> ordersOf(User client) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : orders) {
			if (isOf(order, "ClientUser", client)) {
				found.add(order);
			}
		}
		return found;
	}
}
