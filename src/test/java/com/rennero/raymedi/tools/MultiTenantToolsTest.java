package com.rennero.raymedi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.rennero.raymedi.it.ITSupport;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tenants' databases (PostgreSQL) found through etcd's v2 keys API (TenantUtil, EtcdClient);
 * MultiTenantUtil getPatchDBStatus, MultiTenantWrapper running a tool on one tenant, MultiTenantQueryPrompt
 * answering its prompt. Needs etcd on localhost:2379 and PostgreSQL on localhost:5432 (scripts/mt-services.sh).
 */
public class MultiTenantToolsTest {

	/**
	 * etcd's HTTP client port, used with the v2 keys API.
	 */
	private static final String ETCD = "http://127.0.0.1:2379";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each tenant database gets one project_properties row with the marker '<tenant>-build', e.g.
	 * 'h16t1-build'. The tests below look for that marker.
	 */
	@BeforeClass
	public static void tenants() throws Exception {
		for (String t : new String[] { "h16t1", "h16t2" }) {
			try (Connection pg = DriverManager.getConnection("jdbc:postgresql://localhost:5432/postgres", "raymedi", "raymedi");
					Statement st = pg.createStatement()) {
				// create database fails when the database already exists. That is ignored, so the
				// class can run again against the same server.
				st.execute("create database hq_" + t);
			} catch (SQLException e) {
				// already there
			}
			try (Connection pg = DriverManager.getConnection("jdbc:postgresql://localhost:5432/hq_" + t, "raymedi", "raymedi");
					Statement st = pg.createStatement()) {
				st.execute("create table if not exists project_properties (prop_name varchar(100) primary key, prop_value varchar(2000))");
				// Delete before insert leaves exactly one row, so the dump and the prompt see only
				// this tenant's marker.
				st.execute("delete from project_properties");
				st.execute("insert into project_properties values ('PATCH_DB_BUILDDATE', '" + t + "-build')");
			}
			// Key hq/users/hq_<tenant>_db, e.g. hq/users/hq_h16t1_db. Its value is the
			// server/port/user/password JSON, sent form-encoded as value=.
			HttpURLConnection http = (HttpURLConnection) new URL(ETCD + "/v2/keys/hq/users/hq_" + t + "_db").openConnection();
			http.setRequestMethod("PUT");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = http.getOutputStream()) {
				out.write(("value=" + URLEncoder.encode("{\"server\":\"localhost\",\"port\":\"5432\",\"user\":\"raymedi\","
						+ "\"password\":\"raymedi\"}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			// Any 2xx passes, whether the key was created or replaced.
			assertTrue(http.getResponseCode() < 300);
			http.disconnect();
		}
		// The tenant_info rows map ids 91601/91602 and their domains to the databases. The
		// etcd-less test uses TENANT_DB_URL from here.
		ITSupport.sql("replace into tenant_info (TENANT_ID, TENANT_DOMAIN_NAME, TENANT_DB_URL, TENANT_DB_USER,"
				+ " TENANT_DB_PASSWORD, TENANT_STATUS) values"
				+ " (91601, 'h16t1.tenants.example', 'jdbc:postgresql://localhost:5432/hq_h16t1', 'raymedi', 'raymedi', 1),"
				+ " (91602, 'h16t2.tenants.example', 'jdbc:postgresql://localhost:5432/hq_h16t2', 'raymedi', 'raymedi', 1)");
	}

	@AfterClass
	public static void noTenants() throws Exception {
		// Only the tenant_info rows are removed. The PostgreSQL databases and etcd keys stay for
		// the next run.
		ITSupport.sql("delete from tenant_info where TENANT_ID in (91601, 91602)");
	}

	/** the program's settings with the etcd address */
	private List<String> etcdSettings() throws Exception {
		String settings;
		try (InputStream in = getClass().getResourceAsStream("/dbconfig.properties"); Scanner s = new Scanner(in, "UTF-8")) {
			// "\\A" matches only at input start, so next() returns the whole resource as one
			// token.
			settings = s.useDelimiter("\\A").next();
		}
		File f = ToolRun.write(new File(tmp.getRoot(), "mt.properties"), settings + "\nETCD_DISCOVERY_URL=" + ETCD + "\n");
		// The child JVM reads its settings file from the dbconfig system property.
		return Arrays.asList("-Ddbconfig=" + f.getPath());
	}

	@Test
	public void patchDbStatusWrapperAndQueryPromptWorkOnEachTenantsDatabase() throws Exception {
		File dir = tmp.getRoot();
		ToolRun status = ToolRun.java(dir, etcdSettings(), "com.rennero.raymedi.common.util.MultiTenantUtil", "getPatchDBStatus");
		assertTrue(status.out, status.out.contains(" h16t1.tenants.example h16t1-build"));
		assertTrue(status.out, status.out.contains(" h16t2.tenants.example h16t2-build"));

		ToolRun wrapped = ToolRun.java(dir, etcdSettings(), "com.rennero.raymedi.common.util.MultiTenantWrapper",
				"com.rennero.raymedi.common.util.DumpTable", "-mt-domain", "h16t2.tenants.example", "dump.sql", "project_properties");
		assertEquals(wrapped.toString(), 0, wrapped.exit);
		assertTrue(ToolRun.read(new File(dir, "dump.sql")).contains("INSERT INTO project_properties VALUES ('PATCH_DB_BUILDDATE', 'h16t2-build');"));

		// Script: "use" picks a tenant, "go" runs the lines entered since, "use all" targets every
		// tenant, "exit" ends the prompt.
		ToolRun prompt = ToolRun.input("use h16t1.tenants.example\nselect prop_value from project_properties\ngo\n"
				+ "use all\nupdate project_properties set prop_value = prop_value\ngo\nexit\n", dir, etcdSettings(),
				"com.rennero.raymedi.common.util.MultiTenantQueryPrompt");
		assertEquals(prompt.toString(), 0, prompt.exit);
		String log = ToolRun.read(new File(dir, "logs/mtlog.out"));
		assertTrue(log, log.contains("tenant_id=91601, tenant_domain_name=h16t1.tenants.example,   prop_value=h16t1-build"));
		// No h16t2-build in the log shows the select ran only on h16t1. The update under "use all"
		// reports h16t2 without printing values.
		assertTrue(log, !log.contains("h16t2-build"));
		// That result line may be written to the log or to standard output, so either is accepted.
		assertTrue(log, log.contains("Query results for : h16t2.tenants.example") || prompt.out.contains("Query results for : h16t2.tenants.example"));
	}

	@Test
	public void withoutEtcdATenantUsesItsTenantInfoDatabase() throws Exception {
		// Statics are restored in finally. An empty ETCD_DISCOVERY_URL makes the lookup go to
		// tenant_info instead of etcd.
		boolean mt = SetupConfig.IS_MULTI_TENANT_ENABLED;
		String etcd = SetupConfig.ETCD_DISCOVERY_URL;
		SetupConfig.IS_MULTI_TENANT_ENABLED = true;
		SetupConfig.ETCD_DISCOVERY_URL = "";
		try (Connection c = ConnectionUtil.getMultiTenantConnection("91601");
				ResultSet rs = c.createStatement().executeQuery("select prop_value from project_properties")) {
			assertTrue(rs.next());
			assertEquals("h16t1-build", rs.getString(1));
			try {
				// An unknown tenant must raise SQLException naming it, not hand back a connection.
				ConnectionUtil.getMultiTenantConnection("no-such-tenant.example").close();
				fail("a tenant without a database");
			} catch (SQLException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("No database for tenant no-such-tenant.example"));
			}
		} finally {
			SetupConfig.IS_MULTI_TENANT_ENABLED = mt;
			SetupConfig.ETCD_DISCOVERY_URL = etcd;
		}
	}
}
