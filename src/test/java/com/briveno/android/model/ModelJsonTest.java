/*
 * Parses sample server replies with a bare Jackson ObjectMapper. The model classes' own field
 * mapping must therefore carry the capitalised keys, the nested objects and the arrays. One parsed
 * TravelTrackModel then goes through Java serialization, which fails unless it and every object it
 * holds are Serializable.
 */
package com.briveno.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ModelJsonTest {

	/** Replies as the screens parse them (bare ObjectMapper), then a travel note through Java serialization as the Intent extra. */
	@Test
	public void readsTheKeysTheScreensRely() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// "City" maps to getCityModel. The trailing "X" key has no field, and a bare ObjectMapper
		// rejects unknown properties by default, so the models must ignore it themselves.
		String user = "{\"Uid\":7,\"NickName\":\"n\",\"Avatar\":\"a\",\"Gender\":\"g\",\"City\":{\"CityId\":199,\"CityName\":\"Xi'an\"},\"X\":1}";
		RecommendModel recommend = mapper.readValue("[{\"UserInfo\":" + user + ",\"Photos\":[\"p0\"]}]", RecommendModel[].class)[0];
		assertEquals(199, recommend.getUserInfo().getCityModel().getCityId());
		assertEquals("p0", recommend.getPhotos()[0]);

		TravelTrackModel track = mapper.readValue("{\"Id\":3,\"UserInfo\":" + user + ",\"Title\":\"t\",\"Created\":\"c\",\"LngLatAddress\":\"l\","
				+ "\"Photos\":[],\"LikeCount\":2,\"CommentCount\":1,\"IsLikeByMe\":true}", TravelTrackModel.class);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(track);
		// writeObject throws NotSerializableException if the track, its user or the user's city
		// isn't Serializable. Reading back shows the fields survive the trip.
		track = (TravelTrackModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// "IsLikeByMe" is read through isSiLikeByMe.
		assertTrue(track.isSiLikeByMe());
		assertEquals(2, track.getLikeCount());
		assertEquals("Xi'an", track.getUserInfo().getCityModel().getCityName());

		FreeRecommendModel free = mapper.readValue("{\"Id\":5,\"Nick_name\":\"n\",\"Scity\":[{\"CityId\":1,\"CityName\":\"A\"}],"
				+ "\"Pcity\":[{\"CityId\":2,\"CityName\":\"B\"}]}", FreeRecommendModel.class);
		// "Pcity" is the destination list; "Scity" is parsed but not asserted.
		assertEquals("B", free.getDestinationCityModels()[0].getCityName());

		ContactsModel contact = mapper.readValue("[{\"uid\":\"9\",\"name\":\"n\",\"avatar\":\"a\",\"unread\":4}]", ContactsModel[].class)[0];
		assertEquals(4, contact.getUnread());
		assertEquals("9", contact.getUid());
		// The reply has no type key, so the messageType of 1 comes from the model itself.
		assertEquals("IM contacts are chat rows", 1, contact.getMessageType());

		OrderMessageModel order = mapper.readValue("{\"id\":\"11\",\"from\":\"42\",\"text\":\"t\",\"time\":1700000000,\"sources\":\"1\"}", OrderMessageModel.class);
		assertEquals("11", order.getId());
		// The time number is kept as a long.
		assertEquals(1700000000L, order.getTime());
		assertEquals("1", order.getSources());

		QueryPayAccountModel account = mapper.readValue("[{\"Id\":1,\"Account\":\"x\",\"UserName\":\"u\",\"DefaultAccount\":1,\"Uid\":7}]", QueryPayAccountModel[].class)[0];
		assertEquals(1, account.getDefaultAccount());
		assertEquals(7, account.getUid());
	}
}
