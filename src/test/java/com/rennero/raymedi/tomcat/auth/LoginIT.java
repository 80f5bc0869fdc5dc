package com.rennero.raymedi.tomcat.auth;

import static com.rennero.raymedi.it.ITSupport.BASE;
import static com.rennero.raymedi.it.ITSupport.get;
import static com.rennero.raymedi.it.ITSupport.post;
import static com.rennero.raymedi.it.ITSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennero.raymedi.it.ITSupport;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.OpenIdProvider;

/** FORM login through MultiTenantAuth and ExtendedStatusFormAuthenticator (META-INF/context.xml), and OpenID login. */
public class LoginIT {

	/** password "secret": upper-case hex MD5 */
	public static final String SECRET_MD5 = "5EBE2294ECD0E0F08EAB7690D2A6EE69";

	@BeforeClass
	public static void users() throws Exception {
		sql("REPLACE INTO rsm_employee_master (REM_EMP_ID, REM_EMP_USERID, REM_EMP_PASSWORD, REM_ACTIVE, REM_EMAIL, REM_ROLE_ID)"
				+ " VALUES (904001, 'h4user', '" + SECRET_MD5 + "', 'A', 'h4user@example.com', 904)");
	}

	@Before
	public void cookies() {
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	@After
	public void noCookies() {
		CookieHandler.setDefault(null);
	}

	/** Opens the protected page (getting the login page), posts the form login; returns the error page or "". */
	public static String login(String user, String password, int expected) throws Exception {
		assertTrue(get("/menuServlet.view", 200).contains("j_security_check"));
		return post("/j_security_check", "j_username=" + URLEncoder.encode(user, "UTF-8") + "&j_password="
				+ URLEncoder.encode(password, "UTF-8"), expected);
	}

	@Test
	public void rightPasswordReachesTheProtectedPage() throws Exception {
		login("raymedi:h4user", "secret", 302);
		assertEquals(BASE + "/menuServlet.view", ITSupport.location);
		assertTrue(get("/menuServlet.view", 200).startsWith("{"));
	}

	@Test
	public void wrongPasswordShowsTheErrorPage() throws Exception {
		assertTrue(login("raymedi:h4user", "wrong", 200).contains("Login failed"));
		assertTrue(login("h4user", "secret", 200).contains("Login failed"));
	}

	@Test
	public void errorPageShowsTheRealmsMessage() throws Exception {
		sql("REPLACE INTO session_login_data (USER_NAME, SESSION_ID, REALM_NAME, TIME_LIMIT) VALUES ('h4nobody', 'h4sess', 'raymedi', now() + INTERVAL 1 HOUR)");
		String page = login("raymedi:sessionlogin~h4nobody", "h4sess", 200);
		assertTrue(page, page.contains("Session authentication failure - Your username &quot;h4nobody&quot; not configured in database"));
	}

	@Test
	public void openIdLogin() throws Exception {
		openIdLogin("");
		noCookies();
		cookies();
		// a return page is a page of the return pages' folder, whatever folder the request names
		openIdLogin("&openid_returnpage=/h4/commonOpenidReturn.jsp");
	}

	private static void openIdLogin(String returnPage) throws Exception {
		OpenIdProvider provider = OpenIdProvider.start(9030);
		try {
			get("/menuServlet.view", 200);
			post("/openIDServlet.view", "openid_identifier=" + URLEncoder.encode("http://localhost:9030/id/h4user", "UTF-8") + returnPage, 302);
			HttpURLConnection op = (HttpURLConnection) new URL(ITSupport.location).openConnection();
			op.setInstanceFollowRedirects(false);
			String back = op.getHeaderField("Location");
			String page = get(back.substring(BASE.length()), 200);
			Matcher u = Pattern.compile("name=\"j_username\" value=\"([^\"]*)\"").matcher(page);
			assertTrue(page, u.find() && u.group(1).contains(":openid_identifier=http://localhost:9030/id/h4user~ukey="));
			post("/j_security_check", "j_username=" + URLEncoder.encode(u.group(1), "UTF-8") + "&j_password=h4user%40example.com", 302);
			assertTrue(get("/menuServlet.view", 200).startsWith("{"));
		} finally {
			provider.stop();
		}
	}
}
