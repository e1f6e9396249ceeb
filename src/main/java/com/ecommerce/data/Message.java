package com.ecommerce.data;

import com.ecommerce.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Message type for direct message between users
 */
public class Message {
	/**
	 * Defaults to the moment of construction. The setters below only replace it with a non-null
	 * date.
	 */
	private Date m_dtTime = Calendar.getInstance().getTime();
	private String m_strMessage;
	private SessionUser m_objFromUser;
	private SessionUser m_objToUser;

	public Message(
		SessionUser objFromUser,
		SessionUser objToUser,
		String strMessage){

		// The constructor stores its arguments as given, including null; only the setters skip
		// null.
		m_objFromUser = objFromUser;
		m_objToUser = objToUser;
		m_strMessage = strMessage;
	}

	/**
	 * Returns message's date and time
	 * 
	 * @return java.util.Date
	 */
	public java.util.Date getDateTime(){
		return m_dtTime;
	}

	public String getDateTimeStr(){
		try{
			// A new formatter is made on each call, with a fixed US English locale so the AM/PM
			// marker does not depend on the server locale. hh is a 12-hour clock, so 14:05:09
			// prints as 02:05:09 PM.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a",new Locale("en","US"));
			return sdf.format(m_dtTime);
		}
		catch(Exception ex){
			return "";
		}
	}

	/**
	 * Returns message's sender
	 * 
	 * @return SessionUser
	 */
	public SessionUser getFromUser(){
		return m_objFromUser;
	}

	/**
	 * Returns message text
	 * 
	 * @return String
	 */
	public String getMessage(){
		return m_strMessage;
	}

	/**
	 * Returns message listener
	 * 
	 * @return SessionUser
	 */
	public SessionUser getToUser(){
		return m_objToUser;
	}

	public static void main(String[] args){

	}

	/**
	 * Sets message's date and time
	 * 
	 * @param objDt java.util.Date
	 */
	public void setDateTime(java.util.Date objDt){
		if(objDt != null){
			m_dtTime = objDt;
		}
	}

	/**
	 * Sets message's date and time
	 * 
	 * @param strDt String - datetime text
	 */
	public void setDateTime(String strDt){
		// If the text does not convert (a null result), the previous time is kept.
		java.util.Date objDt = Utility.toDate(strDt);
		if(objDt != null){
			m_dtTime = objDt;
		}
	}

	/**
	 * Sets message's sender
	 * 
	 * @param objSU SessionUser
	 */
	public void setFromUser(SessionUser objSU){
		if(objSU != null){
			m_objFromUser = objSU;
		}
	}

	/**
	 * Sets message string
	 * 
	 * @param strMessage String
	 */
	public void setMessage(String strMessage){
		if(strMessage != null){
			m_strMessage = strMessage;
		}
	}

	/**
	 * Sets message listener
	 * 
	 * @param objSU SessionUser
	 */
	public void setToUser(SessionUser objSU){
		if(objSU != null){
			m_objToUser = objSU;
		}
	}
}
