// Part of the backend stand-in (see BackendServer): the discover (banners, recommended travellers, search results, following) calls of the app.
package com.briveno.backend;

import static com.briveno.backend.BackendServer.error;
import static com.briveno.backend.BackendServer.ok;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

class DiscoverCalls implements BackendServer.Area {
	/** rows a page of every list below */
	static final int PAGE_SIZE = 10;
	private final BackendServer backend;
	/** homepage banners {ImgUrl, WebUrl} as ActivityModel reads them */
	private final List<Map<String, Object>> banners = new CopyOnWriteArrayList<Map<String, Object>>();
	/** ids of seeded life photos and swap cities */
	private final AtomicInteger ids = new AtomicInteger(130000);

	DiscoverCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	public Object route(Call call) {
		String path = call.path;
		if (path.equals("/api/recommend/activity")) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("Activitys", banners);
			return ok(data);
		}
		if (path.startsWith("/api/recommend/list/")) {
			List<User> travellers = new ArrayList<User>();
			for (User user : sortedUsers()) {
				if (call.user == null || user.uid != call.user.uid) {
					travellers.add(0, user); // newest first
				}
			}
			String page = path.substring("/api/recommend/list/".length());
			List<Object> recommends = new ArrayList<Object>();
			Map<String, Object> data = pageInfo(travellers, page);
			for (User user : pageRows(travellers, page)) {
				Map<String, Object> recommend = new LinkedHashMap<String, Object>();
				recommend.put("UserInfo", baseUserInfo(user));
				List<Object> photos = new ArrayList<Object>();
				for (Map<String, Object> photo : user.lifePhotos) {
					photos.add(photo.get("Photo"));
				}
				recommend.put("Photos", photos.isEmpty() ? null : photos);
				recommends.add(recommend);
			}
			data.put("Recommends", recommends);
			return ok(data);
		}
		if (path.equals("/api/exchangetrav/freeuserlist")) {
			return freeUserList(call.form.get("Cityname"), call.form.get("page"));
		}
		if (path.equals("/api/profile/follow") || path.equals("/api/profile/unfollow")) {
			User other = backend.userById(call.form.get("uid"));
			if (other == null) {
				return error(1, "该用户不存在");
			}
			if (other.uid == call.user.uid) {
				return error(1, "不能关注自己");
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			if (path.endsWith("/follow")) {
				if (call.user.following.add(other.uid)) {
					backend.logActivity(call.user, "follow");
				}
				data.put("msg", "关注成功");
			} else {
				call.user.following.remove(other.uid);
				data.put("msg", "已取消关注");
			}
			return ok(data);
		}
		for (String list : new String[] { "followings", "followers", "friends", "invites" }) {
			if (path.equals("/api/profile/" + list + "/")) {
				User of = backend.userById(call.form.get("uid"));
				if (of == null) {
					return error(1, "该用户不存在");
				}
				List<User> rows = new ArrayList<User>();
				for (User user : sortedUsers()) {
					boolean followed = of.following.contains(user.uid), fan = user.following.contains(of.uid);
					if (list.equals("followings") ? followed : list.equals("followers") ? fan
							: list.equals("friends") ? followed && fan : user.invitedBy == of.uid) {
						rows.add(user);
					}
				}
				Map<String, Object> data = pageInfo(rows, call.form.get("page"));
				List<Object> models = new ArrayList<Object>();
				for (User user : pageRows(rows, call.form.get("page"))) {
					models.add(baseUserInfo(user));
				}
				data.put(list, models);
				return ok(data);
			}
		}
		return null;
	}

	/** The four groups of travellers for a searched text: wants to go there, departs from there, lives there, nickname contains it. */
	private Object freeUserList(String text, String page) {
		List<List<User>> groups = new ArrayList<List<User>>();
		for (int i = 0; i < 4; i++) {
			groups.add(new ArrayList<User>());
		}
		for (User user : sortedUsers()) {
			if (hasCity(user.purposeCities, "Pcity", text)) {
				groups.get(0).add(user);
			}
			if (hasCity(user.startCities, "Scity", text)) {
				groups.get(1).add(user);
			}
			if (user.city != null && user.city.get("CityName").equals(text)) {
				groups.get(2).add(user);
			}
			if (user.nick != null && text != null && !text.isEmpty() && user.nick.contains(text)) {
				groups.get(3).add(user);
			}
		}
		String[] keys = { "Purposeadr", "Startadr", "Useradr", "Username" };
		Map<String, Object> data = pageInfo(groups.get(0), page);
		data.remove("pagecount");
		for (int i = 0; i < 4; i++) {
			List<Object> models = new ArrayList<Object>();
			for (User user : pageRows(groups.get(i), page)) {
				models.add(freeRecommend(user));
			}
			data.put("FreeRecommend" + keys[i], models);
			data.put("totalpage" + keys[i], pageInfo(groups.get(i), page).get("pagecount"));
		}
		return ok(data);
	}

	private static boolean hasCity(List<Map<String, Object>> cities, String side, String name) {
		for (Map<String, Object> entry : cities) {
			Object city = entry.get(side);
			if (city instanceof Map && ((Map<?, ?>) city).get("CityName").equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** A row of the search lists, as FreeRecommendModel reads it. */
	private static Map<String, Object> freeRecommend(User user) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("Id", user.uid);
		row.put("Memberflag", user.memberFlag);
		row.put("Avatara", user.avatar);
		row.put("Nick_name", URLEncoder.encode(user.nick, StandardCharsets.UTF_8));
		row.put("Introduction", user.info.getOrDefault("Introduction", ""));
		row.put("Identity_check_state", user.info.getOrDefault("IdentityCheckState", ""));
		row.put("Scity", sideCities(user.startCities, "Scity"));
		row.put("Pcity", sideCities(user.purposeCities, "Pcity"));
		row.put("Gender", user.gender);
		return row;
	}

	private static List<Object> sideCities(List<Map<String, Object>> cities, String side) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> entry : cities) {
			if (entry.get(side) != null) {
				list.add(entry.get(side));
			}
		}
		return list;
	}

	/** A user as BaseUserInfoModel (and FollowerModel) reads it. */
	static Map<String, Object> baseUserInfo(User user) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("Uid", user.uid);
		info.put("NickName", user.nick);
		info.put("Avatar", user.avatar);
		info.put("Gender", user.gender);
		info.put("City", user.city);
		return info;
	}

	private List<User> sortedUsers() {
		List<User> users = new ArrayList<User>(backend.users());
		Collections.sort(users, (a, b) -> a.uid - b.uid);
		return users;
	}

	/** {currentpage, pagecount} of a list paged as the app pages it. */
	private static Map<String, Object> pageInfo(List<?> rows, String page) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("currentpage", pageNumber(page));
		data.put("pagecount", Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE));
		return data;
	}

	/** The rows of one page (1-based; a page past the end is empty). */
	private static <T> List<T> pageRows(List<T> rows, String page) {
		int from = Math.min(rows.size(), (pageNumber(page) - 1) * PAGE_SIZE);
		return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
	}

	private static int pageNumber(String page) {
		try {
			return Math.max(1, Integer.parseInt(String.valueOf(page).trim()));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** Seeds a traveller (see BackendServer.addTraveller). */
	User addTraveller(String phone, String nick, String homeCity, String startCities, String purposeCities, int memberFlag) {
		User user = backend.addUser(phone, "123456", nick);
		user.memberFlag = memberFlag;
		user.city = city(homeCity);
		user.avatar = backend.storeFile(phone + "_avatar.png", png(new Color(0x3399cc)));
		for (String name : startCities.trim().isEmpty() ? new String[0] : startCities.trim().split("\\s+")) {
			user.startCities.add(swapCity(city(name), null));
		}
		for (String name : purposeCities.trim().isEmpty() ? new String[0] : purposeCities.trim().split("\\s+")) {
			user.purposeCities.add(swapCity(null, city(name)));
		}
		for (Color color : new Color[] { new Color(0xf47a00), new Color(0x66aa33) }) {
			Map<String, Object> photo = new LinkedHashMap<String, Object>();
			photo.put("Id", ids.incrementAndGet());
			photo.put("Photo", backend.storeFile(phone + "_life.png", png(color)));
			user.lifePhotos.add(photo);
		}
		return user;
	}

	private Map<String, Object> city(String name) {
		Map<String, Object> city = backend.city(name);
		if (city == null) {
			throw new IllegalArgumentException("no city " + name + " in the city table");
		}
		return city;
	}

	private Map<String, Object> swapCity(Map<String, Object> start, Map<String, Object> purpose) {
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		entry.put("Id", ids.incrementAndGet());
		entry.put("Scity", start);
		entry.put("Pcity", purpose);
		return entry;
	}

	void addBanner(String imageUrl, String link) {
		Map<String, Object> banner = new LinkedHashMap<String, Object>();
		banner.put("ImgUrl", imageUrl);
		banner.put("WebUrl", link);
		banners.add(banner);
	}

	/** A small one-colour PNG, for seeded pictures. */
	static byte[] png(Color color) {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
