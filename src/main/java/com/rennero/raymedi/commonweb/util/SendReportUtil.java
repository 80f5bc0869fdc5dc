/*
 * Mails an exported report file and then removes the export files from disk. sendExportedReport
 * builds the file name from a base name and an export type, sends that file as the only attachment
 * through SendMailAuthenticationUtil.postMail, and then calls deleteProcessedFiles whether or not
 * the mail went out. emailValidate checks a comma-separated address list against a simple pattern.
 */
package com.rennero.raymedi.commonweb.util;

import com.rennero.raymedi.common.util.SendMailAuthenticationUtil;
import com.rennero.raymedi.common.util.SendMailConfig;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class SendReportUtil {

    private static Logger logger = Logger.getLogger("SendReportUtil.class");
    private static SendMailAuthenticationUtil sendMailAuthenticator = new SendMailAuthenticationUtil();

    /**
     * Same as the full form, with no copy list.
     */
    public static boolean sendExportedReport(HttpServletRequest request, SendMailConfig config, String fileNameWITHOUTExtension, String exportType, String from, String subject, String message, String toList) throws Exception {
        return sendExportedReport(request, config, fileNameWITHOUTExtension, exportType, from, subject, message, toList, null);
    }

    public static boolean sendExportedReport(HttpServletRequest request, SendMailConfig config, String fileNameWITHOUTExtension, String exportType, String from, String subject, String message, String toList, String ccList) throws Exception {
        boolean sent = false;
        String file = fileNameWITHOUTExtension;
        String exportedFileName;
        exportedFileName = fileNameWITHOUTExtension;
        // Base "out/rep" and type "pdf" give "out/rep.pdf". A relative name resolves against the
        // working directory, as the logged absolute path shows.
        exportedFileName = exportedFileName + "." + exportType;

        File fc = new File(exportedFileName);
        String absolutePath = fc.getAbsolutePath();
        logger.log(Level.INFO, "The file is          : " + exportedFileName);
        logger.log(Level.INFO, "The absolute path is : " + absolutePath);

        String[] toAddress = new String[0];
        // Addresses are split on commas without trimming. A blank copy list becomes null rather
        // than an empty array.
        if (toList != null && !"".equals(toList)) {
            toAddress = toList.split(",");
        }

        String[] ccAddress = null;

        if (ccList != null && ccList.trim().length() > 0) {
            ccAddress = ccList.split(",");
        }

        logger.log(Level.INFO, "from      : " + from);
        logger.log(Level.INFO, "subject   : " + subject);
        logger.log(Level.INFO, "message   : " + message);

        // With no recipients, nothing is sent and false is returned. An exception from postMail is
        // logged and also yields false.
        if (toAddress.length > 0) {
            String attachedFiles[] = new String[1];
            attachedFiles[0] = exportedFileName;
            try {
                SendMailAuthenticationUtil.postMail(config, toAddress, ccAddress, null, from, subject, message, attachedFiles, null);
                sent = true;
                logger.log(Level.INFO, " Mail sent Successfuly");
            } catch (Exception e) {
                sent = false;
                logger.log(Level.INFO, "Exception", e);
            }
        } else {
            logger.log(Level.SEVERE, " To Address is empty!!!");
        }
        // Runs after success, failure or an empty recipient list alike. It removes the pdf, xls,
        // html and xlsx files of the base name, not only the attached file.
        deleteProcessedFiles(file);
        return sent;
    }

    public static boolean emailValidate(String emailIds) {
        String[] toAddress = emailIds.split(",");
        boolean match = false;
        try {
            for(int i=0;i<toAddress.length;i++){
                Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
                Matcher matcher = pattern.matcher(toAddress[i]);
                match = matcher.matches();
                if(match==false){
                    break;
                }

            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception", ex);
        }
        return match;
    }

    /**
     * Each extension is checked separately. Missing files and failed deletes are only logged.
     */
    public static void deleteProcessedFiles(String fileName) {
        String extList[] = {"pdf", "xls", "html", "xlsx"};
        for (int i = 0; i < extList.length; i++) {
            File file = new File(fileName + "." + extList[i]);
            if (file.exists()) {
                boolean bool = file.delete();
                if (bool) {
                    logger.log(Level.INFO, "File : \"" + fileName + "." + extList[i] + "\" deleted");
                } else {
                    logger.log(Level.INFO, "Delete: Deletion failed for \"" + fileName + "." + extList[i] + "\"");
                }
            } else {
                logger.log(Level.INFO, "Delete: No such file or directory: " + fileName + "." + extList[i]);
            }
        }
    }
}
