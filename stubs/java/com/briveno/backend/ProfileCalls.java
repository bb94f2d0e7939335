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
		return null;
	}
}
