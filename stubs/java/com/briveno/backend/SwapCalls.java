// Part of the backend stand-in (see BackendServer): the free-swap (exchange ring, swap cities, swap orders, reviews) calls of the app.
package com.briveno.backend;


import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

class SwapCalls implements BackendServer.Area {
	private final BackendServer backend;

	SwapCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	public Object route(Call call) {
		return null;
	}
}
