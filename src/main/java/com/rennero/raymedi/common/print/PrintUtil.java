/*
 * Relays print data to a print service listening on a local TCP socket, and can also print plain
 * text through the Java print service API or a Pageable book. init opens the socket under
 * doPrivileged and starts a reader thread, run, which appends everything received to
 * printResponseOutput and sets responseReceived when the end marker arrives or the stream ends.
 * sendPrintXml stores the payload in xmlData for callPrint, which writes either the resource named
 * by the url parameter or the payload's UTF-8 bytes to the socket. sendPrintXmlAndGetResponse then
 * polls responseReceived and returns the reply up to the marker. A null socketOutput is how every
 * method tells that the service is unavailable, and main hosts the applet in a frame for
 * standalone use.
 */
package com.rennero.raymedi.common.print;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class PrintUtil extends JApplet implements ActionListener, Runnable {

    private JButton printButton = new JButton("Print");
    /**
     * Holds the payload only while sendPrintXml runs, so that callPrint can read it when no url
     * parameter is set.
     */
    private String xmlData = null;
    /**
     * Reply buffer shared between threads: sendPrintXml resets it, the reader thread appends to
     * it, and callPrint overwrites it with an error text when there is no connection.
     */
    public String printResponseOutput = "";
    /**
     * Set by the reader thread on the end marker or end of stream, and by callPrint on failure;
     * sendPrintXmlAndGetResponse waits on it.
     */
    private boolean responseReceived = false;
    private static Logger logger = Logger.getLogger("PrintUtil.class");
    
    /**
     * Sends the payload and blocks until a reply is flagged, then strips the end marker and
     * anything after it; for example, a reply "OK#MY_DATA_END#" returns "OK". If the marker is
     * absent, such as after the stream ends or with the " Print Service Not running " text, the
     * whole buffer is returned.
     */
    public String sendPrintXmlAndGetResponse(String xmldata) {
        logger.log(Level.INFO, " ... called sendPrintXmlAndGetResponse()");
        // Cleared before sending so that a flag left over from an earlier reply cannot end the
        // wait at once.
        responseReceived = false;
        sendPrintXml(xmldata);
        // Polls every 10 ms with no timeout, so this returns only once the reader thread or
        // callPrint sets the flag.
        while(true) {
        if(responseReceived) {
            break;
        }
        try {
            Thread.sleep(10);
        } catch(Exception e) {
            e.printStackTrace();
        }    
    }
        String str = printResponseOutput;
        logger.log(Level.INFO, " .. return str ... before ,... " + str);
        int pindx = str.indexOf("#MY_DATA_END#");
        if(pindx < 0) {
            return printResponseOutput;
        }
        str = printResponseOutput.substring(0, pindx);
        return str;
    }
    
    /**
     * Sends without waiting for a reply. The return value is whatever the buffer holds right after
     * the write: usually empty, unless the reader thread has already appended data or callPrint
     * stored its error text.
     */
    public String sendPrintXml(String xmldata) {

        logger.log(Level.INFO, " ... called sendPrintXml()");
        logger.log(Level.INFO, " data set " + xmldata);
        xmlData = xmldata;
        // Reset before sending so that the marker search in run and in sendPrintXmlAndGetResponse
        // sees only this request's reply.
        printResponseOutput = "";
        callPrint();
        xmlData = null;
        
        return printResponseOutput;
    }
    
    /**
     * Set once by openPrintSocketConnection; socketOutput is later nulled on end of stream or a
     * write failure, which is the state that isPrintSeriveRunning, getprintstatus and callPrint
     * test.
     */
    private Socket printSocket = null;
    private OutputStream socketOutput = null;
    private InputStream socketInput = null;
    
    @Override
    public void init() { 
        
        // Runs the connect with this code's own permissions, so the permission check stops here
        // rather than also covering less privileged callers. Any Throwable is printed and init
        // still returns normally, leaving the socket fields null.
        AccessController.doPrivileged(
        new PrivilegedAction() {
          @Override
          public Object run() {
            try {
                openPrintSocketConnection();

            } catch (Throwable e) {

                e.printStackTrace();
            }
            return null;
          }
        });
    }
  
    /**
     * Connects to localhost on the printport parameter. A missing or non-numeric value makes
     * parseInt throw, and the default 6969 is kept. The reader thread is started only after both
     * streams are assigned. A failed connect is only logged, so the fields stay null.
     */
    public void openPrintSocketConnection() {
        try {  
            
                String printportStr = getParameter("printport");
            int printport = 6969;
            try {
                printport = Integer.parseInt(printportStr);
            } catch(Exception e) {
                logger.log(Level.INFO, "port is not specified. hence using default port 6969");
            }
            logger.log(Level.INFO, " try to connect print service  ");
            printSocket = new Socket("localhost", printport);
            socketOutput = printSocket.getOutputStream();
            socketInput = printSocket.getInputStream();
            logger.log(Level.INFO, " print service connected  ");
            Thread t = new Thread(this);
            t.start();
        } catch (ConnectException errt) {            
           logger.log(Level.INFO, "1) Throwable :: " + errt.getMessage());
        } catch(Exception ex) {
            logger.log(Level.INFO, "2) Throwable :: " + ex.getMessage());
        }
    }
    
    /**
     * Reader loop. read blocks until data arrives and returns -1 at end of stream, so the inner
     * loop exits only at end of stream. The count < 0 branch then marks the service as gone and
     * releases any caller waiting on responseReceived.
     */
    @Override
    public void run() {               
        try {
            while(true) {                
              byte []b = new byte[1024];
              int count = 0; 
              while((count = socketInput.read(b)) >= 0) {                                
                  String out = new String(b, 0, count);
                  logger.log(Level.INFO, ".... out=" + out);                  
                  printResponseOutput += out;                  
                  // Searches the whole accumulated buffer rather than the latest chunk, so a
                  // marker split across two reads, such as "#MY_DA" followed by "TA_END#", is
                  // still found.
                  int pindx = printResponseOutput.indexOf("#MY_DATA_END#");
                  if(pindx >= 0) {
                      responseReceived = true;
                  }
              }  
              if(count < 0) {
                  socketOutput = null;
                  responseReceived = true;
                  break;
              }
              Thread.sleep(10);
            }
          } catch (Exception exxx) {
              exxx.printStackTrace();
          }    
    }
    
    /**
     * Reports "true" while socketOutput is non-null, that is, after a successful connect and
     * before any end of stream or write failure. getprintstatus applies the same test.
     */
    public String isPrintSeriveRunning() {
        logger.log(Level.INFO, " print service ");
        if(socketOutput != null) {
            return "true";
        } else {
            return "false";
        }
    }
    
     public String getprintstatus(String callback) {
        logger.log(Level.INFO, " print service ");
        if(socketOutput != null) {
            return "true";
        } else {
            return "false";
        }
    }
    
    
    
    public boolean printServiceClosed() {        
        return false;
    }
    
    /**
     * With a url parameter set, the resource it names is sent instead of xmlData. Otherwise
     * xmlData, which must be non-null here, is sent as UTF-8 in chunks of up to 1024 bytes. When
     * there is no connection, the error text and flag are set so that a waiting
     * sendPrintXmlAndGetResponse returns.
     */
    public void callPrint() {
      
        try {
            setPrintServiceClosedFlag(false);
        logger.log(Level.INFO, " inside callprint ");        
        
        if(socketOutput != null) {
            String url = null;
            if((url = getParameter("url")) != null) {
                writeToSocket();
            } else {
                 InputStream urlInputStream = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));

                byte [] data = new byte[1024];
                int count = 0;
                while((count = urlInputStream.read(data)) >= 0) {
                    System.out.println(new String(data,0, count));
                    socketOutput.write(data, 0, count);
                }

                // Flushes so that the service receives the final chunk without waiting for a
                // buffer to fill.
                socketOutput.flush();
            }
            
        } else {
            logger.log(Level.INFO, "Error :: print service not running");
            printResponseOutput = " Print Service Not running ";
            responseReceived = true;
        }  
        } catch (ConnectException exxxx) {
            socketOutput = null;
            responseReceived = true;
            exxxx.printStackTrace();
            logger.log(Level.INFO, "3) Throwable :: " + exxxx.getMessage());
        } catch (Throwable e) {  
            socketOutput = null;
            responseReceived = true;
            e.printStackTrace();
            logger.log(Level.INFO, "4) Throwable :: " + e.getMessage());
            setPrintServiceClosedFlag(true);
        }
        
    }
        
    public void setPrintServiceClosedFlag(boolean flag) {        
        return;
    }
    
    /**
     * Reads the sample_data_file resource relative to the code base, then sends the url
     * parameter's resource through writeToSocket.
     */
    public void callPrinter() {
        
        String printDataFile;
        if((printDataFile = getParameter("sample_data_file")) != null) {
            StringBuilder data = new StringBuilder(1024);
            try {
                URL u = new URL(getCodeBase(), printDataFile);
                InputStream in = u.openStream();
            
                BufferedReader buf = new BufferedReader(new InputStreamReader(in));
                String s = "";
                while((s = buf.readLine()) != null) {
                    // readLine strips line terminators, so the lines are joined with no
                    // separators.
                    data.append(s);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        writeToSocket();
    }

    
    @Override
    public void actionPerformed(ActionEvent ae) {
        if(ae.getSource() == printButton) {
            writeToSocket();
        }
    }

    /**
     * Builds the address by string concatenation of the code base and the url parameter, so a code
     * base ending in "/app/" plus "job.xml" gives ".../app/job.xml". The content is streamed in
     * chunks of up to 1024 bytes. With socketOutput null, the write throws NullPointerException
     * and the generic dialog is shown. The input stream is closed in finally on every path.
     */
    public void writeToSocket() {           
        InputStream urlInputStream = null;        
        try {
            String url = getCodeBase() + getParameter("url");
                URL urlObj = new URL(url);
                urlInputStream = urlObj.openStream();

                byte [] data = new byte[1024];
                int count = 0;
                while((count = urlInputStream.read(data)) >= 0) {
                    System.out.println(new String(data,0, count));
                    socketOutput.write(data, 0, count);
                }

                socketOutput.flush();
            
        } catch (ConnectException ex) {
            JOptionPane.showMessageDialog(this, "Problem in communication with PrintService. Please install the PrintService if you have not installed.");
            ex.printStackTrace();
        }catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Error Occured");
            e.printStackTrace();
        } finally {
            if(urlInputStream != null) {
                try {
                    urlInputStream.close();                
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
      
    
    /**
     * Removes every '[' and ']' from the printStr parameter, so "[ABC]" becomes "ABC", and prints
     * the result as plain text.
     */
    public void print() {
    
        String printStr  = getParameter("printStr");
        String printData = printStr.replace("[", "").replace("]", "");
        printData(printData.toCharArray());
    }
    
    
    /**
     * First looks for a service that accepts plain-text char arrays. If none exists, it converts
     * the text to bytes and retries with the autosense byte flavor. A dialog reports when neither
     * flavor finds a service, and another reports any failure during printing.
     */
    public void printData(char []chars)
    {
        DocPrintJob docPrintJob = null;
        try
        {
        // Which flavor?
            DocFlavor flavor = DocFlavor.CHAR_ARRAY.TEXT_PLAIN;

            // Which printer?
            PrintService printer = lookupPrintService(flavor);
            Object data = chars;
            // No printer for plain text, fall back to bytes
            if (printer == null)
            {
                logger.log(Level.INFO, "Using byte flavor");
                flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;
                data = getByteArray(chars);
                printer = lookupPrintService(flavor);
            }

            if (printer != null)
            {
                docPrintJob = printer.createPrintJob();
                Doc doc = new SimpleDoc(data ,flavor, null);
                // A null attribute set leaves copies, media and similar settings to the service
                // defaults.
                docPrintJob.print(doc, null);
            }
            else
            {
                JOptionPane.showMessageDialog(this, "Not able to find any print service");
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this, "Error Occured while printing");
            e.printStackTrace();
        }
    }


    
    /**
     * Builds a one-page Book that paints with PrintText under a default PageFormat. The job is
     * printed only if the user confirms the print dialog.
     */
    public void printedData() {
        try
        {
            PrinterJob pj = PrinterJob.getPrinterJob();
            Book book = new Book();
            PrintText pt = new PrintText();
            pt.setPapersettings(null);
            pt.setPropertyflds(null);
            pt.setQrydtlflds(null);
            pt.setQryhdrflds(null);
            pt.setPropertyDtlflds(null);
            pt.setPropertyfflds(null);
            pt.setPropertypfflds(null);
            pt.setPropertyphflds(null);
            PageFormat pf1 = new PageFormat();
            book.append(pt, pf1);
            pj.setPageable(book);
            if (pj.printDialog()) {
                pj.print();
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this, "Error Occured while printing");
            e.printStackTrace();
        }
    }
    

    /**
     * Returns the only matching service without asking, null when there are none, and otherwise
     * the service the user picks by name in a dialog.
     */
    private static PrintService lookupPrintService(DocFlavor flavor)
    {
        PrintService service = null;
        PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
        if (services.length == 1)
        {
            service = services[0];
        }
        else
        {
            String[] serviceNames = new String[services.length];
            for (int i = 0; i < services.length; i++)
            {
                serviceNames[i] = services[i].getName();
            }
            if (serviceNames.length > 0)
            {
                int rtn = JOptionPane.showOptionDialog(
                        null,
                        "Select a printer",
                        "Select a printer",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        serviceNames,
                        serviceNames[0]);
                // The dialog returns the index of the chosen name; names were filled in the same
                // order as services, so that index selects the matching service.
                service = services[rtn];
            }
        }
        return service;
    }

    /**
     * Narrowing cast that keeps the low 8 bits of each char: 'A' (65) stays 65, 'é' (233) becomes
     * -23, and '€' (0x20AC) keeps only 0xAC.
     */
    public byte[] getByteArray(char []chars)
    {
        byte []val = new byte[chars.length];
        for (int i = 0; i < chars.length; i++)
        {
            val[i] = (byte) chars[i];
        }
        return val;
    }

    
    /**
     * Standalone launcher. It requires sample_data_file, passes it to the stub as the source of
     * the printStr parameter, and exits with 1 if either step fails. It then calls init directly,
     * and start runs only when the "start" button is pressed.
     */
    public static void main(String args[]) {
        JFrame frm = new JFrame();
        frm.setSize(1200, 700);
        frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frm.setVisible(true);
        frm.setLayout(new FlowLayout());
        final PrintUtil applet = new PrintUtil();
        MyAppletStub stub = new MyAppletStub(args, applet);
        String printDataFile;
        if((printDataFile = stub.getParameter("sample_data_file")) == null) {
            logger.log(Level.INFO, "sample_data_file argument is missing");
            System.exit(1);
        }
        
        try {
            stub.setParameterFromFile("printStr", printDataFile);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
        
        
        String osname = System.getProperty("os.name");
        
        // Lower-cases the OS name and looks for "win": "Linux" has none, so printer is set to
        // "true", while any "Windows" name leaves it unset.
        if(osname.toLowerCase().indexOf("win") < 0) {
            stub.setParameter("printer", "true");
        }

        // Set before init because Applet.getParameter delegates to the stub, and init reads
        // printport.
        applet.setStub(stub);
        applet.setSize(600,300);
        JButton jb = new JButton("Close");
        jb.addActionListener(
                new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        applet.init();                      
        JButton startBtn = new JButton("start");
        startBtn.addActionListener(
                new ActionListener()
        {
            @Override
            public final void actionPerformed(ActionEvent e) {
                applet.start();
            }
        });
                
        frm.add(applet);
        frm.add(startBtn);
        frm.add(jb);
    }    
}
