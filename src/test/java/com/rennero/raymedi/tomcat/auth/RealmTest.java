package com.rennero.raymedi.tomcat.auth;

import static com.rennero.raymedi.it.ITSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rennero.raymedi.webreporter.auth.WebReporterAuth;

import java.lang.reflect.Proxy;
import java.security.Principal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.catalina.Realm;
import org.junit.BeforeClass;
import org.junit.Test;

/** The realms configured as a context names them: the logins they accept and their failure branches. */
public class RealmTest {

	@BeforeClass
	public static void data() throws Exception {
		sql("REPLACE INTO rsm_employee_master (REM_EMP_ID, REM_EMP_USERID, REM_EMP_PASSWORD, REM_ACTIVE, REM_EMAIL, REM_ROLE_ID)"
				+ " VALUES (904001, 'h4user', '" + LoginIT.SECRET_MD5 + "', 'A', 'h4user@example.com', 904)",
				"REPLACE INTO openid_authinfo (ukey, emailid, host, identifier, attributes, logintime) VALUES ('h4fresh', 'h4user@example.com', 'localhost', 'id', '{}', now()),"
						+ " ('h4stale', 'h4user@example.com', 'localhost', 'id', '{}', now() - INTERVAL 10 MINUTE),"
						+ " ('h4stranger', 'h4stranger@example.org', 'localhost', 'id', '{}', now())",
				"REPLACE INTO session_login_data (USER_NAME, SESSION_ID, REALM_NAME, TIME_LIMIT) VALUES ('h4user', 'h4sess', 'raymedi', now() + INTERVAL 1 HOUR),"
						+ " ('h4user', 'h4old', 'raymedi', now() - INTERVAL 1 HOUR)");
	}

	private static <T extends AbstractDBRealmBase> T db(T realm) {
		realm.setDriverName("org.mariadb.jdbc.Driver");
		realm.setConnectionURL("jdbc:mariadb://localhost:3306/raymedi");
		realm.setConnectionName("raymedi");
		realm.setConnectionPassword("raymedi");
		realm.setUserTable("rsm_employee_master");
		realm.setUserNameCol("REM_EMP_USERID");
		realm.setUserCredCol("REM_EMP_PASSWORD");
		realm.setUserEmailCol("REM_EMAIL");
		return realm;
	}

	private static String name(Realm realm, String user, String password) {
		Principal p = realm.authenticate(user, password);
		return p == null ? null : p.getName();
	}

	/** The failure message the realm left for the error page (ExtendedStatusSetter). */
	private static Object message(String user) {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(RealmTest.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, m, args) -> null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(RealmTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
					if ("setAttribute".equals(m.getName())) {
						attributes.put((String) args[0], args[1]);
					}
					return "getSession".equals(m.getName()) ? session : null;
				});
		AuthUtil.setExtendedStatus(user, request, null);
		return attributes.get("com.rennero.raymedi.tomcat.auth.LOGIN_FAILURE_MESSAGE");
	}

	@Test
	public void multiTenantTableLogin() {
		MultiTenantAuth realm = db(new MultiTenantAuth());
		assertEquals("raymedi:h4user", name(realm, "raymedi:h4user", "secret"));
		assertNull(name(realm, "raymedi:h4user", "wrong"));
		assertNull(name(realm, "h4user", "secret"));
	}

	@Test
	public void multiTenantOpenIdLogin() {
		MultiTenantAuth realm = db(new MultiTenantAuth());
		assertEquals("h4user", name(realm, "localhost:openid_identifier=id~ukey=h4fresh~", "x"));
		String stale = "localhost:openid_identifier=id~ukey=h4stale~";
		assertNull(name(realm, stale, "x"));
		assertEquals("OpenID authentication failure - unexpected time difference > Threshold", message(stale));
		String stranger = "localhost:openid_identifier=id~ukey=h4stranger~";
		assertNull(name(realm, stranger, "x"));
		assertEquals("OpenID authentication failure - Your email \"h4stranger@example.org\" not configured in database ....",
				message(stranger));
		assertNull(name(realm, "localhost:openid_identifier=id~ukey=h4none~", "x"));
	}

	@Test
	public void multiTenantSessionLogin() {
		MultiTenantAuth realm = db(new MultiTenantAuth());
		assertEquals("h4user", name(realm, "raymedi:sessionlogin~h4user", "h4sess"));
		assertNull(name(realm, "raymedi:sessionlogin~h4user", "h4old"));
		assertEquals("Session authentication failure - unexpected time difference < 0", message("raymedi:sessionlogin~h4user"));
		assertNull(name(realm, "other:sessionlogin~h4user", "h4sess"));
	}

	@Test
	public void orgUserLogins() {
		OrgUserAuth realm = db(new OrgUserAuth());
		realm.setLikeEmailIdPattern(".*@example\\.com");
		assertEquals("h4user", name(realm, "h4user", "secret"));
		assertNull(name(realm, "h4user", "wrong"));
		assertEquals("h4user@example.com", name(realm, "localhost:openid_identifier=id~ukey=h4fresh~", "x"));
		assertNull(name(realm, "localhost:openid_identifier=id~ukey=h4stranger~", "x"));
		realm.setDisLikeEmailIdPattern("h4user@.*");
		assertNull(name(realm, "localhost:openid_identifier=id~ukey=h4fresh~", "x"));
		assertEquals("h4user@example.com", name(realm, "hmac_identifier:h4fresh", "x"));
	}

	@Test
	public void simpleAuthAcceptsOnlyItsUser() {
		SimpleAuth realm = new SimpleAuth();
		assertEquals("root", name(realm, "root", "admin"));
		assertNull(name(realm, "root", "wrong"));
		assertNull(name(realm, "h4user", "admin"));
		realm.setUsername("h4user");
		realm.setPassword("secret");
		assertEquals("h4user", name(realm, "h4user", "secret"));
		assertNull(name(realm, "root", "admin"));
	}

	@Test
	public void webReporterAuthOnTheHqDatabase() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:6033/raymedi_hq", "raymedi", "CHANGE_ME_HQ_PASSWORD");
				Statement s = c.createStatement()) {
			s.execute("REPLACE INTO rsm_employee_master (REM_EMP_ID, REM_EMP_USERID, REM_EMP_PASSWORD, REM_ACTIVE)"
					+ " VALUES (904001, 'h4user', '" + LoginIT.SECRET_MD5 + "', 'A'), (904004, 'h4gone', '" + LoginIT.SECRET_MD5 + "', 'I')");
			s.execute("REPLACE INTO rsm_employee_dtl (userID, api_key) VALUES (904001, 'h4-api-key-0123456789')");
		}
		WebReporterAuth realm = new WebReporterAuth();
		realm.setDatabaseServerName("localhost");
		realm.setDatabaseConfig("HQ,raymedi_hq,null,false,6033");
		assertEquals("h4user", name(realm, "h4user", "secret"));
		assertNull(name(realm, "h4user", "wrong"));
		// the stored hash is no password
		assertNull(name(realm, "h4user", LoginIT.SECRET_MD5));
		assertNull(name(realm, "h4gone", "secret"));
		assertEquals("h4user", name(realm, "x-auth-token", "h4-api-key-0123456789"));
		assertNull(name(realm, "x-auth-token", "h4-api-key-unknown00"));
	}

	@Test
	public void webReporterAuthFailures() {
		WebReporterAuth realm = new WebReporterAuth();
		assertNull(name(realm, "h4user", "secret"));
		assertNull(name(realm, "XX,h4db,null,false,1433:h4user", "secret"));
		assertEquals("java.lang.Exception:Invalid Product code Prod value =\"XX\"", message("XX,h4db,null,false,1433:h4user"));
	}
}
