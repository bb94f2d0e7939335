// Part of the backend stand-in (see BackendServer): the IM calls of the app (/api/im: contacts, send, messages, push, feeds).
package com.briveno.backend;

import static com.briveno.backend.BackendServer.im;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

/**
 * Chat messages get increasing numeric ids; /api/im/messages answers one conversation newest first, PAGE at a time,
 * and given max_msg_id only the older ones. The feeds (rows added by BackendServer.feed) are answered newest first,
 * PAGE at a time; each row is served with "id" = its place in that feed (1, 2, ...), the cursor the app sends back.
 */
class MessageCalls implements BackendServer.Area {
	static final int PAGE = 10;
	private final BackendServer backend;
	// owner uid -> peer uid -> contact row {uid, name, avatar, unread}, most recent last
	private final Map<String, Map<String, Map<String, Object>>> contacts = new ConcurrentHashMap<String, Map<String, Map<String, Object>>>();
	private final Map<String, BlockingQueue<Map<String, Object>>> pushQueues = new ConcurrentHashMap<String, BlockingQueue<Map<String, Object>>>();
	// "smaller uid:larger uid" -> the conversation's messages, oldest first
	private final Map<String, List<Map<String, Object>>> conversations = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	private final AtomicLong messageIds = new AtomicLong();

	MessageCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	public Object route(Call call) {
		User user = call.user;
		if (call.path.equals("/api/im/contacts")) {
			Map<String, Map<String, Object>> peers = contactsOf(String.valueOf(user.uid));
			synchronized (peers) {
				List<Object> recentFirst = new ArrayList<Object>(peers.values());
				Collections.reverse(recentFirst);
				return im(0, "", recentFirst);
			}
		}
		if (call.path.equals("/api/im/send")) {
			User to = backend.userById(call.form.get("uid2"));
			String text = call.form.get("text");
			if (to == null || text == null || text.isEmpty()) {
				return im(1, to == null ? "用户不存在" : "消息不能为空", null);
			}
			Map<String, Object> message = new LinkedHashMap<String, Object>();
			message.put("id", String.valueOf(messageIds.incrementAndGet()));
			message.put("from", String.valueOf(user.uid));
			message.put("text", text);
			message.put("time", System.currentTimeMillis() / 1000);
			message.put("type", "chat");
			message.put("protocol", "im");
			message.put("nick", user.nick);
			conversation(user.uid, to.uid).add(message);
			int unread = touchContact(to, user, 1);
			touchContact(user, to, 0);
			Map<String, Object> push = new LinkedHashMap<String, Object>(message);
			push.put("unread", unread);
			pushQueue("tripapp_" + to.uid).add(push);
			return im(0, "", message);
		}
		if (call.path.equals("/api/im/messages")) {
			User with = backend.userById(call.query.get("with"));
			if (with == null) {
				return im(1, "用户不存在", null);
			}
			String cursor = call.query.get("max_msg_id");
			List<Object> page = new ArrayList<Object>();
			List<Map<String, Object>> messages = conversation(user.uid, with.uid);
			for (int i = messages.size() - 1; i >= 0 && page.size() < PAGE; i--) {
				Map<String, Object> message = messages.get(i);
				if (cursor == null || cursor.isEmpty() || Long.parseLong((String) message.get("id")) < Long.parseLong(cursor)) {
					page.add(message);
				}
			}
			Map<String, Map<String, Object>> peers = contactsOf(String.valueOf(user.uid));
			synchronized (peers) {
				if (peers.containsKey(String.valueOf(with.uid))) {
					peers.get(String.valueOf(with.uid)).put("unread", 0);
				}
			}
			return im(0, "", page);
		}
		if (call.path.equals("/api/im/comments") || call.path.equals("/api/im/likes") || call.path.equals("/api/im/orders")) {
			List<Map<String, Object>> rows = backend.feed(call.path.substring("/api/im/".length()), user);
			String cursor = call.query.get("max_msg_id");
			int below = cursor == null || cursor.isEmpty() ? rows.size() : Integer.parseInt(cursor) - 1;
			List<Object> page = new ArrayList<Object>();
			for (int i = Math.min(below, rows.size()) - 1; i >= 0 && page.size() < PAGE; i--) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(rows.get(i));
				row.put("id", String.valueOf(i + 1));
				page.add(row);
			}
			return im(0, "", page);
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

	/** Pushes a new feed row to its user, as protocol comment, like or order (an order push names the user in id). */
	void pushFeed(String feed, User to, Map<String, Object> row) {
		Map<String, Object> push = new LinkedHashMap<String, Object>();
		push.put("id", String.valueOf(to.uid));
		push.put("from", String.valueOf(row.get("from")));
		try {
			push.put("text", URLDecoder.decode(String.valueOf(row.get("text")), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			push.put("text", String.valueOf(row.get("text")));
		}
		push.put("time", row.containsKey("time") ? row.get("time") : System.currentTimeMillis() / 1000);
		push.put("type", feed);
		push.put("protocol", feed.substring(0, feed.length() - 1));
		push.put("nick", row.containsKey("nick") ? row.get("nick") : "");
		pushQueue("tripapp_" + to.uid).add(push);
	}

	/** Puts peer last in owner's recent contacts, its unread count raised by the given number; answers that count. */
	private int touchContact(User owner, User peer, int unread) {
		Map<String, Map<String, Object>> peers = contactsOf(String.valueOf(owner.uid));
		synchronized (peers) {
			Map<String, Object> contact = peers.remove(String.valueOf(peer.uid));
			if (contact == null) {
				contact = new LinkedHashMap<String, Object>();
			}
			contact.put("uid", String.valueOf(peer.uid));
			contact.put("name", URLEncoder.encode(peer.nick, StandardCharsets.UTF_8));
			contact.put("avatar", peer.avatar);
			contact.put("unread", (Integer) contact.getOrDefault("unread", 0) + unread);
			peers.put(String.valueOf(peer.uid), contact);
			return (Integer) contact.get("unread");
		}
	}

	private List<Map<String, Object>> conversation(int a, int b) {
		return conversations.computeIfAbsent(Math.min(a, b) + ":" + Math.max(a, b), k -> new CopyOnWriteArrayList<Map<String, Object>>());
	}

	private Map<String, Map<String, Object>> contactsOf(String uid) {
		return contacts.computeIfAbsent(String.valueOf(uid), k -> new LinkedHashMap<String, Map<String, Object>>());
	}

	private BlockingQueue<Map<String, Object>> pushQueue(String uname) {
		return pushQueues.computeIfAbsent(String.valueOf(uname), k -> new LinkedBlockingQueue<Map<String, Object>>());
	}
}
