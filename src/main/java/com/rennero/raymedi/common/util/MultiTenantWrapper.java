/*
 * Launches another class's static entry point after setting up tenant context. doProcess takes the
 * target class name from args[0] and strips the -mt- options from the rest. It then resolves one
 * tenant by id or domain, or a list of tenants for all domains or an id range. The chosen tenant
 * is written into the static SetupConfig and ConnectionUtil fields before each reflective call. In
 * the list case the same target method runs once per tenant, in list order.
 */
package com.rennero.raymedi.common.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MultiTenantWrapper 
{
	private static Logger logger = Logger.getLogger( "MultiTenantWrapper.class" );     
	private static String lineSeparator = System.getProperty("line.separator");
	/**
	 * Logged, and the run ends, whenever an option is missing its value, is malformed or is not
	 * recognised.
	 */
	private static String usageText = "The following are MT options" + lineSeparator +
										" -mt-tenant <id>   - for particular tenant id" + lineSeparator +
										" -mt-domain <domainname>   - for particular domain" + lineSeparator +
										" -mt-alldomain   - for all domains" + lineSeparator +
										" -mt-orderbypriority- for run based on priority" + lineSeparator +
										" -mt-range <start_tenantid> <end_tenantid>   - for range" + lineSeparator;

	//-----------------------------------------------------------------------
	private MultiTenantWrapper()
	{
		
	}	
	//-----------------------------------------------------------------------
	/**
	NOTE:
	-----
	1. This program could be called in two ways
		a. java -cp . xxxx.xxxx.xxx.xxxx.xxxx.classname param2 param3 ...
		b. java -cp . xxxx.xxxx.xxx.xxxx.xxxx.classname -mt-domain mydomain param2 param3 ....
	*/
	//-----------------------------------------------------------------------
	public static void doProcess(String[] args) throws Exception
	{
		String domainname = null;
		String tenantid = null;
		boolean alldomain = false;
		boolean range = false;
		int startrange = -1;
		int toprange = -1;
		boolean orderbypriority = false;

		Vector vec = new Vector(args.length);

		//Separate the Classname from the jre started option file e.g. -mt-domain mydomain
		ArrayList arrList = null;
		// args must hold at least the target class name; every later word is either an -mt- option
		// or passed on unchanged.
		String classname=args[0];
 
		// Example: {"a.B", "-mt-domain", "d1", "x"} leaves classname a.B, domainname d1 and vec
		// holding only x, because ++i consumes the option value so it is not forwarded.
		for (int i = 1; i < args.length; i++) 
		{        	
			if (args[i].equals("-mt-domain")) 
			{
				if (i+1 >= args.length ) 
				{
					 logger.log(Level.INFO, usageText );
					 return;
				}
				domainname = args[++i];     	
			} 
			else if  (args[i].equals("-mt-tenant")) 
			{
				if (i+1 >= args.length ) 
				{
					 logger.log(Level.INFO, usageText );
					 return;
				}
				tenantid = args[++i];    
			}  
			else if  (args[i].equals("-mt-alldomain"))
			{
				alldomain = true;
			} 
			else if (args[i].equals("-mt-range")) 
			{
				range = true;
				try
				{
						// Both bounds must follow the flag. A missing one throws
						// ArrayIndexOutOfBoundsException and a non-number throws
						// NumberFormatException; either is caught below and ends the run after the
						// usage text.
						startrange = Integer.parseInt(args[++i]);
						toprange = Integer.parseInt(args[++i]);
				} 
				catch (Exception ex) 
				{
					logger.log(Level.INFO, "Exception",ex);
					logger.log(Level.INFO, usageText );
					return;
				}
			}  
			else if  (args[i].equals("-mt-orderbypriority"))
			{
				orderbypriority = true;
			} 
			else if  (args[i].equals("-mt-help") || args[i].equals("-mt") || args[i].startsWith("-mt-")) 
			{
				logger.log(Level.INFO, usageText );
				return;
			} 
			else 
			{
				vec.addElement(args[i]);
			}
		}
		
		SetupConfig.connection_standalone = true;

		TenantInfo tinfo = null;

		// Giving both a tenant id and a domain is rejected. A resolved tenant id sets domainname,
		// so the single-tenant branches below are taken even if alldomain or range was also given.
		if (tenantid != null) 
		{
			if (domainname != null) 
			{
				logger.log(Level.INFO, "Use only -mt-tenant (or) -mt-domain ");
				logger.log(Level.INFO, usageText );
				return;
			}
	
			tinfo = MultiTenantUtil.getTenantInfo(tenantid, null);
			if (tinfo == null) 
			{
				logger.log(Level.INFO, "ERROR: could not able to get the tenant info for id:" + tenantid);
				return;
			}
			domainname = tinfo.tenant_domain_name;
		} 
		else if (domainname != null) 
		{
			tinfo = MultiTenantUtil.getTenantInfo(null, domainname);
			if (tinfo == null) 
			{
				logger.log(Level.INFO, "ERROR: could not able to get the tenant info for domain:" + domainname);
				return;
			}
		}

		// tinfo is non-null here, because both lookups above return early when they fail.
		if (domainname != null) 
		{
			SetupConfig.IS_MULTI_TENANT_ENABLED = true;
			SetupConfig.standalone_tenant_host = tinfo.tenant_domain_name;
			ConnectionUtil.db_name = tinfo.getDBName();
		} 
		else if (alldomain) 
		{
			// -1, -1 is passed as the range for the all-domains case. alldomain is tested before
			// range, so the range bounds are ignored when both flags are given.
			arrList = CommonUtil.getAllDomainsList(-1, -1, orderbypriority);
			SetupConfig.IS_MULTI_TENANT_ENABLED = true;
		} 
		else if (range) 
		{
			arrList = CommonUtil.getAllDomainsList(startrange, toprange, orderbypriority);
			SetupConfig.IS_MULTI_TENANT_ENABLED = true;
		}

		String[] saArgs = new String[vec.size()];

		for(int i=0;i<vec.size();i++) 
		{
			saArgs[i] = (String)vec.elementAt(i);
		}

		logger.log(Level.INFO, "class=" + classname);
		for(int i=0;i<saArgs.length;i++) 
		{
			logger.log(Level.INFO, "args of " + i + " is " + saArgs[i]);
		}
		
		Class aClass = Class.forName(classname);
		Class[] itypes = new Class[1];
		itypes[0] = saArgs.getClass();
		Method m = null;

		// mainProxy(String[]) is preferred. Any failure to find it is swallowed and main(String[])
		// is tried instead; if that is also absent, the exception leaves doProcess. Both must be
		// static, because invoke is given a null receiver.
		try 
		{
			m = aClass.getMethod("mainProxy",itypes);
		} 
		catch (Exception ex) 
		{
			// no mainProxy method, fall back to main below
		}
		if (m == null) 
		{
			m = aClass.getMethod("main",itypes);
		}

		logger.log(Level.INFO, "m=" + m ); //get the main method for the passed class

		Object[] oa = new Object[1];
		oa[0] = saArgs;

		// Single-tenant and plain runs invoke the target once and let any exception from it
		// propagate to the caller.
		if ( domainname != null )
		{
			  SetupConfig.IS_MULTI_TENANT_ENABLED = true;
				SetupConfig.standalone_tenant_host = domainname;
				m.invoke(null,oa);
				return;
		} 
		else if (! alldomain && ! range) 
		{
				m.invoke(null,oa);
				return;
		}

		long nStartDateInMS = System.currentTimeMillis();

		// arrList is set here because alldomain or range is true. Each tenant's id and database
		// name overwrite the shared static fields before the call, and the same argument array is
		// passed every time. A failure is logged and the loop moves on to the next tenant.
		for(int i = 0 ; i < arrList.size() ; i++) 
		{
			TenantInfo t1 = (TenantInfo) arrList.get(i);

			SetupConfig.standalone_tenant_host = "" + t1.tenant_id;
			ConnectionUtil.db_name = t1.getDBName();
			try 
			{
				m.invoke(null,oa);
			} 
			catch (Exception ex) 
			{
				logger.log(Level.INFO, "Exception",ex);
			}
		}
		
		long nEndDateInMS = System.currentTimeMillis();
		long tottaken = nEndDateInMS - nStartDateInMS;
		
		// Minutes use integer division, so 150000 ms reports 2 minutes.
		logger.log(Level.INFO, "Net Time taken : " +tottaken + "ms " +
					    " (" + (tottaken/1000/60) + " minutes)");
	}
	//-----------------------------------------------------------------------
	public static void main(String[] args) throws Exception 
	{
		doProcess(args);
	}
	//-----------------------------------------------------------------------
}
