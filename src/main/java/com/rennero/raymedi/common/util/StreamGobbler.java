/*
 * Thread that reads a stream line by line into an in-memory buffer until the end of the stream,
 * then closes the stream. SystemUtil.executeCommand runs one of these for each process stream and
 * reads the buffer after joining the thread.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

class StreamGobbler extends Thread
{
    private static Logger logger = Logger.getLogger("StreamGobbler.class");

    private InputStream input = null;
    /**
     * Only run appends to this buffer. Readers must wait for the thread to finish, because
     * appending and reading are not coordinated in any other way.
     */
    StringBuilder output = new StringBuilder(1024);

    StreamGobbler(InputStream is)
    {
        this.input = is;
    }

    public void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(input);
            BufferedReader br = new BufferedReader(isr);
            String line = null;

            while((line = br.readLine()) != null)
            {
                output.append(line);
                // readLine strips line terminators, so each line gets CommonUtil.nl instead, and
                // the text ends with one. An IOException stops reading early, and the text
                // gathered so far stays in output.
                output.append(CommonUtil.nl);
            }
        }
        catch(IOException ex)
        {
            logger.log(Level.INFO,"Exception", ex);
        }
        finally
        {
            try
            {
                if(input != null)
                {
                    input.close();
                }
            }
            catch(Exception ex)
            {
                logger.log(Level.INFO,"Exception", ex);
            }
        }
    }
}
