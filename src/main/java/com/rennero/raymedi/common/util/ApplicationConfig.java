/*
 * Process-wide singleton holding a session timeout, a strict-login switch and a table of
 * LoginSessionInfo entries keyed by token. Login code adds entries with addCurrentUsersInfo and
 * reads or removes them by token. The query methods scan every entry and compare remote user names
 * without regard to case; the duplicate checks skip the entry whose session id matches the
 * caller's. The static setLastAccessedTime reads the instance field directly, so
 * getApplicationConfigInstance must have run first.
 */
package com.rennero.raymedi.common.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

/**
 * Singleton holding session settings and the logged-in users' sessions.
 *
 */

public class ApplicationConfig {

  private static Logger logger = Logger.getLogger(
                                   "ApplicationConfig.class"
                                 );

  private ApplicationConfig() {
  } // End of constructor.


  private static ApplicationConfig instance = null;
  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static ApplicationConfig getApplicationConfigInstance() {
    if(instance == null) instance = new ApplicationConfig();
    return instance;
  } // End of method.


  /**
   * The value is in seconds, since it goes to setMaxInactiveInterval; the default of 150 is two
   * and a half minutes.
   */
  private int timeOut = 150;
  public void setSessionTimeOut(HttpSession session) {
    session.setMaxInactiveInterval(this.timeOut);
  } // End of method.


  public void setTimeOut(int timeOut) {
    this.timeOut = timeOut;
  } // End of method.


  public int getTimeOut() {
    return this.timeOut;
  } // End of method.


  private Hashtable<String, LoginSessionInfo> userSessions = new Hashtable<String, LoginSessionInfo>();
  public void addCurrentUsersInfo(String token, LoginSessionInfo loginInfo) {
    this.userSessions.put(token, loginInfo);
  } // End of method.

  
  /**
   * Returns true when any entry's remote user matches; for example, "Bob" matches an entry for
   * "bob".
   */
  public boolean isUserAlive(String user) {
    LoginSessionInfo session = null;
    for (Enumeration e = this.userSessions.elements(); e.hasMoreElements(); ) {
      session = (LoginSessionInfo)e.nextElement();
      if(session.getRemoteUser().equalsIgnoreCase(user)) {
         return true;
      }
    } // End of for loop.
    return false;
  } // End of method.

  
  /**
   * Unlike isUserAlive, this skips entries whose session id equals sessionId, ignoring case, so
   * the caller's own session never counts as a duplicate.
   */
  public boolean isAnyDuplicateLogin(String user, String sessionId) {
    LoginSessionInfo session = null;
    for (Enumeration e = this.userSessions.elements(); e.hasMoreElements(); ) {
      session = (LoginSessionInfo)e.nextElement();
      if(!sessionId.equalsIgnoreCase(session.getSessionID()) ) {
        logger.log(Level.INFO,  session.getRemoteUser() + "   ==    " + user);
        if(session.getRemoteUser().equalsIgnoreCase(user)) {
          return true;
        }
      }
    } // End of for loop.
    return false;
  } // End of method.


  /**
   * Applies the same test as isAnyDuplicateLogin but collects every match; when nothing matches,
   * the list is empty rather than null.
   */
  public ArrayList<LoginSessionInfo> getDuplicateActiveSession(String user, String sessionId) {
    ArrayList<LoginSessionInfo> activeSessionList = new ArrayList<LoginSessionInfo>();
    LoginSessionInfo session = null;
    for (Enumeration e = this.userSessions.elements(); e.hasMoreElements(); ) {
      session = (LoginSessionInfo)e.nextElement();
      if(!sessionId.equalsIgnoreCase(session.getSessionID())
         && user.equalsIgnoreCase(session.getRemoteUser()) ) {
        activeSessionList.add(session);
      }
    } // End of for loop.
    return activeSessionList;
  } // End of method.

   
  public LoginSessionInfo removeUsersInfo(String toke) {
    return this.userSessions.remove(toke);
  } // End of method.

  
  public LoginSessionInfo getSessionInfo(String toke) {
    return this.userSessions.get(toke);
  } // End of method.


  public Hashtable<String, LoginSessionInfo> getAllCurrentUsersInfo() {
    // Hashtable.clone is shallow, so callers may add or remove keys without affecting the table,
    // but the LoginSessionInfo objects themselves are shared.
    return (Hashtable<String, LoginSessionInfo>)this.userSessions.clone();
  } // End of method.

  
  private boolean strictLoginEnabled = false;
  public void setEnableStrictLogin(boolean strictLoginEnabled) {
    this.strictLoginEnabled = strictLoginEnabled;
  } // End of method.


  public boolean isStrictLoginEnabled() {
    return this.strictLoginEnabled;
  } // End of method.


  /**
   * An unknown token is ignored; if the singleton has not been created yet, instance is null and
   * this throws NullPointerException.
   */
  public static void setLastAccessedTime(String token, long lastAccessedTime) {
    LoginSessionInfo sessionInfo = instance.userSessions.get(token);
    if (sessionInfo != null) {
      sessionInfo.setLastAccessedTime(lastAccessedTime);
    }
  }
} // End of class.
