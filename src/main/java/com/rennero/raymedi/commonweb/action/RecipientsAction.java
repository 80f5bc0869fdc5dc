/*
 * Lists the recipients of one bulk mail. It builds a query over bulk_mail_toaddr for the mailid
 * request parameter, hands it to CustomViewManager, and stores the view and its record count as
 * request attributes. Errors are logged at INFO and the default forward is still returned.
 */
package com.rennero.raymedi.commonweb.action;

import com.rennero.raymedi.common.base.CommonCoreAction;
import com.rennero.raymedi.common.db.CustomView;
import com.rennero.raymedi.common.db.CustomViewManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RecipientsAction extends CommonCoreAction{
private static Logger logger = Logger.getLogger("RecipientsAction.class");
    @Override
    public ActionForward executeCoreAction(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String mail = request.getParameter("mailid");
         try{
            // the mail id goes into the query unquoted, so only a number is let through
            String safeMail = (mail != null && mail.trim().matches("-?\\d+")) ? mail : null;
            // Any status other than 'P' shows as Sent. Type 'TO' shows as To address, 'DB' as
            // Imported from DB, and every other value as Imported from File; the raw BMT_ADDR_TYPE
            // is returned as well.
            StringBuilder queryString=new StringBuilder("SELECT BMT_MAIL_ID_FK AS ID, BMT_ADDRESS AS Recipients,"+" (CASE WHEN BMT_STATUS!='P' THEN 'Sent' ELSE 'Pending' END) AS Status,"
                    +" (CASE WHEN BMT_ADDR_TYPE='TO' THEN 'To address' ELSE CASE WHEN BMT_ADDR_TYPE='DB' THEN 'Imported from DB' ELSE 'Imported from File' END END) AS Type, BMT_ADDR_TYPE FROM bulk_mail_toaddr WHERE BMT_MAIL_ID_FK="+ safeMail );

           CustomView customView= CustomViewManager.getCustomView(request,queryString.toString());
              request.setAttribute("totalRecord", customView.getTotalRecords());
              request.setAttribute("results", customView);
              }catch(Exception e){
                 logger.log(Level.INFO, "Exception",e);
               }
               return mapping.findForward("default");
    }
}
