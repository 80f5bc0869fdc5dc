/*
 * Carries one tenant's domain, JDBC URL, database credentials and status. The URL and status are
 * set within the package and read through getters.
 */
package com.rennero.raymedi.common.util;

public class TenantInfo {

    public int tenant_id;
    public String tenant_domain_name = null;
    String dbUrl = null;
    int tenantStatus;
    public String dbUserName = null;
    public String dbPassword = null;

    public String getDBName() {
        int slashIndex = dbUrl.lastIndexOf('/'),
                questionIndex = dbUrl.indexOf('?');
        if (questionIndex >= 0)
            return dbUrl.substring(slashIndex + 1, questionIndex);
        else
            return dbUrl.substring(slashIndex + 1);
    }

    public int getTenantStatus() {
        return tenantStatus;
    }

    public String getTenantDomainName() {
        return tenant_domain_name;
    }

    public String getDbURL() {
        return dbUrl;
    }

}
