// Part of the backend stand-in (see BackendServer): the travel-note (/api/track) calls of the app.
package com.briveno.backend;


import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

class TrackCalls implements BackendServer.Area {
	private final BackendServer backend;

	TrackCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	public Object route(Call call) {
		return null;
	}
}
