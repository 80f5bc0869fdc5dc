/*
 * Sends files and form fields to a server by HTTP POST with Apache Commons HttpClient 3.
 * uploadFilesToServer builds a multipart body from a string map and picks the fields by an upload
 * type of P or C. urlRequest posts either parts built by the caller or a raw string body. Both
 * methods read the connect and socket timeouts and an optional proxy from static CmnlUtil
 * settings. Both turn every failure into a returned string instead of throwing, so callers must
 * inspect the text to tell success from error.
 */
package com.rennero.common.fw.comm.communication;

import com.rennero.common.fw.comm.util.CmnlUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.FilePartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class CommHttpClient {

    /**
     * These sizes in bytes (10240 and 1048576) serve both as file-size thresholds and as read
     * buffer sizes.
     */
    private int smallBufferSize = 1024 * 10;      //File > 10 kb = Medium file
    private int largeBufferSize = 1024 * 1024;    //File > 1 mb = Large file

    private static Logger logger = Logger.getLogger("CommHttpClient.class");

    public CommHttpClient() {
    }

    /**
     * Returns the response body on status 200, "HTTP Error : <code>, <text>" on any other status,
     * or a fixed message for each kind of exception.
     */
    public String uploadFilesToServer(HashMap<String, String> cpgmParams) {

        String FTPServerUrl = cpgmParams.get("URL");
        String fsize = cpgmParams.get("FSIZE");
        String zipFile = cpgmParams.get("ZIP_FILE");
        String uploadType = cpgmParams.get("TYPE");
        String destDir = cpgmParams.get("DIR");

        PostMethod postMethod = new PostMethod(FTPServerUrl);
        String strRes = "";
        HttpClient client = null;
        CmnlUtil httpUtil = new CmnlUtil();
        logger.log(Level.INFO, "Upload form params:" + cpgmParams);
        // A missing DIR is sent as an empty field instead of a null part value.
        if (destDir == null) {
            logger.log(Level.INFO, "Destn dir is null");
            destDir = "";
        }
        try {

            File file = new File(zipFile);

            // Pick the read buffer size from the file length
            int fileSize = 0;
            long fileLength = file.length();
            // Over 1048576 bytes gives class 1, over 10240 gives class 2, and anything else stays
            // 0. For example, a 50000-byte file is class 2 and gets a 10240-byte buffer, while a
            // 500-byte file stays 0 and gets 1024.
            if (fileLength > largeBufferSize) {      //File > 1 mb = Large file
                fileSize = 1;
            } else if (fileLength > smallBufferSize) {  //File > 10 kb = Medium file
                fileSize = 2;
            }

            // Buffered stream over the file: 10 kb, 1 mb or 1 kb buffer by file size
            final InputStream inputStream = new BufferedInputStream(new FileInputStream(file) {
                @Override
                public int read(byte b[], int off, int len) throws IOException {
                    int read = super.read(b, off, len);
                    return read;
                }
            }, fileSize == 2 ? smallBufferSize : fileSize == 1 ? largeBufferSize : 1024);

            // createInputStream hands back the same buffered stream every time, so the part body
            // can be read only once. Any second send would find the stream already consumed.
            final PartSource partSource = new FilePartSource(file.getName(), file) {
                @Override
                public InputStream createInputStream() throws IOException {
                    return inputStream;
                }
            };

            // FilePart reading its content from the buffered stream above
            FilePart filePart = new FilePart("filename", // Name of request param
                    partSource,
                    "text/gft",
                    "UTF-8");
            // A null transfer encoding leaves the Content-Transfer-Encoding header out of the file
            // part.
            filePart.setTransferEncoding(null);
            // P sends CHALL, DIR and FSIZE with the file. C sends the source and destination
            // identities, the licence number, PRIORITY and FSIZE. Any other TYPE leaves no request
            // entity set on the POST.
            if ("P".equalsIgnoreCase(uploadType)) {
                Part[] parts = {
                    new StringPart("CHALL", cpgmParams.get("CHALL"), "text"),
                    new StringPart("DIR", destDir, "text"),
                    new StringPart("FSIZE", fsize, "text"),
                    filePart
                };
                postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
            } else if ("C".equalsIgnoreCase(uploadType)) {
                Part[] parts = {
                    new StringPart("SRC_IDENTITY", cpgmParams.get("SRC_IDENTITY")),
                    new StringPart("SRC_LICNO", cpgmParams.get("SRC_LICNO")),
                    new StringPart("DESTN_IDENTITY", cpgmParams.get("DESTN_IDENTITY")),
                    new StringPart("PRIORITY", cpgmParams.get("PRIORITY")),
                    new StringPart("FSIZE", fsize),
                    filePart
                };
                postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
            }
            client = new HttpClient();
            // CONNECT_TIMEOUT is in seconds. The same value, converted to milliseconds, limits
            // both connecting and waiting for data.
            client.getHttpConnectionManager().getParams().setConnectionTimeout(CmnlUtil.CONNECT_TIMEOUT * 1000);
            client.getHttpConnectionManager().getParams().setSoTimeout(CmnlUtil.CONNECT_TIMEOUT * 1000); //SocketTimeout = ConnTimeout
            // A proxy is used only when both host and port are non-empty. A non-numeric port makes
            // parseInt throw, and the general catch reports that as "Unable to connect to host".
            if (CmnlUtil.PROXY_HOST != null && CmnlUtil.PROXY_HOST.length() > 0 && CmnlUtil.PROXY_PORT != null && CmnlUtil.PROXY_PORT.length() > 0) {
                client.getHostConfiguration().setProxy(CmnlUtil.PROXY_HOST, Integer.parseInt(CmnlUtil.PROXY_PORT));
            }



            int statusCode = client.executeMethod(postMethod);
            if (statusCode == HttpStatus.SC_OK) {
                logger.log(Level.INFO, "HTTP 200 OK");
                strRes = httpUtil.getResponseAsString(postMethod.getResponseBodyAsStream());
            } else {
                strRes = "HTTP Error : " + statusCode + ", " + HttpStatus.getStatusText(statusCode);
                logger.log(Level.WARNING, "HTTP Error Response code : " + statusCode);
            }

        } catch (MalformedURLException mue) {
            // The narrower IOException subclasses are caught first, each with its own message.
            // Java would reject them as unreachable if they came after the IOException clause.
            logger.log(Level.SEVERE, mue.getMessage());
            strRes = "Invalid URL";
        } catch (UnknownHostException he) {
            logger.log(Level.SEVERE, he.getMessage());
            strRes = "Invalid Host. Unable to connect to host";
        } catch (SocketTimeoutException ce) {
            logger.log(Level.SEVERE, ce.getMessage());
            strRes = "Socket Connection timeout - Check Internet connection.";
        } catch (ConnectTimeoutException ce) {
            logger.log(Level.SEVERE, ce.getMessage());
            strRes = "Connection timeout - Check Internet connection.";
        } catch (IOException ioe) {
            logger.log(Level.SEVERE, ioe.getMessage());
            strRes = "Unable to connect to host";
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage());
            strRes = "Unable to connect to host";
        } finally {
            // Releases the connection back to the manager whether the call succeeded or failed.
            postMethod.releaseConnection();
        }
        return strRes;
    }

    /**
     * Delegates to the four-argument form with multipart mode fixed on and no string body,
     * whatever value usePostMethod has.
     */
    public String urlRequest(String url, Part parts[], boolean usePostMethod) {
        return urlRequest(url, parts, true, null);
    }

    /**
     * In multipart mode, parts forms the body; otherwise urlParams is sent as a raw string entity.
     * Returns the trimmed body on status 200, an "HTTP Error" string on any other status, or the
     * exception's message on failure, and that message can be null.
     */
    public String urlRequest(String url, Part parts[], boolean usePostMethod, String urlParams) {
        int statusCode;
        String strRes = null;
        try {
            HttpClient httpClient = new HttpClient();
            PostMethod postMethod = new PostMethod(url);

            httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(CmnlUtil.CONNECT_TIMEOUT * 1000);
            httpClient.getHttpConnectionManager().getParams().setSoTimeout(CmnlUtil.CONNECT_TIMEOUT * 1000); //SocketTimeout = ConnTimeout
            
            // Asks for a socket receive buffer of 512 kb, which is 524288 bytes.
            httpClient.getHttpConnectionManager().getParams().setReceiveBufferSize(512 * 1024); // setting buffersize as 512 kb

            if (CmnlUtil.PROXY_HOST != null && CmnlUtil.PROXY_HOST.length() > 0 && CmnlUtil.PROXY_PORT != null && CmnlUtil.PROXY_PORT.length() > 0) {
                httpClient.getHostConfiguration().setProxy(CmnlUtil.PROXY_HOST, Integer.parseInt(CmnlUtil.PROXY_PORT));
            }

            if (usePostMethod) {
                //Setting Request Entity
                postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

            } else {
                postMethod.setRequestEntity(new StringRequestEntity(urlParams));

            }

            //Do not retry if connecting to server fails
            postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));

            statusCode = httpClient.executeMethod(postMethod);

            if (statusCode == HttpStatus.SC_OK) {
                // Here the whole body is read as one string and trimmed, unlike the stream-based
                // read in uploadFilesToServer.
                strRes = postMethod.getResponseBodyAsString().trim();
            } else {
                strRes = "HTTP Error : " + statusCode + ", " + HttpStatus.getStatusText(statusCode);
            }
        } catch (Exception e) {
            strRes = e.getMessage();
            logger.log(Level.SEVERE, e.getMessage());
        }
        return strRes;
    }
}
