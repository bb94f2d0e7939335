// Part of the backend stand-in (see BackendServer): the account (login, registration, password, logout, city search) calls of the app.
package com.briveno.backend;

import static com.briveno.backend.BackendServer.error;
import static com.briveno.backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

class AccountCalls implements BackendServer.Area {
	private final BackendServer backend;
	private final Random random = new Random();

	AccountCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object route(Call call) {
		if (call.path.equals("/api/auth/login")) {
			User found = backend.userByPhone(call.form.get("username"));
			if (found == null || !found.password.equals(call.form.get("password"))) {
				return error(1, "用户名或密码错误");
			}
			backend.openSession(call, found);
			return ok(BackendServer.applicationModel(found));
		}
		if (call.path.equals("/api/auth/otherlogin")) {
			// a third-party account is kept under the login name <typelogin>:<otheraccount>
			String account = "other:" + call.form.get("typelogin") + ":" + call.form.get("otheraccount");
			User found = backend.userByPhone(account);
			if (found == null) {
				found = backend.addUser(account, UUID.randomUUID().toString(), call.form.get("othername"));
				found.gender = call.form.get("othergender");
				for (Map<String, Object> city : backend.cities()) {
					if (String.valueOf(city.get("CityId")).equals(call.form.get("othercity"))) {
						found.city = city;
					}
				}
			}
			backend.openSession(call, found);
			return ok(BackendServer.applicationModel(found));
		}
		if (call.path.equals("/api/auth/verify_code")) {
			String phone = call.form.get("phonenum");
			if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
				return error(1, "手机号码格式错误");
			}
			backend.codes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
			return ok(null);
		}
		if (call.path.equals("/api/auth/regist")) {
			String phone = call.form.get("username");
			if (backend.userByPhone(phone) != null) {
				return error(1, "该手机号已注册");
			}
			String invite = call.form.get("invitecode");
			User inviter = invite == null || invite.isEmpty() ? null : backend.userById(invite);
			if (inviter == null && invite != null && !invite.isEmpty()) {
				return error(1, "邀请码不存在");
			}
			String code = call.form.get("verifycode");
			if (code == null || code.isEmpty()) {
				Map<String, Object> body = error(1, "请输入短信验证码");
				((Map<String, Object>) body.get("error")).put("code", 8);
				return body;
			}
			if (!code.equals(backend.codes.get(phone))) {
				return error(1, "验证码错误");
			}
			backend.codes.remove(phone);
			User made = backend.addUser(phone, call.form.get("password"), call.form.get("nickname"));
			made.invitedBy = inviter == null ? 0 : inviter.uid;
			return ok(BackendServer.applicationModel(made));
		}
		if (call.path.equals("/api/auth/reset_password")) {
			String phone = call.form.get("username");
			User found = backend.userByPhone(phone);
			if (found == null) {
				return error(1, "该手机号未注册");
			}
			if (!String.valueOf(call.form.get("verifycode")).equals(backend.codes.get(phone))) {
				return error(1, "验证码错误");
			}
			backend.codes.remove(phone);
			found.password = call.form.get("password");
			return ok(null);
		}
		if (call.path.equals("/api/auth/logout")) {
			if (call.user == null) {
				return error(2, "not logged in");
			}
			backend.closeSession(call);
			return ok(null);
		}
		if (call.path.equals("/api/profile/setavatar")) {
			String avatar = call.files.get("avatar");
			if (avatar == null) {
				return error(1, "请选择头像");
			}
			call.user.avatar = avatar;
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("avatar", avatar);
			return ok(data);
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
