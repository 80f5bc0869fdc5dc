/*
 * Static helpers for the tenant registry: they list active tenant ids, fetch one TenantInfo row by
 * id or domain, report each active or free tenant's PATCH_DB_BUILDDATE, and read a login-block
 * flag from the base database. Most failures are logged and turned into an empty list, null or
 * false rather than thrown. getPatchDBStatus selects each tenant's database by assigning
 * SetupConfig.standalone_tenant_host before a parameterless DatabaseUtil call. main exposes only
 * that command.
 */
package com.rennero.raymedi.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common tenant related methods can be added here. This is not about the db tasks across tenants.
 */
public final class MultiTenantUtil {

    private static Logger logger = Logger.getLogger( "MultiTenantUtil.class");

    /**
     * private constructor. Util class.
     */
    private MultiTenantUtil() {
    }

    /**
     * Get active list of tenants.
     * @return
     */
    public static ArrayList<String>  getActiveTenant() {
        // A failed query still returns the list, empty or partly filled, so callers cannot tell an
        // error from having no active tenants.
        ArrayList<String> tenantList = new ArrayList<String>(50);
        
        ResultSet rs = null;
        String selQry="select TENANT_ID from tenant_info where TENANT_STATUS=1";

        try {
            rs = DatabaseUtil.getResultSet( selQry);
            while( rs.next()) {
                tenantList.add( rs.getString( 1));
            }
        } catch(Exception e) {
            logger.log( Level.INFO, "Exception",  e);
        } finally {
            if( rs != null ) {
                DatabaseUtil.closeResultSet( rs);
                rs=null;
            }
        }
        return tenantList;
    }

    /**
     * Get tenant by either domain or tenant id. Single record expected.
     * @param tenantId
     * @param domainName
     * @return
     */
    public static TenantInfo getTenantInfo( String tenantId, String domainName ) {
        StringBuilder qry = new StringBuilder( "SELECT *  from tenant_info where ");
        if( tenantId != null) {
            // Backslashes and single quotes are doubled before quoting, so O'Brien becomes
            // 'O''Brien'. A non-null tenantId takes precedence, and if both arguments are null the
            // clause becomes TENANT_DOMAIN_NAME='null'.
            qry.append(" TENANT_ID='").append(tenantId.replace( "\\", "\\\\").replace( "'", "''") ).append("'");
        } else {
            String safeDomainName = domainName == null ? null : domainName.replace( "\\", "\\\\").replace( "'", "''");
            qry.append(" TENANT_DOMAIN_NAME='").append( safeDomainName ).append("'");
        }
        
        Connection conn = null;
        try {
            conn = DatabaseUtil.getConnection();
            ArrayList<TenantInfo> tenantList = new ArrayList(750);
            CommonUtil.getTenantList( tenantList, conn, qry.toString() );	
            // Zero rows take this path as well as several, and in either case the catch returns
            // null.
            if( tenantList.size() != 1 ) {
                throw new Exception( "Unexpected value. More than 1 rows returns....");
            }
            return tenantList.get(0);
        } catch(Exception e) {
            logger.log( Level.INFO, "Exception",  e);
            return null;
        } finally {
            if( conn != null ) {
                try {
                    conn.close();
                } catch(Exception e) {
                    logger.log( Level.INFO, "Exception",  e);
                }
                conn = null;
            }
        }
    }

    
 
    /**
     * Get patch db build date.
     * This may get the field. PATCH_DB_BUILDDATE
     * 
     * @throws Exception
     */
    public static void getPatchDBStatus() throws Exception {
        ArrayList tenantInfo = CommonUtil.getActiveOrFreeTenantList();
        TenantInfo tenant;

        for(int index=0; index <tenantInfo.size(); ++index ) {
            tenant = (TenantInfo) tenantInfo.get( index);
            // Each pass switches the target database before its query, and afterwards the host is
            // left on the last tenant.
            SetupConfig.standalone_tenant_host = tenant.tenant_domain_name;

            ResultSet rs = null;

            try {
                String patchDbBuildDate = "";
                rs = DatabaseUtil.getResultSet( "select prop_value from project_properties where prop_name='PATCH_DB_BUILDDATE'");
                // Only the first row is read, and a missing property logs an empty build date.
                if( rs.next() ) {
                    patchDbBuildDate = rs.getString( "PROP_VALUE");                                    
                }
                logger.log( Level.INFO, " " + tenant.tenant_domain_name + " " + patchDbBuildDate);
            } catch(Exception e) {
                logger.log( Level.INFO, "Exception",  e);
            } finally {
                // if exception, make sure rs closed.
                if( rs != null ) {
                    DatabaseUtil.closeResultSet( rs);
                    rs = null;
                }
            }
        }
    }
    
    /**
     * To check whether this functionality is enabled or not
     * @return
     */
    public static boolean isMTBuildVersionLoginBlockEnabled () {

        boolean isMTBuildVersionBlockEnabled = false;

        Connection conn = null;
        try{

        	conn = ConnectionUtil.getBaseDBConnection();
            // Only a stored value equal to "true", ignoring case, enables the check. A missing
            // value, any other text or a failed connection yields false.
            if ("true".equalsIgnoreCase(DatabaseUtil.getProperty( conn, "hq_properties", "MT_BUILDVERSION_LOGIN_BLOCK"))) {
            	isMTBuildVersionBlockEnabled = true;
        	}
            
        }catch(Exception e){
        	logger.log( Level.INFO, "error :: ",  e);
        }finally{
	        try{
	        	if(conn != null)
	        		conn.close();
	        }catch(Exception e){
	        	logger.log( Level.INFO, "error :: ",  e);
	        }
        }

        return isMTBuildVersionBlockEnabled;
    }

    public static void main( String[] args ) throws Exception {
        SetupConfig.connection_standalone = true;
        SetupConfig.IS_MULTI_TENANT_ENABLED = true;

        // Exits with status 1 when no command or an unknown one is given; getPatchDBStatus is the
        // only command.
        if( args.length == 0) {
            logger.log( Level.INFO, "Invalid usage");
            System.exit(1);
        }
        String cmdType = args[0];
        
        if( "getPatchDBStatus".equals( cmdType ) ) {
        	getPatchDBStatus();
        } else {
            logger.log( Level.INFO, "Invalid command: " + cmdType);
            System.exit(1);
        }
    }
}
