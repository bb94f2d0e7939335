/*
 * Describes one featured service as read from JSON: name, two service types, city, charge, photos
 * with their ids and descriptions, comment count, content text, an order value, a validity flag,
 * timestamps, a reserve switch and an order count. Jackson binds each field to the key named in
 * its annotation and ignores unknown keys; nested values come in as ServeTypeModel and CityModel.
 * Every accessor just reads or writes its field.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 特色服务 数据模型
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureServeModel extends TravelCommonModel implements Serializable {

	private static final long serialVersionUID = 6144847450273998189L;

	@JsonProperty("Id")
	private int id;

	@JsonProperty("Name")
	private String name;

	/**
	 * ServeType and ServiceType are separate JSON keys; each lands in its own ServeTypeModel
	 * field, and toString prints both.
	 */
	@JsonProperty("ServeType")
	private ServeTypeModel serveType;

	@JsonProperty("ServiceType")
	private ServeTypeModel serviceType;

	@JsonProperty("ServiceCity")
	private CityModel serviceCity;

	/**
	 * Stored as an int exactly as received; no unit conversion happens here.
	 */
	@JsonProperty("ServeCharge")
	private int serveCharge;

	/**
	 * photoIds, photos and photoDescripts are three independent arrays; nothing here checks that
	 * their lengths match.
	 */
	@JsonProperty("PhotoIds")
	private int[] photoIds;

	@JsonProperty("Photos")
	private String[] photos;

	@JsonProperty("PhotoDescripts")
	private String[] photoDescripts;

	@JsonProperty("CommentCount")
	private int commentCount;

	@JsonProperty("Content")
	private String content;

	@JsonProperty("Order")
	private int order;

	/**
	 * 是否有效
	 */
	@JsonProperty("Isflag")
	private int siFlag;

	/**
	 * Created and updated stay as the raw strings from JSON; no date parsing happens here.
	 */
	@JsonProperty("Created")
	private String created;

	@JsonProperty("Updated")
	private String updated;

	/**
	 * reserve and frequency use lowercase keys, unlike the rest; when frequency is absent from the
	 * JSON it keeps its starting value of 1, so getFrequency returns 1, while a key holding 4
	 * gives 4.
	 */
	@JsonProperty("reserve")
	private boolean reserve;
	/**
	 * 购买此项服务的总订单数
	 */
	@JsonProperty("frequency")
	private int frequency = 1;

	/**
	 * @return the serviceType
	 */
	public ServeTypeModel getServiceType() {
		return serviceType;
	}

	/**
	 * @param serviceType
	 *            the serviceType to set
	 */
	public void setServiceType(ServeTypeModel serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * @return the siFlag
	 */
	public int getSiFlag() {
		return siFlag;
	}

	/**
	 * @param siFlag
	 *            the siFlag to set
	 */
	public void setSiFlag(int siFlag) {
		this.siFlag = siFlag;
	}

	/**
	 * @return the frequency
	 */
	public int getFrequency() {
		return frequency;
	}

	/**
	 * @param frequency
	 *            the frequency to set
	 */
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	/**
	 * @return the reserve
	 */
	public boolean isReserve() {
		return reserve;
	}

	/**
	 * @param reserve
	 *            the reserve to set
	 */
	public void setReserve(boolean reserve) {
		this.reserve = reserve;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ServeTypeModel getServeType() {
		return serveType;
	}

	public void setServeType(ServeTypeModel serveType) {
		this.serveType = serveType;
	}

	public int getServeCharge() {
		return serveCharge;
	}

	public void setServeCharge(int serveCharge) {
		this.serveCharge = serveCharge;
	}

	public int[] getPhotoIds() {
		// Returns the array itself, not a copy.
		return photoIds;
	}

	public void setPhotoIds(int[] photoIds) {
		this.photoIds = photoIds;
	}

	public String[] getPhotos() {
		return photos;
	}

	public void setPhotos(String[] photos) {
		this.photos = photos;
	}

	public String[] getPhotoDescripts() {
		return photoDescripts;
	}

	public void setPhotoDescripts(String[] photoDescripts) {
		this.photoDescripts = photoDescripts;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public CityModel getServiceCity() {
		return serviceCity;
	}

	public void setServiceCity(CityModel serviceCity) {
		this.serviceCity = serviceCity;
	}

	@Override
	public String toString() {
		// Arrays are printed element by element through Arrays.toString, which also copes with a
		// null array.
		return "FeatureServeModel [id=" + id + ", name=" + name
				+ ", serveType=" + serveType + ", serviceType=" + serviceType
				+ ", serviceCity=" + serviceCity + ", serveCharge="
				+ serveCharge + ", photoIds=" + Arrays.toString(photoIds)
				+ ", photos=" + Arrays.toString(photos) + ", photoDescripts="
				+ Arrays.toString(photoDescripts) + ", commentCount="
				+ commentCount + ", content=" + content + ", order=" + order
				+ ", siFlag=" + siFlag + ", created=" + created + ", updated="
				+ updated + ", reserve=" + reserve + ", frequency="
				+ frequency + "]";
	}

}
