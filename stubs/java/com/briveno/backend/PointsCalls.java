// Part of the backend stand-in (see BackendServer): the points, pay-account and wallet calls of the app.
package com.briveno.backend;

import static com.briveno.backend.BackendServer.ok;

import java.util.LinkedHashMap;
import java.util.Map;

import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

class PointsCalls implements BackendServer.Area {
	private final BackendServer backend;

	PointsCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	public Object route(Call call) {
		if (call.path.equals("/api/exchangetrav/payAccountQuery")) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("QueryPayAccount", null);
			return ok(data);
		}
		return null;
	}
}
