// Part of the backend stand-in (see BackendServer): the profile (my information, its edits, identity check, life photos) calls of the app.
package com.briveno.backend;

import static com.briveno.backend.BackendServer.error;
import static com.briveno.backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

class ProfileCalls implements BackendServer.Area {
	/** life photos a page of /api/profile/lifephotos holds */
	static final int LIFE_PHOTOS_PAGE = 10;
	/** the text fields of /api/profile/setbaseinfo kept as they come, in User.info */
	private static final List<String> BASE_TEXTS = Arrays.asList("FullName", "UrgentContactName", "UrgentContactPhone",
			"UrgentContactRelation", "Introduction", "Education", "Vocation");
	private final BackendServer backend;
	private final AtomicInteger photoIds = new AtomicInteger();
	/** photos posted to a local service by /api/feature/postphoto: {Id, FSid, Img, Descript, Uid} */
	final List<Map<String, Object>> featurePhotos = new CopyOnWriteArrayList<Map<String, Object>>();

	ProfileCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	public Object route(Call call) {
		User user = call.user;
		if (call.path.equals("/api/profile/")) {
			return ok(profile(user));
		}
		if (call.path.equals("/api/profile/setbaseinfo")) {
			return setBaseInfo(call);
		}
		if (call.path.equals("/api/profile/setwish")) {
			for (String key : Arrays.asList("BeenGo", "WishToGo", "WillGo")) {
				user.info.put(key, String.valueOf(call.form.getOrDefault(key, "")));
			}
			return ok(null);
		}
		if (call.path.equals("/api/profile/identitycheck")) {
			return identityCheck(call);
		}
		if (call.path.equals("/api/profile/lifephotos")) {
			return lifePhotos(call);
		}
		if (call.path.startsWith("/api/profile/lifephoto/") && call.method.equals("DELETE")) {
			String id = call.path.substring("/api/profile/lifephoto/".length());
			for (Map<String, Object> photo : user.lifePhotos) {
				if (String.valueOf(photo.get("Id")).equals(id)) {
					user.lifePhotos.remove(photo);
					return ok(null);
				}
			}
			return error(1, "照片不存在");
		}
		if (call.path.equals("/api/profile/addlifephoto")) {
			return addLifePhoto(call);
		}
		if (call.path.equals("/api/feature/postphoto")) {
			return postPhoto(call);
		}
		if (call.path.matches("/api/profile/\\d+")) {
			return travellerProfile(call);
		}
		return null;
	}

	/** GET /api/profile/<uid>: a traveller's profile as SwapReservationActivityNew reads it, also for a visitor. */
	private Object travellerProfile(Call call) {
		User of = backend.userById(call.path.substring("/api/profile/".length()));
		if (of == null) {
			return error(1, "该用户不存在");
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "Introduction", "IdentityCheckState", "BeenGo", "WishToGo", "WillGo", "Education", "Vocation",
				"IdentityType", "IdentityCode" }) {
			info.put(key, of.info.get(key));
		}
		Object birthday = of.info.get("Birthday");
		info.put("Birthday", birthday instanceof Number || String.valueOf(birthday).matches("\\d+") ? birthday : 0);
		info.put("Uid", of.uid);
		info.put("NickName", of.nick);
		info.put("Avatar", of.avatar);
		info.put("Gender", of.gender);
		info.put("City", of.city);
		info.put("Memberflag", of.memberFlag);
		info.put("Followers", followers(of));
		info.put("Following", of.following.size());
		info.put("HostSatisfyGradeSum", of.info.getOrDefault("HostSatisfyGradeSum", 0));
		info.put("HostSatisfyGradeCount", of.info.getOrDefault("HostSatisfyGradeCount", 0));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("IsFollowing", call.user != null && call.user.following.contains(of.uid));
		data.put("lifePhotos", of.lifePhotos);
		data.put("userInfo", info);
		Map<String, Object> body = ok(data);
		// the app reads the host's departure cities at the top level, beside status
		body.put("FreeStartCity", of.startCities);
		return body;
	}

	private int followers(User of) {
		int followers = 0;
		for (User user : backend.users()) {
			followers += user.following.contains(of.uid) ? 1 : 0;
		}
		return followers;
	}

	/** data of /api/profile/: the profile (ProfileModel's names) and the user (Memberflag, City, Gender) */
	private Map<String, Object> profile(User user) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		Map<String, Object> profile = new LinkedHashMap<String, Object>();
		profile.put("FullName", user.nick);
		profile.put("Birthday", 0);
		profile.put("Followers", followers(user));
		profile.put("Following", user.following.size());
		profile.putAll(user.info);
		profile.put("Gender", user.gender);
		profile.put("Avatar", user.avatar);
		data.put("profile", profile);
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("Memberflag", user.memberFlag);
		u.put("City", user.city);
		u.put("Gender", user.gender);
		data.put("user", u);
		return data;
	}

	private Object setBaseInfo(Call call) {
		String birthday = call.form.getOrDefault("Birthday", "0"), gender = call.form.getOrDefault("Gender", ""),
				cityId = call.form.getOrDefault("CityId", "");
		if (!birthday.matches("0|(18|19|20)\\d\\d(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])")) {
			return error(1, "生日格式不正确");
		}
		if (!Arrays.asList("b", "g", "x", "").contains(gender)) {
			return error(1, "性别不正确");
		}
		Map<String, Object> city = null;
		if (!cityId.isEmpty()) {
			for (Map<String, Object> c : backend.cities()) {
				if (String.valueOf(c.get("CityId")).equals(cityId)) {
					city = c;
				}
			}
			if (city == null) {
				return error(1, "城市不存在");
			}
		}
		User user = call.user;
		for (String key : BASE_TEXTS) {
			user.info.put(key, String.valueOf(call.form.getOrDefault(key, "")));
		}
		user.info.put("Birthday", Integer.valueOf(birthday));
		if (!gender.isEmpty()) {
			user.gender = gender;
		}
		user.city = city;
		return ok(null);
	}

	private Object identityCheck(Call call) {
		String type = call.form.getOrDefault("IdentityType", ""), code = call.form.getOrDefault("IdentityCode", "");
		if (type.trim().isEmpty() || code.trim().isEmpty()) {
			return error(1, "请填写证件类型和号码");
		}
		User user = call.user;
		user.info.put("IdentityType", type);
		user.info.put("IdentityCode", code);
		user.info.put("IdentityCheckState", "wait");
		for (String side : Arrays.asList("IdentityImageFront", "IdentityImageBack")) {
			if (call.files.containsKey(side)) {
				user.info.put(side, call.files.get(side));
			}
		}
		Map<String, Object> profile = new LinkedHashMap<String, Object>();
		profile.put("IdentityType", type);
		profile.put("IdentityCode", code);
		profile.put("IdentityCheckState", "wait");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("profile", profile);
		return ok(data);
	}

	/** a user's life photos, newest first by page; each page in upload order, as the app shows a page reversed */
	private Object lifePhotos(Call call) {
		String uid = call.form.getOrDefault("uid", "0");
		User owner = uid.equals("0") ? call.user : backend.userById(uid);
		if (owner == null) {
			return error(1, "用户不存在");
		}
		int page;
		try {
			page = Integer.parseInt(call.form.getOrDefault("page", "1"));
		} catch (NumberFormatException e) {
			return error(1, "页码不正确");
		}
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(owner.lifePhotos);
		int pageCount = Math.max(1, (all.size() + LIFE_PHOTOS_PAGE - 1) / LIFE_PHOTOS_PAGE);
		int to = Math.max(0, all.size() - (page - 1) * LIFE_PHOTOS_PAGE), from = Math.max(0, to - LIFE_PHOTOS_PAGE);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("currentpage", page);
		data.put("pagecount", pageCount);
		data.put("lifephotos", page < 1 ? new ArrayList<Object>() : all.subList(from, to));
		return ok(data);
	}

	private Object addLifePhoto(Call call) {
		if (!call.files.containsKey("photo")) {
			return error(1, "请上传照片");
		}
		String content = call.form.getOrDefault("content", "");
		if (content.trim().isEmpty()) {
			return error(1, "请填写描述");
		}
		Map<String, Object> photo = new LinkedHashMap<String, Object>();
		photo.put("Id", photoIds.incrementAndGet());
		photo.put("Photo", call.files.get("photo"));
		photo.put("Content", content);
		photo.put("Label", call.form.getOrDefault("label", ""));
		call.user.lifePhotos.add(photo);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("lifephoto", photo);
		return ok(data);
	}

	/** a photo of one of my local services (FSid) with its description */
	private Object postPhoto(Call call) {
		if (call.user == null) {
			return error(2, "not logged in");
		}
		String fsid = call.form.getOrDefault("FSid", "");
		if (!fsid.matches("[1-9]\\d*")) {
			return error(1, "服务不存在");
		}
		if (!call.files.containsKey("Photo")) {
			return error(1, "请上传照片");
		}
		Map<String, Object> photo = new LinkedHashMap<String, Object>();
		photo.put("Id", photoIds.incrementAndGet());
		photo.put("FSid", Integer.valueOf(fsid));
		photo.put("Img", call.files.get("Photo"));
		photo.put("Descript", call.form.getOrDefault("Descript", ""));
		photo.put("Uid", call.user.uid);
		featurePhotos.add(photo);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("FeatureServePhoto", photo);
		return ok(data);
	}
}
