/*
 * Servlet whose init bootstraps licensing at startup. It reads lic.properties from the classpath,
 * checks the required keys, resolves the product version from a second properties file and writes
 * the results into static LicenseConstants fields. It then loads lic_client.properties if present
 * to switch into client mode, registers the configured listener and a LicenseServiceUtil with
 * LicenseImpl, initialises the license, schedules a recurring LicenseJob and runs one periodic
 * check at once. Any failure sets LICENSE_INIT_STATUS to FAIL and is rethrown as ServletException;
 * destroy passes shutdown to LicenseImpl.
 */
package com.rennero.common.license.servlet;

import com.rennero.common.license.business.LicenseImpl;
import com.rennero.common.license.cron.LicenseJob;
import com.rennero.common.license.model.LicenseConstants;
import com.rennero.common.license.model.LicenseListener;
import com.rennero.common.license.util.ValidationUtil;
import com.rennero.common.license.webservice.util.LicenseServiceUtil;
import com.rennero.raymedi.common.util.CommonSchedulerUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class LicenseInitServlet extends HttpServlet {

    /**
     * The logger is looked up by this literal string, so logging configuration must use exactly
     * this name to reach it.
     */
    private static final Logger logger = Logger.getLogger("LicenseInitServlet.class");

    public void init(ServletConfig servletConfig) throws ServletException {
        // super.init stores the ServletConfig, which getServletConfig and related servlet methods
        // rely on, so it must run before anything else.
        super.init(servletConfig);
        logger.log(Level.INFO, "License Init servlet");
        InputStream is = null;

        Properties prop = new Properties();

        InputStream propFile = null;

        Properties versionProp = new Properties();

        logger.log(Level.INFO, "Reading properties file lic.properties");

        try {

            is = getClass().getResourceAsStream("/lic.properties");

            // getResourceAsStream returns null for a missing resource; turning that into an
            // exception sends it to the outer catch, which marks init as FAIL.
            if (is == null) {
                throw new FileNotFoundException("lic.properties not found in classpath");
            }

            prop.load(is);

            String familyCode = prop.getProperty("product.family_code");
            String group = prop.getProperty("product.group_code");
            String version = prop.getProperty("product.version");
            String handler = prop.getProperty("handler");
            String server = prop.getProperty("license.server");
            // The title message is the only property read here that is not checked, so it may be
            // null and is stored as it is.
            String titleMessage = prop.getProperty("activalicense.title.message");

            if (!ValidationUtil.isValidData(familyCode)) {
                throw new IllegalArgumentException("Empty or null product family code property value");
            }

            if (!ValidationUtil.isValidData(group)) {
                throw new IllegalArgumentException("Empty or null product group property value");
            }

            if (!ValidationUtil.isValidData(version)) {
                throw new IllegalArgumentException("Empty or null product version property value");
            }

            if (!ValidationUtil.isValidData(handler)) {
                throw new IllegalArgumentException("Empty or null license handler property value");
            }

            if (!ValidationUtil.isValidData(server)) {
                throw new IllegalArgumentException("Empty or null license server property value");
            }

            // The handler class is created through its public no-arg constructor. A missing class,
            // a missing constructor, or a class that does not implement LicenseListener
            // (ClassCastException) all land in the outer catch. Because this happens before any
            // LicenseConstants field is written, a bad handler leaves them unset.
            LicenseListener licenseListener = (LicenseListener) Class.forName(handler).getConstructor().newInstance();

            LicenseConstants.PRODUCT_FCODE = familyCode;
            LicenseConstants.PRODUCT_GROUP = group;

            LicenseConstants.ACTIVATELICENSE_TITLE_MESSAGE = titleMessage;
            // The server value is joined to fixed paths by plain concatenation, so a
            // license.server value ending in a slash yields a double slash.
            LicenseConstants.SAM_URL = server + "/lic_online.php";
            LicenseConstants.SAM_ADDON_ACTIVATION_URL = server + "/license_module/addonActivation.php";

            String productVersion = null;

            // The version setting is used only when it contains "file", in the form
            // file:NAME::KEY. For "file:ver.properties::app.version", ':' is at 4 and "::" at 19,
            // giving file "ver.properties" and key "app.version". If "::" is absent, indexOf gives
            // -1 and substring throws.
            if (version.indexOf("file") != -1) {

                String propertyFileName = version.substring(version.indexOf(':') + 1, version.indexOf("::"));

                String versionProperty = version.substring(version.indexOf("::") + 2, version.length());

                propFile = getClass().getResourceAsStream("/" + propertyFileName);

                if (propFile == null) {
                    throw new FileNotFoundException(propertyFileName + " not found in classpath");
                }

                versionProp.load(propFile);

                productVersion = versionProp.getProperty(versionProperty);
            }

            // When the version setting has no "file" part, productVersion stays null and this
            // check fails, so the setting is never used as a literal version. A key missing from
            // the version file fails here too.
            if (!ValidationUtil.isValidData(productVersion)) {
                throw new IllegalArgumentException("Empty or null product version property value");
            }

            LicenseConstants.PRODUCT_VERSION = productVersion;

            // A null result means lic_client.properties is absent and the servlet stays in
            // non-client mode.
            Properties cliProp = loadClientProperties();

            if (cliProp != null) {
                // IS_CLIENT is set before validation, so it stays true even if the checks below
                // throw and init fails.
                LicenseConstants.IS_CLIENT = true;
                Properties cliProperties = cliProp;
                boolean isValidProp = false;

                if (ValidationUtil.isValidData(cliProperties.getProperty("client"))) {
                    // Client properties are valid when "client" is set and either both "addon" and
                    // "productcode" are set, or "skew" is. For example, client plus skew passes,
                    // while client plus addon alone fails. The single & evaluates both checks but
                    // gives the same result as &&.
                    if (
                            ValidationUtil.isValidData(cliProperties.getProperty("addon")) &
                                    ValidationUtil.isValidData(cliProperties.getProperty("productcode"))
                    ) {
                        isValidProp = true;
                    } else if (ValidationUtil.isValidData(cliProperties.getProperty("skew"))) {
                        isValidProp = true;
                    }
                }

                if (!isValidProp) {
                    throw new IllegalArgumentException("Invalid client properties");
                }

                LicenseConstants.CLIENT_PROPERTIES = cliProp;
            }

            // Both listeners are registered before initLicense runs.
            LicenseImpl.registerListener(licenseListener);
            LicenseServiceUtil licenseUtil = new LicenseServiceUtil();

            LicenseImpl.registerListener(licenseUtil);

            LicenseImpl.initLicense();

            try {
                logger.log(Level.INFO, "Scheduling license update job");

                // Read as a Quartz-style cron expression, this fires at 12:00:00 on days 1, 8, 15,
                // 22 and 29 of each month.
                CommonSchedulerUtil.scheduleJob(
                        CommonSchedulerUtil.createJobDetail("License", "License", LicenseJob.class),
                        CommonSchedulerUtil.createCronTrigger("License", "License", "0 0 12 1/7 * ?"));

                logger.log(Level.INFO, "License job scheduled successfully.");
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed to initialise license updation process", e);
                // Rethrowing sends a scheduling failure to the outer catch, so init fails even
                // though the license was already initialised.
                throw e;
            }


            // A failing startup check is only logged, so init can still end as SUCCESS.
            try {
                LicenseImpl.doPeriodicCheck();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "License Job fired on startup threw an exception: ", e);
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to initialise license process", e);

            LicenseConstants.LICENSE_INIT_STATUS = "FAIL";

            // LICENSE_INIT_STATUS is set to FAIL before rethrowing, so the status reflects the
            // failure even though the container sees the exception.
            throw new ServletException(e);
        } finally {
            // Both streams are closed here whatever the outcome; an error while closing is logged
            // and not rethrown.
            try {
                if (is != null) {
                    is.close();
                }
                if (propFile != null) {
                    propFile.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while closing resources", e);
            }
        }

        // This line is reached only when the try completes, because the catch always throws.
        LicenseConstants.LICENSE_INIT_STATUS = "SUCCESS";
    }

    /**
     * Returns null when lic_client.properties is not on the classpath, otherwise the loaded
     * properties; read errors are logged and rethrown to init.
     */
    private Properties loadClientProperties() throws Exception {
        InputStream ipStream = null;
        Properties cliProp = new Properties();

        try {
            logger.log(Level.INFO, "checking properties file lic_client.properties");

            URL propertyFile = null;

            propertyFile = getClass().getResource("/lic_client.properties");

            if (propertyFile == null) {
                return null;
            }

            logger.log(Level.INFO, "File exists reading properties file");

            ipStream = propertyFile.openStream();

            cliProp.load(ipStream);

            return cliProp;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unexpected Exception: This should never happen", e);
            throw e;
        } finally {
            try {
                if (ipStream != null) {
                    ipStream.close();
                }
            } catch (IOException ioex) {
                logger.log(Level.SEVERE, "Exception while closing input stream ", ioex);
            }
        }
    }

    @Override
    public void destroy() {
        // Shutdown is passed to LicenseImpl when the container takes the servlet out of service.
        LicenseImpl.destroy();
    }

}
