/*
 * Holds one reading of SMS settings as a plain bean; getSMSProp creates it and calls a setter for
 * each known row, so a setting without a row keeps the field default below, which matches the
 * static default in SMSCommonServicesUtil.
 */
package com.rennero.raymedi.common.util;

public class SMSConfigInfo {
	private String accUser = null;
	private String accPwd = null;
	private String accUrl = null;
	private int noSmsBatch = 25;
	private int idleTime =60;
	private String smsSenderId = "HQ";
	private String smsSenderIdCdma = "0";
	private int maxSmsSize = 160;
	/**
	 * getSMSProp has no row name for this, so it stays 100 unless setSmsSize is called.
	 */
	private int smsSize = 100;
	private String apiCode = "1";
	/**
	 * Text, not boolean; isAPIServiceEnabled accepts it only when it equals "true" ignoring case.
	 */
	private String apiEnable = "TRUE";
	/**
	 * False unless a SMS_SERVICE_ENABLED row says true.
	 */
	private boolean smsServiceEnable = false;	
	public String getAccUser() {
		return accUser;
	}
	public String getAccPwd() {
		return accPwd;
	}
	public String getAccUrl() {
		return accUrl;
	}
	public int getNoSmsBatch() {
		return noSmsBatch;
	}
	public int getIdleTime() {
		return idleTime;
	}
	public String getSMSSenderId() {
		return smsSenderId;
	}
	public String getSMSSenderIdCdma() {
		return smsSenderIdCdma;
	}
	public int getMaxSmsSize() {
		return maxSmsSize;
	}
	public int getSmsSize() {
		return smsSize;
	}
	public String getApiCode() {
		return apiCode;
	}
	public String isApiEnable() {
		return apiEnable;
	}
	public boolean isSmsServiceEnable() {
		return smsServiceEnable;
	}
	public void setAccUser(String accUser) {
		this.accUser = accUser;
	}
	public void setAccPwd(String accPwd) {
		this.accPwd = accPwd;
	}
	public void setAccUrl(String accUrl) {
		this.accUrl = accUrl;
	}
	public void setNoSmsBatch(int noSmsBatch) {
		this.noSmsBatch = noSmsBatch;
	}
	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}
	public void setSMSSenderId(String smsSenderId) {
		this.smsSenderId = smsSenderId;
	}
	public void setSMSSenderIdCdma(String smsSenderIdCdma) {
		this.smsSenderIdCdma = smsSenderIdCdma;
	}
	public void setMaxSmsSize(int maxSmsSize) {
		this.maxSmsSize = maxSmsSize;
	}
	public void setSmsSize(int smsSize) {
		this.smsSize = smsSize;
	}
	public void setApiCode(String apiCode) {
		this.apiCode = apiCode;
	}
	public void setApiEnable(String apiEnable) {
		this.apiEnable = apiEnable;
	}
	public void setSmsServiceEnable(boolean smsServiceEnable) {
		this.smsServiceEnable = smsServiceEnable;
	}	
}
