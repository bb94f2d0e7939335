// Part of the backend stand-in (see BackendServer): the account (login, registration, password, logout, city search) calls of the app.
package com.briveno.backend;

import static com.briveno.backend.BackendServer.error;
import static com.briveno.backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

class AccountCalls implements BackendServer.Area {
	private final BackendServer backend;

	AccountCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	public Object route(Call call) {
		if (call.path.equals("/api/auth/login")) {
			User found = backend.userByPhone(call.form.get("username"));
			if (found == null || !found.password.equals(call.form.get("password"))) {
				return error(1, "用户名或密码错误");
			}
			backend.openSession(call, found);
			return ok(BackendServer.applicationModel(found));
		}
		if (call.path.startsWith("/api/options/citys/")) {
			String text = call.path.substring("/api/options/citys/".length());
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> city : backend.cities()) {
				if (!text.isEmpty() && ((String) city.get("CityName")).contains(text)) {
					found.add(city);
				}
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("Citys", found);
			return ok(data);
		}
		return null;
	}
}
