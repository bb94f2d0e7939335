// Part of the backend stand-in (see BackendServer): the profile (my information, its edits, identity check, life photos) calls of the app.
package com.briveno.backend;

import static com.briveno.backend.BackendServer.error;
import static com.briveno.backend.BackendServer.ok;

import java.util.LinkedHashMap;
import java.util.Map;

import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

class ProfileCalls implements BackendServer.Area {
	private final BackendServer backend;

	ProfileCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	public Object route(Call call) {
		User user = call.user;
		if (call.path.equals("/api/profile/")) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			Map<String, Object> profile = new LinkedHashMap<String, Object>();
			profile.put("FullName", user.nick);
			profile.put("Gender", user.gender);
			profile.put("Avatar", user.avatar);
			int followers = 0;
			for (User other : backend.users()) {
				followers += other.following.contains(user.uid) ? 1 : 0;
			}
			profile.put("Followers", followers);
			profile.put("Following", user.following.size());
			data.put("profile", profile);
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			u.put("Memberflag", user.memberFlag);
			u.put("City", user.city);
			u.put("Gender", user.gender);
			data.put("user", u);
			return ok(data);
		}
		if (call.path.matches("/api/profile/\\d+")) {
			return travellerProfile(call);
		}
		return null;
	}

	/** GET /api/profile/<uid>: a traveller's profile as SwapReservationActivityNew reads it (issue 13). */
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
		int followers = 0;
		for (User user : backend.users()) {
			followers += user.following.contains(of.uid) ? 1 : 0;
		}
		info.put("Followers", followers);
		info.put("Following", of.following.size());
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("IsFollowing", call.user.following.contains(of.uid));
		data.put("lifePhotos", of.lifePhotos);
		data.put("userInfo", info);
		Map<String, Object> body = ok(data);
		// the app reads the host's departure cities at the top level, beside status (spec §4-16)
		body.put("FreeStartCity", of.startCities);
		return body;
	}
}
