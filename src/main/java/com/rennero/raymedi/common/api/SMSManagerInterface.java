/*
 * Declares the SMS contract that SMSManager implements. The sendSMS overloads take either finished
 * message text or a HashMap of values for a category's template, with an optional Connection,
 * sender and receiver ids, outlet code, customer type and service user id. The remaining methods
 * edit a queued outgoing message, store a key in a map and mark an incoming message as processed.
 */
package com.rennero.raymedi.common.api;

import java.sql.Connection;
import java.util.HashMap;

/**
 * Instructs to follow the method signature specified in the below interface.
 */
public interface SMSManagerInterface {
	  /**
	   * In SMSManager, a zero last argument makes an invalid mobile number throw an exception
	   * instead of being queued with status 'E'.
	   */
	  public void sendSMS(int categoryId,String mobileNo,String message,int flashSms,String priority,int reduceshopLebelSmsCountFlag) throws Exception;
	  /**
	   * Overloads that take a HashMap receive template values instead of text. In SMSManager the
	   * message is then built from the category's stored format.
	   */
	  public void sendSMS(int categoryId,String mobileNo,HashMap formFields,int reduceshopLebelSmsCount) throws Exception;
	  public void sendSMS(Connection con,int categoryId,String mobileNo,String message,int senderCId,int receiverCId,int flashSms,String priority,int reduceshopLebelSmsCount,String dflag) throws Exception;
	  public void sendSMS(int categoryId,String mobileNo,String message,int senderCId,int receiverCId,int flashSms,String priority,int reduceshopLebelSmsCount,String dflag,String outletCode,String cusType,int serviceUserId) throws Exception;
	  public void sendSMS(Connection con,int categoryId,String mobileNo,String message,int senderCId,int receiverCId,int flashSms,String priority,int reduceshopLebelSmsCount,String dflag,String outletCode,String cusType,int serviceUserId) throws Exception;
	  public void sendSMS(int categoryId,String mobileNo,String message,int senderCId,int receiverCId,int flashSms,String priority,int reduceshopLebelSmsCount,String dflag) throws Exception;
	  public void sendSMS(int categoryId,HashMap formFields,int senderCId,int receiverCId,int reduceshopLebelSmsCount) throws Exception;
	  public void sendSMS(Connection con,int categoryId,String mobileNo,HashMap formFields,int senderCId,int receiverCId,int reduceshopLebelSmsCount) throws Exception;
	  public void sendSMS(int categoryId,String mobileNo,HashMap formFields,int senderCId,int receiverCId,int reduceshopLebelSmsCount) throws Exception;
	  public void sendSMS(int categoryId,String mobileNo,HashMap formFields,int senderCId,int receiverCId,int reduceshopLebelSmsCount,int serviceUserId) throws Exception;
	  public void sendSMS(Connection con,int categoryId,String mobileNo,HashMap formFields,int senderCId,int receiverCId,int reduceshopLebelSmsCount,int serviceUserId) throws Exception;
	  public void updateSMSInfo(int ID,String recipient,String text,String status) throws Exception;
	  public void setKeyValue(HashMap formFields,String key,String value);
	  public void changeProcessedSMSFlag(String smsid,String status,String success,String intermediateService) throws Exception; 
}
