// Part of the backend stand-in (see BackendServer): the free-swap (exchange ring, swap cities, swap orders, reviews) calls of the app.
package com.briveno.backend;

import static com.briveno.backend.BackendServer.error;
import static com.briveno.backend.BackendServer.ok;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

/**
 * Orders as FreeOrderInformationModel reads them, each with its two child orders (ChildOrderModel): [0] user A's trip
 * to user B's city, [1] B's return trip (state 6 until B submits its dates). Child_state 0 waits for the other's
 * agreement, 1 rejected, 2 agreed (to review), 3 closed, 4 cancelled, 6 waiting for the return dates. Forderstate 0 new,
 * 1 agreed, 2 closed. The deposit (rechargeadd) is a payment: unpaid unless a test called payDeposit.
 */
public class SwapCalls implements BackendServer.Area {
	private static final int MEMBERS_PAGE = 6, ORDERS_PAGE = 10;
	private final BackendServer backend;
	private final List<Map<String, Object>> orders = new CopyOnWriteArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> reviews = new CopyOnWriteArrayList<Map<String, Object>>();
	private final Set<Integer> paidDeposits = ConcurrentHashMap.newKeySet();
	private final AtomicInteger ids = new AtomicInteger(500);
	/** the circle's integrity deposit, in yuan */
	private static final int DEPOSIT = 500;

	SwapCalls(BackendServer backend) {
		this.backend = backend;
	}

	/** The payment of this user's deposit went through (what the payment service would report). */
	public void payDeposit(User user) {
		paidDeposits.add(user.uid);
	}

	/**
	 * Seeds a swap order from A (at city from) to B (at city to), as freeOrderadd makes it when childState is 0; with
	 * another childState the order is agreed (Forderstate 1) and both trips are in that state (2 under way, 3 closed).
	 */
	public int seedOrder(User a, User b, String from, String to, int begin, int end, int childState) {
		Map<String, String> form = new java.util.HashMap<String, String>();
		form.put("Puid", String.valueOf(b.uid));
		form.put("Scity", String.valueOf(backend.city(from).get("CityId")));
		form.put("Pcity", String.valueOf(backend.city(to).get("CityId")));
		form.put("BeginDate", String.valueOf(begin));
		form.put("EndDate", String.valueOf(end));
		form.put("Wish", "");
		Map<?, ?> reply = (Map<?, ?>) addOrder(a, form);
		if (!reply.get("status").equals(0)) {
			throw new IllegalArgumentException(String.valueOf(reply.get("error")));
		}
		Map<String, Object> order = orders.get(orders.size() - 1);
		if (childState != 0) {
			order.put("Forderstate", 1);
			for (Map<String, Object> child : children(order)) {
				child.put("Child_state", childState);
			}
		}
		return (Integer) order.get("F_id");
	}

	/** The orders, newest first. */
	private List<Map<String, Object>> orders() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(orders);
		Collections.reverse(list);
		return list;
	}

	@Override
	public Object route(Call call) {
		String path = call.path, base = "/api/exchangetrav/";
		if (!path.startsWith(base)) {
			return null;
		}
		Map<String, String> form = call.form;
		switch (path.substring(base.length())) {
		case "rechargeadd":
			if (!paidDeposits.contains(call.user.uid)) {
				return error(1, "保证金未支付");
			}
			call.user.memberFlag = 1;
			// the wallet then shows the paid deposit
			call.user.deposit = map("Id", ids.incrementAndGet(), "OrderNo", "R" + call.user.uid, "State", "paid", "Rtype",
					number(form.get("Rtype")), "Money", DEPOSIT);
			return ok(map("Uid", call.user.uid, "Rtype", form.get("Rtype")));
		case "exchangememberquery":
			return memberQuery(number(form.get("Scity")), number(form.get("Pcity")), Math.max(1, number(form.get("Page"))));
		case "exchangecityquery": {
			User user = userOr(form.get("Userid"), call.user);
			return ok(map("FreeStartCity", user.startCities.isEmpty() ? null : user.startCities, "FreePurposeCity",
					user.purposeCities.isEmpty() ? null : user.purposeCities));
		}
		case "exchangecityadd":
			return addCity(call.user, number(form.get("Scity")), number(form.get("Pcity")));
		case "freeOrderadd":
			return addOrder(call.user, form);
		case "freeOrderquery":
			if (form.containsKey("Id")) {
				Map<String, Object> order = order(number(form.get("Id")));
				return order == null || !party(order, call.user) ? error(1, "订单不存在") : ok(map("FreeOrderInformation", list(order)));
			}
			return page(mine(call.user), number(form.get("Page")), ORDERS_PAGE, "FreeOrderInformation");
		case "FreeChildOrderEdit":
			return editChild(call.user, form);
		case "FreeOrderEdit": {
			Map<String, Object> order = order(number(form.get("Orderid")));
			int state = number(form.get("Forderstate"));
			if (order == null || !party(order, call.user) || state < 0 || state > 2) {
				return error(1, "订单不存在");
			}
			order.put("Forderstate", state);
			return ok(map("Id", order.get("F_id"), "Forderstate", state));
		}
		case "freeOrderedit1":
			return editDates(call.user, form);
		case "freeOrderbackadd2":
			return addReturn(call.user, form);
		case "freereviewsadd":
			return addReview(call.user, form);
		case "freereviewsquery": {
			List<Map<String, Object>> about = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> review : reviews) {
				if (review.get("Uid_id").equals(number(form.get("Userid")))) {
					about.add(0, review);
				}
			}
			return page(about, number(form.get("Page")), ORDERS_PAGE, "FreeReviews");
		}
		default:
			if (call.method.equals("DELETE") && path.matches(base + "(freestartcity|freepurposecity)/\\d+")) {
				List<Map<String, Object>> cities = path.contains("freestartcity") ? call.user.startCities : call.user.purposeCities;
				int id = number(path.substring(path.lastIndexOf('/') + 1));
				for (Map<String, Object> city : cities) {
					if (city.get("Id").equals(id)) {
						cities.remove(city);
						return ok(city);
					}
				}
				return error(1, "城市不存在");
			}
			return null;
		}
	}

	/** The ring for a departure s and destination p (0 = none): members by their swap cities, orders by state. */
	private Object memberQuery(int s, int p, int page) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(), complete = new ArrayList<Map<String, Object>>(),
				purpose = new ArrayList<Map<String, Object>>(), start = new ArrayList<Map<String, Object>>();
		List<User> users = new ArrayList<User>();
		for (int uid = 10001; backend.userById(String.valueOf(uid)) != null; uid++) {
			users.add(0, backend.userById(String.valueOf(uid)));
		}
		for (User user : users) {
			if (user.memberFlag != 1 || user.startCities.isEmpty() || user.purposeCities.isEmpty()) {
				continue;
			}
			Map<String, Object> row = member(user);
			all.add(row);
			boolean from = has(user.startCities, "Scity", p), to = has(user.purposeCities, "Pcity", s);
			if (from && to) {
				complete.add(row);
			} else if (has(user.purposeCities, "Pcity", p)) {
				purpose.add(row);
			}
			if (has(user.startCities, "Scity", s)) {
				start.add(row);
			}
		}
		List<Map<String, Object>> unfinished = new ArrayList<Map<String, Object>>(), finished = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : orders()) {
			boolean near = s == 0 && p == 0 || cityIs(order, s) || cityIs(order, p);
			if (near && order.get("Forderstate").equals(1)) {
				(ended(order) ? finished : unfinished).add(order);
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("currentpage", page);
		String[][] keys = { { "MemberMateAll", "pagecountA" }, { "MemberMateComplete", "pagecountC" }, { "MemberMatePurpose", "pagecountP" },
				{ "MemberMateStart", "pagecountS" }, { "FreeOrderQueryUnfinished", "pagecountU" }, { "FreeOrderQueryFinish", "pagecountF" } };
		Object[] lists = { all, complete, purpose, start, unfinished, finished };
		for (int i = 0; i < keys.length; i++) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> rows = (List<Map<String, Object>>) lists[i];
			List<Map<String, Object>> slice = rows.subList(Math.min(rows.size(), (page - 1) * MEMBERS_PAGE), Math.min(rows.size(), page * MEMBERS_PAGE));
			data.put(keys[i][0], slice.isEmpty() ? null : new ArrayList<Map<String, Object>>(slice));
			data.put(keys[i][1], Math.max(1, (rows.size() + MEMBERS_PAGE - 1) / MEMBERS_PAGE));
		}
		return ok(data);
	}

	/** A member as SingleFreeUserInfoModel reads it. */
	private static Map<String, Object> member(User user) {
		List<Object> scity = new ArrayList<Object>(), pcity = new ArrayList<Object>();
		for (Map<String, Object> city : user.startCities) {
			scity.add(city.get("Scity"));
		}
		for (Map<String, Object> city : user.purposeCities) {
			pcity.add(city.get("Pcity"));
		}
		return map("Uid_id", user.uid, "Scity", scity, "Pcity", pcity, "Nick_name", user.nick, "Identity_check_state",
				String.valueOf(user.info.getOrDefault("IdentityCheckState", "")), "Avatar", user.avatar, "Gender", user.gender,
				"Memberflag", user.memberFlag);
	}

	private static boolean has(List<Map<String, Object>> cities, String side, int cityId) {
		for (Map<String, Object> city : cities) {
			if (city.get(side) instanceof Map && ((Map<?, ?>) city.get(side)).get("CityId").equals(cityId)) {
				return true;
			}
		}
		return false;
	}

	private Object addCity(User user, int s, int p) {
		boolean departure = s != -1;
		Map<String, Object> city = cityById(departure ? s : p);
		if (city == null) {
			return error(1, "城市不存在");
		}
		List<Map<String, Object>> cities = departure ? user.startCities : user.purposeCities;
		if (!has(cities, departure ? "Scity" : "Pcity", (Integer) city.get("CityId"))) {
			cities.add(map("Id", ids.incrementAndGet(), "Scity", departure ? city : null, "Pcity", departure ? null : city));
		}
		return ok(map("FreeStartCity", user.startCities, "FreePurposeCity", user.purposeCities));
	}

	private Map<String, Object> cityById(int id) {
		for (Map<String, Object> city : backend.cities()) {
			if (city.get("CityId").equals(id)) {
				return city;
			}
		}
		return null;
	}

	private Object addOrder(User me, Map<String, String> form) {
		User host = backend.userById(form.get("Puid"));
		Map<String, Object> from = cityById(number(form.get("Scity"))), to = cityById(number(form.get("Pcity")));
		int begin = number(form.get("BeginDate")), end = number(form.get("EndDate"));
		if (me.memberFlag != 1) {
			return error(1, "请先加入换游圈");
		}
		if (host == null || host.memberFlag != 1 || host == me || from == null || to == null) {
			return error(1, "对方不能接受换游预订");
		}
		if (begin == 0 || end < begin) {
			return error(1, "开始时间不能比结束时间晚");
		}
		int id = ids.incrementAndGet();
		Map<String, Object> order = map("F_id", id, "Forder_no", "F" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id,
				"Forderstate", 0, "Citya_id", from.get("CityId"), "Citya_name", from.get("CityName"), "Cityb_id", to.get("CityId"),
				"Cityb_name", to.get("CityName"), "Creat_date", now());
		party(order, "a", me);
		party(order, "b", host);
		List<Map<String, Object>> children = new CopyOnWriteArrayList<Map<String, Object>>();
		children.add(child(1, from, to, begin, end, form.get("Wish"), 0));
		children.add(child(2, to, from, 0, 0, "", 6));
		order.put("Children", children);
		orders.add(order);
		backend.feed("orders", host, map("id", String.valueOf(id), "from", String.valueOf(id), "sources", "1", "time",
				System.currentTimeMillis() / 1000, "text", URLEncoder.encode(me.nick + " 向你预订了换游", StandardCharsets.UTF_8)));
		return ok(map("FreeOrder", map("Id", id, "Forder_no", order.get("Forder_no"))));
	}

	private static void party(Map<String, Object> order, String side, User user) {
		order.put("User" + side + "_id", user.uid);
		order.put("Nick" + side + "_name", user.nick);
		order.put("Avatar" + side, user.avatar);
		order.put("Gender" + side, user.gender);
		order.put("Identity" + side + "_check_state", String.valueOf(user.info.getOrDefault("IdentityCheckState", "")));
	}

	private Map<String, Object> child(int no, Map<String, Object> from, Map<String, Object> to, int begin, int end, String wish, int state) {
		return map("C_id", ids.incrementAndGet(), "Child_no", no, "Scity_id", from.get("CityId"), "Pcity_id", to.get("CityId"),
				"Wish_trav", wish == null ? "" : wish, "Isflag", 0, "Appraise_state", 0, "Appraise_source", 0, "Child_state", state,
				"Begin_date", begin, "End_date", end, "Remark", "", "Reviews", null);
	}

	private Object editChild(User me, Map<String, String> form) {
		Map<String, Object>[] found = child(me, number(form.get("Corderid")));
		int state = number(form.get("ChildState"));
		if (found == null || !java.util.Arrays.asList(0, 1, 2, 3, 4, 6).contains(state)) {
			return error(1, "订单不存在");
		}
		Map<String, Object> child = found[1];
		child.put("Child_state", state);
		child.put("Isflag", number(form.get("Isflag")));
		child.put("Appraise_state", number(form.get("AppraiseState")));
		child.put("Appraise_source", number(form.get("AppraiseSource")));
		if (form.containsKey("Remarks")) {
			child.put("Remark", form.get("Remarks"));
		}
		return ok(child);
	}

	private Object editDates(User me, Map<String, String> form) {
		Map<String, Object>[] found = child(me, number(form.get("Corderid")));
		int begin = number(form.get("BeginDate")), end = number(form.get("EndDate"));
		if (found == null) {
			return error(1, "订单不存在");
		}
		if (begin == 0 || end < begin) {
			return error(1, "开始时间不能比结束时间晚");
		}
		Map<String, Object> child = found[1];
		child.put("Begin_date", begin);
		child.put("End_date", end);
		child.put("Wish_trav", String.valueOf(form.get("Wish")));
		child.put("Child_state", 0);
		return ok(child);
	}

	/** A new trip in place of a rejected one: B's return trip, or A's outbound one when A sends it. */
	private Object addReturn(User me, Map<String, String> form) {
		int begin = number(form.get("BeginDate")), end = number(form.get("EndDate"));
		for (Map<String, Object> order : orders) {
			if (order.get("Forder_no").equals(form.get("FreeorderNo")) && party(order, me)) {
				if (begin == 0 || end < begin) {
					return error(1, "开始时间不能比结束时间晚");
				}
				boolean a = order.get("Usera_id").equals(me.uid);
				List<Map<String, Object>> children = children(order);
				Map<String, Object> from = cityById((Integer) order.get(a ? "Citya_id" : "Cityb_id")),
						to = cityById((Integer) order.get(a ? "Cityb_id" : "Citya_id"));
				Map<String, Object> child = child((Integer) children.get(children.size() - 1).get("Child_no") + 1, from, to, begin, end,
						form.get("Wish"), 0);
				children.set(a ? 0 : 1, child);
				return ok(child);
			}
		}
		return error(1, "订单不存在");
	}

	private Object addReview(User me, Map<String, String> form) {
		Map<String, Object>[] found = child(me, number(form.get("ChildOrderId")));
		int stars = number(form.get("StarNum"));
		if (found == null || !found[0].get("F_id").equals(number(form.get("OrderId")))) {
			return error(1, "订单不存在");
		}
		Map<String, Object> order = found[0], child = found[1];
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> stored = (List<Map<String, Object>>) child.get("Reviews");
		int state = (Integer) child.get("Child_state");
		if (state != 2 && state != 3 || stars < 1 || stars > 5) {
			return error(1, "该行程不能评价");
		}
		int other = order.get("Usera_id").equals(me.uid) ? (Integer) order.get("Userb_id") : (Integer) order.get("Usera_id");
		if (number(form.get("Userid")) != other) {
			return error(1, "该行程不能评价");
		}
		for (Map<String, Object> review : stored == null ? new ArrayList<Map<String, Object>>() : stored) {
			if (review.get("Creat_user_id").equals(me.uid)) {
				return error(1, "已经评价过了");
			}
		}
		Map<String, Object> review = map("Id", ids.incrementAndGet(), "Freeorder_id", order.get("F_id"), "Childorder_id", child.get("C_id"),
				"Forder_no", order.get("Forder_no"), "Child_no", child.get("Child_no"), "Star_num", stars, "Grades",
				number(form.get("Grades")), "Reviews", form.get("Reviews"), "Uid_id", other, "Creat_date", now(), "Creat_user_id", me.uid,
				"Nick_name", me.nick, "Avatar", me.avatar);
		if (stored == null) {
			child.put("Reviews", stored = new CopyOnWriteArrayList<Map<String, Object>>());
		}
		stored.add(review);
		reviews.add(review);
		return ok(review);
	}

	/** The order and the child order with this id, if the user is one of the order's two users. */
	@SuppressWarnings("unchecked")
	private Map<String, Object>[] child(User me, int childId) {
		for (Map<String, Object> order : orders) {
			for (Map<String, Object> child : children(order)) {
				if (child.get("C_id").equals(childId) && party(order, me)) {
					return new Map[] { order, child };
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> children(Map<String, Object> order) {
		return (List<Map<String, Object>>) order.get("Children");
	}

	/** Agreed and every trip over: rejected, closed, cancelled, or agreed and reviewed by both. */
	private static boolean ended(Map<String, Object> order) {
		for (Map<String, Object> child : children(order)) {
			int state = (Integer) child.get("Child_state");
			boolean reviewed = child.get("Reviews") != null && ((List<?>) child.get("Reviews")).size() > 1;
			if (state == 0 || state == 6 || state == 2 && !reviewed) {
				return false;
			}
		}
		return true;
	}

	private static boolean cityIs(Map<String, Object> order, int cityId) {
		return cityId != 0 && (order.get("Citya_id").equals(cityId) || order.get("Cityb_id").equals(cityId));
	}

	private static boolean party(Map<String, Object> order, User user) {
		return user != null && (order.get("Usera_id").equals(user.uid) || order.get("Userb_id").equals(user.uid));
	}

	/** The order with this id (F_id), or null. */
	public Map<String, Object> order(int id) {
		for (Map<String, Object> order : orders) {
			if (order.get("F_id").equals(id)) {
				return order;
			}
		}
		return null;
	}

	private List<Map<String, Object>> mine(User user) {
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : orders()) {
			if (party(order, user)) {
				mine.add(order);
			}
		}
		return mine;
	}

	private static Object page(List<Map<String, Object>> rows, int page, int size, String key) {
		page = Math.max(1, page);
		List<Map<String, Object>> slice = rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
		return ok(map(key, slice.isEmpty() ? null : new ArrayList<Map<String, Object>>(slice), "currentpage", page, "pagecount",
				Math.max(1, (rows.size() + size - 1) / size)));
	}

	private User userOr(String uid, User fallback) {
		User user = backend.userById(uid);
		return user == null ? fallback : user;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static int number(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<Object> list(Object... items) {
		return new ArrayList<Object>(java.util.Arrays.asList(items));
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
