// Part of the backend stand-in (see BackendServer): the local-service and order calls of the app.
package com.briveno.backend;


import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

class ServiceCalls implements BackendServer.Area {
	private final BackendServer backend;

	ServiceCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	public Object route(Call call) {
		return null;
	}
}
