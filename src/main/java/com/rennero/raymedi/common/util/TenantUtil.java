/*
 * Resolves a request's domain name to a TenantInfo. It derives a client id, reads the tenant's
 * database server entry from etcd at a path built from that id, and assembles a PostgreSQL JDBC
 * URL and credentials from that entry.
 */
package com.rennero.raymedi.common.util;

import com.rennero.raymedi.common.etcd.EtcdClient;
import com.rennero.raymedi.common.etcd.EtcdDBInfo;

import java.util.logging.Logger;

public class TenantUtil {
    private static Logger logger = Logger.getLogger("TenantUtil");

    /**
     * Client id rules: localhost, with or without a port, gives 100. When the is_local_testing
     * setting is true, the client_id setting is used. Otherwise the id is the first label of a
     * name with at least three labels, so acme.example.com gives acme. For example.com the id
     * stays null, and string concatenation then puts the text null into the database name.
     */
    public static TenantInfo getTenantByDomainNameUsingEtcd(String tenantDomainName) throws Exception {

        String baseProductLowerCase = ConnectionUtil.baseProduct.toLowerCase();

        String[] parts;
        String domainName = tenantDomainName;
        String clientId = null;
        boolean is_local_testing = Boolean.parseBoolean(ConnectionUtil.getDBConfigProperty("is_local_testing"));
        if ("localhost".equals(domainName) || domainName.startsWith("localhost:")) {
            clientId="100";
        } else {
            if (is_local_testing) {
                clientId=ConnectionUtil.getDBConfigProperty("client_id");
            } else {
                parts = domainName.split("\\.");
                if (parts.length <= 2)
                    clientId = null;
                else
                    clientId = parts[0];
            }
        }

        // With base product abc and client acme, the database is abc_acme and the etcd key is
        // abc/users/abc_acme_db.
        String dbPrefix = baseProductLowerCase +"_" + clientId;
        String productPath = baseProductLowerCase;
        String path = productPath + "/users/" +  dbPrefix + "_db";

        EtcdDBInfo etcdDBInfo = (EtcdDBInfo) EtcdClient.doGet(path, EtcdDBInfo.class);
        TenantInfo tenantInfo = new TenantInfo();
        tenantInfo.tenant_domain_name =tenantDomainName ;
        tenantInfo.dbUrl="jdbc:postgresql://" + etcdDBInfo.getServer() + ":" + etcdDBInfo.getPort() + "/" +  dbPrefix + "?currentSchema=" + ConnectionUtil.currentSchema;
        tenantInfo.dbUserName = etcdDBInfo.getUser();
        tenantInfo.dbPassword = etcdDBInfo.getPassword();
        tenantInfo.tenantStatus =1; //tenants found in etcd are treated as active
        return tenantInfo;
    }
}
