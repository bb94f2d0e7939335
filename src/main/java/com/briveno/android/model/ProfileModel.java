/*
 * Holds the personal-centre data Jackson reads for one user: identity and contact details, an
 * emergency contact, location, follower counts, verification fields, travel wish lists, referrer
 * and member type, points, and satisfaction totals for the user both as host and as client. Most
 * fields bind from the key named in @JsonProperty. cityModel has no such annotation, so Jackson
 * matches it through getCityModel and setCityModel under the name cityModel. Unknown keys are
 * dropped. Each accessor only reads or writes its field, so the model enforces no ranges and
 * derives no values itself.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 个人中心数据对象
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileModel extends TravelCommonModel implements Serializable {

	/**
	 * Java serialization compares this value on read. Keep it unchanged when adding fields, or
	 * previously stored profiles fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -4583316383829670456L;

	/**
	 * 真实姓名
	 */
	@JsonProperty(value = "FullName")
	private String fullName;
	/**
	 * 生日
	 */
	@JsonProperty(value = "Birthday")
	private int birthday;
	/**
	 * 性别
	 */
	@JsonProperty(value = "Gender")
	private String gender;
	/**
	 * 头像链接
	 */
	@JsonProperty(value = "Avatar")
	private String avatar;
	/**
	 * 紧急联系人
	 */
	@JsonProperty(value = "UrgentContactName")
	private String urgentContactName;
	/**
	 * 紧急联系人电话
	 */
	@JsonProperty(value = "UrgentContactPhone")
	private String urgentContactPhone;
	/**
	 * 紧急联系人关系
	 */
	@JsonProperty(value = "UrgentContactRelation")
	private String urgentContactRelation;
	/**
	 * 学历
	 */
	@JsonProperty(value = "Education")
	private String education;
	/**
	 * 行业
	 */
	@JsonProperty(value = "Vocation")
	private String vocation;
	/**
	 * 经度
	 */
	@JsonProperty(value = "Longitude")
	private int longitude;
	/**
	 * 纬度
	 */
	@JsonProperty(value = "Latitude")
	private int latitude;
	/**
	 * 最新GPS地址
	 */
	@JsonProperty(value = "LngLatAddress")
	private String lngLatAddress;
	/**
	 * 粉丝数
	 */
	@JsonProperty(value = "Followers")
	private int followers;
	/**
	 * 关注数
	 */
	@JsonProperty(value = "Following")
	private int following;
	/**
	 * 认证类型
	 */
	@JsonProperty(value = "IdentityType")
	private String identityType;
	/**
	 * 认证ID
	 */
	@JsonProperty(value = "IdentityCode")
	private String identityCode;

	/**
	 * 认证状态
	 */
	@JsonProperty(value = "IdentityCheckState")
	private String identityCheckState;
	/**
	 * 个性签名
	 */
	@JsonProperty(value = "Introduction")
	private String introduction;
	/**
	 * 去过哪
	 */
	@JsonProperty(value = "BeenGo")
	private String beenGo;
	/**
	 * 想去哪
	 */
	@JsonProperty(value = "WishToGo")
	private String wishToGo;
	/**
	 * 计划去哪
	 */
	@JsonProperty(value = "WillGo")
	private String willGo;
	/**
	 * 推荐人信息
	 */
	@JsonProperty(value = "InviteInfo")
	private String inviteInfo;
	/**
	 * 会员标识
	 */
	@JsonProperty(value = "AssociatorType")
	private String associatorType;
	/**
	 * 城市信息对象
	 */
	private CityModel cityModel;
	/**
	 * 积分
	 */
	@JsonProperty(value = "Point")
	private int point;

	// 房主评价
	/**
	 * 房主满意度总和
	 */
	@JsonProperty(value = "HostSatisfyGradeSum")
	private int hostSatisfyGradeSum;
	/**
	 * 房主满意度次数
	 */
	@JsonProperty(value = "HostSatisfyGradeCount")
	private int hostSatisfyGradeCount;
	// 客户评价
	/**
	 * 客户满意度总和
	 */
	@JsonProperty(value = "ClientSatisfyGradeSum")
	private int clientSatisfyGradeSum;
	/**
	 * 客户满意度次数
	 */
	@JsonProperty(value = "ClientSatisfyGradeCount")
	private int clientSatisfyGradeCount;

	public String getFullName() {
		return fullName;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * Birthday is an int, so whatever form the server sends must fit an integer; this class
	 * neither converts nor validates it.
	 */
	public int getBirthday() {
		return birthday;
	}

	public void setBirthday(int birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUrgentContactName() {
		return urgentContactName;
	}

	public void setUrgentContactName(String urgentContactName) {
		this.urgentContactName = urgentContactName;
	}

	/**
	 * The emergency contact phone is a plain string with no format check, stored as the server
	 * sent it.
	 */
	public String getUrgentContactPhone() {
		return urgentContactPhone;
	}

	public void setUrgentContactPhone(String urgentContactPhone) {
		this.urgentContactPhone = urgentContactPhone;
	}

	public String getUrgentContactRelation() {
		return urgentContactRelation;
	}

	public void setUrgentContactRelation(String urgentContactRelation) {
		this.urgentContactRelation = urgentContactRelation;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getVocation() {
		return vocation;
	}

	public void setVocation(String vocation) {
		this.vocation = vocation;
	}

	/**
	 * Longitude and latitude are ints, not doubles, so a coordinate such as 116.4 cannot keep its
	 * fractional part in these fields.
	 */
	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public String getLngLatAddress() {
		return lngLatAddress;
	}

	public void setLngLatAddress(String lngLatAddress) {
		this.lngLatAddress = lngLatAddress;
	}

	public String getIdentityType() {
		return identityType;
	}

	public void setIdentityType(String identityType) {
		this.identityType = identityType;
	}

	/**
	 * IdentityType and IdentityCode are stored as plain strings, with no format checks.
	 */
	public String getIdentityCode() {
		return identityCode;
	}

	public void setIdentityCode(String identityCode) {
		this.identityCode = identityCode;
	}

	/**
	 * BeenGo, WishToGo and WillGo are each held as a single string, not as an array like the city
	 * lists in FreeRecommendModel.
	 */
	public String getBeenGo() {
		return beenGo;
	}

	public void setBeenGo(String beenGo) {
		this.beenGo = beenGo;
	}

	public String getWishToGo() {
		return wishToGo;
	}

	public void setWishToGo(String wishToGo) {
		this.wishToGo = wishToGo;
	}

	public String getWillGo() {
		return willGo;
	}

	public void setWillGo(String willGo) {
		this.willGo = willGo;
	}

	public String getInviteInfo() {
		return inviteInfo;
	}

	public void setInviteInfo(String inviteInfo) {
		this.inviteInfo = inviteInfo;
	}

	public String getAssociatorType() {
		return associatorType;
	}

	public void setAssociatorType(String associatorType) {
		this.associatorType = associatorType;
	}

	/**
	 * Followers and Following are counts read as ints; absent keys leave 0, which cannot be told
	 * apart from a real count of zero.
	 */
	public int getFollowers() {
		return followers;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	/**
	 * IdentityCheckState is a free-form string; the class defines no set of allowed states.
	 */
	public String getIdentityCheckState() {
		return identityCheckState;
	}

	public void setIdentityCheckState(String identityCheckState) {
		this.identityCheckState = identityCheckState;
	}

	@Override
	public String toString() {
		// The output includes every field, among them the emergency contact phone and the identity
		// code, so logging a profile writes those values out in full.
		return "ProfileModel [fullName=" + fullName + ", birthday=" + birthday
				+ ", gender=" + gender + ", avatar=" + avatar
				+ ", urgentContactName=" + urgentContactName
				+ ", urgentContactPhone=" + urgentContactPhone
				+ ", urgentContactRelation=" + urgentContactRelation
				+ ", education=" + education + ", vocation=" + vocation
				+ ", longitude=" + longitude + ", latitude=" + latitude
				+ ", lngLatAddress=" + lngLatAddress + ", followers="
				+ followers + ", following=" + following + ", identityType="
				+ identityType + ", identityCode=" + identityCode
				+ ", identityCheckState=" + identityCheckState
				+ ", introduction=" + introduction + ", beenGo=" + beenGo
				+ ", wishToGo=" + wishToGo + ", willGo=" + willGo
				+ ", inviteInfo=" + inviteInfo + ", associatorType="
				+ associatorType + ", cityModel=" + cityModel + ", point="
				+ point + ", hostSatisfyGradeSum=" + hostSatisfyGradeSum
				+ ", hostSatisfyGradeCount=" + hostSatisfyGradeCount
				+ ", clientSatisfyGradeSum=" + clientSatisfyGradeSum
				+ ", clientSatisfyGradeCount=" + clientSatisfyGradeCount + "]";
	}

	public CityModel getCityModel() {
		return cityModel;
	}

	public void setCityModel(CityModel cityModel) {
		this.cityModel = cityModel;
	}

	/**
	 * The sum and the count are kept separately, and no average is computed here. For example,
	 * with a sum of 18 and a count of 4, int division gives 4 and only a cast to double gives 4.5.
	 * A count of 0 must be handled first, because int division by zero throws ArithmeticException.
	 */
	public int getHostSatisfyGradeSum() {
		return hostSatisfyGradeSum;
	}

	public void setHostSatisfyGradeSum(int hostSatisfyGradeSum) {
		this.hostSatisfyGradeSum = hostSatisfyGradeSum;
	}

	public int getHostSatisfyGradeCount() {
		return hostSatisfyGradeCount;
	}

	public void setHostSatisfyGradeCount(int hostSatisfyGradeCount) {
		this.hostSatisfyGradeCount = hostSatisfyGradeCount;
	}

	/**
	 * The client totals follow the same sum-and-count pattern as the host totals and need the same
	 * zero-count guard when averaged.
	 */
	public int getClientSatisfyGradeSum() {
		return clientSatisfyGradeSum;
	}

	public void setClientSatisfyGradeSum(int clientSatisfyGradeSum) {
		this.clientSatisfyGradeSum = clientSatisfyGradeSum;
	}

	public int getClientSatisfyGradeCount() {
		return clientSatisfyGradeCount;
	}

	public void setClientSatisfyGradeCount(int clientSatisfyGradeCount) {
		this.clientSatisfyGradeCount = clientSatisfyGradeCount;
	}

	/**
	 * Point is an int; when the key is absent from the JSON it reads as 0.
	 */
	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

}
