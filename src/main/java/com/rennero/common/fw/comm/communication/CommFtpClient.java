/*
 * Uploads one local file to an FTP server in binary mode using Apache Commons Net. The server
 * address, remote directory, local path and credentials all come from a string map. The method
 * checks the greeting and login reply codes, then stores the file under the remote directory. It
 * reports the outcome as a returned message rather than as an exception.
 */
package com.rennero.common.fw.comm.communication;

import com.rennero.common.fw.comm.util.CmnlUtil;
import com.rennero.common.fw.comm.util.CommFileLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPClient;

public class CommFtpClient {

    private CommFileLog fileLog = new CommFileLog(CommHttpClient.class);
    private static Logger logger = Logger.getLogger("CommFtpClient.class");

    /**
     * Returns "Uploaded Successfully" on success, an empty string when the server refuses the
     * store, or "FTP Exception : " followed by the error message.
     */
    public String uploadFilesToServer(HashMap<String, String> cpgmParams) {
        FTPClient ftp;

        String reply = "";
        String FTPServerUrl = cpgmParams.get("URL");
        String ftpDir = cpgmParams.get("DIR");
        String zipFile = cpgmParams.get("ZIP_FILE");
        String ftpUserName = cpgmParams.get("USERNAME");
        String ftpuserPwd = cpgmParams.get("PASSWORD");

        String remoteFileName = "";

        CmnlUtil commonUtil = new CmnlUtil();
        String fileName = commonUtil.extractFileName(zipFile);
        // DIR is concatenated as it is, so it needs its own trailing slash: DIR /in/ and a.zip
        // give /in/a.zip.
        remoteFileName = ftpDir + fileName;

        try {
            ftp = new FTPClient();
            ftp.connect(FTPServerUrl);

            String strReply = ftp.getReplyString();
            logger.log(Level.INFO, "Server Reply : " + strReply);
            fileLog.log(Level.INFO, "Server Reply : " + strReply);
            // 220 is the FTP service-ready greeting. Only the first three characters of the reply
            // are compared.
            if (strReply.substring(0, 3).equals("220")) {
                logger.log(Level.INFO, "Connect to ftp Server : " + FTPServerUrl);
                fileLog.log(Level.INFO, "Connect to ftp Server : " + FTPServerUrl);
            } else {
                throw new Exception("Cant Connect to server");
            }

            ftp.login(ftpUserName, ftpuserPwd);

            strReply = ftp.getReplyString();
            logger.log(Level.INFO, "Server Reply : " + strReply);
            fileLog.log(Level.INFO, "Server Reply : " + strReply);
            // 230 means the login was accepted. Any other reply ends the upload through the catch
            // block.
            if (strReply.substring(0, 3).equals("230")) {
                logger.log(Level.INFO, "Login Sucess.........");
                fileLog.log(Level.INFO, "Login Sucess.........");
            } else {
                logger.log(Level.INFO, "UserName / Password Error");
                throw new Exception("UserName / Password Error");
            }

            // Binary type stops the zip bytes from being changed by line-ending conversion.
            ftp.setFileType(FTPClient.BINARY_FILE_TYPE);

            int reply1 = ftp.getReplyCode();
            logger.log(Level.INFO, "Received Reply from FTP Connection:" + reply1);
            fileLog.log(Level.INFO, "Received Reply from FTP Connection:" + reply1);

            File inputFile = new File(zipFile);
            InputStream input = new FileInputStream(inputFile);
            boolean storedFile;
            // The finally block closes the local stream even if the transfer throws.
            try {
                storedFile = ftp.storeFile(remoteFileName, input);
            } finally {
                input.close();
            }

            if (!storedFile) {
                logger.log(Level.INFO, "ftp.storeFile returns false...");
            } else {
                reply = "Uploaded Successfully";

                strReply = ftp.getReplyString();
                logger.log(Level.INFO, "Server Reply : " + strReply);
                fileLog.log(Level.INFO, "Server Reply : " + strReply);
            }

            ftp.logout();
            ftp.disconnect();
        } catch (Exception e) {
            fileLog.log(Level.SEVERE, "  Exception : " + e, e);
            e.printStackTrace();
            reply = "FTP Exception : " + e.getMessage();
        }
        return reply;
    }

}
