/*
 * Struts action that stops, starts or refreshes the SMS service according to the "operation"
 * parameter. It reports the outcome, plus whether the HQ setup property enables SMS, as an HTML
 * fragment in the "reponsedetail" attribute. evaluateJobs reads job class names from
 * hq_sms_job_dtl joined to hq_sms_category_mast, and doJobAction creates each job by reflection
 * through createObject and calls stopJob or startJob on it. A job is started only when the setup
 * property is "TRUE".
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.api.SMSJobsInterface;
import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.SMSCommonServicesUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SMSServiceManagerAction extends CommonCoreAction {
    private static Logger logger22 = Logger.getLogger("SMSServiceManagerAction.class");

    @Override
    public ActionForward executeCoreAction(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                           HttpServletResponse response) {
        String jobClass = "";
        String status = request.getParameter("operation");
        String responseDetail = "";
        // jobClass is empty, so the text begins with just a line break.
        responseDetail += jobClass + "<br/>";

        logger22.log(Level.INFO, " ==== status ==== " + status);

        // Stop halts the jobs before the service, while Start brings the service up before its
        // jobs; an exception from either step changes the message to a failure notice.
        if ("Stop".equalsIgnoreCase(status)) {
            try {

                evaluateJobs(status, "All");
                SMSCommonServicesUtil.stopSMSService();

                responseDetail += " SMS Service has been disabled ";

            } catch (Exception e) {
                logger22.log(Level.SEVERE, "Exception reason :", e);
                responseDetail += " SMS Service has not been disabled ... please try again...";

            }
        } else if ("Start".equalsIgnoreCase(status)) {
            try {
                SMSCommonServicesUtil.startSMSService();
                evaluateJobs(status, "All");

                responseDetail += " SMS Service has been enabled ";

            } catch (Exception e) {
                logger22.log(Level.SEVERE, "Exception reason :", e);
                responseDetail += " SMS Service has not been enabled ... please try again...";

            }
        } else if ("Refresh".equalsIgnoreCase(status)) {
            try {
                SMSCommonServicesUtil.stopSMSService();
                evaluateJobs("Stop", "All");
                SMSCommonServicesUtil.startSMSService();
                // The lower-case "all" still selects every category, because evaluateJobs compares
                // it ignoring case.
                evaluateJobs("Start", "all");

                responseDetail += " SMS Service has been refreshed ";

            } catch (Exception e) {
                logger22.log(Level.SEVERE, "Exception reason :", e);
                responseDetail += " SMS Service has not been refreshed ";

            }
        }

        responseDetail += "<br/>";

        // The availability line reflects the setup property as read after any operation, and it is
        // shown even when no operation was given.
        String smsSetupProp = SMSCommonServicesUtil.getHQSetupProp();
        if ("TRUE".equalsIgnoreCase(smsSetupProp)) {
            responseDetail += "SMS Service is available ";
        } else {
            responseDetail += "SMS Service is not available";
        }

        responseDetail += "<br/>";

        request.setAttribute("reponsedetail", responseDetail);

        return actionMapping.findForward("default");
    }

    /**
     * @param operation(Stop/Start)
     */
    public static void evaluateJobs(String operation, String categoryPK) {

        ResultSet resultSet = null;
        ArrayList<String> jobClassList = new ArrayList<String>();
        try {

            // Jobs without a category are always selected; for "Start", jobs in ACTIVE categories
            // are added, and for other operations, jobs in any category with a status. categoryPK
            // is placed into the SQL as given unless it is "All" (any case).
            String qry = "SELECT HSJD_CATEGORY_FK,HSJD_SMS_JOB_CLASS FROM hq_sms_job_dtl  left join   hq_sms_category_mast   on (HSC_CATEGORY_PK=HSJD_CATEGORY_FK)  " +
                    "where  ( HSJD_CATEGORY_FK is null  " +
                    " OR  ";
            qry += ("Start".equals(operation) ? "HSC_STATUS = 'ACTIVE'" : "HSC_STATUS IS NOT NULL");
            qry += " ) ";

            if (!"All".equalsIgnoreCase(categoryPK)) {

                qry += "  AND HSJD_CATEGORY_FK =" + categoryPK;
            }

            resultSet = DatabaseUtil.getResultSet(qry);

            // A query failure is logged and leaves the list with whatever was read before it.
            while (resultSet.next()) {
                String jobClass = resultSet.getString("HSJD_SMS_JOB_CLASS");
                jobClassList.add(jobClass);

            }

        } catch (Exception e) {
            logger22.log(Level.INFO, "Exception", e);
        } finally {
            if (resultSet != null) {
                DatabaseUtil.closeResultSet(resultSet);
            }

        }

        // Each job is handled in its own try, so one failing class is logged and the rest still
        // run.
        for (int jI = 0; jI < jobClassList.size(); jI++) {
            try {
                String jClass = jobClassList.get(jI);
                doJobAction(jClass, operation);
            } catch (Exception e) {
                logger22.log(Level.INFO, "Exception", e);
            }
        }

    }

    /**
     * A class that cannot be loaded or created yields null and is only logged, while a class that
     * does not implement SMSJobsInterface makes the cast throw to the caller. "Start" re-reads the
     * setup property for every job.
     */
    public static void doJobAction(String jobClass, String operation) throws Exception {

        SMSJobsInterface smsJobInterface = (SMSJobsInterface) createObject(jobClass);

        if (smsJobInterface == null) {
            logger22.log(Level.SEVERE, "Could not able to get the SMS JobInterface for jobClass=" + jobClass);
            return;
        }
        if ("Stop".equalsIgnoreCase(operation)) {
            smsJobInterface.stopJob();
        } else if ("Start".equalsIgnoreCase(operation)) {
            String smsSetupProp = SMSCommonServicesUtil.getHQSetupProp();
            if ("TRUE".equalsIgnoreCase(smsSetupProp)) {
                smsJobInterface.startJob();

            } else {
                logger22.log(Level.INFO, " ##### SMS SERVICES IS NOT ACTIVATED ##### ");
            }
        }

    }

    /**
     * Class.forName followed by newInstance needs a loadable class with an accessible no-argument
     * constructor; any failure is logged and null is returned.
     */
    public static Object createObject(String clsName) {
        Object obj = null;
        try {
            Class classDefinition;
            logger22.log(Level.INFO, " clsName  ==== " + clsName);
            classDefinition = Class.forName(clsName);
            obj = classDefinition.newInstance();

        } catch (Exception ex) {
            logger22.log(Level.INFO, "Exception", ex);
        }
        return obj;
    }


}
