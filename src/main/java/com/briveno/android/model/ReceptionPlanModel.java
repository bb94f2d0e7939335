package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 表示导游策划实体<br>
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceptionPlanModel extends TravelCommonModel implements
		Serializable {

	/**
	 * Keep this value fixed while the fields stay compatible. Java serialization rejects an older
	 * serialized plan, such as one passed between screens, if the number changes.
	 */
	private static final long serialVersionUID = -7937850051481621304L;

	/** 导游方案标识号 */
	@JsonProperty("Id")
	private int id;
	/** 导游方案开始资源可用时间 */
	@JsonProperty("StartTime")
	private int startTime;
	/** 导游方案结束资源可用时间 */
	@JsonProperty("StopTime")
	private int stopTime;
	/** 导游方案目的地 */
	@JsonProperty("City")
	private CityModel cityModel;
	/** 导游方案带领人数 */
	@JsonProperty("MemberCount")
	private int memberCount;
	/** 导游方案陪同全天 */
	@JsonProperty("EscortWholeDay")
	private boolean escortWholeDay;
	/** 导游方案陪同全天的费用 */
	@JsonProperty("EscortWholeDayPrice")
	private int escortWholeDayPrice;

	/** 导游方案陪同工作时间 */
	@JsonProperty("EscortWorkTime")
	private boolean escortWorkTime;
	/** 导游方案陪同工作时间内的价格 */
	@JsonProperty("EscortWorkTimePrice")
	private int escortWorkTimePrice;

	/** 导游方案提供顾问 */
	@JsonProperty("EscortAdviser")
	private boolean escortAdviser;
	/** 导游方案顾问的陪同价格 */
	@JsonProperty("EscortAdviserPrice")
	private int escortAdviserPrice;

	/** 导游方案用餐类型（快餐） */
	@JsonProperty("IsEatFastFood")
	private boolean siEatFastFood;
	/** 导游方案快餐的费用组合 */
	@JsonProperty("EatFastFood")
	private TypeOfPaymentModel eatFastFood;

	/** 导游方案用餐类型（家常） */
	@JsonProperty("IsEatFamily")
	private boolean siEatFamily;
	/** 导游方案家常的费用组合 */
	@JsonProperty("EatFamily")
	private TypeOfPaymentModel eatFamily;

	/** 导游方案用餐类型（餐厅） */
	@JsonProperty("IsEatRestaurant")
	private boolean siEatRestaurant;
	/** 导游方案餐厅的费用组合 */
	@JsonProperty("EatRestaurant")
	private TypeOfPaymentModel eatRestaurant;

	/** 导游方案用餐类型（小吃） */
	@JsonProperty("IsEatSnack")
	private boolean siEatSnack;
	/** 导游方案小吃的费用组合 */
	@JsonProperty("EatSnack")
	private TypeOfPaymentModel eatSnack;

	/** 导游方案交通工具（公共交通） */
	@JsonProperty("IsTrafficPublic")
	private boolean siTrafficPublic;
	/** 导游方案公共交通的费用组合 */
	@JsonProperty("TrafficPublic")
	private TypeOfPaymentModel trafficPublic;

	/** 导游方案交通工具（租车） */
	@JsonProperty("IsTrafficRent")
	private boolean siTrafficRent;
	/** 导游方案租车交通的费用组合 */
	@JsonProperty("TrafficRent")
	private TypeOfPaymentModel trafficRent;

	/** 导游方案住宿的文字串 */
	@JsonProperty("Livings")
	private String livings;
	/** 导游方案的便利性文字描述 */
	@JsonProperty("Convenient")
	private String convenient;
	/** 导游方案的封面图片的路径 */
	@JsonProperty("CoverImageUrl")
	private String coverImageUrl;
	/** 导游方案的封面图描述内容 */
	@JsonProperty("CoverContent")
	private String coverContent;

	/** 导游策划创建时间 */
	@JsonProperty("Created")
	private String created;
	/** 导游策划修改时间 */
	@JsonProperty("Updated")
	private String updated;

	/**
	 * 获取导游方案标识号
	 * 
	 * @return id
	 */
	public int getId() {
		// Stays 0 when the JSON has no "Id", because primitive fields keep their default when
		// Jackson finds no matching key.
		return id;
	}

	/**
	 * 设置导游方案标识号
	 * 
	 * @param id
	 *            要设置的 id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 获取导游方案开始资源可用时间
	 * 
	 * @return startTime
	 */
	public int getStartTime() {
		// Kept as a plain int exactly as received. This class applies no unit or time zone and
		// does not check it against stopTime.
		return startTime;
	}

	/**
	 * 设置导游方案开始资源可用时间
	 * 
	 * @param startTime
	 *            要设置的 startTime
	 */
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	/**
	 * 获取导游方案结束资源可用时间
	 * 
	 * @return stopTime
	 */
	public int getStopTime() {
		// No ordering against startTime is enforced here, so a stop earlier than the start is
		// stored as given.
		return stopTime;
	}

	/**
	 * 设置导游方案结束资源可用时间
	 * 
	 * @param stopTime
	 *            要设置的 stopTime
	 */
	public void setStopTime(int stopTime) {
		this.stopTime = stopTime;
	}

	/**
	 * 获取导游方案目的地
	 * 
	 * @return cityModel
	 */
	public CityModel getCityModel() {
		// Null when the response has no "City" object. Callers must check before reading the city.
		return cityModel;
	}

	/**
	 * 设置导游方案目的地
	 * 
	 * @param cityModel
	 *            要设置的 cityModel
	 */
	public void setCityModel(CityModel cityModel) {
		this.cityModel = cityModel;
	}

	/**
	 * 获取导游方案带领人数
	 * 
	 * @return memberCount
	 */
	public int getMemberCount() {
		// Defaults to 0 when "MemberCount" is absent. Nothing here rejects zero or negative
		// counts.
		return memberCount;
	}

	/**
	 * 设置导游方案带领人数
	 * 
	 * @param memberCount
	 *            要设置的 memberCount
	 */
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	/**
	 * 获取导游方案陪同全天
	 * 
	 * @return escortWholeDay
	 */
	public boolean isEscortWholeDay() {
		// Each escort option is a flag paired with its own price. The price is read and stored
		// even when the flag is false.
		return escortWholeDay;
	}

	/**
	 * 设置导游方案陪同全天
	 * 
	 * @param escortWholeDay
	 *            要设置的 escortWholeDay
	 */
	public void setEscortWholeDay(boolean escortWholeDay) {
		this.escortWholeDay = escortWholeDay;
	}

	/**
	 * 获取导游方案陪同全天的费用
	 * 
	 * @return escortWholeDayPrice
	 */
	public int getEscortWholeDayPrice() {
		// An int price, so any fractional amount in the JSON is not kept as a fraction in this
		// field.
		return escortWholeDayPrice;
	}

	/**
	 * 设置导游方案陪同全天的费用
	 * 
	 * @param escortWholeDayPrice
	 *            要设置的 escortWholeDayPrice
	 */
	public void setEscortWholeDayPrice(int escortWholeDayPrice) {
		this.escortWholeDayPrice = escortWholeDayPrice;
	}

	/**
	 * 获取导游方案陪同工作时间
	 * 
	 * @return escortWorkTime
	 */
	public boolean isEscortWorkTime() {
		// Works alongside escortWholeDay, but this class does not enforce that only one of the two
		// escort flags is set.
		return escortWorkTime;
	}

	/**
	 * 设置导游方案陪同工作时间
	 * 
	 * @param escortWorkTime
	 *            要设置的 escortWorkTime
	 */
	public void setEscortWorkTime(boolean escortWorkTime) {
		this.escortWorkTime = escortWorkTime;
	}

	/**
	 * 获取导游方案陪同工作时间内的费用
	 * 
	 * @return escortWorkTimePrice
	 */
	public int getEscortWorkTimePrice() {
		return escortWorkTimePrice;
	}

	/**
	 * 设置导游方案陪同工作时间内的费用
	 * 
	 * @param escortWorkTimePrice
	 *            要设置的 escortWorkTimePrice
	 */
	public void setEscortWorkTimePrice(int escortWorkTimePrice) {
		this.escortWorkTimePrice = escortWorkTimePrice;
	}

	/**
	 * 获取导游方案提供顾问
	 * 
	 * @return escortAdviser
	 */
	public boolean isEscortAdviser() {
		// The getter is named isEscortAdviser, so Jackson links it to the field of the same name
		// and both serialize under "EscortAdviser".
		return escortAdviser;
	}

	/**
	 * 设置导游方案提供顾问
	 * 
	 * @param escortAdviser
	 *            要设置的 escortAdviser
	 */
	public void setEscortAdviser(boolean escortAdviser) {
		this.escortAdviser = escortAdviser;
	}

	/**
	 * 获取导游方案提供的顾问的陪同费用
	 * 
	 * @return escortAdviserPrice
	 */
	public int getEscortAdviserPrice() {
		return escortAdviserPrice;
	}

	/**
	 * 设置导游方案提供的顾问的陪同费用
	 * 
	 * @param escortAdviserPrice
	 *            要设置的 escortAdviserPrice
	 */
	public void setEscortAdviserPrice(int escortAdviserPrice) {
		this.escortAdviserPrice = escortAdviserPrice;
	}

	/**
	 * 获取导游方案的餐饮类型是快餐
	 * 
	 * @return siEatFastFood
	 */
	public boolean isSiEatFastFood() {
		// The field and its accessors share the name siEatFastFood, which lets Jackson tie them to
		// the "IsEatFastFood" key. Renaming only the accessors would add a second JSON property
		// under the new name.
		return siEatFastFood;
	}

	/**
	 * 设置导游方案的餐饮类型是快餐
	 * 
	 * @param siEatFastFood
	 *            要设置的 siEatFastFood
	 */
	public void setSiEatFastFood(boolean siEatFastFood) {
		this.siEatFastFood = siEatFastFood;
	}

	/**
	 * 获取导游方案餐饮类型是快餐的费用组合
	 * 
	 * @return eatFastFood
	 */
	public TypeOfPaymentModel getEatFastFood() {
		// Null when "EatFastFood" is missing, even if the matching flag is true. Each meal and
		// traffic cost object must be null-checked on its own.
		return eatFastFood;
	}

	/**
	 * 设置导游方案餐饮类型是快餐的费用组合
	 * 
	 * @param eatFastFood
	 *            要设置的 eatFastFood
	 */
	public void setEatFastFood(TypeOfPaymentModel eatFastFood) {
		this.eatFastFood = eatFastFood;
	}

	/**
	 * 获取导游方案的餐饮类型是家常
	 * 
	 * @return siEatFamily
	 */
	public boolean isSiEatFamily() {
		// Same pairing as fast food: the flag comes from "IsEatFamily" and the cost object from
		// "EatFamily".
		return siEatFamily;
	}

	/**
	 * 设置导游方案的餐饮类型是家常
	 * 
	 * @param siEatFamily
	 *            要设置的 siEatFamily
	 */
	public void setSiEatFamily(boolean siEatFamily) {
		this.siEatFamily = siEatFamily;
	}

	/**
	 * 获取导游方案餐饮类型是家常的费用组合
	 * 
	 * @return eatFamily
	 */
	public TypeOfPaymentModel getEatFamily() {
		return eatFamily;
	}

	/**
	 * 设置导游方案餐饮类型是家常的费用组合
	 * 
	 * @param eatFamily
	 *            要设置的 eatFamily
	 */
	public void setEatFamily(TypeOfPaymentModel eatFamily) {
		this.eatFamily = eatFamily;
	}

	/**
	 * 获取导游方案的餐饮类型是餐厅
	 * 
	 * @return siEatRestaurant
	 */
	public boolean isSiEatRestaurant() {
		// Uses the same flag-plus-cost pattern as the other meal types. Keep the si prefix on the
		// field and accessors together.
		return siEatRestaurant;
	}

	/**
	 * 设置导游方案的餐饮类型是餐厅
	 * 
	 * @param siEatRestaurant
	 *            要设置的 siEatRestaurant
	 */
	public void setSiEatRestaurant(boolean siEatRestaurant) {
		this.siEatRestaurant = siEatRestaurant;
	}

	/**
	 * 获取导游方案餐饮类型是餐厅的费用组合
	 * 
	 * @return eatRestaurant
	 */
	public TypeOfPaymentModel getEatRestaurant() {
		return eatRestaurant;
	}

	/**
	 * 设置导游方案餐饮类型是餐厅的费用组合
	 * 
	 * @param eatRestaurant
	 *            要设置的 eatRestaurant
	 */
	public void setEatRestaurant(TypeOfPaymentModel eatRestaurant) {
		this.eatRestaurant = eatRestaurant;
	}

	/**
	 * 获取导游方案的餐饮类型是小吃
	 * 
	 * @return siEatSnack
	 */
	public boolean isSiEatSnack() {
		// Same pattern for snacks: the "IsEatSnack" flag and the "EatSnack" cost object are
		// independent keys.
		return siEatSnack;
	}

	/**
	 * 设置导游方案的餐饮类型是小吃
	 * 
	 * @param siEatSnack
	 *            要设置的 siEatSnack
	 */
	public void setSiEatSnack(boolean siEatSnack) {
		this.siEatSnack = siEatSnack;
	}

	/**
	 * 获取导游方案餐饮类型是小吃的费用组合
	 * 
	 * @return eatSnack
	 */
	public TypeOfPaymentModel getEatSnack() {
		return eatSnack;
	}

	/**
	 * 设置导游方案餐饮类型是小吃的费用组合
	 * 
	 * @param eatSnack
	 *            要设置的 eatSnack
	 */
	public void setEatSnack(TypeOfPaymentModel eatSnack) {
		this.eatSnack = eatSnack;
	}

	/**
	 * 获取导游方案的交通工具是公共交通
	 * 
	 * @return siTrafficPublic
	 */
	public boolean isSiTrafficPublic() {
		// Traffic options use the same flag and cost object pairing as the meal types.
		return siTrafficPublic;
	}

	/**
	 * 设置导游方案的交通工具是公共交通
	 * 
	 * @param siTrafficPublic
	 *            要设置的 siTrafficPublic
	 */
	public void setSiTrafficPublic(boolean siTrafficPublic) {
		this.siTrafficPublic = siTrafficPublic;
	}

	/**
	 * 获取导游方案交通工具是公共交通的费用组合
	 * 
	 * @return trafficPublic
	 */
	public TypeOfPaymentModel getTrafficPublic() {
		return trafficPublic;
	}

	/**
	 * 设置导游方案交通工具是公共交通的费用组合
	 * 
	 * @param trafficPublic
	 *            要设置的 trafficPublic
	 */
	public void setTrafficPublic(TypeOfPaymentModel trafficPublic) {
		this.trafficPublic = trafficPublic;
	}

	/**
	 * 获取导游方案交通工具是租车
	 * 
	 * @return siTrafficRent
	 */
	public boolean isSiTrafficRent() {
		// Flag for rental traffic. Its cost object comes separately from "TrafficRent".
		return siTrafficRent;
	}

	/**
	 * 设置导游方案的交通工具是租车
	 * 
	 * @param siTrafficRent
	 *            要设置的 siTrafficRent
	 */
	public void setSiTrafficRent(boolean siTrafficRent) {
		this.siTrafficRent = siTrafficRent;
	}

	/**
	 * 获取导游方案交通工具是租车的费用组合
	 * 
	 * @return trafficRent
	 */
	public TypeOfPaymentModel getTrafficRent() {
		return trafficRent;
	}

	/**
	 * 设置导游方案交通工具是租车的费用组合
	 * 
	 * @param trafficRent
	 *            要设置的 trafficRent
	 */
	public void setTrafficRent(TypeOfPaymentModel trafficRent) {
		this.trafficRent = trafficRent;
	}

	/**
	 * 获取导游方案住宿的文字串
	 * 
	 * @return livings
	 */
	public String getLivings() {
		// Free text copied from "Livings". It is not split or parsed into structured entries here.
		return livings;
	}

	/**
	 * 设置导游方案住宿的文字串
	 * 
	 * @param livings
	 *            要设置的 livings
	 */
	public void setLivings(String livings) {
		this.livings = livings;
	}

	/**
	 * 获取导游方案的便利性文字描述
	 * 
	 * @return convenient
	 */
	public String getConvenient() {
		return convenient;
	}

	/**
	 * 设置导游方案的便利性文字描述
	 * 
	 * @param convenient
	 *            要设置的 convenient
	 */
	public void setConvenient(String convenient) {
		this.convenient = convenient;
	}

	/**
	 * 获取导游方案的封面图路径
	 * 
	 * @return coverImageUrl
	 */
	public String getCoverImageUrl() {
		// Stored as the string received. The class does not resolve it against any host.
		return coverImageUrl;
	}

	/**
	 * 设置导游方案的封面图路径
	 * 
	 * @param coverImageUrl
	 *            要设置的 coverImageUrl
	 */
	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	/**
	 * 获取导游方案的封面图描述内容
	 * 
	 * @return coverContent
	 */
	public String getCoverContent() {
		return coverContent;
	}

	/**
	 * 设置导游方案的封面图描述内容
	 * 
	 * @param coverContent
	 *            要设置的 coverContent
	 */
	public void setCoverContent(String coverContent) {
		this.coverContent = coverContent;
	}

	/**
	 * 获取导游方案创建时间
	 * 
	 * @return created
	 */
	public String getCreated() {
		// Kept as the raw string from "Created". This class does no date parsing, so the format is
		// whatever the server sends.
		return created;
	}

	/**
	 * 设置导游方案创建时间
	 * 
	 * @param created
	 *            要设置的 created
	 */
	public void setCreated(String created) {
		this.created = created;
	}

	/**
	 * 获取导游方案修改时间
	 * 
	 * @return updated
	 */
	public String getUpdated() {
		return updated;
	}

	/**
	 * 设置导游方案修改时间
	 * 
	 * @param updated
	 *            要设置的 updated
	 */
	public void setUpdated(String updated) {
		this.updated = updated;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Nested models are printed through their own toString, and null references appear as
		// "null".
		return "ReceptionPlanModel [id=" + id + ", startTime=" + startTime
				+ ", stopTime=" + stopTime + ", cityModel=" + cityModel
				+ ", memberCount=" + memberCount + ", escortWholeDay="
				+ escortWholeDay + ", escortWholeDayPrice="
				+ escortWholeDayPrice + ", escortWorkTime=" + escortWorkTime
				+ ", escortWorkTimePrice=" + escortWorkTimePrice
				+ ", escortAdviser=" + escortAdviser + ", escortAdviserPrice="
				+ escortAdviserPrice + ", siEatFastFood=" + siEatFastFood
				+ ", eatFastFood=" + eatFastFood + ", siEatFamily="
				+ siEatFamily + ", eatFamily=" + eatFamily + ", siEatRestaurant="
				+ siEatRestaurant + ", eatRestaurant=" + eatRestaurant
				+ ", siEatSnack=" + siEatSnack + ", eatSnack=" + eatSnack
				+ ", siTrafficPublic=" + siTrafficPublic + ", trafficPublic="
				+ trafficPublic + ", siTrafficRent=" + siTrafficRent
				+ ", trafficRent=" + trafficRent + ", livings=" + livings
				+ ", convenient=" + convenient + ", coverImageUrl="
				+ coverImageUrl + ", coverContent=" + coverContent
				+ ", created=" + created + ", updated=" + updated + "]";
	}

}
