// Part of the backend stand-in (see BackendServer): the account (login, registration, password, logout, city search) calls of the app.
package com.briveno.backend;

import static com.briveno.backend.BackendServer.error;
import static com.briveno.backend.BackendServer.ok;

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
		return null;
	}
}
