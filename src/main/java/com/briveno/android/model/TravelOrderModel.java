/*
 * Holds one travel order as it travels to and from a JSON service. Jackson binds each capitalized
 * key, such as "OrderNum" or "IsEatFastFood", to the annotated field of the same property and
 * reaches it through the plain getters and setters. The class-level annotation skips unknown keys
 * instead of failing. Any key left out of the JSON keeps the Java default: ints read 0, booleans
 * false, and strings, nested models and the feature array null. The fields fall into groups: the
 * two parties, three escort options, pricing, messages, raw timestamp strings, paired
 * flag-and-payment entries, deletion and rating flags, and a status. No method computes or checks
 * anything, and toString is the only method beyond the accessors.
 */
package com.briveno.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 旅游订单数据模型
 *
 * @see {@link TravelCommonModel}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TravelOrderModel extends TravelCommonModel implements Serializable {
    /**
     * Fixed stream version for Java serialization. While it stays the same, bytes written by one
     * build can be read by another build with compatible fields; changing it makes previously
     * serialized orders fail to load with InvalidClassException. Every non-transient object field
     * here, including the nested models and the element type of the feature array, must itself be
     * Serializable, or writing an instance throws NotSerializableException.
     */
    private static final long serialVersionUID = 9059773845350388254L;
    @JsonProperty("Id")
    private int id;
    @JsonProperty("OrderNum")
    private String orderNum;
    @JsonProperty("HostUser")
    private BaseUserInfoModel hostUser;
    @JsonProperty("ClientUser")
    private BaseUserInfoModel clientUser;
    /**
     * Stored exactly as received; nothing in this class keeps it positive or relates it to any
     * price.
     */
    @JsonProperty("MemberCount")
    private int memberCount;

    /**
     * First of three escort options that share one shape: a boolean flag plus start, end and price
     * ints. The flag and the numbers are separate keys and are never tied together here, so a
     * false flag may come with nonzero numbers, and a true flag may come with zeros when the other
     * keys are absent.
     */
    @JsonProperty("EscortWholeDay")
    private boolean escortWholeDay;
    /**
     * Start and end are kept as raw ints with whatever unit the server uses. No check keeps start
     * at or below end, and a missing key reads as 0.
     */
    @JsonProperty("EscortWholeDayStart")
    private int escortWholeDayStart;
    @JsonProperty("EscortWholeDayEnd")
    private int escortWholeDayEnd;
    /**
     * Price is an int, so it holds only whole units. A missing key also reads as 0, which looks
     * the same as a price of zero.
     */
    @JsonProperty("EscortWholeDayPrice")
    private int escortWholeDayPrice;


    /**
     * Same flag, start, end and price layout as the whole-day option above, with its own keys.
     */
    @JsonProperty("EscortWorkTime")
    private boolean escortWorkTime;
    @JsonProperty("EscortWorkTimeStart")
    private int escortWorkTimeStart;
    @JsonProperty("EscortWorkTimeEnd")
    private int escortWorkTimeEnd;
    @JsonProperty("EscortWorkTimePrice")
    private int escortWorkTimePrice;


    /**
     * Third option in the same layout; all three can be true at once, since nothing here makes
     * them exclusive.
     */
    @JsonProperty("EscortAdviser")
    private boolean escortAdviser;
    @JsonProperty("EscortAdviserStart")
    private int escortAdviserStart;
    @JsonProperty("EscortAdviserEnd")
    private int escortAdviserEnd;
    @JsonProperty("EscortAdviserPrice")
    private int escortAdviserPrice;

    /**
     * Discount and original price sit side by side but are never combined in this class. Any
     * payable amount must be worked out by callers, and whether discount is a rate or an amount is
     * not fixed by this code.
     */
    @JsonProperty("Discount")
    private int discount;
    @JsonProperty("OriginalPrice")
    private int originalPrice;

    /**
     * Free text from each party, stored as received. It may be null, and toString prints it
     * verbatim, so logging an order also logs whatever the users wrote.
     */
    @JsonProperty("HostLeaveWord")
    private String hostLeaveWord;
    @JsonProperty("ClientLeaveWord")
    private String clientLeaveWord;
    @JsonProperty("RejectReason")
    private String rejectReason;

    /**
     * Timestamps are kept as the raw strings the server sends. No parsing, format check or time
     * zone handling happens here, and an absent key leaves the string null rather than some
     * default time.
     */
    @JsonProperty("OrderTime")
    private String orderTime;
    @JsonProperty("ConfirmTime")
    private String confirmTime;
    @JsonProperty("PaymentTime")
    private String paymentTime;
    @JsonProperty("EndingTime")
    private String endingTime;
    @JsonProperty("RejectTime")
    private String rejectTime;

    /**
     * The JSON key is "IsEatFastFood" while the field and accessors use the siEatFastFood
     * spelling. Jackson joins them because isSiEatFastFood and setSiEatFastFood share the field's
     * implicit name, so the annotated key is used for both reading and writing. Renaming this or
     * any sibling field without its accessors would split the property, and Jackson would then
     * also write the accessor's own name as a second key.
     */
    @JsonProperty("IsEatFastFood")
    private boolean siEatFastFood;
    /**
     * Payment detail for the same item, sent under a separate key. It can be present while the
     * flag is false, or null while the flag is true, so readers must handle both before
     * dereferencing it.
     */
    @JsonProperty("EatFastFood")
    private TypeOfPaymentModel eatFastFood;
    @JsonProperty("IsEatFamily")
    private boolean siEatFamily;
    @JsonProperty("EatFamily")
    private TypeOfPaymentModel eatFamily;
    @JsonProperty("IsEatRestaurant")
    private boolean siEatRestaurant;
    @JsonProperty("EatRestaurant")
    private TypeOfPaymentModel eatRestaurant;
    @JsonProperty("IsEatSnack")
    private boolean siEatSnack;
    @JsonProperty("EatSnack")
    private TypeOfPaymentModel eatSnack;
    /**
     * Transport entries follow the same flag-plus-payment pairing as the meal entries above.
     */
    @JsonProperty("IsTrafficPublic")
    private boolean siTrafficPublic;
    @JsonProperty("TrafficPublic")
    private TypeOfPaymentModel trafficPublic;
    @JsonProperty("IsTrafficRent")
    private boolean siTrafficRent;
    @JsonProperty("TrafficRent")
    private TypeOfPaymentModel trafficRent;
    /**
     * Lodging entries use the same pairing; each of the six is independent, so any number of them
     * can be set together.
     */
    @JsonProperty("IsLiveExpress")
    private boolean siLiveExpress;
    @JsonProperty("LiveExpress")
    private TypeOfPaymentModel liveExpress;
    @JsonProperty("IsLiveHotel")
    private boolean siLiveHotel;
    @JsonProperty("LiveHotel")
    private TypeOfPaymentModel liveHotel;
    @JsonProperty("IsLiveFamily")
    private boolean siLiveFamily;
    @JsonProperty("LiveFamily")
    private TypeOfPaymentModel liveFamily;
    @JsonProperty("IsLiveHostel")
    private boolean siLiveHostel;
    @JsonProperty("LiveHostel")
    private TypeOfPaymentModel liveHostel;
    @JsonProperty("IsLiveBnb")
    private boolean siLiveBnb;
    @JsonProperty("LiveBnb")
    private TypeOfPaymentModel liveBnb;
    @JsonProperty("IsLiveSafa")
    private boolean siLiveSafa;
    @JsonProperty("LiveSafa")
    private TypeOfPaymentModel liveSafa;
    /**
     * Null when the key is missing, and an empty array when the server sends []. The getter and
     * setter pass the same array instance in and out, so changing its elements from outside
     * changes this order too.
     */
    @JsonProperty("OrderFeatures")
    private OrderFeatureModel[] orderFeatures;
    /**
     * Per-party deletion flags read from the server; both stay false when their keys are absent.
     */
    @JsonProperty("IsHostDel")
    private boolean siHostDel;
    @JsonProperty("IsClientDel")
    private boolean siClientDel;
    /**
     * Per-party flags mapped from the "IsHostBeEstimate" and "IsClientBeEstimate" keys; their
     * getters are isHostBeEstimate and isClientBeEstimate, which match the field names, so Jackson
     * links them.
     */
    @JsonProperty("IsHostBeEstimate")
    private boolean hostBeEstimate;
    @JsonProperty("IsClientBeEstimate")
    private boolean clientBeEstimate;
    /**
     * Unlike the string timestamps above, these two are plain ints; nothing here converts between
     * the two forms or keeps start at or below end.
     */
    @JsonProperty("StartTime")
    private int startTime;
    @JsonProperty("EndTime")
    private int endTime;

    /**
     * Record timestamps, also kept as unparsed strings.
     */
    @JsonProperty("Created")
    private String created;
    @JsonProperty("Updated")
    private String updated;
    /**
     * Nested status model; null if the JSON omits it, so any status check must guard against that.
     */
    @JsonProperty("OrderStatus")
    private OrderStatusModel orderStatus;

    /**
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id 设置 id
     */
    public void setId(int id) {
        // Setters store any int as given, including 0 or negative values; there is no validation
        // anywhere in this class.
        this.id = id;
    }


    /**
     * @return orderNum
     */
    public String getOrderNum() {
        return orderNum;
    }

    /**
     * @param orderNum 设置 orderNum
     */
    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * @return hostUser
     */
    public BaseUserInfoModel getHostUser() {
        return hostUser;
    }

    /**
     * @param hostUser 设置 hostUser
     */
    public void setHostUser(BaseUserInfoModel hostUser) {
        this.hostUser = hostUser;
    }

    /**
     * @return clientUser
     */
    public BaseUserInfoModel getClientUser() {
        return clientUser;
    }

    /**
     * @param clientUser 设置 clientUser
     */
    public void setClientUser(BaseUserInfoModel clientUser) {
        this.clientUser = clientUser;
    }

    /**
     * @return memberCount
     */
    public int getMemberCount() {
        return memberCount;
    }

    /**
     * @param memberCount 设置 memberCount
     */
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * @return escortWholeDay
     */
    public boolean isEscortWholeDay() {
        // The is prefix on a boolean getter gives Jackson the implicit name escortWholeDay, which
        // matches the field, so the annotated key "EscortWholeDay" applies to this getter as well.
        return escortWholeDay;
    }

    /**
     * @param escortWholeDay 设置 escortWholeDay
     */
    public void setEscortWholeDay(boolean escortWholeDay) {
        this.escortWholeDay = escortWholeDay;
    }

    /**
     * @return escortWholeDayStart
     */
    public int getEscortWholeDayStart() {
        return escortWholeDayStart;
    }

    /**
     * @param escortWholeDayStart 设置 escortWholeDayStart
     */
    public void setEscortWholeDayStart(int escortWholeDayStart) {
        this.escortWholeDayStart = escortWholeDayStart;
    }

    /**
     * @return escortWholeDayEnd
     */
    public int getEscortWholeDayEnd() {
        return escortWholeDayEnd;
    }

    /**
     * @param escortWholeDayEnd 设置 escortWholeDayEnd
     */
    public void setEscortWholeDayEnd(int escortWholeDayEnd) {
        this.escortWholeDayEnd = escortWholeDayEnd;
    }

    /**
     * @return escortWorkTime
     */
    public boolean isEscortWorkTime() {
        return escortWorkTime;
    }

    /**
     * @param escortWorkTime 设置 escortWorkTime
     */
    public void setEscortWorkTime(boolean escortWorkTime) {
        this.escortWorkTime = escortWorkTime;
    }

    /**
     * @return escortWorkTimeStart
     */
    public int getEscortWorkTimeStart() {
        return escortWorkTimeStart;
    }

    /**
     * @param escortWorkTimeStart 设置 escortWorkTimeStart
     */
    public void setEscortWorkTimeStart(int escortWorkTimeStart) {
        this.escortWorkTimeStart = escortWorkTimeStart;
    }

    /**
     * @return escortWorkTimeEnd
     */
    public int getEscortWorkTimeEnd() {
        return escortWorkTimeEnd;
    }

    /**
     * @param escortWorkTimeEnd 设置 escortWorkTimeEnd
     */
    public void setEscortWorkTimeEnd(int escortWorkTimeEnd) {
        this.escortWorkTimeEnd = escortWorkTimeEnd;
    }

    /**
     * @return escortAdviser
     */
    public boolean isEscortAdviser() {
        return escortAdviser;
    }

    /**
     * @param escortAdviser 设置 escortAdviser
     */
    public void setEscortAdviser(boolean escortAdviser) {
        this.escortAdviser = escortAdviser;
    }

    /**
     * @return escortAdviserStart
     */
    public int getEscortAdviserStart() {
        return escortAdviserStart;
    }

    /**
     * @param escortAdviserStart 设置 escortAdviserStart
     */
    public void setEscortAdviserStart(int escortAdviserStart) {
        this.escortAdviserStart = escortAdviserStart;
    }

    /**
     * @return escortAdviserEnd
     */
    public int getEscortAdviserEnd() {
        return escortAdviserEnd;
    }

    /**
     * @param escortAdviserEnd 设置 escortAdviserEnd
     */
    public void setEscortAdviserEnd(int escortAdviserEnd) {
        this.escortAdviserEnd = escortAdviserEnd;
    }

    /**
     * @return discount
     */
    public int getDiscount() {
        return discount;
    }

    /**
     * @param discount 设置 discount
     */
    public void setDiscount(int discount) {
        this.discount = discount;
    }

    /**
     * @return hostLeaveWord
     */
    public String getHostLeaveWord() {
        return hostLeaveWord;
    }

    /**
     * @param hostLeaveWord 设置 hostLeaveWord
     */
    public void setHostLeaveWord(String hostLeaveWord) {
        this.hostLeaveWord = hostLeaveWord;
    }

    /**
     * @return clientLeaveWord
     */
    public String getClientLeaveWord() {
        return clientLeaveWord;
    }

    /**
     * @param clientLeaveWord 设置 clientLeaveWord
     */
    public void setClientLeaveWord(String clientLeaveWord) {
        this.clientLeaveWord = clientLeaveWord;
    }

    /**
     * @return rejectReason
     */
    public String getRejectReason() {
        return rejectReason;
    }

    /**
     * @param rejectReason 设置 rejectReason
     */
    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    /**
     * @return orderTime
     */
    public String getOrderTime() {
        return orderTime;
    }

    /**
     * @param orderTime 设置 orderTime
     */
    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    /**
     * @return confirmTime
     */
    public String getConfirmTime() {
        return confirmTime;
    }

    /**
     * @param confirmTime 设置 confirmTime
     */
    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    /**
     * @return paymentTime
     */
    public String getPaymentTime() {
        return paymentTime;
    }

    /**
     * @param paymentTime 设置 paymentTime
     */
    public void setPaymentTime(String paymentTime) {
        this.paymentTime = paymentTime;
    }

    /**
     * @return endingTime
     */
    public String getEndingTime() {
        return endingTime;
    }

    /**
     * @param endingTime 设置 endingTime
     */
    public void setEndingTime(String endingTime) {
        this.endingTime = endingTime;
    }

    /**
     * @return rejectTime
     */
    public String getRejectTime() {
        return rejectTime;
    }

    /**
     * @param rejectTime 设置 rejectTime
     */
    public void setRejectTime(String rejectTime) {
        this.rejectTime = rejectTime;
    }

    /**
     * @return siEatFastFood
     */
    public boolean isSiEatFastFood() {
        // Accessor for the "IsEatFastFood" key; its is-prefix plus the field name is what ties it
        // to the annotation on the field.
        return siEatFastFood;
    }

    /**
     * @param siEatFastFood 设置 siEatFastFood
     */
    public void setSiEatFastFood(boolean siEatFastFood) {
        this.siEatFastFood = siEatFastFood;
    }

    /**
     * @return eatFastFood
     */
    public TypeOfPaymentModel getEatFastFood() {
        // Returns the nested model itself, so changing it from outside changes this order as well.
        return eatFastFood;
    }

    /**
     * @param eatFastFood 设置 eatFastFood
     */
    public void setEatFastFood(TypeOfPaymentModel eatFastFood) {
        this.eatFastFood = eatFastFood;
    }

    /**
     * @return siEatFamily
     */
    public boolean isSiEatFamily() {
        return siEatFamily;
    }

    /**
     * @param siEatFamily 设置 siEatFamily
     */
    public void setSiEatFamily(boolean siEatFamily) {
        this.siEatFamily = siEatFamily;
    }

    /**
     * @return eatFamily
     */
    public TypeOfPaymentModel getEatFamily() {
        return eatFamily;
    }

    /**
     * @param eatFamily 设置 eatFamily
     */
    public void setEatFamily(TypeOfPaymentModel eatFamily) {
        this.eatFamily = eatFamily;
    }

    /**
     * @return siEatRestaurant
     */
    public boolean isSiEatRestaurant() {
        return siEatRestaurant;
    }

    /**
     * @param siEatRestaurant 设置 siEatRestaurant
     */
    public void setSiEatRestaurant(boolean siEatRestaurant) {
        this.siEatRestaurant = siEatRestaurant;
    }

    /**
     * @return eatRestaurant
     */
    public TypeOfPaymentModel getEatRestaurant() {
        return eatRestaurant;
    }

    /**
     * @param eatRestaurant 设置 eatRestaurant
     */
    public void setEatRestaurant(TypeOfPaymentModel eatRestaurant) {
        this.eatRestaurant = eatRestaurant;
    }

    /**
     * @return siEatSnack
     */
    public boolean isSiEatSnack() {
        return siEatSnack;
    }

    /**
     * @param siEatSnack 设置 siEatSnack
     */
    public void setSiEatSnack(boolean siEatSnack) {
        this.siEatSnack = siEatSnack;
    }

    /**
     * @return eatSnack
     */
    public TypeOfPaymentModel getEatSnack() {
        return eatSnack;
    }

    /**
     * @param eatSnack 设置 eatSnack
     */
    public void setEatSnack(TypeOfPaymentModel eatSnack) {
        this.eatSnack = eatSnack;
    }

    /**
     * @return siTrafficPublic
     */
    public boolean isSiTrafficPublic() {
        return siTrafficPublic;
    }

    /**
     * @param siTrafficPublic 设置 siTrafficPublic
     */
    public void setSiTrafficPublic(boolean siTrafficPublic) {
        this.siTrafficPublic = siTrafficPublic;
    }

    /**
     * @return trafficPublic
     */
    public TypeOfPaymentModel getTrafficPublic() {
        return trafficPublic;
    }

    /**
     * @param trafficPublic 设置 trafficPublic
     */
    public void setTrafficPublic(TypeOfPaymentModel trafficPublic) {
        this.trafficPublic = trafficPublic;
    }

    /**
     * @return siTrafficRent
     */
    public boolean isSiTrafficRent() {
        return siTrafficRent;
    }

    /**
     * @param siTrafficRent 设置 siTrafficRent
     */
    public void setSiTrafficRent(boolean siTrafficRent) {
        this.siTrafficRent = siTrafficRent;
    }

    /**
     * @return trafficRent
     */
    public TypeOfPaymentModel getTrafficRent() {
        return trafficRent;
    }

    /**
     * @param trafficRent 设置 trafficRent
     */
    public void setTrafficRent(TypeOfPaymentModel trafficRent) {
        this.trafficRent = trafficRent;
    }

    /**
     * @return siLiveExpress
     */
    public boolean isSiLiveExpress() {
        return siLiveExpress;
    }

    /**
     * @param siLiveExpress 设置 siLiveExpress
     */
    public void setSiLiveExpress(boolean siLiveExpress) {
        this.siLiveExpress = siLiveExpress;
    }

    /**
     * @return liveExpress
     */
    public TypeOfPaymentModel getLiveExpress() {
        return liveExpress;
    }

    /**
     * @param liveExpress 设置 liveExpress
     */
    public void setLiveExpress(TypeOfPaymentModel liveExpress) {
        this.liveExpress = liveExpress;
    }

    /**
     * @return siLiveHotel
     */
    public boolean isSiLiveHotel() {
        return siLiveHotel;
    }

    /**
     * @param siLiveHotel 设置 siLiveHotel
     */
    public void setSiLiveHotel(boolean siLiveHotel) {
        this.siLiveHotel = siLiveHotel;
    }

    /**
     * @return liveHotel
     */
    public TypeOfPaymentModel getLiveHotel() {
        return liveHotel;
    }

    /**
     * @param liveHotel 设置 liveHotel
     */
    public void setLiveHotel(TypeOfPaymentModel liveHotel) {
        this.liveHotel = liveHotel;
    }

    /**
     * @return siLiveFamily
     */
    public boolean isSiLiveFamily() {
        return siLiveFamily;
    }

    /**
     * @param siLiveFamily 设置 siLiveFamily
     */
    public void setSiLiveFamily(boolean siLiveFamily) {
        this.siLiveFamily = siLiveFamily;
    }

    /**
     * @return liveFamily
     */
    public TypeOfPaymentModel getLiveFamily() {
        return liveFamily;
    }

    /**
     * @param liveFamily 设置 liveFamily
     */
    public void setLiveFamily(TypeOfPaymentModel liveFamily) {
        this.liveFamily = liveFamily;
    }

    /**
     * @return siLiveHostel
     */
    public boolean isSiLiveHostel() {
        return siLiveHostel;
    }

    /**
     * @param siLiveHostel 设置 siLiveHostel
     */
    public void setSiLiveHostel(boolean siLiveHostel) {
        this.siLiveHostel = siLiveHostel;
    }

    /**
     * @return liveHostel
     */
    public TypeOfPaymentModel getLiveHostel() {
        return liveHostel;
    }

    /**
     * @param liveHostel 设置 liveHostel
     */
    public void setLiveHostel(TypeOfPaymentModel liveHostel) {
        this.liveHostel = liveHostel;
    }

    /**
     * @return siLiveBnb
     */
    public boolean isSiLiveBnb() {
        return siLiveBnb;
    }

    /**
     * @param siLiveBnb 设置 siLiveBnb
     */
    public void setSiLiveBnb(boolean siLiveBnb) {
        this.siLiveBnb = siLiveBnb;
    }

    /**
     * @return liveBnb
     */
    public TypeOfPaymentModel getLiveBnb() {
        return liveBnb;
    }

    /**
     * @param liveBnb 设置 liveBnb
     */
    public void setLiveBnb(TypeOfPaymentModel liveBnb) {
        this.liveBnb = liveBnb;
    }

    /**
     * @return siLiveSafa
     */
    public boolean isSiLiveSafa() {
        return siLiveSafa;
    }

    /**
     * @param siLiveSafa 设置 siLiveSafa
     */
    public void setSiLiveSafa(boolean siLiveSafa) {
        this.siLiveSafa = siLiveSafa;
    }

    /**
     * @return liveSafa
     */
    public TypeOfPaymentModel getLiveSafa() {
        return liveSafa;
    }

    /**
     * @param liveSafa 设置 liveSafa
     */
    public void setLiveSafa(TypeOfPaymentModel liveSafa) {
        this.liveSafa = liveSafa;
    }

    /**
     * @return orderFeatures
     */
    public OrderFeatureModel[] getOrderFeatures() {
        // Hands back the stored array itself, not a copy; callers that sort or overwrite elements
        // change this order.
        return orderFeatures;
    }

    /**
     * @param orderFeatures 设置 orderFeatures
     */
    public void setOrderFeatures(OrderFeatureModel[] orderFeatures) {
        // Keeps the caller's array reference; a null argument is stored as is, and toString then
        // prints null for it.
        this.orderFeatures = orderFeatures;
    }

    /**
     * @return created
     */
    public String getCreated() {
        return created;
    }

    /**
     * @param created 设置 created
     */
    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * @return updated
     */
    public String getUpdated() {
        return updated;
    }

    /**
     * @param updated 设置 updated
     */
    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * @return orderStatus
     */
    public OrderStatusModel getOrderStatus() {
        return orderStatus;
    }

    /**
     * @param orderStatus 设置 orderStatus
     */
    public void setOrderStatus(OrderStatusModel orderStatus) {
        // Stored without checks; replacing the status object does not touch any timestamp or flag.
        this.orderStatus = orderStatus;
    }

    /**
     * @return escortWholeDayPrice
     */
    public int getEscortWholeDayPrice() {
        // The three escort price accessors are declared after the other members but map to the
        // same fields as the groups above.
        return escortWholeDayPrice;
    }

    /**
     * @param escortWholeDayPrice 设置 escortWholeDayPrice
     */
    public void setEscortWholeDayPrice(int escortWholeDayPrice) {
        this.escortWholeDayPrice = escortWholeDayPrice;
    }

    /**
     * @return escortWorkTimePrice
     */
    public int getEscortWorkTimePrice() {
        return escortWorkTimePrice;
    }

    /**
     * @param escortWorkTimePrice 设置 escortWorkTimePrice
     */
    public void setEscortWorkTimePrice(int escortWorkTimePrice) {
        this.escortWorkTimePrice = escortWorkTimePrice;
    }

    /**
     * @return escortAdviserPrice
     */
    public int getEscortAdviserPrice() {
        return escortAdviserPrice;
    }

    /**
     * @param escortAdviserPrice 设置 escortAdviserPrice
     */
    public void setEscortAdviserPrice(int escortAdviserPrice) {
        this.escortAdviserPrice = escortAdviserPrice;
    }

    /**
     * @return siHostDel
     */
    public boolean isSiHostDel() {
        return siHostDel;
    }

    /**
     * @param siHostDel 设置 siHostDel
     */
    public void setSiHostDel(boolean siHostDel) {
        this.siHostDel = siHostDel;
    }

    /**
     * @return siClientDel
     */
    public boolean isSiClientDel() {
        return siClientDel;
    }

    /**
     * @param siClientDel 设置 siClientDel
     */
    public void setSiClientDel(boolean siClientDel) {
        this.siClientDel = siClientDel;
    }

    /**
     * @return hostBeEstimate
     */
    public boolean isHostBeEstimate() {
        return hostBeEstimate;
    }

    /**
     * @param hostBeEstimate 设置 hostBeEstimate
     */
    public void setHostBeEstimate(boolean hostBeEstimate) {
        this.hostBeEstimate = hostBeEstimate;
    }

    /**
     * @return clientBeEstimate
     */
    public boolean isClientBeEstimate() {
        return clientBeEstimate;
    }

    /**
     * @param clientBeEstimate 设置 clientBeEstimate
     */
    public void setClientBeEstimate(boolean clientBeEstimate) {
        this.clientBeEstimate = clientBeEstimate;
    }

    /**
     * @return originalPrice
     */
    public int getOriginalPrice() {
        // Returned exactly as received; the discount is not applied to it.
        return originalPrice;
    }

    /**
     * @param originalPrice 设置 originalPrice
     */
    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * @return startTime
     */
    public int getStartTime() {
        // Raw int start value; callers interpret the unit themselves.
        return startTime;
    }

    /**
     * @param startTime 设置 startTime
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * @return endTime
     */
    public int getEndTime() {
        return endTime;
    }

    /**
     * @param endTime 设置 endTime
     */
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * Lists every instance field declared in this class, in declaration order, between square
     * brackets after the class name. It does not call super.toString(), so state held in
     * TravelCommonModel is left out. The static serialVersionUID is not part of the text.
     */
    @Override
    public String toString() {
        // String concatenation turns a null string or nested model into the text null and
        // otherwise calls that model's own toString. Arrays.toString prints each feature element,
        // or null for a null array, instead of the array's identity hash. Fields added later
        // appear in this output only if they are added here by hand.
        return "TravelOrderModel [id=" + id + ", orderNum=" + orderNum + ", hostUser=" + hostUser + ", clientUser="
                + clientUser + ", memberCount=" + memberCount + ", escortWholeDay=" + escortWholeDay
                + ", escortWholeDayStart=" + escortWholeDayStart + ", escortWholeDayEnd=" + escortWholeDayEnd
                + ", escortWholeDayPrice=" + escortWholeDayPrice + ", escortWorkTime=" + escortWorkTime
                + ", escortWorkTimeStart=" + escortWorkTimeStart + ", escortWorkTimeEnd=" + escortWorkTimeEnd
                + ", escortWorkTimePrice=" + escortWorkTimePrice + ", escortAdviser=" + escortAdviser
                + ", escortAdviserStart=" + escortAdviserStart + ", escortAdviserEnd=" + escortAdviserEnd
                + ", escortAdviserPrice=" + escortAdviserPrice + ", discount=" + discount + ", originalPrice="
                + originalPrice + ", hostLeaveWord=" + hostLeaveWord + ", clientLeaveWord=" + clientLeaveWord
                + ", rejectReason=" + rejectReason + ", orderTime=" + orderTime + ", confirmTime=" + confirmTime
                + ", paymentTime=" + paymentTime + ", endingTime=" + endingTime + ", rejectTime=" + rejectTime
                + ", siEatFastFood=" + siEatFastFood + ", eatFastFood=" + eatFastFood + ", siEatFamily=" + siEatFamily
                + ", eatFamily=" + eatFamily + ", siEatRestaurant=" + siEatRestaurant + ", eatRestaurant="
                + eatRestaurant + ", siEatSnack=" + siEatSnack + ", eatSnack=" + eatSnack + ", siTrafficPublic="
                + siTrafficPublic + ", trafficPublic=" + trafficPublic + ", siTrafficRent=" + siTrafficRent
                + ", trafficRent=" + trafficRent + ", siLiveExpress=" + siLiveExpress + ", liveExpress=" + liveExpress
                + ", siLiveHotel=" + siLiveHotel + ", liveHotel=" + liveHotel + ", siLiveFamily=" + siLiveFamily
                + ", liveFamily=" + liveFamily + ", siLiveHostel=" + siLiveHostel + ", liveHostel=" + liveHostel
                + ", siLiveBnb=" + siLiveBnb + ", liveBnb=" + liveBnb + ", siLiveSafa=" + siLiveSafa + ", liveSafa="
                + liveSafa + ", orderFeatures=" + Arrays.toString(orderFeatures) + ", siHostDel=" + siHostDel
                + ", siClientDel=" + siClientDel + ", hostBeEstimate=" + hostBeEstimate + ", clientBeEstimate="
                + clientBeEstimate + ", startTime=" + startTime + ", endTime=" + endTime + ", created=" + created
                + ", updated=" + updated + ", orderStatus=" + orderStatus + "]";
    }

}
