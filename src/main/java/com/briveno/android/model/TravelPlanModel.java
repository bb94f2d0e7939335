/*
 * Holds one travel plan as a JSON-mapped bean. Jackson fills each field from the capitalized key
 * named in its @JsonProperty and drops any key the class does not declare. Dates, city, group
 * size, per-person price and service text sit beside four meal options and two transport options.
 * Each option is stored as a boolean flag plus a separate TypeOfPaymentModel for its cost. Getters
 * and setters only read and write fields, with no checks or derived values, and toString joins
 * every field into one line.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * With ignoreUnknown set, a response carrying keys not mapped here still deserializes. Those keys
 * are dropped instead of raising an error, so they are also absent if this object is serialized
 * again.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TravelPlanModel extends TravelCommonModel implements Serializable{

	/**
	 * Fixed version number for Java serialization; changing it makes instances serialized with the
	 * old value fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -5576957182795369156L;
	
	
	/**
	 * A key missing from the JSON leaves its field at the Java default: 0 for int, false for
	 * boolean, null for objects and strings.
	 */
	@JsonProperty("Id")    
	private int id;
	/**
	 * Start and stop are plain ints; nothing here converts them or checks that stop is not before
	 * start.
	 */
	@JsonProperty("StartTime")
	private int startTime;  //开始时间
	@JsonProperty("StopTime")
	private int stopTime; //结束时间
	@JsonProperty("City")
	private CityModel city; //城市
	@JsonProperty("MemberCount")
	private int memberCount; //人数
	/**
	 * This is a per-person figure, and no method here multiplies it by memberCount. A group total,
	 * e.g. 200 with memberCount 3 giving 600, is left to the caller.
	 */
	@JsonProperty("Price")
	private int price; //人均价格
	@JsonProperty("ServiceMode")
	private String serviceMode; //服务方式
	@JsonProperty("LanguageRequest")
	private String languageRequest;//语言要求
	/**
	 * The annotation fixes the JSON key as IsEatFastFood. Jackson pairs this field with
	 * isSiEatFastFood and setSiEatFastFood through the shared siEatFastFood name, so renaming one
	 * side without the other can split the property.
	 */
	@JsonProperty("IsEatFastFood")
	private boolean siEatFastFood; //是否提供快餐
	/**
	 * Each IsX flag and its X payment model are independent fields. Setting the flag false does
	 * not clear the payment, and a true flag comes with a null payment when the payment key is
	 * absent.
	 */
	@JsonProperty("EatFastFood")
	private TypeOfPaymentModel eatFastFood; //费用
	@JsonProperty("IsEatFamily")
	private boolean siEatFamily; //是否吃住家里
	@JsonProperty("EatFamily")
	private TypeOfPaymentModel eatFamily; //费用
	@JsonProperty("IsEatRestaurant")
	private boolean siEatRestaurant; //是否提供正餐
	@JsonProperty("EatRestaurant")
	private TypeOfPaymentModel eatRestaurant; //费用
	@JsonProperty("IsEatSnack")
	private boolean siEatSnack; //是否提供小吃
	@JsonProperty("EatSnack")
	private TypeOfPaymentModel eatSnack; //费用
	@JsonProperty("IsTrafficPublic")
	private boolean siTrafficPublic; //是否提供公共交通
	@JsonProperty("TrafficPublic")
	private TypeOfPaymentModel trafficPublic; //费用
	@JsonProperty("IsTrafficRent")
	private boolean siTrafficRent; //是否提供租赁交通
	@JsonProperty("TrafficRent")
	private TypeOfPaymentModel trafficRent;//费用
	@JsonProperty("Livings")
	private String livings; //生活安排
	@JsonProperty("Convenient")
	private String convenient;//个人情况
	@JsonProperty("TabooTip")
	private String tabooTip; //禁忌提示
	/**
	 * Status is kept as raw text; no values are enumerated or validated here.
	 */
	@JsonProperty("Status")
	private String status;  //审核状态
	
	/**
	 * Created and Updated arrive and stay as strings, not parsed into dates.
	 */
	@JsonProperty("Created")
	private String created; //创建日期
	@JsonProperty("Updated")
	private String updated; // 更新日期
	
	
	/**
	 * No-argument constructor that Jackson uses to create the instance before setting fields; it
	 * adds nothing beyond the TravelCommonModel constructor.
	 */
	public TravelPlanModel(){
		super();
	}
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getStopTime() {
		return stopTime;
	}

	public void setStopTime(int stopTime) {
		this.stopTime = stopTime;
	}

	public CityModel getCity() {
		return city;
	}

	public void setCity(CityModel city) {
		this.city = city;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getServiceMode() {
		return serviceMode;
	}

	public void setServiceMode(String serviceMode) {
		this.serviceMode = serviceMode;
	}

	public String getLanguageRequest() {
		return languageRequest;
	}

	public void setLanguageRequest(String languageRequest) {
		this.languageRequest = languageRequest;
	}

	/**
	 * Boolean getters add the is prefix to the field name, giving isSiEatFastFood rather than
	 * isEatFastFood; callers and Jackson both rely on this exact spelling.
	 */
	public boolean isSiEatFastFood() {
		return siEatFastFood;
	}

	public void setSiEatFastFood(boolean siEatFastFood) {
		this.siEatFastFood = siEatFastFood;
	}

	public TypeOfPaymentModel getEatFastFood() {
		return eatFastFood;
	}

	public void setEatFastFood(TypeOfPaymentModel eatFastFood) {
		this.eatFastFood = eatFastFood;
	}

	public boolean isSiEatFamily() {
		return siEatFamily;
	}

	public void setSiEatFamily(boolean siEatFamily) {
		this.siEatFamily = siEatFamily;
	}

	public TypeOfPaymentModel getEatFamily() {
		return eatFamily;
	}

	public void setEatFamily(TypeOfPaymentModel eatFamily) {
		this.eatFamily = eatFamily;
	}

	public boolean isSiEatRestaurant() {
		return siEatRestaurant;
	}

	public void setSiEatRestaurant(boolean siEatRestaurant) {
		this.siEatRestaurant = siEatRestaurant;
	}

	public TypeOfPaymentModel getEatRestaurant() {
		return eatRestaurant;
	}

	public void setEatRestaurant(TypeOfPaymentModel eatRestaurant) {
		this.eatRestaurant = eatRestaurant;
	}

	public boolean isSiEatSnack() {
		return siEatSnack;
	}

	public void setSiEatSnack(boolean siEatSnack) {
		this.siEatSnack = siEatSnack;
	}

	public TypeOfPaymentModel getEatSnack() {
		return eatSnack;
	}

	public void setEatSnack(TypeOfPaymentModel eatSnack) {
		this.eatSnack = eatSnack;
	}

	public boolean isSiTrafficPublic() {
		return siTrafficPublic;
	}

	public void setSiTrafficPublic(boolean siTrafficPublic) {
		this.siTrafficPublic = siTrafficPublic;
	}

	public TypeOfPaymentModel getTrafficPublic() {
		return trafficPublic;
	}

	public void setTrafficPublic(TypeOfPaymentModel trafficPublic) {
		this.trafficPublic = trafficPublic;
	}

	public boolean isSiTrafficRent() {
		return siTrafficRent;
	}

	public void setSiTrafficRent(boolean siTrafficRent) {
		this.siTrafficRent = siTrafficRent;
	}

	public TypeOfPaymentModel getTrafficRent() {
		return trafficRent;
	}

	public void setTrafficRent(TypeOfPaymentModel trafficRent) {
		this.trafficRent = trafficRent;
	}

	public String getLivings() {
		return livings;
	}

	public void setLivings(String livings) {
		this.livings = livings;
	}

	public String getConvenient() {
		return convenient;
	}

	public void setConvenient(String convenient) {
		this.convenient = convenient;
	}

	public String getTabooTip() {
		return tabooTip;
	}

	public void setTabooTip(String tabooTip) {
		this.tabooTip = tabooTip;
	}

	

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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


	/**
	 * Concatenation renders null fields as the text null and prints nested city and payment models
	 * through their own toString.
	 */
	@Override
	public String toString() {
		return "TravelPlanModel [id=" + id + ", startTime=" + startTime
				+ ", stopTime=" + stopTime + ", city=" + city + ", memberCount="
				+ memberCount + ", price=" + price + ", serviceMode="
				+ serviceMode + ", languageRequest=" + languageRequest
				+ ", siEatFastFood=" + siEatFastFood + ", eatFastFood="
				+ eatFastFood + ", siEatFamily=" + siEatFamily + ", eatFamily="
				+ eatFamily + ", siEatRestaurant=" + siEatRestaurant
				+ ", eatRestaurant=" + eatRestaurant + ", siEatSnack="
				+ siEatSnack + ", eatSnack=" + eatSnack + ", siTrafficPublic="
				+ siTrafficPublic + ", trafficPublic=" + trafficPublic
				+ ", siTrafficRent=" + siTrafficRent + ", trafficRent="
				+ trafficRent + ", livings=" + livings + ", convenient="
				+ convenient + ", tabooTip=" + tabooTip + ", status=" + status
				+ ", created=" + created + ", updated=" + updated + "]";
	}

}
