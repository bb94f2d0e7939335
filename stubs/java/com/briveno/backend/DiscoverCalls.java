// Part of the backend stand-in (see BackendServer): the discover (banners, recommended travellers, search results, following) calls of the app.
package com.briveno.backend;


import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

class DiscoverCalls implements BackendServer.Area {
	private final BackendServer backend;

	DiscoverCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	public Object route(Call call) {
		return null;
	}
}
