/*
 * Hands the user name and password given to the constructor to JavaMail each time a session asks
 * for authentication.
 */
package com.rennero.raymedi.common.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class SMTPAuthenticator extends Authenticator
{

String username, password;

public SMTPAuthenticator(String name, String pwd){
	username = name;
	password = pwd;
}

public PasswordAuthentication getPasswordAuthentication()
{
	return new PasswordAuthentication(username, password);
} //end of method

}
