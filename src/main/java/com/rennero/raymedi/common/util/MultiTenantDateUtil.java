package com.rennero.raymedi.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * To set the time zone while formatting the date. This util is used in tenant
 * (hospital) as well as in MT management.
 */
public final class MultiTenantDateUtil {

    private static Logger logger = Logger.getLogger( "MultiTenantDateUtil.class");

    private MultiTenantDateUtil() {
    }

    /**
     * Every tenant has its own time zone.
     * This method will set the time zone that is specific to patch.
     * This is useful for tasks that happen on a periodic basis in the patch DB.
     *
     * @param dateFormat
     */
    public static void setPatchTimeZone( DateFormat dateFormat ) {
        // In standalone mode the formatter keeps whatever zone it already had when no standalone
        // zone is configured. Otherwise the JVM default zone is used.
        if (SetupConfig.connection_standalone) {
            TimeZone timeZone = SetupConfig.getStandaloneTimezone();
            if (timeZone != null) {
                setTimeZone( dateFormat, timeZone);
            }
        } else {
            setTimeZone( dateFormat, TimeZone.getDefault());
        }
    }

    /**
     * Set the timeZone for the given formatter.
     * @param dateFormat
     * @param timeZone
     */
    public static void setTimeZone( DateFormat dateFormat, TimeZone timeZone ) {
        dateFormat.setTimeZone( timeZone);
    }

    /**
     * Set the timeZone for the given formatter.
     * @param dateFormat
     * @param timeZone
     */
    public static void setTimeZone( DateFormat dateFormat, String timeZone ) {
        dateFormat.setTimeZone( TimeZone.getTimeZone( timeZone));
    }

    /**
     * Its important that the session variable "TIME_ZONE" is set first. This
     *method will make use of that session variable.
     */
    public static void setSessionTimeZone( DateFormat dateFormat,
            HttpServletRequest request, String timeZone ) {
        // An explicit zone argument wins. The session attribute is read only when the argument is
        // null or blank and a request is present.
        if( request != null && ( timeZone == null || timeZone.trim().length() == 0 ) ) {	
            timeZone = (String) request.getSession().getAttribute( "TIME_ZONE");
        }
        if (timeZone != null && timeZone.trim().length() > 0 &&
                !timeZone.equalsIgnoreCase( "Default")) {
            // The value is appended to "GMT", so it must be an offset such as "+05:30".
            // TimeZone.getTimeZone returns GMT for an id it cannot parse.
            dateFormat.setTimeZone( TimeZone.getTimeZone( "GMT" + timeZone));
        } else {
            // A null, blank or "Default" zone (in any case) falls back to the JVM default.
            dateFormat.setTimeZone( TimeZone.getDefault());
        }
    }

    /**
     * Its important that the session variable "TIME_ZONE" is set first. This
     *method will make use of that session variable.
     */
    public static void setSessionTimeZone( DateFormat dateFormat, HttpServletRequest request ) {
        setSessionTimeZone( dateFormat, request, "");
    }

    public static void setSessionTimeZone( DateFormat dateFormat ) {
    	setSessionTimeZone(dateFormat, CurrentThreadUtil.getHttpServletRequest() );
    }
    
    /**
     * Reset the time zone.
     *@param dateFormat
     */
    public static void resetTimeZone( DateFormat dateFormat ) {
        // reset the timezone.
        setTimeZone( dateFormat, TimeZone.getDefault());
    }


    /**
     * To get today's date based on the session tz of the current request.
     * @return
     */
    public static Date getTodayDateFrmSessionTZ()  {
        HttpServletRequest request = CurrentThreadUtil.getHttpServletRequest();
        return getTodayDateFrmSessionTZ( request, "");
    }

    /**
     * To get today's date based on the given tz for the current request.
     * @param tz
     * @return
     */
    public static Date getTodayDateFrmSessionTZ( String tz ) {
        HttpServletRequest request = CurrentThreadUtil.getHttpServletRequest();
        return getTodayDateFrmSessionTZ( request, tz);
    }

    /**
     * To get today's date based on session tz.
     * Through this method method we could send custom tz.
     * 
     * @param request
     * @param tz Could send blank to consider session tz
     * @return
     */
    public static Date getTodayDateFrmSessionTZ( HttpServletRequest request, String tz) {
        // Returns the session wall-clock time re-read as if it were in the JVM default zone. For
        // example, with the JVM on GMT and a session zone of "+05:30", 10:00 GMT comes back as a
        // Date reading 15:30. Milliseconds are dropped by the pattern, and the result is null if
        // parsing fails.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        java.util.Date todayDate = new java.util.Date();
        setSessionTimeZone( sdf, request, tz);

        String str = sdf.format( todayDate);
        // The reset has to happen before the parse. Parsing in the session zone would give back
        // the original instant and undo the shift.
        resetTimeZone( sdf);

        java.util.Date resultDate = null; 
        try {
            resultDate = sdf.parse( str);
        } catch(Exception e) {
            logger.log( Level.INFO, "Exception",  e);
        }
        return resultDate;
    }

    /**
     * 
     * @param inputDate
     * @return
     */
    public static Date convertDateBasedSessionTZ( Date inputDate ) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        HttpServletRequest request = CurrentThreadUtil.getHttpServletRequest();
        return getDateSessionTZ( sdf, inputDate, request );
    }

    /**
     * Converts the given date to the session time zone of the request.
     * @return
     */
    public static Date getDateSessionTZ( SimpleDateFormat sdf, Date inputDate, HttpServletRequest request) {
        Date resultDate = null;
        // The caller's formatter ends up in the default zone. Its pattern must round-trip through
        // format and parse, or the result is null.
        setSessionTimeZone( sdf, request);
        String str= sdf.format(inputDate);
        resetTimeZone( sdf);
        try {
            resultDate = sdf.parse( str);
        } catch(Exception e) {
            logger.log( Level.INFO, "Exception",  e);
        }
        return resultDate;
    }
}
