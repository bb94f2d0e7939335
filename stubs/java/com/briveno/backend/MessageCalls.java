// Part of the backend stand-in (see BackendServer): the IM calls of the app (/api/im: contacts, send, push, feeds).
package com.briveno.backend;

import static com.briveno.backend.BackendServer.im;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

class MessageCalls implements BackendServer.Area {
	private final BackendServer backend;
	// recipient uid -> sender uid -> contact row {uid, name, avatar, unread}
	private final Map<String, Map<String, Map<String, Object>>> contacts = new ConcurrentHashMap<String, Map<String, Map<String, Object>>>();
	private final Map<String, BlockingQueue<Map<String, Object>>> pushQueues = new ConcurrentHashMap<String, BlockingQueue<Map<String, Object>>>();

	MessageCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	public Object route(Call call) {
		User user = call.user;
		if (call.path.equals("/api/im/contacts")) {
			Map<String, Map<String, Object>> peers = contactsOf(String.valueOf(user.uid));
			synchronized (peers) {
				return im(0, "", new ArrayList<Object>(peers.values()));
			}
		}
		if (call.path.equals("/api/im/send")) {
			Map<String, Object> message = new LinkedHashMap<String, Object>();
			message.put("id", String.valueOf(System.nanoTime()));
			message.put("from", String.valueOf(user.uid));
			message.put("text", call.form.get("text"));
			message.put("time", System.currentTimeMillis() / 1000);
			message.put("type", "chat");
			message.put("protocol", "im");
			message.put("nick", user.nick);
			Map<String, Map<String, Object>> peers = contactsOf(call.form.get("uid2"));
			synchronized (peers) {
				Map<String, Object> contact = peers.computeIfAbsent(String.valueOf(user.uid), k -> new LinkedHashMap<String, Object>());
				contact.put("uid", String.valueOf(user.uid));
				contact.put("name", URLEncoder.encode(user.nick, StandardCharsets.UTF_8));
				contact.put("avatar", user.avatar);
				contact.put("unread", (Integer) contact.getOrDefault("unread", 0) + 1);
			}
			pushQueue("tripapp_" + call.form.get("uid2")).add(message);
			return im(0, "", message);
		}
		if (call.path.equals("/api/im/push")) {
			List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
			BlockingQueue<Map<String, Object>> queue = pushQueue(call.query.get("uname"));
			try {
				Map<String, Object> first = queue.poll(Long.getLong("backend.pushWaitMillis", 30000), TimeUnit.MILLISECONDS);
				if (first != null) {
					messages.add(first);
					queue.drainTo(messages);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return im(0, "", messages);
		}
		return null;
	}

	private Map<String, Map<String, Object>> contactsOf(String uid) {
		return contacts.computeIfAbsent(String.valueOf(uid), k -> new LinkedHashMap<String, Map<String, Object>>());
	}

	private BlockingQueue<Map<String, Object>> pushQueue(String uname) {
		return pushQueues.computeIfAbsent(String.valueOf(uname), k -> new LinkedBlockingQueue<Map<String, Object>>());
	}
}
