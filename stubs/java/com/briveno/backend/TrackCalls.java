// Part of the backend stand-in (see BackendServer): the travel-note (/api/track) calls of the app.
package com.briveno.backend;

import static com.briveno.backend.BackendServer.error;
import static com.briveno.backend.BackendServer.ok;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.briveno.backend.BackendServer.Call;
import com.briveno.backend.BackendServer.User;

/**
 * Travel notes with their likes and comments, newest first; lists are paged by ten. A like or a comment by another user
 * goes into the note owner's likes or comments message feed.
 */
public class TrackCalls implements BackendServer.Area {
	static final int PAGE_SIZE = 10;
	private final BackendServer backend;
	private final List<Note> notes = new ArrayList<Note>();
	private int lastId, lastCommentId;
	private long lastFeedId;

	/** One travel note: what was posted, who likes it, its comments (oldest first). */
	public static class Note {
		public int id;
		public User owner;
		public String title, content, created, address;
		public String longitude, latitude;
		public String[] photos;
		public final Set<Integer> likes = ConcurrentHashMap.newKeySet();
		public final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
	}

	TrackCalls(BackendServer backend) {
		this.backend = backend;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized Object route(Call call) {
		String name = call.path.substring(Math.min(call.path.length(), "/api/track/".length()));
		if (!call.path.startsWith("/api/track/") || !name.matches("list/|post|\\d+|like|unlike|listcomment|postcomment")) {
			return null;
		}
		if (name.equals("list/")) {
			return list(call);
		}
		if (call.user == null) {
			return error(2, "not logged in");
		}
		if (name.equals("post")) {
			return post(call);
		}
		Note note = find(name.matches("\\d+") ? name : call.form.get("TTid"));
		if (note == null) {
			Map<String, Object> body = error(1, "该游记已被删除");
			((Map<String, Object>) body.get("error")).put("code", 2);
			return body;
		}
		if (name.matches("\\d+") && call.method.equals("DELETE")) {
			if (note.owner != call.user) {
				return error(1, "只能删除自己的游记");
			}
			notes.remove(note);
			return ok(null);
		}
		if (name.matches("\\d+")) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("TravelTrack", json(note, call.user));
			return ok(data);
		}
		if (name.equals("like") || name.equals("unlike")) {
			boolean like = name.equals("like");
			if (!(like ? note.likes.add(call.user.uid) : note.likes.remove(call.user.uid))) {
				return error(1, like ? "已经赞过了" : "还没有赞过");
			}
			if (like) {
				backend.logActivity(call.user, "like");
				tellOwner("likes", note, call.user, call.user.nick + " 赞了你的游记");
			}
			return ok(null);
		}
		if (name.equals("listcomment")) {
			List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>(note.comments);
			java.util.Collections.reverse(comments);
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("TravelTrackComments", comments);
			return ok(data);
		}
		if (name.equals("postcomment")) {
			String content = call.form.get("Content");
			if (content == null || content.trim().isEmpty()) {
				return error(1, "评论内容不能为空");
			}
			return ok(comment(note, call.user, content, backend.userById(call.form.get("ReplyUId"))));
		}
		return null;
	}

	private Object list(Call call) {
		String uid = String.valueOf(call.form.get("uid"));
		List<Note> found = new ArrayList<Note>();
		for (Note note : notes) {
			if (uid.equals("all") || uid.equals(String.valueOf(note.owner.uid))) {
				found.add(note);
			}
		}
		int pagecount = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		int page = Math.max(1, Integer.parseInt(call.form.getOrDefault("page", "1")));
		List<Object> rows = new ArrayList<Object>();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
			rows.add(json(found.get(i), call.user));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("traveltracks", rows.isEmpty() ? null : rows);
		data.put("currentpage", page);
		data.put("pagecount", pagecount);
		return ok(data);
	}

	private Object post(Call call) {
		String title = call.form.get("title"), content = call.form.get("content");
		if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
			return error(1, "标题和内容不能为空");
		}
		Note note = new Note();
		note.id = ++lastId;
		note.owner = call.user;
		note.title = title;
		note.content = content;
		note.created = now();
		note.address = call.form.getOrDefault("lnglataddress", "");
		note.longitude = call.form.get("longitude");
		note.latitude = call.form.get("latitude");
		note.photos = call.fileLists.getOrDefault("photos", new ArrayList<String>()).toArray(new String[0]);
		notes.add(0, note);
		backend.logActivity(call.user, "post");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("traveltrack", json(note, call.user));
		return ok(data);
	}

	/** Seeds a note as the app's publish would (photos are URLs from storeFile); answers its id. */
	public synchronized int addNote(User owner, String title, String content, String address, String... photos) {
		Note note = new Note();
		note.id = ++lastId;
		note.owner = owner;
		note.title = title;
		note.content = content;
		note.created = now();
		note.address = address;
		note.photos = photos;
		notes.add(0, note);
		return note.id;
	}

	/** Seeds a comment as the app's postcomment would. */
	public synchronized void addComment(int id, User from, String content) {
		comment(find(String.valueOf(id)), from, content, null);
	}

	private Map<String, Object> comment(Note note, User from, String content, User reply) {
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("Id", ++lastCommentId);
		comment.put("Content", content);
		comment.put("Created", now());
		comment.put("CommentUserInfo", userInfo(from));
		// the app sends the commenter's own uid as ReplyUId: that is no reply
		comment.put("ReplyUserInfo", reply == null || reply == from ? null : userInfo(reply));
		note.comments.add(comment);
		backend.logActivity(from, "comment");
		tellOwner("comments", note, from, from.nick + " 评论了你的游记：" + content);
		return comment;
	}

	/** The note as stored, or null once deleted. */
	public synchronized Note note(int id) {
		return find(String.valueOf(id));
	}

	private Note find(String id) {
		for (Note note : notes) {
			if (String.valueOf(note.id).equals(id)) {
				return note;
			}
		}
		return null;
	}

	private void tellOwner(String feed, Note note, User from, String text) {
		if (note.owner == from) {
			return;
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("id", String.valueOf(++lastFeedId));
		row.put("from", String.valueOf(note.id));
		row.put("text", URLEncoder.encode(text, StandardCharsets.UTF_8));
		row.put("time", System.currentTimeMillis() / 1000);
		row.put("type", feed);
		row.put("protocol", "im");
		row.put("nick", from.nick);
		row.put("sources", null);
		backend.feed(feed, note.owner, row);
	}

	private static Map<String, Object> json(Note note, User viewer) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("Id", note.id);
		row.put("UserInfo", userInfo(note.owner));
		row.put("Title", note.title);
		row.put("Content", note.content);
		row.put("Created", note.created);
		row.put("LngLatAddress", note.address);
		row.put("Photos", note.photos);
		row.put("LikeCount", note.likes.size());
		row.put("CommentCount", note.comments.size());
		row.put("IsLikeByMe", viewer != null && note.likes.contains(viewer.uid));
		return row;
	}

	private static Map<String, Object> userInfo(User user) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("Uid", user.uid);
		info.put("NickName", URLEncoder.encode(user.nick, StandardCharsets.UTF_8));
		info.put("Avatar", user.avatar);
		info.put("Gender", user.gender);
		info.put("City", user.city);
		return info;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
