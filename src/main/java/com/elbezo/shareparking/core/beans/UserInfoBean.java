package com.elbezo.shareparking.core.beans;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Account data. serialVersionUID is fixed at 1, and password and token are serialized along with
 * the other fields.
 */
public class UserInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 用户手机号*/
	private String mobile;
	private String nickName;
	/** 密码*/
	private String password;
	/** 卡号所属类型*/
	private String numberType;
	/** 当前卡号的状态*/
	private String numberStatus;
	/** 用户地址*/
	private String userAddress;
	/** 用户归属地*/
	private String numberAscription;
	/** 卡里剩余流量*/
	private String leftFare = "";
	/** 剩余流量单位 默认 M*/
	private String remainFlowUnit;
	/** 1成功  0失败*/
	private String state;
	/**
	 * cardtype, userName and id have no field comment; their meaning comes only from the names.
	 */
	private String cardtype;
	private String userName;
	private String id;
	/** 入网时间*/
	private String inOnlineDataTime;
	/** 套餐开始时间*/
	private String mouthClearingData;
	/**
	 * 运营商用户验证用的
	 */
	private String PUK;
	/**
	 * 入网时间
	 */
	private String joinDataTime;
	/**
	 *赠送总流量： MB
	 */
	private String remainFlow;
	/**token值*/
	private String token;
	/** 用户积分（单位：分）*/
	private String integration;
	/** 用户特权（单位：分）*/
	private String eFun;
	/** 三网卡号IMSI*/
	private String simIMSI;

	/**
	 * 当前用户登录状态 -1表示没有登录 1表示正在加载数据
	 */
	public int mLoginStates = UserInfoBean.LOGIN_NO;
	/**
	 * 服务密码 true存在，false不存在
	 */
	public boolean isServicePwd = true;
	/**
	 * 是否认证 true已认证,false未认证
	 */
	public boolean isAuthentication = false;

	/** 当前用户没有登录*/
	public static final int LOGIN_NO = -1;
	/** 当前用户已登陆,正处于加载信息*/
	public static final int LOGIN_ING = 1;
	/** 加载完毕*/
	public static final int LOGIN_END = 0;

	/**
	 * Login is judged only by a non-empty mobile, not by mLoginStates or token: an empty or null
	 * mobile means not logged in, even if a token is set.
	 */
	public boolean isLogined() {
		return !TextUtils.isEmpty(mobile);
	}

	public String getMobile() {
		return mobile;
	}
	
	public String getPassword() {
		return password;
	}
	public String getNumberType() {
		return numberType;
	}

	public String getNumberStatus() {
		return numberStatus;
	}
	
	public String getUserAddress() {
		return userAddress;
	}
	public String getNumberAscription() {
		return numberAscription;
	}

	public String getLeftFare() {
		return leftFare;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setNumberType(String numberType) {
		this.numberType = numberType;
	}
	public void setNumberStatus(String numberStatus) {
		this.numberStatus = numberStatus;
	}
	
	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}
	public void setNumberAscription(String numberAscription) {
		this.numberAscription = numberAscription;
	}
	public void setLeftFare(String leftFare) {
		this.leftFare = leftFare;
	}
	/**
	 * @return the cardtype
	 */
	public String getCardtype() {
		return cardtype;
	}
	/**
	 * @param cardtype the cardtype to set
	 */
	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return the inOnlineDataTime
	 */
	public String getInOnlineDataTime() {
		return inOnlineDataTime;
	}
	/**
	 * @return the mouthClearingData
	 */
	public String getMouthClearingData() {
		return mouthClearingData;
	}
	/**
	 * @return the pUK
	 */
	public String getPUK() {
		return PUK;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @param inOnlineDataTime the inOnlineDataTime to set
	 */
	public void setInOnlineDataTime(String inOnlineDataTime) {
		this.inOnlineDataTime = inOnlineDataTime;
	}
	/**
	 * @param mouthClearingData the mouthClearingData to set
	 */
	public void setMouthClearingData(String mouthClearingData) {
		this.mouthClearingData = mouthClearingData;
	}
	/**
	 * @param pUK the pUK to set
	 */
	public void setPUK(String pUK) {
		// Assigns the uppercase field PUK; the parameter pUK differs only in case.
		PUK = pUK;
	}
	/**
	 * @return the joinDataTime
	 */
	public String getJoinDataTime() {
		return joinDataTime;
	}
	/**
	 * @param joinDataTime the joinDataTime to set
	 */
	public void setJoinDataTime(String joinDataTime) {
		this.joinDataTime = joinDataTime;
	}

	public String getRemainFlow() {
		return remainFlow;
	}
	public void setRemainFlow(String remainFlow) {
		this.remainFlow = remainFlow;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getToken() {
		return token;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getIntegration() {
		return integration;
	}
	public void setIntegration(String integration) {
		this.integration = integration;
	}
	/**
	 * Lowercase "e" accessors match the field name eFun.
	 */
	public String geteFun() {
		return eFun;
	}
	public void seteFun(String eFun) {
		this.eFun = eFun;
	}
	public String getSimIMSI() {
		return simIMSI;
	}
	public void setSimIMSI(String simIMSI) {
		this.simIMSI = simIMSI;
	}
	public String getRemainFlowUnit() {
		return remainFlowUnit;
	}
	public void setRemainFlowUnit(String remainFlowUnit) {
		this.remainFlowUnit = remainFlowUnit;
	}
	public boolean isAuthentication() {
		return isAuthentication;
	}
	public void setAuthentication(boolean isAuthentication) {
		this.isAuthentication = isAuthentication;
	}
	
}
