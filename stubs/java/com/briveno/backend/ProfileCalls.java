// Part of the backend stand-in (see BackendServer): the profile (my information, its edits, identity check, life photos) calls of the app.
package com.briveno.backend;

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
			profile.put("Followers", 0);
			profile.put("Following", 0);
			data.put("profile", profile);
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			u.put("Memberflag", user.memberFlag);
			u.put("City", user.city);
			u.put("Gender", user.gender);
			data.put("user", u);
			return ok(data);
		}
		if (call.path.matches("/api/profile/\\d+")) {
			return travellerProfile(call, backend.userById(call.path.substring("/api/profile/".length())));
		}
		return null;
	}

	/** A traveller's profile as SwapReservationActivityNew reads it (minimal: the fuller one is issue 13's). */
	private Object travellerProfile(Call call, User traveller) {
		if (traveller == null) {
			return BackendServer.error(1, "用户不存在");
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>(traveller.info);
		info.put("Uid", traveller.uid);
		info.put("NickName", traveller.nick);
		info.put("Avatar", traveller.avatar);
		info.put("Gender", traveller.gender);
		info.put("City", traveller.city);
		info.put("Memberflag", traveller.memberFlag);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("IsFollowing", call.user.following.contains(traveller.uid));
		data.put("lifePhotos", traveller.lifePhotos);
		data.put("userInfo", info);
		Map<String, Object> body = ok(data);
		body.put("FreeStartCity", traveller.startCities);
		return body;
	}
}
