/*
 * Holds a user profile as a Jackson-mapped bean, filled from capitalized JSON keys with unknown
 * keys ignored. Profile text, counts, identity details and a nested CityModel are stored as
 * received. Accessors read and write them without checks or derived values, and toString lists
 * every field in one line.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UserInfoModel extends TravelCommonModel implements Serializable{
	
	
	/**
	 * Changing this value breaks deserialization of instances serialized with the old one.
	 */
	private static final long serialVersionUID = 7649144267551973552L;
	@JsonProperty("Avatar")
	private String avatar; //头像
	@JsonProperty("BeenGo")
	private String beenGo; // 去过的地方
	/**
	 * Birthday is a plain int with no conversion here, while Created-style dates in other models
	 * are strings.
	 */
	@JsonProperty("Birthday")
	private int birthday;//生日
	/**
	 * The field is named cityModel but maps to the JSON key City. getCityModel and setCityModel
	 * share that field name, so Jackson keeps them on the same City property.
	 */
	@JsonProperty("City")
	private CityModel cityModel; //城市
	@JsonProperty("Education")
	private String education; //学历
	/**
	 * Follower and following counts are stored as sent; nothing keeps them non-negative or in step
	 * with any list.
	 */
	@JsonProperty("Followers")
	private int followers;// 粉丝数量
	@JsonProperty("Following")
	private int following;// 关注数量
	@JsonProperty("Gender")
	private String gender;//性别
	/**
	 * Only the count and the sum of satisfaction grades are held, and no average is computed. For
	 * example, a sum of 45 over 10 grades would be 4.5, and a count of 0 leaves nothing to divide
	 * by.
	 */
	@JsonProperty("HostSatisfyGradeCount")
	private int hostSatisfyGradeCount; //满意度评价次数
	@JsonProperty("HostSatisfyGradeSum")
	private int hostSatisfyGradeSum; //总满意度
	@JsonProperty("IdentityCheckState")
	private String identityCheckState; // 身份审核状态
	/**
	 * The identity code is included unchanged in toString output, so any log of this object
	 * carries it.
	 */
	@JsonProperty("IdentityCode")
	private String identityCode; //身份编号
	@JsonProperty("IdentityType")
	private String identityType; //身份类型 
	@JsonProperty("Introduction")
	private String introduction;//自我介绍
	/**
	 * The field name keeps the is prefix, so the accessors are isReception and setReception rather
	 * than isIsReception.
	 */
	@JsonProperty("IsReception")
	private boolean isReception;//是否是东道主
	/**
	 * The JSON key is Memberflag with a lowercase f and must match the incoming spelling exactly,
	 * while the field itself is memberFlag.
	 */
	@JsonProperty("Memberflag")
	private int memberFlag; //会员等级
	@JsonProperty("NickName")
	private String nickName; //昵称
	@JsonProperty("Point")
	private int point; //积分
	/**
	 * A uid of 0 means either that the key was absent or that zero was sent; the two cases cannot
	 * be told apart here.
	 */
	@JsonProperty("Uid")
	private int uid; //userId
	@JsonProperty("Vocation")
	private String vocation;//职业
	@JsonProperty("WillGo")
	private String willGo; // 准备去
	@JsonProperty("WishToGo")
	private String wishToGo;// 想去
	
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getBeenGo() {
		return beenGo;
	}
	public void setBeenGo(String beenGo) {
		this.beenGo = beenGo;
	}
	public int getBirthday() {
		return birthday;
	}
	public void setBirthday(int birthday) {
		this.birthday = birthday;
	}
	public CityModel getCityModel() {
		return cityModel;
	}
	public void setCityModel(CityModel cityModel) {
		this.cityModel = cityModel;
	}
	public String getEducation() {
		return education;
	}
	public void setEducation(String education) {
		this.education = education;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public boolean isReception() {
		return isReception;
	}
	public void setReception(boolean isReception) {
		this.isReception = isReception;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getVocation() {
		return vocation;
	}
	public void setVocation(String vocation) {
		this.vocation = vocation;
	}
	public String getWillGo() {
		return willGo;
	}
	public void setWillGo(String willGo) {
		this.willGo = willGo;
	}
	public String getWishToGo() {
		return wishToGo;
	}
	public void setWishToGo(String wishToGo) {
		this.wishToGo = wishToGo;
	}
	public String getIdentityCheckState() {
		return identityCheckState;
	}
	public void setIdentityCheckState(String identityCheckState) {
		this.identityCheckState = identityCheckState;
	}
	public String getIdentityCode() {
		return identityCode;
	}
	public void setIdentityCode(String identityCode) {
		this.identityCode = identityCode;
	}
	public String getIdentityType() {
		return identityType;
	}
	public void setIdentityType(String identityType) {
		this.identityType = identityType;
	}
	
	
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
	public int getHostSatisfyGradeCount() {
		return hostSatisfyGradeCount;
	}
	public void setHostSatisfyGradeCount(int hostSatisfyGradeCount) {
		this.hostSatisfyGradeCount = hostSatisfyGradeCount;
	}
	public int getHostSatisfyGradeSum() {
		return hostSatisfyGradeSum;
	}
	public void setHostSatisfyGradeSum(int hostSatisfyGradeSum) {
		this.hostSatisfyGradeSum = hostSatisfyGradeSum;
	}
	public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}
	public int getMemberFlag() {
		return memberFlag;
	}
	public void setMemberFlag(int memberFlag) {
		this.memberFlag = memberFlag;
	}
	
	
	/**
	 * Fields appear in declaration order, not accessor order, and null values print as the text
	 * null.
	 */
	@Override
	public String toString() {
		return "UserInfoModel [avatar=" + avatar + ", beenGo=" + beenGo
				+ ", birthday=" + birthday + ", cityModel=" + cityModel
				+ ", education=" + education + ", followers=" + followers
				+ ", following=" + following + ", gender=" + gender
				+ ", hostSatisfyGradeCount=" + hostSatisfyGradeCount
				+ ", hostSatisfyGradeSum=" + hostSatisfyGradeSum
				+ ", identityCheckState=" + identityCheckState
				+ ", identityCode=" + identityCode + ", identityType="
				+ identityType + ", introduction=" + introduction
				+ ", isReception=" + isReception + ", memberFlag=" + memberFlag
				+ ", nickName=" + nickName + ", point=" + point + ", uid="
				+ uid + ", vocation=" + vocation + ", willGo=" + willGo
				+ ", wishToGo=" + wishToGo + "]";
	}
	
}
