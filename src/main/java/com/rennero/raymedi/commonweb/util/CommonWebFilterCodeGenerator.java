/*
 * Builds the HTML and JavaScript for report date filters, month filters and Ajax autocomplete
 * filters, and turns the values submitted back into SQL WHERE fragments. initialize loads default
 * dates from the project_properties table into static fields and registers one shared instance
 * with WebUtil under several filter names. getWebFilterHtml and getSearchQueryFilter then branch
 * on that name. The date helpers convert between the yyyy-MM-dd form kept in hidden inputs and
 * used in SQL and the dd/MM/yyyy form shown to users, and fall back to the stored defaults when
 * parameters are missing or unreadable. State is shared across requests through static fields: the
 * default dates, the month lists filled when the month filter is rendered, and the counter and
 * field name used by the autocomplete scripts.
 */
package com.rennero.raymedi.commonweb.util;

import com.rennero.raymedi.common.util.CommonReportUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.FilterCodeInterface;
import com.rennero.raymedi.common.util.Lang;
import com.rennero.raymedi.common.util.MultiTenantDateUtil;
import com.rennero.raymedi.common.util.WebUtil;

import java.net.URLEncoder;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Has no instance fields. The single registered instance serves every filter name, each interface
 * method picks its branch by comparing filterName with string literals, and all remembered data
 * lives in static fields shared by every request.
 */
public class CommonWebFilterCodeGenerator implements FilterCodeInterface
{
  private static Logger logger = Logger.getLogger("CommonWebFilterCodeGenerator.class");

  /**
   * Default to date for the date pickers, parsed from the DEMO_DATA_TO property by initialize. It
   * is null until a non-empty value has been read; while null, the helpers use today's date in the
   * session time zone instead.
   */
  public static Date DEFAULT_START_DATE = null;
  /**
   * Default from date at midnight, chosen by the FROM_DATE keyword in initialize. It is reassigned
   * only when the keyword is recognised, so an unknown keyword leaves the previous value. While
   * null, the helpers use the date 30 days before the to date.
   */
  public static Date DEFAULT_FROM_DATE = null;
  public static final String nl = System.getProperty("line.separator");
  /**
   * Double quote used when writing quoted string options into the generated Calendar.setup
   * scripts.
   */
  public static final String Q = "\"";
  /**
   * Request parameter names returned by getExportedParamList for monthrangefilter. The array
   * itself is handed out, so a caller that changes it changes it for every later caller.
   */
  private static String[] exportedParams = {"fromdate","todate"};
  /**
   * First-day strings, in year-month-01 form with an unpadded month, for the sixteen months
   * offered by month_to_month_filter, with index 0 being the current month. The list stays null
   * until populateMonthTables has run, and getSearchQueryFilter reads whatever the latest render
   * left here.
   */
  private static ArrayList<String> fromMonthDates = null;
  /**
   * Last-day strings with the same indexes as fromMonthDates, for example year-2-29 for February
   * of a leap year.
   */
  private static ArrayList<String> toMonthDates = null;
  /**
   * Option labels as {month abbreviation, year}, sixteen rows. The array is allocated on the first
   * populateMonthTables call and overwritten on every later call.
   */
  private static String[][] monthOptions = null;
  /**
   * Optimized id of the text input of the autocomplete filter currently being rendered.
   * appendAjaxAutocompleteScript reads it to name the element whose starting value is captured in
   * the page script.
   */
  private static String currentAjaxField = null;
  /**
   * Suffix for the generated availvalueN JavaScript variables. It is incremented after each
   * autocomplete script, so two filters never share a variable name.
   */
  private static int availValueIndex = 1;
  /**
   * Server date, as dd/MM/yyyy, on which the relative default from date was computed.
   * refreshDefaultFromDate re-runs initialize when this differs from today. It stays null when
   * FROM_DATE is empty or missing, and in that case no refresh ever happens.
   */
  private static String defaultFromDay = null;

  /**
   * Reads the default start date (DEMO_DATA_TO) and the default from date (FROM_DATE,
   * FROM_DATE_VALUE for "Custom") from the project_properties table and registers the filters.
   */
  public static void initialize()
  {
      ResultSet rs = null;
      ResultSet result_set2 = null;
      ResultSet result_set3= null;
      String from_value = "";
      // sdf parses the property values and also strips the time of day by formatting and
      // re-parsing; sdfDb is only used for custom from dates written with dashes.
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
      SimpleDateFormat sdfDb = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
      try
      {
          // DEMO_DATA_TO is expected as dd/MM/yyyy, possibly followed by " 00:00:00", which is
          // removed before parsing. A parse failure jumps straight to the catch, so the FROM_DATE
          // lookup below is skipped as well.
          rs = DatabaseUtil.getResultSet("SELECT PROP_VALUE from project_properties where PROP_NAME='DEMO_DATA_TO'");
          if (rs.next())
          {
                if(rs.getString("PROP_VALUE") != null && rs.getString("PROP_VALUE").length() > 0)
                {
                    DEFAULT_START_DATE = sdf.parse(rs.getString("PROP_VALUE").replaceAll(" 00:00:00",""));
                }
          }
        // FROM_DATE holds a keyword naming how the default from date is derived from today. It is
        // trimmed, and it is compared without regard to case.
        result_set2 = DatabaseUtil.getResultSet("SELECT PROP_VALUE from project_properties where PROP_NAME='FROM_DATE'");
        if(result_set2.next())
        {
            if(result_set2.getString("PROP_VALUE") != null && result_set2.getString("PROP_VALUE").length() > 0)
            {
                from_value = result_set2.getString("PROP_VALUE").trim();
            }
            if(from_value != null && from_value.length() > 0)
            {
                // defaultFromDay is recorded before the keyword is matched. Even an unrecognised
                // keyword therefore turns on the daily refresh check.
                Date dt = new Date(); //make it as a date object
                defaultFromDay = sdf.format(dt);
                Calendar cal = Calendar.getInstance();
                cal.setTime(dt);
                if(from_value.equalsIgnoreCase("Today"))
                {
                    // Formatting and re-parsing through sdf drops the time of day, so every branch
                    // below yields a date at midnight.
                    DEFAULT_FROM_DATE = sdf.parse(sdf.format(dt));
                }
                else if(from_value.equalsIgnoreCase("Week"))
                {
                    // DAY_OF_WEEK counts Sunday as 1, so subtracting (day - 1) lands on this
                    // week's Sunday. On a Wednesday (4) the calendar moves back 3 days.
                    cal.add(Calendar.DAY_OF_WEEK,-cal.get(Calendar.DAY_OF_WEEK)+1);
                    DEFAULT_FROM_DATE = sdf.parse(sdf.format(cal.getTime()));
                }
                else if(from_value.equalsIgnoreCase("Month"))
                {
                    // Moves back to the 1st of the month: on the 17th it adds -16 days.
                    cal.add(Calendar.DATE,-cal.get(Calendar.DAY_OF_MONTH)+1);
                    DEFAULT_FROM_DATE = sdf.parse(sdf.format(cal.getTime()));
                }
                else if(from_value.equalsIgnoreCase("LastYear"))
                {
                    // Example: 15 June of year Y becomes 15 June of Y-1. DAY_OF_YEAR is then 166
                    // in a non-leap year, so stepping back 165 days gives 1 January of Y-1.
                    cal.add(Calendar.YEAR,-1);
                    cal.add(Calendar.DAY_OF_YEAR,-cal.get(Calendar.DAY_OF_YEAR)+1);
                    DEFAULT_FROM_DATE = sdf.parse(sdf.format(cal.getTime()));
                }
                else if(from_value.equalsIgnoreCase("LastWeek"))
                {
                    // Steps back (day of week + 6) days, which lands on the Sunday of the previous
                    // week. On a Wednesday (4) that is 10 days: three to reach this Sunday and
                    // seven more.
                    cal.add(Calendar.DAY_OF_WEEK,-(cal.get(Calendar.DAY_OF_WEEK)+ 6));
                    DEFAULT_FROM_DATE = sdf.parse(sdf.format(cal.getTime()));
                }
                else if(from_value.equalsIgnoreCase("LastMonth"))
                {
                    // One month back, then back to that month's 1st, giving the first day of the
                    // previous month.
                    cal.add(Calendar.MONTH,-1);
                    cal.add(Calendar.DATE,-cal.get(Calendar.DAY_OF_MONTH)+1);
                    DEFAULT_FROM_DATE = sdf.parse(sdf.format(cal.getTime()));
                }
                else if(from_value.equalsIgnoreCase("CalYr"))
                {
                    // Steps back to day 1 of the year, which is 1 January of the current year.
                    cal.add(Calendar.DAY_OF_YEAR,-cal.get(Calendar.DAY_OF_YEAR)+1);
                    DEFAULT_FROM_DATE = sdf.parse(sdf.format(cal.getTime()));
                }
                else if(from_value.equalsIgnoreCase("FinYr"))
                {

                    // The financial year starts on 1 April. Months 1 to 3 belong to the year that
                    // began the previous April, so February of Y gives 01/04/Y-1 and May of Y
                    // gives 01/04/Y.
                    int cur_year = cal.get(Calendar.YEAR);
                    int cur_mnth = cal.get(Calendar.MONTH)+1;
                        String fin = "01/04/"+cur_year;

                        if(cur_mnth < 4)
                                fin = "01/04/"+(cur_year-1);

                        DEFAULT_FROM_DATE =sdf.parse(fin);
                }
                else if(from_value.equalsIgnoreCase("LastYearFT"))
                {
                    // The FT variants step back a fixed span from today instead of snapping to the
                    // start of a period: the same day one year earlier here, 30 days and 7 days in
                    // the next two branches.
                    cal.add(Calendar.YEAR,-1);
                    DEFAULT_FROM_DATE = sdf.parse(sdf.format(cal.getTime()));
                }
                else if(from_value.equalsIgnoreCase("LastMonthFT"))
                {
                    cal.add(Calendar.DATE,-30);
                    DEFAULT_FROM_DATE = sdf.parse(sdf.format(cal.getTime()));
                }
                else if(from_value.equalsIgnoreCase("LastWeekFT"))
                {
                    cal.add(Calendar.DAY_OF_WEEK,-7);
                    DEFAULT_FROM_DATE = sdf.parse(sdf.format(cal.getTime()));
                }
                else if(from_value.equalsIgnoreCase("Custom"))
                {
                    // Custom reads FROM_DATE_VALUE. A dash after the first character selects
                    // yyyy-MM-dd and anything else is parsed as dd/MM/yyyy. If the row is missing,
                    // DEFAULT_FROM_DATE keeps its previous value.
                    result_set3 = DatabaseUtil.getResultSet("SELECT PROP_VALUE from project_properties where PROP_NAME='FROM_DATE_VALUE'");
                    if(result_set3.next())
                    {
                       String cstom_fdate = result_set3.getString("PROP_VALUE");

                       if(cstom_fdate.indexOf('-') > 0)
                       {
                           DEFAULT_FROM_DATE = sdfDb.parse(cstom_fdate);
                       }else
                       {

                       DEFAULT_FROM_DATE = sdf.parse(cstom_fdate);

                       }



                    }
                }
            }
        }
      }
      catch(Exception e)
      {
        // Any failure is logged at INFO. Fields assigned before the failure keep their values, and
        // the registration below still runs.
        logger.log(Level.INFO, "Exception",e);
      }
      finally
      {
        // Each result set is closed in its own try, so a failure while closing one does not stop
        // the others from being closed.
        if(rs!=null)
          try{ DatabaseUtil.closeResultSet(rs);} catch(Exception e){logger.log(Level.INFO, "Exception", e);}
        if(result_set2!=null)
          try{ DatabaseUtil.closeResultSet(result_set2);} catch(Exception e){logger.log(Level.INFO, "Exception",e);}
         if(result_set3!=null)
          try{ DatabaseUtil.closeResultSet(result_set3);} catch(Exception e){logger.log(Level.INFO, "Exception",e);}
      }

    // Runs on every initialize call, including the daily reruns from refreshDefaultFromDate. The
    // same names are then registered again with a fresh instance.
    CommonWebFilterCodeGenerator codeGen = new CommonWebFilterCodeGenerator();
    WebUtil.registerFilterCodeInterface("monthrangefilter", codeGen);
    WebUtil.registerFilterCodeInterface("monthrangefilter_dt", codeGen);
    WebUtil.registerFilterCodeInterface("month_to_month_filter", codeGen);
    WebUtil.registerFilterCodeInterface("common_report_fw_ajax_filter", codeGen);
    WebUtil.registerFilterCodeInterface("datetimefilter",codeGen);
    WebUtil.registerFilterCodeInterface("datedivfilter",codeGen);
    WebUtil.registerFilterCodeInterface("monthtodatefilter",codeGen);
    WebUtil.registerFilterCodeInterface("daterangefilter",codeGen);

    // lookupKeys is only created here. initialize must therefore run before the Ajax filter branch
    // handles a non-numeric key value, because that branch looks the value up in lookupKeys.
    initLookupKeys();
  }
  // abstract methods
  @Override
  public String getWebFilterHtml(HttpServletRequest req, String filterName, String columnName) throws Exception
  {
    // Returns the table cells for the named filter, or null for names it does not handle;
    // columnName is used only by the Ajax branch. monthrangefilter and monthrangefilter_dt render
    // identical date-only pickers and differ only in the SQL built by getSearchQueryFilter.
    if("monthrangefilter".equals(filterName) || "monthrangefilter_dt".equals(filterName))
    {
      String fromdate = req.getParameter("fromdate");
      String todate = req.getParameter("todate");

      // With true the result is [from display, to display, from DB, to DB]. Missing or unreadable
      // parameters fall back to the default dates.
      String[] dateRange = getDateRangeStandard(fromdate, todate, true);
      String thisfromdate = dateRange[0];
      String thistodate = dateRange[1];
      String fromdate_formatted = dateRange[2]; //in DB format
      String todate_formatted = dateRange[3]; //in DB format
      StringBuilder bufHTML = new StringBuilder();

      bufHTML.append("<td class=\"fontBlackBold\" align=\"center\" nowrap> ");

      String filterTitle = CommonReportUtil.getMrbDateFilterTitle();
      // The title gets its own cell only when one is configured; otherwise the From label opens
      // the first cell.
      if(!"".equals(filterTitle))
      {
        bufHTML.append(CommonReportUtil.getFormatedDescription(filterTitle));
        bufHTML.append("</td><td class=\"fontBlackBold\" align=\"center\" valign=\"middle\" nowrap>");
      }
      bufHTML.append("<font color=\"#153B61\">" + Lang.get("reports.common.from.date") + " :</font></td>");
      // The hidden input carries yyyy-MM-dd, the format getDateRange parses on submit, while the
      // span shows dd/MM/yyyy. The ifFormat and daFormat given to Calendar.setup below mirror
      // these two formats, so a change on one side needs the same change on the other.
      bufHTML.append("<td><input name=\"fromdate\" type=\"hidden\" id=\"fromdate\" value=\"" + fromdate_formatted + "\"  readonly>");
      bufHTML.append("<span id=\"fromdate_display\" style=\"width:80px\" class=\"formStyleTextarea\" name=\"fromdate_display\" >" + thisfromdate + "</span>");
      // The icon ids onceDateIcon and twiceDateIcon are the buttons named in the setup scripts.
      // Each inline script comes after the elements it references, because it runs while the page
      // is being parsed.
      bufHTML.append(" <img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon\" width=16 height=16 border=0 align=\"absmiddle\">");
      bufHTML.append(nl); bufHTML.append("<script type=\"text/javascript\">");
      bufHTML.append(nl); bufHTML.append("    Calendar.setup({");
      bufHTML.append(nl); bufHTML.append("inputField     :    "+ Q +"fromdate"+ Q +",  ");
      bufHTML.append(nl); bufHTML.append("displayArea    :    "+ Q +"fromdate_display"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("ifFormat       :    "+ Q + "%Y-%m-%d"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("daFormat       :    "+ Q + "%d/%m/%Y"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("button         :    "+ Q +"onceDateIcon"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("align          :    "+ Q + "Bl"+ Q +",   ");
      bufHTML.append(nl); bufHTML.append("singleClick    :    true ");
      bufHTML.append(nl); bufHTML.append("});");
      bufHTML.append("</script></td>");

      bufHTML.append("<td class=\"fontBlackBold\" align=\"center\" valign=\"middle\" nowrap><font color=\"#153B61\">" + Lang.get("reports.common.to.date") + " :</font></td>");
      bufHTML.append("<td><input name=\"todate\" type=\"hidden\" id=\"todate\" value=\""+todate_formatted+"\"  readonly>");
      bufHTML.append("<span id=\"todate_display\" style=\"width:80px\" class=\"formStyleTextarea\" name=\"todate_display\" >" + thistodate + "</span>");


      bufHTML.append(" <img src=\"images/date_time.gif\" title=\"To Date\" class=\"imagecur\" id=\"twiceDateIcon\" width=16 height=16 border=0 align=\"absmiddle\">");
      bufHTML.append(nl); bufHTML.append("<script type=\"text/javascript\">");
      bufHTML.append(nl); bufHTML.append("    Calendar.setup({");
      bufHTML.append(nl); bufHTML.append("inputField     :    "+ Q +"todate"+ Q +",  ");
      bufHTML.append(nl); bufHTML.append("displayArea    :    "+ Q +"todate_display"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("ifFormat       :    "+ Q + "%Y-%m-%d"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("daFormat       :    "+ Q + "%d/%m/%Y"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("button         :    "+ Q +"twiceDateIcon"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("align          :    "+ Q + "Bl"+ Q +",   ");
      bufHTML.append(nl); bufHTML.append("singleClick    :    true ");
      bufHTML.append(nl); bufHTML.append("});");
      bufHTML.append("</script>");
      bufHTML.append("</td>");

      return bufHTML.toString();
    }
    else if("datetimefilter".equals(filterName) || "datetimefilter_dt".equals(filterName) )
    {
      String fromdate = req.getParameter("fromdate");
      String todate = req.getParameter("todate");

      // Date-time variant: the helper formats include HH:mm:ss, matching the %H:%M:%S in ifFormat
      // and daFormat, and showsTime with timeFormat 24 makes the picker offer a 24-hour time.
      String[] dateRange = getDateTimeRangeStandard(fromdate, todate, true);
      String thisfromdate = dateRange[0];
      String thistodate = dateRange[1];
      String fromdate_formatted = dateRange[2]; //in DB format
      String todate_formatted = dateRange[3]; //in DB format
      StringBuilder bufHTML = new StringBuilder();

      bufHTML.append("<td class=\"fontBlackBold\" align=\"center\" nowrap> ");

      String filterTitle = CommonReportUtil.getMrbDateFilterTitle();
      if(!"".equals(filterTitle))
      {
        bufHTML.append(CommonReportUtil.getFormatedDescription(filterTitle));
        bufHTML.append("</td><td class=\"fontBlackBold\" align=\"center\" valign=\"middle\" nowrap>");
      }
      bufHTML.append("<font color=\"#153B61\">" + Lang.get("reports.common.from.date") + " :</font></td>");
      bufHTML.append("<td><input name=\"fromdate\" type=\"hidden\" id=\"fromdate\" value=\"" + fromdate_formatted + "\"  readonly>");
      bufHTML.append("<span id=\"fromdate_display\" style=\"width:80px\" class=\"formStyleTextarea\" name=\"fromdate_display\" >" + thisfromdate + "</span>");
      bufHTML.append(" <img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon\" width=16 height=16 border=0 align=\"absmiddle\">");
      bufHTML.append(nl); bufHTML.append("<script type=\"text/javascript\">");
      bufHTML.append(nl); bufHTML.append("    Calendar.setup({");
      bufHTML.append(nl); bufHTML.append("inputField     :    "+ Q +"fromdate"+ Q +",  ");
      bufHTML.append(nl); bufHTML.append("displayArea    :    "+ Q +"fromdate_display"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("ifFormat       :    "+ Q + "%Y-%m-%d %H:%M:%S"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("daFormat       :    "+ Q + "%d/%m/%Y %H:%M:%S"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("button         :    "+ Q +"onceDateIcon"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("align          :    "+ Q + "Bl"+ Q +",   ");
      bufHTML.append(nl); bufHTML.append("singleClick    :    true, ");
      bufHTML.append(nl); bufHTML.append("showsTime      :    true,  timeFormat    : 24 ");

      bufHTML.append("});");
      bufHTML.append("</script></td>");

      bufHTML.append("<td class=\"fontBlackBold\" align=\"center\" valign=\"middle\" nowrap><font color=\"#153B61\">" + Lang.get("reports.common.to.date") + " :</font></td>");
      bufHTML.append("<td><input name=\"todate\" type=\"hidden\" id=\"todate\" value=\""+todate_formatted+"\"  readonly>");
      bufHTML.append("<span id=\"todate_display\" style=\"width:80px\" class=\"formStyleTextarea\" name=\"todate_display\" >" + thistodate + "</span>");


      bufHTML.append(" <img src=\"images/date_time.gif\" title=\"To Date\" class=\"imagecur\" id=\"twiceDateIcon\" width=16 height=16 border=0 align=\"absmiddle\">");
      bufHTML.append(nl); bufHTML.append("<script type=\"text/javascript\">");
      bufHTML.append(nl); bufHTML.append("    Calendar.setup({");
      bufHTML.append(nl); bufHTML.append("inputField     :    "+ Q +"todate"+ Q +",  ");
      bufHTML.append(nl); bufHTML.append("displayArea    :    "+ Q +"todate_display"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("ifFormat       :    "+ Q + "%Y-%m-%d %H:%M:%S"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("daFormat       :    "+ Q + "%d/%m/%Y %H:%M:%S"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("button         :    "+ Q +"twiceDateIcon"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("align          :    "+ Q + "Bl"+ Q +",   ");
      bufHTML.append(nl); bufHTML.append("singleClick    :    true, ");
      bufHTML.append(nl); bufHTML.append(" showsTime     :     true,  timeFormat     : 24 ");

      bufHTML.append("});");
      bufHTML.append("</script>");
      bufHTML.append("</td>");

      return bufHTML.toString();
    }
    else if("monthtodatefilter".equals(filterName))
    {
      String fromdate = req.getParameter("fromdate");
      String todate = req.getParameter("todate");

      // When parameters are missing, the from date defaults to the first day of the to date's
      // month, not to FROM_DATE or to 30 days back.
      String[] dateRange = getMonthToDateRangeStandard(fromdate, todate, true);
      String thisfromdate = dateRange[0];
      String thistodate = dateRange[1];
      String fromdate_formatted = dateRange[2]; //in DB format
      String todate_formatted = dateRange[3]; //in DB format
      StringBuilder bufHTML = new StringBuilder();

      bufHTML.append("<td class=\"fontBlackBold\" align=\"center\" nowrap> ");

      String filterTitle = CommonReportUtil.getMrbDateFilterTitle();
      if(!"".equals(filterTitle))
      {
        bufHTML.append(CommonReportUtil.getFormatedDescription(filterTitle));
        bufHTML.append("</td><td class=\"fontBlackBold\" align=\"center\" valign=\"middle\" nowrap>");
      }
      bufHTML.append("<font color=\"#153B61\">" + Lang.get("reports.common.from.date") + " :</font></td>");
      bufHTML.append("<td><input name=\"fromdate\" type=\"hidden\" id=\"fromdate\" value=\"" + fromdate_formatted + "\"  readonly>");
      bufHTML.append("<span id=\"fromdate_display\" style=\"width:80px\" class=\"formStyleTextarea\" name=\"fromdate_display\" >" + thisfromdate + "</span>");
      bufHTML.append(" <img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon\" width=16 height=16 border=0 align=\"absmiddle\">");
      bufHTML.append(nl); bufHTML.append("<script type=\"text/javascript\">");
      bufHTML.append(nl); bufHTML.append("    Calendar.setup({");
      bufHTML.append(nl); bufHTML.append("inputField     :    "+ Q +"fromdate"+ Q +",  ");
      bufHTML.append(nl); bufHTML.append("displayArea    :    "+ Q +"fromdate_display"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("ifFormat       :    "+ Q + "%Y-%m-%d"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("daFormat       :    "+ Q + "%d/%m/%Y"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("button         :    "+ Q +"onceDateIcon"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("align          :    "+ Q + "Bl"+ Q +",   ");
      bufHTML.append(nl); bufHTML.append("singleClick    :    true ");
      bufHTML.append(nl); bufHTML.append("});");
      bufHTML.append("</script></td>");

      bufHTML.append("<td class=\"fontBlackBold\" align=\"center\" valign=\"middle\" nowrap><font color=\"#153B61\">" + Lang.get("reports.common.to.date") + " :</font></td>");
      bufHTML.append("<td><input name=\"todate\" type=\"hidden\" id=\"todate\" value=\""+todate_formatted+"\"  readonly>");
      bufHTML.append("<span id=\"todate_display\" style=\"width:80px\" class=\"formStyleTextarea\" name=\"todate_display\" >" + thistodate + "</span>");
      bufHTML.append(" <img src=\"images/date_time.gif\" title=\"To Date\" class=\"imagecur\" id=\"twiceDateIcon\" width=16 height=16 border=0 align=\"absmiddle\">");
      bufHTML.append(nl); bufHTML.append("<script type=\"text/javascript\">");
      bufHTML.append(nl); bufHTML.append("    Calendar.setup({");
      bufHTML.append(nl); bufHTML.append("inputField     :    "+ Q +"todate"+ Q +",  ");
      bufHTML.append(nl); bufHTML.append("displayArea    :    "+ Q +"todate_display"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("ifFormat       :    "+ Q + "%Y-%m-%d"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("daFormat       :    "+ Q + "%d/%m/%Y"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("button         :    "+ Q +"twiceDateIcon"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("align          :    "+ Q + "Bl"+ Q +",   ");
      bufHTML.append(nl); bufHTML.append("singleClick    :    true ");
      bufHTML.append(nl); bufHTML.append("});");
      bufHTML.append("</script>");
      bufHTML.append("</td>");

      return bufHTML.toString();
    }
    else if("datedivfilter".equals(filterName))
    {
        // reportType "1" means as-on-date and "2" means between dates; getSearchQueryFilter reads
        // the same parameter.
        String reportType = req.getParameter("reportType");
     String fromdate = req.getParameter("fromdate");
      String todate = req.getParameter("todate");
      String[] dateRange = getDateRangeStandard(fromdate, todate, true);
      String thisfromdate = dateRange[0];
      String thistodate = dateRange[1];
      // The as-on picker starts with the to date's values, both for display and in DB format.
      String thisasOndate = dateRange[1];
      String fromdate_formatted = dateRange[2]; //in DB format
      String todate_formatted = dateRange[3]; //in DB format
      String asOndate_formatted= dateRange[3]; //in DB format

        StringBuilder bufHTML = new StringBuilder();
        bufHTML.append("<script>");
      // reportTypeDate_div shows exactly one of the two cells: the as-on cell for "1" and the
      // between-dates cell for anything else. It is also called once at the end of the output, so
      // the initial visibility matches the selected option.
      bufHTML.append("function reportTypeDate_div(){");
            bufHTML.append("var reportType = document.getElementById(\"reportType\").value;");
      bufHTML.append("var\tasOnDate=document.getElementById(\"asOnDateDiv\"); ");
      bufHTML.append("var\tbtwDate=document.getElementById(\"btwDate\"); ");
      bufHTML.append("if(reportType==\"1\"){ ");
      bufHTML.append("asOnDate.style.display=\"table-cell\"; ");
      bufHTML.append("btwDate.style.display=\"none\"; ");
      bufHTML.append("}else{ ");
      bufHTML.append("asOnDate.style.display=\"none\"; ");
      bufHTML.append("btwDate.style.display=\"table-cell\"; ");
      bufHTML.append("} ");
      bufHTML.append("}</script>");

        bufHTML.append(" <td class=\"fontBlackBold\">Report Type </td> <td> ");

      bufHTML.append("<Select name=\"reportType\" id=\"reportType\" onchange=\"javascript:reportTypeDate_div();\" class=\"selectStyleBorder\">");

      // When reportType is absent, neither option is marked selected and the browser shows the
      // first one, As On Date. The final call to reportTypeDate_div then displays the as-on cell
      // to match.
      if("1".equals(reportType)){
         bufHTML.append("<option value=\"1\" class=\"formStyleTextNB1\" selected>As On Date</option>");
      }else{
         bufHTML.append("<option value=\"1\" class=\"formStyleTextNB1\">As On Date</option>");
      }

      if("2".equals(reportType)){
          bufHTML.append("<option value=\"2\" class=\"formStyleTextNB1\" selected>Between Dates</option>");
      }else{
          bufHTML.append("<option value=\"2\" class=\"formStyleTextNB1\" >Between Dates</option>");
      }

      bufHTML.append("</select></td>");
      bufHTML.append("<td id=\"asOnDateDiv\" class=\"fontBlackBold\">");


       bufHTML.append("As on Date : <input class=\"formStyleTextarea\" name=\"asOndate\" type=\"hidden\" id=\"asOndate\" value=\""+asOndate_formatted+"\" readonly> ");
      bufHTML.append("<span id=\"asOndate_display\" style=\"width:80px\" class=\"formStyleTextarea\" name=\"asOndate_display\" >" + thisasOndate + "</span>");
      bufHTML.append("&nbsp;<img src=\"images/date_time.gif\" title=\"To Date\" id=\"thriceDateIcon\" class=\"imagecur\" width=16 height=16 border=0 align=\"absmiddle\">&nbsp; ");
      bufHTML.append("<script type=\"text/javascript\">");
      bufHTML.append("Calendar.setup({\n");
      bufHTML.append("inputField     :    \"asOndate\",\n");
      bufHTML.append("displayArea    :    \"asOndate_display\", \n");
      bufHTML.append("ifFormat       :    \"%Y-%m-%d\",\n");
      bufHTML.append("daFormat       :    \"%d/%m/%Y\", \n");
      bufHTML.append("button         :    \"thriceDateIcon\",\n");
      bufHTML.append("align          :    \"Bl\",\n");
      bufHTML.append("singleClick    :    true \n");
      bufHTML.append("});\n");
      bufHTML.append("</script>");
      bufHTML.append("</td>");
      bufHTML.append("<td id=\"btwDate\" class=\"fontBlackBold\" style=\"display:none\">");
      bufHTML.append("From &nbsp;&nbsp; <input class=\"formStyleTextarea\" name=\"fromdate\" type=\"hidden\" id=\"fromdate\" value=\"" + fromdate_formatted + "\" readonly> ");
      bufHTML.append("<span id=\"fromdate_display\" style=\"width:80px\" class=\"formStyleTextarea\" name=\"fromdate_display\" >" + thisfromdate + "</span>");
       bufHTML.append("&nbsp;<img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon\" width=16 height=16 border=0 align=\"absmiddle\">");
      bufHTML.append("<script type=\"text/javascript\">");
      bufHTML.append("Calendar.setup({\n");
      bufHTML.append("inputField     :    \"fromdate\",\n");
      bufHTML.append("displayArea    :    \"fromdate_display\", \n");
      bufHTML.append("ifFormat       :    \"%Y-%m-%d\",\n");
      bufHTML.append("daFormat       :    \"%d/%m/%Y\", \n");
      bufHTML.append("button         :    \"onceDateIcon\",\n");
      bufHTML.append("align          :    \"Bl\",\n");
      bufHTML.append("singleClick    :    true \n");
      bufHTML.append("});\n");
      bufHTML.append("</script>");
     bufHTML.append("&nbsp;&nbsp; To &nbsp;&nbsp;&nbsp;<input class=\"formStyleTextarea\" name=\"todate\" type=\"hidden\" id=\"todate\" value=\""+todate_formatted+"\" readonly> ");
      bufHTML.append("<span id=\"todate_display\" style=\"width:80px\" class=\"formStyleTextarea\" name=\"todate_display\" >" + thistodate + "</span>");
      bufHTML.append("&nbsp;<img src=\"images/date_time.gif\" title=\"To Date\" id=\"twiceDateIcon\" class=\"imagecur\" width=16 height=16 border=0 align=\"absmiddle\">&nbsp;");
      bufHTML.append("<script type=\"text/javascript\">");
      bufHTML.append("Calendar.setup({\n");
      bufHTML.append("inputField     :    \"todate\",\n");
      bufHTML.append("displayArea    :    \"todate_display\", \n");
      bufHTML.append("ifFormat       :    \"%Y-%m-%d\",\n");
      bufHTML.append("daFormat       :    \"%d/%m/%Y\", \n");
      bufHTML.append("button         :    \"twiceDateIcon\",\n");
      bufHTML.append("align          :    \"Bl\",\n");
      bufHTML.append("singleClick    :    true \n");
      bufHTML.append("});\n");
      bufHTML.append("</script></td>");
      bufHTML.append("<td><input type=\"hidden\" name=\"submitButton\" value=\"\" id=\"submitButton\"><input type=\"button\" name=\"submitAction\" onclick=\"javascript:submit();\" value=\"Go\" class=\"formStylebuttonAct\"></td>");
      bufHTML.append("<script>");
      bufHTML.append("reportTypeDate_div();");
      bufHTML.append("</script>");
      return bufHTML.toString();

    }else if("daterangefilter".equals(filterName))
    {
        StringBuilder bufHTML = new StringBuilder(1024);
        // Selected range name. When absent it is Today, both for choosing the selected option and
        // for keeping the custom pickers hidden.
        String drange = req.getParameter("daterange");
        if(drange==null)
            drange = "Today";
        bufHTML.append("<script>\n");
    // getDateDisp with 'D' returns d/m/yyyy for the display spans; any other flag returns yyyy-m-d
    // for the hidden inputs. Neither is zero-padded, so the 5th of March of Y gives 5/3/Y or
    // Y-3-5.
    bufHTML.append("function getDateDisp(d,dateFormat){ \n var dd = d.getDate(); \n var mm = d.getMonth()+1; ");
    bufHTML.append("\n var yyyy = d.getFullYear(); ");
    bufHTML.append("\n var thisdate=''; ");
    bufHTML.append("\n if(dateFormat=='D'){ \n  thisdate = dd+'/'+mm+'/'+yyyy; \n }else{ \n thisdate = yyyy+'-'+mm+'-'+dd; \n } \n return thisdate; \n} \n");

    // day number within the financial year starting on April 1
    bufHTML.append("function dayofyear(d) {   // d is a Date object \n");
    bufHTML.append("var yn = d.getFullYear(); \n");
    bufHTML.append("var ynn = yn; \n");
    bufHTML.append("var mn = d.getMonth(); \n");
    bufHTML.append("if (mn > 2) {yn=yn; \n");
    bufHTML.append("if (dn != 31) {ynn=ynn; \n } else {ynn=ynn+1;\n } } else {yn=yn-1; \n ynn=ynn;\n} \n");
    bufHTML.append("var dn = d.getDate(); \n");
    bufHTML.append("var d1 = new Date(yn,3,1,12,0,0); // noon on Apr. 1 \n");
    bufHTML.append("var d2 = new Date(ynn,mn,dn,12,0,0); // noon on input date \n");
    // Both dates are set at noon, so a daylight-saving shift of one hour disappears in Math.round.
    // 864e5 is the number of milliseconds in a day. From 1 April to 3 April the difference is 2,
    // which is returned as day 3.
    bufHTML.append("var ddiff = Math.round((d2-d1)/864e5); \n");
    bufHTML.append("return ddiff+1; } \n");

    // returns the [from, to] dates of the selected range
    bufHTML.append("function addDate(type){ \n");
    // addDate returns [from, to] Date objects for a range name. The branches rely on JavaScript
    // Date rolling out-of-range day numbers into neighbouring months.
    bufHTML.append(" var d=new Date(); \n");
    bufHTML.append(" var dd = d.getDate(); ");
    bufHTML.append("\n var mm = d.getMonth()+1; ");
    bufHTML.append("\n var yyyy = d.getFullYear(); ");
    bufHTML.append("\n var thisdate=''; ");
    bufHTML.append("\n var datearr=[]; ");
    bufHTML.append("\n if(type=='Yesterday'){ ");
    bufHTML.append("\n    var yest=new Date(d.getFullYear(), d.getMonth(), d.getDate() - 1); ");
    bufHTML.append("\n    datearr[0]= yest; ");
    bufHTML.append("\n    datearr[1]= yest; ");
    bufHTML.append("\n }else if(type=='Week'){ ");
    // getDay is 0 on Sunday, so this week runs from Sunday to today, like initialize's Week
    // keyword.
    bufHTML.append("\n var week=new Date(d.getFullYear(), d.getMonth(), d.getDate() - d.getDay()); ");
    bufHTML.append("\n datearr[0]= week; ");
    bufHTML.append("\n datearr[1]= d; ");
    bufHTML.append("\n }else if(type=='LastWeek'){ ");
    // On Wednesday the 17th (getDay 3), last week runs from the 7th (17-3-7) to the 13th (17-3-1),
    // that is Sunday to Saturday.
    bufHTML.append("\n var lstweekfrom=new Date(d.getFullYear(), d.getMonth(), d.getDate() - d.getDay() -7); ");
    bufHTML.append("\n var lstweekto=new Date(d.getFullYear(), d.getMonth(), d.getDate() - d.getDay() -1); ");
    bufHTML.append("\n datearr[0]= lstweekfrom; ");
    bufHTML.append("\n datearr[1]= lstweekto; ");
    bufHTML.append("\n }else if(type=='Month'){ ");
    // d.getDate() - d.getDate() + 1 is always day 1, so the range runs from the 1st of this month
    // to today.
    bufHTML.append("\n var month=new Date(d.getFullYear(), d.getMonth(), d.getDate() - d.getDate()+1); ");
    bufHTML.append("\n datearr[0]= month; ");
    bufHTML.append("\n datearr[1]= d; ");
    bufHTML.append("\n }else if(type=='LastMonth'){ ");
    bufHTML.append("\n var lstmonthfrom=new Date(d.getFullYear(), d.getMonth()-1, d.getDate() - d.getDate()+1); ");
    // Day 0 of the current month rolls back to the last day of the previous month, whatever that
    // month's length.
    bufHTML.append("\n var lstmonthto=new Date(d.getFullYear(), d.getMonth(), 0); ");
    bufHTML.append("\n datearr[0]= lstmonthfrom; ");
    bufHTML.append("\n datearr[1]= lstmonthto; ");
    bufHTML.append("\n }else if(type=='Year'){ ");
    bufHTML.append("\n var dy=dayofyear(d); ");
    // Stepping back (dayofyear - 1) days lands on 1 April of the current financial year.
    bufHTML.append("\n var year=new Date(d.getFullYear(), d.getMonth(), d.getDate() - dy+1); ");
    bufHTML.append("\n datearr[0]= year; ");
    bufHTML.append("\n datearr[1]= d; ");
    bufHTML.append("\n }else if(type=='LastYear'){ ");
    bufHTML.append("\n var ly=d.getFullYear(); ");
    // lyeardy is the 31 March that ended the last completed financial year: in May of Y it is 31
    // March Y, in February of Y it is 31 March Y-1. Its dayofyear is that year's length, 365 or
    // 366. Stepping back dy-1 days reaches the opening 1 April, and stepping forward again returns
    // to 31 March.
    bufHTML.append("\n if (d.getMonth() < 3) {ly=ly-1;\n}");
    bufHTML.append("\n var lyeardy=new Date(ly, 3, 0);");
    bufHTML.append("\n var dy=dayofyear(lyeardy); ");
    bufHTML.append("\n var lstyearfrom=new Date(lyeardy.getFullYear(), lyeardy.getMonth(),lyeardy.getDate() - dy+1); ");
    bufHTML.append("\n var lstyearto=new Date(lstyearfrom.getFullYear(), lstyearfrom.getMonth(), lstyearfrom.getDate() +dy-1);");
    bufHTML.append("\n datearr[0]= lstyearfrom; ");
    bufHTML.append("\n datearr[1]= lstyearto; ");
    bufHTML.append("\n }else{ ");
    // Any other name, Custom included, gives the 1st of the current month to today.
    bufHTML.append("\n var c=new Date(d.getFullYear(), d.getMonth(), 1); ");
    bufHTML.append("\n datearr[0]= c; ");
    bufHTML.append("\n datearr[1]= d; ");
    bufHTML.append("\n }");
    bufHTML.append("\n return datearr; ");
    bufHTML.append("\n}\n");




    // setdaterange is the select's onchange handler. It writes yyyy-m-d into the hidden fromdate
    // and todate inputs and d/m/yyyy into the display spans. It hides the dtfltr picker block for
    // each named range and shows it only for the remaining choice, Custom.
    bufHTML.append("function setdaterange(){\n");
    bufHTML.append("var drange = document.getElementById(\"daterange\").value;\n");
    bufHTML.append("var divd=document.getElementById('dtfltr'); \n");
    bufHTML.append("var fromdt='';\n");
    bufHTML.append("var todate=''; \n");
    bufHTML.append("var fromdtdisp=''; \n");
    bufHTML.append("var todatedisp=''; \n");
    bufHTML.append("if(drange!=null && drange!=''){\n");
    bufHTML.append("  if(drange=='Today'){ \n   var d = new Date(); \n");
    bufHTML.append("  fromdt=getDateDisp(d,'D'); \n");
    bufHTML.append("  fromdtdisp=getDateDisp(d,'H'); \n");
    bufHTML.append("  todate=fromdt; \n");
    bufHTML.append("  todatedisp=fromdtdisp; \n");
    bufHTML.append("  divd.style.display='none';  }else if(drange =='Yesterday'){\n   var y=addDate(drange); \n");
    bufHTML.append("   fromdt=getDateDisp(y[0],'D'); \n");
    bufHTML.append("   fromdtdisp=getDateDisp(y[0],'H'); \n");
    bufHTML.append("   todate=getDateDisp(y[1],'D'); \n");
    bufHTML.append("   todatedisp=getDateDisp(y[1],'H'); \n");
    bufHTML.append("  divd.style.display=\"none\";  }else if(drange =='Week'){\n   var weekdt=addDate(drange); \n");
    bufHTML.append("   fromdt=getDateDisp(weekdt[0],'D'); \n");
    bufHTML.append("   fromdtdisp=getDateDisp(weekdt[0],'H'); \n");
    bufHTML.append("   todate=getDateDisp(weekdt[1],'D'); \n");
    bufHTML.append("   todatedisp=getDateDisp(weekdt[1],'H'); \n");
    bufHTML.append("  divd.style.display=\"none\";  }else if(drange =='LastWeek'){\n   var lstweekdt=addDate(drange); \n");
    bufHTML.append("   fromdt=getDateDisp(lstweekdt[0],'D'); \n");
    bufHTML.append("   fromdtdisp=getDateDisp(lstweekdt[0],'H'); \n");
    bufHTML.append("   todate=getDateDisp(lstweekdt[1],'D'); \n");
    bufHTML.append("   todatedisp=getDateDisp(lstweekdt[1],'H'); \n");
    bufHTML.append("  divd.style.display=\"none\";  }else if(drange =='Month'){\n   var month=addDate(drange); \n");
    bufHTML.append("   fromdt=getDateDisp(month[0],'D'); \n");
    bufHTML.append("   fromdtdisp=getDateDisp(month[0],'H'); \n");
    bufHTML.append("   todate=getDateDisp(month[1],'D'); \n");
    bufHTML.append("   todatedisp=getDateDisp(month[1],'H'); \n");
    bufHTML.append("  divd.style.display=\"none\";  }else if(drange =='LastMonth'){\n   var lstmonth=addDate(drange); \n");
    bufHTML.append("   fromdt=getDateDisp(lstmonth[0],'D'); \n");
    bufHTML.append("   fromdtdisp=getDateDisp(lstmonth[0],'H'); \n");
    bufHTML.append("   todate=getDateDisp(lstmonth[1],'D'); \n");
    bufHTML.append("   todatedisp=getDateDisp(lstmonth[1],'H'); \n");
    bufHTML.append("  divd.style.display=\"none\";  }else if(drange =='Year'){\n   var year=addDate(drange); \n");
    bufHTML.append("   fromdt=getDateDisp(year[0],'D'); \n");
    bufHTML.append("   fromdtdisp=getDateDisp(year[0],'H'); \n");
    bufHTML.append("   todate=getDateDisp(year[1],'D'); \n");
    bufHTML.append("   todatedisp=getDateDisp(year[1],'H'); \n");
    bufHTML.append("  divd.style.display=\"none\";  }else if(drange =='LastYear'){\n   var year=addDate(drange); \n");
    bufHTML.append("   fromdt=getDateDisp(year[0],'D'); \n");
    bufHTML.append("   fromdtdisp=getDateDisp(year[0],'H'); \n");
    bufHTML.append("   todate=getDateDisp(year[1],'D'); \n");
    bufHTML.append("   todatedisp=getDateDisp(year[1],'H'); \n");
    bufHTML.append("  divd.style.display=\"none\";  }else{\n");
    bufHTML.append("  divd.style.display=\"block\";   var cust=addDate(drange); \n");
    bufHTML.append("   fromdt=getDateDisp(cust[0],'D'); \n");
    bufHTML.append("   fromdtdisp=getDateDisp(cust[0],'H'); \n");
    bufHTML.append("   todate=getDateDisp(cust[1],'D'); \n");
    bufHTML.append("   todatedisp=getDateDisp(cust[1],'H'); \n");
    bufHTML.append(" }\n");
    // $ looks up an element by id. The hidden inputs receive the dash-separated values, which the
    // server parses with the yyyy-MM-dd pattern.
    bufHTML.append(" $('fromdate').value = fromdtdisp; \n");
    bufHTML.append(" $('todate').value = todatedisp; \n");
    bufHTML.append(" document.getElementById('fromdate_display').innerHTML = fromdt; \n");
    bufHTML.append(" document.getElementById('todate_display').innerHTML = todate; \n");
    bufHTML.append("}\n");
    bufHTML.append("}\n");
    bufHTML.append("</script>\n");
    // vals are the submitted values and cvals their labels, paired by index; the loop bound of 9
    // must stay equal to the length of both arrays.
    String vals[]={"Today","Yesterday","Week","LastWeek","Month","LastMonth","Year","LastYear","Custom"};
    String cvals[]={"Today","Yesterday","This Week","Last Week","This Month","Last Month","This Financial Year","Last Financial Year","Custom"};
    bufHTML.append(" <td class=\"fontBlackBold\">");

    bufHTML.append("<select name=\"daterange\" id=\"daterange\" onchange=\"setdaterange();\">\n");
    for(int ii=0;ii<9;ii++){
        // The comparison ignores case, so an incoming "today" still selects Today.
        if(vals[ii].equalsIgnoreCase(drange)){
        bufHTML.append("<option selected value=\""+vals[ii]+"\">"+cvals[ii]+"</option>\n");
        }else{
        bufHTML.append("<option value=\""+vals[ii]+"\">"+cvals[ii]+"</option>\n");
        }

    }
    bufHTML.append("</select>\n");
    bufHTML.append("</td>");
    bufHTML.append("<td class=\"fontBlackBold\"  nowrap> ");
    String fromdate = req.getParameter("fromdate");
      String todate = req.getParameter("todate");
      String[] dateRange = null;
      // With neither date parameter, the pickers start at today and tomorrow, computed with
      // formatters passed to MultiTenantDateUtil.setSessionTimeZone. This matches the Today range
      // that getSearchQueryFilter applies when no parameters arrive.
      if(req.getParameter("fromdate")==null && req.getParameter("todate")==null){

           SimpleDateFormat sdfDb = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
           Date dtDefaultDate = new Date();
      Calendar calDefaultCal = Calendar.getInstance();
      calDefaultCal.setTime(dtDefaultDate);
      calDefaultCal.add(Calendar.DAY_OF_MONTH, 1);
      Date dt = calDefaultCal.getTime();
      MultiTenantDateUtil.setSessionTimeZone(sdfDb);
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
      MultiTenantDateUtil.setSessionTimeZone(sdf);
      String fromDt  = sdfDb.format(dtDefaultDate);
      String todateStr = sdfDb.format(dt);
      dateRange=new String[4];
      dateRange[0] = sdf.format(dtDefaultDate);
      dateRange[1] = sdfDb.format(dt);
      dateRange[2] = fromDt;
      dateRange[3] = todateStr;
      }else{
        dateRange = getDateRangeStandard(fromdate, todate, true);
      }

      String thisfromdate = dateRange[0];
      String thistodate = dateRange[1];
      String fromdate_formatted = dateRange[2]; //in DB format
      String todate_formatted = dateRange[3]; //in DB format

      // The picker block starts visible only for Custom, in line with what setdaterange toggles
      // later in the browser.
      if("Custom".equalsIgnoreCase(drange)){
          bufHTML.append("<div id=\"dtfltr\" style=\"display:block\"> ");
      }else{
        bufHTML.append("<div id=\"dtfltr\" style=\"display:none\"> ");
      }

      String filterTitle = CommonReportUtil.getMrbDateFilterTitle();
      if(!"".equals(filterTitle))
      {
        bufHTML.append(CommonReportUtil.getFormatedDescription(filterTitle));
      }
      bufHTML.append("<font color=\"#153B61\">" + Lang.get("reports.common.from.date") + " :</font>");
      bufHTML.append("<input name=\"fromdate\" type=\"hidden\" id=\"fromdate\" value=\"" + fromdate_formatted + "\"  readonly>");
      bufHTML.append("<span id=\"fromdate_display\" style=\"width:80px\" class=\"formStyleTextarea\" name=\"fromdate_display\" >" + thisfromdate + "</span>");
      bufHTML.append(" <img src=\"images/date_time.gif\" title=\"From Date\" class=\"imagecur\" id=\"onceDateIcon\" width=16 height=16 border=0 align=\"absmiddle\">");
      bufHTML.append(nl); bufHTML.append("<script type=\"text/javascript\">");
      bufHTML.append(nl); bufHTML.append("    Calendar.setup({");
      bufHTML.append(nl); bufHTML.append("inputField     :    "+ Q +"fromdate"+ Q +",  ");
      bufHTML.append(nl); bufHTML.append("displayArea    :    "+ Q +"fromdate_display"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("ifFormat       :    "+ Q + "%Y-%m-%d"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("daFormat       :    "+ Q + "%d/%m/%Y"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("button         :    "+ Q +"onceDateIcon"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("align          :    "+ Q + "Bl"+ Q +",   ");
      bufHTML.append(nl); bufHTML.append("singleClick    :    true ");
      bufHTML.append(nl); bufHTML.append("});");
      bufHTML.append("</script>&nbsp;");

      bufHTML.append("<font color=\"#153B61\">" + Lang.get("reports.common.to.date") + " :</font>");
      bufHTML.append("<input name=\"todate\" type=\"hidden\" id=\"todate\" value=\""+todate_formatted+"\"  readonly>");
      bufHTML.append("<span id=\"todate_display\" style=\"width:80px\" class=\"formStyleTextarea\" name=\"todate_display\" >" + thistodate + "</span>");


      bufHTML.append(" <img src=\"images/date_time.gif\" title=\"To Date\" class=\"imagecur\" id=\"twiceDateIcon\" width=16 height=16 border=0 align=\"absmiddle\">");
      bufHTML.append(nl); bufHTML.append("<script type=\"text/javascript\">");
      bufHTML.append(nl); bufHTML.append("    Calendar.setup({");
      bufHTML.append(nl); bufHTML.append("inputField     :    "+ Q +"todate"+ Q +",  ");
      bufHTML.append(nl); bufHTML.append("displayArea    :    "+ Q +"todate_display"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("ifFormat       :    "+ Q + "%Y-%m-%d"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("daFormat       :    "+ Q + "%d/%m/%Y"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("button         :    "+ Q +"twiceDateIcon"+ Q +", ");
      bufHTML.append(nl); bufHTML.append("align          :    "+ Q + "Bl"+ Q +",   ");
      bufHTML.append(nl); bufHTML.append("singleClick    :    true ");
      bufHTML.append(nl); bufHTML.append("});");
      bufHTML.append("</script>");
      bufHTML.append("</div>");
      bufHTML.append("</td>");
      return bufHTML.toString();
    }
    else if("common_report_fw_ajax_filter".equals(filterName))
    {

      // The Ajax branch needs columnName and the request attribute xreportcolfilter_ht, which maps
      // XReportColumnFieldFilter.getKeyName(column) to the filter definition. If any of these is
      // missing, it throws instead of rendering.
      String field_name = columnName;
      if (field_name == null)
      {
        throw new Exception ("Argument should not be null for common_report_fw_ajax_filter ");
      }
      HashMap xReportColFilter_ht = (HashMap) req.getAttribute("xreportcolfilter_ht");
      if (xReportColFilter_ht == null)
      {
        throw new Exception ("xreportcolfilter_ht attribute should not be null");
      }
      XReportColumnFieldFilter xcfFilter = (XReportColumnFieldFilter)xReportColFilter_ht.get(XReportColumnFieldFilter.getKeyName(field_name));
      if (xcfFilter==null)
      {
        logger.log(Level.INFO, "xreportcolfilter_ht="+ xReportColFilter_ht);
        throw new Exception ("Could not able to get XReportColumnFieldFilter for columnName = "+ field_name);
      }
      // Element ids are derived from mrf_column. For "products.product_cat_2" they are
      // products.product_cat_2_name, _code and _div, and the indicator is product_cat_2, the text
      // after the first dot (used only when the dot is not the first character). Each id then goes
      // through getOptimizedFieldName.
      String column_name = xcfFilter.mrf_column+"_name";
      String column_code = xcfFilter.mrf_column+"_code";
      String div_id = xcfFilter.mrf_column+"_div";
      String indicator_id = xcfFilter.mrf_column;
      if(indicator_id.indexOf('.')>0)
      {
          indicator_id = xcfFilter.mrf_column.substring(xcfFilter.mrf_column.indexOf(".")+1);
      }
      String column_name_alias = column_name;
      column_name = CommonReportUtil.getOptimizedFieldName(column_name);
      column_code = optimizeFieldName(column_code);
      div_id = optimizeFieldName(div_id);
      indicator_id = optimizeFieldName(indicator_id);
      currentAjaxField = column_name;
      // The text and codes from the previous submission are put back, so the filter keeps its
      // selection across reloads. Absent values become empty strings, which escapeHtml needs.
      String text_val = req.getParameter(column_name);
      String lcode_val = req.getParameter(column_code);
      if (text_val == null)
      {
        text_val = "";
      }
      if (lcode_val == null)
      {
        lcode_val = "";
      }

      // WebUtil.lov_cols is a '#'-joined list that grows with every Ajax filter rendered. The key
      // columns below can only reference a field whose code id is already in it, that is this
      // filter or one rendered earlier.
      WebUtil.lov_cols += "#"+column_code;
      WebUtil.lov_cols_names += ","+column_name;
      String lov_cols_and_key = WebUtil.lov_cols;
      String mrf_wherekeyfield = "";
      if (xcfFilter.mrf_wherekeyfield != null)
      {
        // The where key and the table name go into a query string, so they are URL-encoded here;
        // mrf_fldnames and mrf_keyfield are appended as they are.
        mrf_wherekeyfield = URLEncoder.encode(xcfFilter.mrf_wherekeyfield);
      }
      String resourceName = (String)req.getAttribute("resource_name");
      String res_str = "";
      if (resourceName != null)
      {
        res_str = "&resource_name="+resourceName;
      }
      String mrf_tabname= "";
      if (xcfFilter.mrf_tabname != null)
      {
        mrf_tabname = URLEncoder.encode(xcfFilter.mrf_tabname);
      }

      String column_key_str = "";
      String mrf_rel_keyfield =  xcfFilter.mrf_rel_keyfield;
      // When set and not "0", mrf_rel_keyfield lists dependencies as column@value entries
      // separated by '#'. Each entry becomes a key_column_N, and possibly a key_value_N, parameter
      // numbered from 1.
      if(mrf_rel_keyfield!=null && mrf_rel_keyfield.trim().length()>0 && !"0".equals(mrf_rel_keyfield))
      {
        String[] key_columns = mrf_rel_keyfield.split("#");
        //status_code@'1'#
        int iColumns = key_columns.length;
        column_key_str = "&no_of_key_columns="+iColumns;
        for(int i=0; i< iColumns; i++)
        {
          boolean isParam = true;
          String[] column_key = key_columns[i].split("@");
          if(column_key.length < 2){ logger.log(Level.INFO, "ERROR: Unexpected value for key_columns[" + i + "]="+ key_columns[i]);}
          String key_column1 = column_key[0].trim();
          String key_column_val_1 = column_key[1].trim();

          // A value that parses as an int is a literal and is kept as written (isParam). Any other
          // value names another filter field, whose current browser value is sent when the request
          // is made.
          try{
              Integer.parseInt(key_column_val_1);
              logger.log(Level.INFO,"INFO : Found the Key value \""+key_column_val_1+
                      "\" is Low Version Outlet for the Ajax \""+xcfFilter.mrf_tblname_desc+"\"");
          }catch(Exception e){
              // Values listed in lookupKeys are used in lower case. Any other value becomes the
              // upper-cased, optimized id of that field's hidden code input; for example, region
              // becomes the upper-cased optimized form of region_code.
              if (lookupKeys.get(key_column_val_1.toLowerCase()) != null)
                key_column_val_1 = key_column_val_1.toLowerCase();
              else
              {
                key_column_val_1=key_column_val_1+"_code";
                key_column_val_1=optimizeFieldName(key_column_val_1);
                  key_column_val_1=key_column_val_1.toUpperCase();
              }
              isParam = false;
          }

          // Dropping the leading '#' and splitting leaves the code ids rendered so far; a single
          // id with no '#' becomes a one-element array.
          String lov_column = lov_cols_and_key.replaceFirst("#","");
          String[] lov_cols_names = null;
          if(lov_column != null && lov_column.trim().length()>0)
          {
            if(lov_column.indexOf('#')>=0)
            {
              lov_cols_names = lov_column.split("#");
            }
            else{
              lov_cols_names = new String[1];
              lov_cols_names[0] = lov_column;
            }
          }
          // The match ignores case. A key whose value is not among those ids still sends
          // key_column_N, but no key_value_N.
          boolean found = false;
          for(int k=0; k< lov_cols_names.length; k++)
          {
            if(key_column_val_1.equalsIgnoreCase(lov_cols_names[k]))
            {
              found =true;
              break;
            }
          }
          column_key_str += "&key_column_"+(i+1)+"="+key_column1;
          if(found)
          {
            // For a field reference, the value is the text $F('ID'). appendAjaxAutocompleteScript
            // rewrites it into a read of that input at request time, so region@region yields
            // key_value_1 taken live from the region code input.
            if(!isParam)
              column_key_str += "&key_value_"+(i+1)+"=$F('"+key_column_val_1+"')";
            else
              column_key_str += "&key_value_"+(i+1)+"="+key_column_val_1;
          }
        }
      }
      String category_str = "";

      //for instance, xcfFilter.mrf_column = "products.product_cat_2",
      //only products.product_cat_1 is populated,
      //if we pick a category-level-2 , category-level-1 should also come-up filtered.

      //TODO: this block should be generalized, currently its for Item Category
      try
      {
        // Category levels: for products.product_cat_2 the suffix after the last '_' is 2, so
        // levels 2 and above add current_column and category_flag=true. Level 1 adds nothing, and
        // a non-numeric suffix is logged and ignored.
        if(xcfFilter.mrf_column.toUpperCase().indexOf("_CAT")>0)
        {//we have to check-out the last & second last values (example : product_cat_1, product_cat_2)
          String str = xcfFilter.mrf_column.substring(xcfFilter.mrf_column.lastIndexOf('_')+1);
          int cat_lvl = Integer.parseInt(str);
          if((cat_lvl - 1) > 0)
          {
            category_str += "&current_column="+ xcfFilter.mrf_column;
            category_str += "&category_flag=true";
          }
        }
      }
      catch (Exception ce)
      {
        logger.log(Level.INFO, "Exception",ce);
      }

      // The addParametersToRequest callback appends this string to every autocomplete request. It
      // holds the field names, table and key, an optional where key, the resource, the key
      // columns, the category flags, and ajax_field naming the input.
      String client_query_str = "mrf_fldnames="+ xcfFilter.mrf_fldnames +
      "&mrf_tabname="+mrf_tabname +
      "&mrf_keyfield="+ xcfFilter.mrf_keyfield;

      if(!"".equals(mrf_wherekeyfield))
      {
        client_query_str += "&mrf_wherekeyfield="+ mrf_wherekeyfield;
      }
      client_query_str += res_str + column_key_str + category_str;
      client_query_str += "&ajax_field="+column_name;
      StringBuilder bufHTML = new StringBuilder(1024);
      //std_html
      bufHTML.append("<td class=\"fontBlackBold\" width=\"120\" nowrap align=\"left\"> ");
      // The caption cell shows the definition's mrf_tblname_desc through
      // CommonReportUtil.getFormatedDescription.
      bufHTML.append( CommonReportUtil.getFormatedDescription(xcfFilter.mrf_tblname_desc));
      bufHTML.append("</td><td> ");

      //Ajax Engine to load the Data.
      bufHTML.append("<input type=\"text\" align=\"center\" width=\"100\" id=\""+ column_name + "\" value=" + Q + escapeHtml(text_val) + Q + " name=" + Q + column_name + Q + " class=\"form-autocomplete\" style=\"width:200px\"/>").append(nl);
      bufHTML.append("</td><td><span id=\"indicator_" + indicator_id +"\" style=\"display: none\"> <img src=\"images/ajax-loader.gif\"/> </span></td><td>").append(nl);
      // The text input and the hidden code input both receive submitted values through escapeHtml,
      // because those values are written inside double-quoted attributes.
      bufHTML.append("<input type=\"hidden\" id=\"" + column_code  + "\" value=" + Q + escapeHtml(lcode_val) + Q + " name=" + Q + column_code + Q + "/>").append(nl);
      bufHTML.append("<div class=\"multiSelectAutoComplete\" id=\"" + div_id +"\"></div>");
      bufHTML.append("</td>");

      // currentAjaxField and availValueIndex are static and shared by every request. Holding the
      // class lock while setting the field and writing the script keeps each script's field name
      // and counter paired when pages are rendered at the same time.
      synchronized (CommonWebFilterCodeGenerator.class)
      {
        currentAjaxField = column_name;
        appendAjaxAutocompleteScript(req, bufHTML, column_code, client_query_str, indicator_id);
      }
      bufHTML.append("<script type=\"text/javascript\">").append(nl);
      // The autocompleter posts to commonReportFrameworkAjaxServlet.view under the context path.
      // The ',' token lets several comma-separated choices share one input. afterUpdateElement and
      // callback name the functions just generated with the same indicator_id suffix, so both must
      // use identical ids.
      bufHTML.append("new Ajax.Autocompleter('" + column_name + "', '"+div_id+"', '"+req.getContextPath()+"/commonReportFrameworkAjaxServlet.view', ").append(nl);
      bufHTML.append("{ ");
      bufHTML.append("\t\ttokens: ',', ").append(nl);
      bufHTML.append("\t\tindicator: 'indicator_" + indicator_id + "', ").append(nl);
      bufHTML.append("\t\tafterUpdateElement: addSelectedIdToHidden_" + indicator_id + ", ").append(nl);
      bufHTML.append("\t\tcallback: addParametersToRequest_" + indicator_id ).append(nl);
      bufHTML.append("}");
      bufHTML.append(");").append(nl);
      bufHTML.append("</script>").append(nl);
      return bufHTML.toString();
    }
    else if("month_to_month_filter".equals(filterName))
    {
      // The month lists are rebuilt from today's date on every render, and getSearchQueryFilter
      // later reads the lists from the most recent render.
      populateMonthTables();
      StringBuilder filterView = new StringBuilder();

      String from_month = req.getParameter("month_from");
      String to_month = req.getParameter("month_to");
      // A missing selection means index 0, the current month.
      from_month = (from_month == null)? "0" : from_month;
      to_month = (to_month == null)? "0" : to_month;

      if(monthOptions == null || monthOptions.length ==0)
      {
        logger.log(Level.INFO, "SEVERE: Required Option Value is Null!!");
        return null;
      }
      appendMonthToDateScript(filterView);
      filterView.append("<td  class=\"fontBlackBold\">").append(Lang.get("reports.common.from.date")).append(" :</td>");
      filterView.append("<td><select name=\"month_from\" onchange=\"javascript:setToDate(this);\" id=\"month_from\" class=\"selectStyleBorder\">");
      filterView.append(nl);
      appendMonthOptions(filterView, from_month);
      filterView.append("</select></td>");
      filterView.append(nl);
      filterView.append("<td  class=\"fontBlackBold\">").append(Lang.get("reports.common.to.date")).append(" :</td>");
      filterView.append("<td><select name=\"month_to\" onchange=\"javascript:checkWithFromDate(this);\" id=\"month_to\" class=\"selectStyleBorder\">");
      filterView.append(nl);
      appendMonthOptions(filterView, to_month);
      filterView.append("</select></td>");
      filterView.append(nl);
      return filterView.toString();
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns a WHERE fragment comparing fieldName with quoted values, or null when no condition
   * applies. fieldName is written into the fragment unchanged, so callers pass the column
   * expression itself.
   */
  @Override
  public String getSearchQueryFilter(HttpServletRequest req, String filterName, String columnKey, String fieldName) throws Exception
  {
    if("monthrangefilter".equals(filterName) || "monthrangefilter_dt".equals(filterName))
    {
      String fromdate = req.getParameter("fromdate");
      String todate = req.getParameter("todate");

      // With both flags false, the result is [from yyyy-MM-dd, day after to in yyyy-MM-dd], with
      // the to date left unshifted for the web reporter. Both values come from parsed dates, so
      // only reformatted dates reach the SQL.
      String[] dateRange = getDateRange(fromdate, todate, false,false);
      String fromdate_formatted = dateRange[0]; //in DB format, to use in SQL directly
      String todate_formatted = dateRange[1]; //in DB format, to use in SQL directly
      String sSQLFilter = "";

      // Database types 0, 1, 4 and 5 get a half-open range: choosing the 1st to the 10th of a
      // month gives 'Y-M-01' <= field AND 'Y-M-11' > field, covering all of the 10th. The _dt
      // variant compares against midnight timestamps, and an as_on_date attribute of "1" keeps
      // only the upper bound.
      if(ConnectionUtil.databaseType == 0 || ConnectionUtil.databaseType == 1 || ConnectionUtil.databaseType == 4 || ConnectionUtil.databaseType == 5)
      {
        if("monthrangefilter_dt".equals(filterName)){
          sSQLFilter = " '"+ fromdate_formatted +" 00:00:00'<="+ fieldName +" AND '"+ todate_formatted + " 00:00:00' > "+ fieldName + " ";
        }
        else
        {
          if(req.getAttribute("as_on_date") != null && "1".equals(req.getAttribute("as_on_date").toString().trim()))
          {
        	  sSQLFilter = " '"+ todate_formatted + "' > "+ fieldName + " ";
          }
          else
          {
        	  sSQLFilter = " '"+ fromdate_formatted +"'<="+ fieldName +" AND '"+ todate_formatted + "' > "+ fieldName + " ";
          }
        }
      }else if(ConnectionUtil.databaseType == 2){
        // Type 2 uses an inclusive upper bound on the to date returned by getDateRange.
        sSQLFilter = " '"+ fromdate_formatted +"'<="+ fieldName +" AND '"+ todate_formatted + "' >= "+ fieldName + " ";
      }
      else
      {
        // Every other database type is rejected with an exception naming the type.
        throw new Exception ("monthrangefilter not yet implemented for databaseType="+ConnectionUtil.databaseType);
      }
      return sSQLFilter;
    }
    else if("datetimefilter".equals(filterName) || "datetimefilter".equals(filterName)){
        String fromdate = req.getParameter("fromdate");
      String todate = req.getParameter("todate");

      // With false, entries 0 and 1 are the yyyy-MM-dd HH:mm:ss strings, so the exclusive upper
      // bound is the exact to time chosen.
      String[] dateRange = getDateTimeRangeStandard(fromdate, todate, false);
      String fromdate_formatted = dateRange[0]; //in DB format, to use in SQL directly
      String todate_formatted = dateRange[1]; //in DB format, to use in SQL directly
      String sSQLFilter = " '"+ fromdate_formatted +"'<="+ fieldName +" AND '"+ todate_formatted + "' > "+ fieldName + " ";
      return sSQLFilter;
    }
    else if("datedivfilter".equals(filterName)){
        String reportType = req.getParameter("reportType");
        req.getParameter("asOndate");
        String fromdate = req.getParameter("fromdate");
          String todate = req.getParameter("todate");
          // Uses the same shifted range as monthrangefilter; the as-on mode keeps only the
          // condition field < day after the to date.
          String[] dateRange = getDateRange(fromdate, todate, false, false);
          String fromdate_formatted = dateRange[0]; //in DB format, to use in SQL directly
          String todate_formatted = dateRange[1]; //in DB format, to use in SQL directly
          String asOndate_formatted = dateRange[1];

          if(reportType!=null && !"".equals(reportType) && "1".equals(reportType)){

         return   " '"+asOndate_formatted+"' > "+ fieldName + " ";
          }else{
         return  " '"+fromdate_formatted +"'<="+ fieldName +" AND '"+ todate_formatted + "' > "+ fieldName + " ";
          }

    }else if("daterangefilter".equals(filterName)){
        String fromdate = req.getParameter("fromdate");
      String todate = req.getParameter("todate");
      String fromdateprm="";
      String todateprm="";
       String[] dateRange={};
      // With no dates and no range, or with Today selected, the range is today to tomorrow in the
      // session time zone and any submitted dates are ignored. Otherwise the submitted dates go
      // through getDateRange.
      if((req.getParameter("fromdate")==null && req.getParameter("todate")==null && req.getParameter("daterange")==null) || "Today".equalsIgnoreCase(req.getParameter("daterange"))){
      Date dtDefaultDate = new Date();
      Calendar calDefaultCal = Calendar.getInstance();
      calDefaultCal.setTime(dtDefaultDate);
      calDefaultCal.add(Calendar.DAY_OF_MONTH, 1);
      Date dt = calDefaultCal.getTime();

      SimpleDateFormat sdfDb = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
      MultiTenantDateUtil.setSessionTimeZone(sdfDb);
      fromdateprm = sdfDb.format(dtDefaultDate);
      todateprm = sdfDb.format(dt);
      }else{
         dateRange = getDateRange(fromdate, todate, false, false);

      fromdateprm = dateRange[0]; //in DB format, to use in SQL directly
      todateprm = dateRange[1]; //in DB format, to use in SQL directly
      }
      String sSQLFilter;

          // For the web reporter, getDateRange left the to date unshifted and >= includes it;
          // otherwise the shifted to date is compared exclusively.
          if(CommonReportUtil.isWebReporter)
          {
              sSQLFilter = " '"+ fromdateprm +"'<="+ fieldName +" AND '"+ todateprm + "' >= "+ fieldName + " ";
          }
          else
          {
              sSQLFilter =  " '"+ fromdateprm +"'<="+ fieldName +" AND '"+ todateprm + "' > "+ fieldName + " ";
          }

      return sSQLFilter;

    }
    else if("common_report_fw_ajax_filter".equals(filterName))
    {
      // Here columnKey identifies the definition, where rendering used columnName.
      String field_name = columnKey;

      if (field_name == null)
      {
        throw new Exception ("Argument should not be null for common_report_fw_ajax_filter ");
      }
      HashMap xReportColFilter_ht = (HashMap) req.getAttribute("xreportcolfilter_ht");
      if (xReportColFilter_ht == null)
      {
        throw new Exception ("xreportcolfilter_ht attribute should not be null");
      }
      XReportColumnFieldFilter xcfFilter = (XReportColumnFieldFilter)xReportColFilter_ht.get(XReportColumnFieldFilter.getKeyName(field_name));
      if (xcfFilter==null)
      {
        logger.log(Level.INFO, "xreportcolfilter_ht="+ xReportColFilter_ht);
        throw new Exception ("Could not able to get XReportColumnFieldFilter for columnName = "+ field_name);
      }
      // Parameter names are derived the same way as during rendering, so the _name and _code
      // inputs are read back under the same optimized ids.
      String column_name = xcfFilter.mrf_column+"_name";
      String column_code = xcfFilter.mrf_column+"_code";
      String column_name_alias = column_name;
      column_name = CommonReportUtil.getOptimizedFieldName(column_name);
      String column_code_alias = column_code;
      column_code = CommonReportUtil.getOptimizedFieldName(column_code);
      String text_val = req.getParameter(column_name);
      String lcode_val = req.getParameter(column_code);
      boolean has_value = false;
      String lcode_vals = null;

      int bExitNullESC = 0;
      // Retail outlet columns treat "0" specially: a code of exactly "0" means no condition
      // (null), and "0" entries inside a list are dropped.
      if (column_code.indexOf("RETAIL_OUTLET_ID")>=0)
      {
          bExitNullESC = 1;
          if (lcode_val!=null && "0".equals(lcode_val.trim()))
          {
              return null;
          }
      }
      // A condition is built only when the visible text is non-empty. Codes without text are
      // ignored, so clearing the text clears the filter.
      if (text_val != null && text_val.trim().length() >0 )
      {
        if(lcode_val == null)
        {
          Exception e = new Exception ("Unexpected value '" + lcode_val +"' .... lcode_val ");
          logger.log(Level.INFO, "Exception",e);
        }
        has_value = true;
        lcode_vals = lcode_val;
      }

      if (has_value) //check atleast one column
      {
        String tmpSQL = "";
          // A comma after the first character splits the codes into an OR of equality tests: "5,7"
          // gives " (field = '5' or field = '7') ", and each value passes through escapeSqlValue.
          // If every value is skipped, the result is an empty string, not null.
          if (lcode_vals.indexOf(',')>0)
          {
              //split the values and make "or" clause
              String[] vals = lcode_vals.split(",");
              StringBuilder builder = new StringBuilder(250);
              builder.setLength(0);
              for(String curr_val: vals)
              {
                  if(bExitNullESC == 1 && "0".equals(curr_val.trim()))
                      continue;
                  if(builder.length()>0)
                  {
                      builder.append(" or ");
                  }
                  builder.append(fieldName). append(" = '").append(escapeSqlValue(curr_val)).append("'");
              }
          if (builder.length()>0)
              tmpSQL = " (" + builder +") ";
          }
        else
        {
          // A single code gives one equality test in parentheses, for example " (field='5') ".
          tmpSQL = " ("+ fieldName + "='"+ escapeSqlValue(lcode_vals) + "') ";
        }
       return  tmpSQL;
      }
      else
      {
        return null;
      }
    }
    else if("month_to_month_filter".equals(filterName))
    {
      // The indexes refer to the lists built by the last populateMonthTables call, which runs when
      // the filter HTML is rendered. A missing parameter means index 0, the current month.
      String from_month = req.getParameter("month_from");
      String to_month = req.getParameter("month_to");
      from_month = (from_month == null)? "0" : from_month;
      to_month = (to_month == null)? "0" : to_month;

      // In March of Y, index 2 is JAN, so the from string is "Y-1-01".
      String fromdate_formatted = fromMonthDates.get(Integer.parseInt(from_month)); //in DB format, to use in SQL directly
      String todate_formatted = toMonthDates.get(Integer.parseInt(to_month)); //in DB format, to use in SQL directly
      if(fromdate_formatted == null || todate_formatted == null)
      {
        logger.log(Level.INFO, "INFO: From / To Month Date value is null!!");
        return null;
      }
      String sSQLFilter = " '"+ fromdate_formatted +"'<="+ fieldName +" AND '"+ todate_formatted + "' > "+ fieldName + " ";
      return sSQLFilter;
    }
    else
    {
      return null;
    }
  }

  /**
   * Only monthrangefilter exports parameters; every other name, including monthrangefilter_dt,
   * gets null.
   */
  @Override
  public String[] getExportedParamList(String filterName)
  {
    String[] toselect = null;
    if("monthrangefilter".equals(filterName)){
      toselect =  exportedParams;
    }
    return toselect;
  }

  // end of abstract methods

  public static String[] getDateRangeStandard(String fromdate, String todate, boolean dateForDisplay)
  {
    // Both formatters are created per call, because SimpleDateFormat keeps parsing state and is
    // not shared between threads.
    SimpleDateFormat sdfDb = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH); //DB format
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH); //Display format


    Date dt = null;
    Date todateStr = null;
    try
    {
        // Both values are needed. If from is valid and to is missing or unreadable, the block
        // below still replaces both dates, because it runs whenever either one is null.
        if(todate != null && fromdate != null)
        {
          dt = sdfDb.parse(fromdate);
          todateStr = sdfDb.parse(todate);
        }
    }
    catch(Exception e)
    {
      logger.log(Level.INFO, "Exception",e);
    }

    // Fallback: the to date is DEFAULT_START_DATE converted for the session, or else today in the
    // session time zone. The from date is DEFAULT_FROM_DATE, or else 30 days before the to date,
    // so a to date on the 31st gives the 1st.
    if(dt == null || todateStr == null)
    {
      if(DEFAULT_START_DATE != null)
      {
    	  todateStr = MultiTenantDateUtil.convertDateBasedSessionTZ(DEFAULT_START_DATE);
      }
      else
      {
        todateStr = MultiTenantDateUtil.getTodayDateFrmSessionTZ();
      }

      Calendar cal = Calendar.getInstance();
      cal.setTime(todateStr);
      cal.add(Calendar.DAY_OF_MONTH, -30); // 30 days back

      // The refresh runs first, so a relative default such as Week is recomputed after the server
      // day has changed.
      refreshDefaultFromDate();
      if(DEFAULT_FROM_DATE != null)
      {
    	  dt = MultiTenantDateUtil.convertDateBasedSessionTZ(DEFAULT_FROM_DATE);
      }
      else
      {
        dt = cal.getTime();
      }
    }

    String sDt = "";
    String sDtDisp = "";
    String todateDisp = "";
    String todateDB = "";

    // The flag sets the order: with true, fromdate Y-05-01 gives '01/05/Y' at index 0 and
    // 'Y-05-01' at index 2. With false the pairs swap, so 'Y-05-01' is at index 0.
    if(dateForDisplay){
        sDtDisp = sdf.format(dt);
        todateDisp = sdf.format(todateStr);

        sDt = sdfDb.format(dt);
        todateDB = sdfDb.format(todateStr);
    }else{
        sDt = sdf.format(dt);
        todateDB = sdf.format(todateStr);

        sDtDisp = sdfDb.format(dt);
        todateDisp = sdfDb.format(todateStr);
    }


    String[] dateRange = new String[4];
    dateRange[0] = sDtDisp;
    dateRange[1] = todateDisp;
    dateRange[2] = sDt;
    dateRange[3] = todateDB;

    return dateRange;
  }

  /**
   * Same parsing and to-date fallback as getDateRangeStandard. The result is always ordered
   * display pair first, then DB pair.
   */
  public static String[] getMonthToDateRangeStandard(String fromdate, String todate, boolean dateForDisplay)
  {
    SimpleDateFormat sdfDb = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH); //DB format
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH); //Display format

    Date dt = null;
    Date todateStr = null;
    try
    {
        if(todate != null && fromdate != null)
        {
          dt = sdfDb.parse(fromdate);
          todateStr = sdfDb.parse(todate);
        }
    }
    catch(Exception e)
    {
      logger.log(Level.INFO, "Exception",e);
    }

    if(dt == null || todateStr == null)
    {
      Calendar cal = Calendar.getInstance();
      if(DEFAULT_START_DATE != null)
      {
    	  todateStr = MultiTenantDateUtil.convertDateBasedSessionTZ(DEFAULT_START_DATE);
      }
      else
      {
        todateStr = MultiTenantDateUtil.getTodayDateFrmSessionTZ();
        cal.setTime(todateStr);
      }
      cal.setTime(todateStr);
      // The fallback from date is the 1st of the to date's month: on the 17th the calendar adds
      // -16 days. DEFAULT_FROM_DATE is not consulted.
      cal.add(Calendar.DAY_OF_MONTH, (-cal.get(Calendar.DAY_OF_MONTH))+1); //1st day of the month
      dt = cal.getTime();
    }
    String fromdateDisp = "";
    String todateDisp = "";
    String fromdateDB = "";
    String todateDB = "";

    fromdateDisp = sdf.format(dt);
    todateDisp = sdf.format(todateStr);

    fromdateDB = sdfDb.format(dt);
    todateDB = sdfDb.format(todateStr);

    String[] dateRange = new String[4];
    dateRange[0] = fromdateDisp;
    dateRange[1] = todateDisp;
    dateRange[2] = fromdateDB;
    dateRange[3] = todateDB;

    //from + to ==> display, to be displayed
    //from + to ==> DB format, to be put on SQL Query

    return dateRange;
  }

  public static String[] getDateTimeRangeStandard(String fromdate, String todate, boolean dateForDisplay)
  {
    // Both patterns include seconds, so request values must carry a full HH:mm:ss time; a date
    // alone fails to parse and both dates fall back to the defaults.
    SimpleDateFormat sdfDb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH); //DB format
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",Locale.ENGLISH); //Display format



    Date dt = null;
    Date todateStr = null;
    try
    {
        if(todate != null && fromdate != null)
        {
          dt = sdfDb.parse(fromdate);
          todateStr = sdfDb.parse(todate);
        }
    }
    catch(Exception e)
    {
      logger.log(Level.INFO, "Exception",e);
    }

    if(dt == null || todateStr == null)
    {
      if(DEFAULT_START_DATE != null)
      {
    	 todateStr = MultiTenantDateUtil.convertDateBasedSessionTZ(DEFAULT_START_DATE);
      }
      else
      {
        todateStr = MultiTenantDateUtil.getTodayDateFrmSessionTZ();
      }

      Calendar cal = Calendar.getInstance();
      cal.setTime(todateStr);
      cal.add(Calendar.DAY_OF_MONTH, -30); // 30 days back

      refreshDefaultFromDate();
      if(DEFAULT_FROM_DATE != null)
      {
    	  dt = MultiTenantDateUtil.convertDateBasedSessionTZ(DEFAULT_FROM_DATE);
      }
      else
      {
        dt = cal.getTime();
      }
    }

    String sDt = "";
    String sDtDisp = "";
    String todateDisp = "";
    String todateDB = "";

    if(dateForDisplay){
        sDtDisp = sdf.format(dt);
        todateDisp = sdf.format(todateStr);

        sDt = sdfDb.format(dt);
        todateDB = sdfDb.format(todateStr);
    }else{
        sDt = sdf.format(dt);
        todateDB = sdf.format(todateStr);

        sDtDisp = sdfDb.format(dt);
        todateDisp = sdfDb.format(todateStr);
    }


    String[] dateRange = new String[4];
    dateRange[0] = sDtDisp;
    dateRange[1] = todateDisp;
    dateRange[2] = sDt;
    dateRange[3] = todateDB;

    return dateRange;
  }

  /**
   *  Parses the dates as dd/MM/yyyy when paramFormatDD_MM_YYYY is set, else as yyyy-MM-dd.
   *  Returns them as dd/MM/yyyy when dateForDisplay is set, else as yyyy-MM-dd with the
   *  to date moved one day ahead (unless web reporter).
   */
  public static String[] getDateRange(String fromdate, String todate, boolean paramFormatDD_MM_YYYY, boolean dateForDisplay)
  {
    SimpleDateFormat sdfDb = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH); //DB format
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH); //Display format


    Date dt = null;
    Date todateStr = null;
    try
    {
        if(todate != null && fromdate != null)
        {
          if(paramFormatDD_MM_YYYY)
          {
            dt = sdf.parse(fromdate);
            todateStr = sdf.parse(todate);
          }
          else
          {
            dt = sdfDb.parse(fromdate);
            todateStr = sdfDb.parse(todate);
          }
        }
    }
    catch(Exception e)
    {
      logger.log(Level.INFO, "Exception",e);
    }

    // Unlike the Standard helpers, the default to date here is always today in the session time
    // zone and never DEFAULT_START_DATE.
    if(dt == null || todateStr == null)
    {
      todateStr = MultiTenantDateUtil.getTodayDateFrmSessionTZ();
      Calendar cal = Calendar.getInstance();
      cal.setTime(todateStr);
      cal.add(Calendar.DAY_OF_MONTH, -30); // 30 days back

      refreshDefaultFromDate();
      if(DEFAULT_FROM_DATE != null)
      {
    	  dt = MultiTenantDateUtil.convertDateBasedSessionTZ(DEFAULT_FROM_DATE);
      }
      else
      {
        dt = cal.getTime();
      }
    }

    String sDt = "";
    String todateDisp = "";

    if(dateForDisplay){
        sDt = sdf.format(dt);
        todateDisp = sdf.format(todateStr);
    }
    else
    {
      // Example: todate Y-05-10 becomes 'Y-05-11', which callers use as an exclusive bound; the
      // web reporter keeps 'Y-05-10'. Calendar rolls over month ends, so the 31st becomes the next
      // month's 1st.
      Calendar cal = Calendar.getInstance();
      cal.setTime(todateStr);
      if(!CommonReportUtil.isWebReporter)
      {
        cal.add(Calendar.DATE,1);
      }
      Date nextDate = cal.getTime();

      sDt = sdfDb.format(dt);
      todateDisp = sdfDb.format(nextDate);
    }


    // Returns two entries, not the four returned by the Standard helpers.
    String[] dateRange = new String[2];
    dateRange[0] = sDt;
    dateRange[1] = todateDisp;

    return dateRange;
  }

  //aux methods start

  private static void populateMonthTables()
  {
    // Rows run newest-to-oldest from DEC to JAN and hold zero-based Calendar month numbers, so
    // moving the index upward steps back one month at a time.
    String[][] tempMonthTable = {{"DEC","11"},
      {"NOV","10"},
      {"OCT","9"},
      {"SEP","8"},
      {"AUG","7"},
      {"JUL","6"},
      {"JUN","5"},
      {"MAY","4"},
      {"APR","3"},
      {"MAR","2"},
      {"FEB","1"},
      {"JAN","0"}};

    ArrayList<String> fromDates = new ArrayList<String>(16);
    ArrayList<String> toDates = new ArrayList<String>(16);

    Calendar cal = Calendar.getInstance();
    cal.setTime(MultiTenantDateUtil.getTodayDateFrmSessionTZ());
    int cur_month_1 = cal.get(Calendar.MONTH)+1 ;
    int cur_yr = cal.get(Calendar.YEAR);
    // the current month and the 15 months before it, newest first
    cur_month_1 = (12-cur_month_1);
    // end_month starts at the current month's row: in March (3) it is 12-3 = 9, the MAR row.
    int end_month = cur_month_1;
    for(int i=0; i< 16; i++)
    {
      // The array is allocated once, with 16 rows, and every later call overwrites the same rows.
      if(monthOptions==null)
      {
        monthOptions = new String[16][2];
      }

      // The month number is not zero-padded: MAR of year Y gives "Y-3-01", with the matching to
      // string "Y-3-31".
      String from_date = cur_yr + "-"+(Integer.parseInt(tempMonthTable[end_month][1])+1)+"-01"; //<= from date
      String mon_num = tempMonthTable[end_month][1];
      int yr = cur_yr;
      Calendar cal2 = Calendar.getInstance();
      // Calendar.set takes the zero-based month, and getActualMaximum gives that month's length in
      // that year, such as 29 for FEB in a leap year.
      cal2.set(yr, Integer.parseInt(mon_num),1);

      int lastDay = cal2.getActualMaximum(Calendar.DAY_OF_MONTH);
      String to_date = cur_yr + "-" + (Integer.parseInt(tempMonthTable[end_month][1])+1)+ "-"+lastDay; //last day of the month
      String[] tmpArr = {tempMonthTable[end_month][0], String.valueOf(cur_yr)};
      monthOptions[i] = tmpArr;
      fromDates.add(i, from_date);
      toDates.add(i, to_date);
      end_month++;
      // After JAN (row 11) the index wraps to DEC (row 0) and the year drops by one. In March of Y
      // the entries are MAR, FEB and JAN of Y, then DEC of Y-1, ending with DEC of Y-2 at index
      // 15.
      if (end_month > 11) //reset
      {
        end_month = 0;
        cur_yr --; //year will be decreased
      }
    }
    // The fields are assigned only after the loop, so readers never see half-built lists.
    fromMonthDates = fromDates;
    toMonthDates = toDates;
  }

  private static void appendMonthToDateScript(StringBuilder builder)
  {
    // add code, for to auto adjust when from-date is changed
    builder.append("<script type=\"text/javascript\"> \n");
    // setToDate selects, in the to list, the option with the same index as the chosen from month.
    builder.append("function setToDate(frmDtObj){ \n");
    builder.append("  var frm_dt_value = frmDtObj.value; \n");
    builder.append("  var toDateObj = document.getElementById('month_to'); \n");
    builder.append("  for(var l=0; l<toDateObj.length; l++) { \n");
    builder.append("    if(toDateObj.options[l].value == frm_dt_value) { \n");
    builder.append("       toDateObj.options[l].selected = true; break; ");
    builder.append("    } \n");
    builder.append("  } \n");
    builder.append("} \n");
    // add code, for alert when to-date < from-date
    builder.append("function checkWithFromDate(toDtObj){ \n");
    // Option values are indexes, and a larger index means an older month. A from index smaller
    // than the to index therefore puts the to month before the from month, for example from 2
    // (JAN) and to 5 (OCT of the previous year); the script alerts and resets to the from month.
    builder.append("  var from_dt_value = parseInt(document.getElementById('month_from').value); \n");
    builder.append("  var to_dt_value = parseInt(toDtObj.value); \n");
    builder.append("  if(from_dt_value < to_dt_value ){\n");
    builder.append("     alert('To date should not be less than From date!!'); \n");
    builder.append("     for(var i=0; i<toDtObj.length; i++){ \n");
    builder.append("        if(toDtObj.options[i].value == from_dt_value) { \n");
    builder.append("           toDtObj.options[i].selected = true; break; \n");
    builder.append("        } \n");
    builder.append("     } \n");
    builder.append("  } \n");
    builder.append("} \n");
    builder.append("</script>");
  }

  private static void appendMonthOptions(StringBuilder builder, String monthIndex)
  {
    // Each option's value is its row index and is marked selected when it equals monthIndex;
    // labels read like "MAR Y".
    for(int i=0; i< monthOptions.length; i++)
    {
      String strIdx = String.valueOf(i);
      String strSelected = (strIdx.equals(monthIndex))? "selected=\"selected\"" : "";
      builder.append("<option value=\"" + i + "\" " + strSelected + " class=\"formStyleTextNB1\">" + monthOptions[i][0] + " " + monthOptions[i][1] + "</option>");
      builder.append(nl);
    }
  }

  private static String optimizeFieldName(String fieldName)
  {
    return CommonReportUtil.getOptimizedFieldName(fieldName);
  }

  // Escapes a value for use inside an HTML attribute.
  private static String escapeHtml(String value)
  {
    // '&' is replaced first, so the entities added by the later replacements are not escaped
    // again. The value must not be null, because replace would throw.
    return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
  }

  // Escapes a request value placed inside a single-quoted SQL literal.
  private static String escapeSqlValue(String value)
  {
    // Backslashes are doubled before quotes are doubled: a'b becomes a''b and a\b becomes a\\b.
    // The value must not be null.
    return value.replace("\\", "\\\\").replace("'", "''");
  }

  private static void appendAjaxAutocompleteScript(HttpServletRequest req, StringBuilder buf, String column_code, String client_query_str, String indicator_id)
  {
    //TODO: append necessary functions to support Keyboard/Mouse Events
    buf.append(nl);
    buf.append("<script type=\"text/javascript\">").append(nl);
// availvalueN holds the input's text at page load, and afterwards the text seen at the last choice
// that restarted the list. The suffix from availValueIndex keeps each filter's variable separate.
buf.append(" var availvalue"+availValueIndex+"=document.getElementById(\"" + currentAjaxField + "\").value; ").append(nl);
    buf.append("function addSelectedIdToHidden_" + indicator_id + "(text, li){").append(nl);
    // The placeholder entries, with text 'No Matches Found!' or id Nill, change nothing.
    buf.append ("     if(text.value == 'No Matches Found!' || li.id == 'Nill') { return; }").append(nl);
    buf.append ("\t\tvar hiddenVal;var txt1=text.value;var hidevalue=$('" + column_code + "').value ;").append(nl);
   buf.append ("     if(availvalue"+availValueIndex+".length==0  ) {availvalue"+availValueIndex+"=txt1;}");
// The earlier codes are kept when the hidden input already has codes, the text contains a comma,
// and the text either extends the remembered text or shares with it the part before the first
// comma. Otherwise the list restarts and the remembered text becomes the current text.
buf.append ("\t\tif (((hidevalue.length!=0 && txt1.indexOf(\",\")>=0) && availvalue"+availValueIndex+".length!=0 && (availvalue"+availValueIndex+".replace(/^\\s+|\\s+$/g,\"\")==txt1.substring(0,availvalue"+availValueIndex+".replace(/^\\s+|\\s+$/g,\"\").length)) && (txt1.replace(/^\\s+|\\s+$/g,\"\").length > availvalue"+availValueIndex+".replace(/^\\s+|\\s+$/g,\"\").length)) || ");
buf.append (" ((hidevalue.length!=0 && txt1.indexOf(\",\")>=0) && availvalue"+availValueIndex+".length!=0 && (availvalue"+availValueIndex+".substring(0,availvalue"+availValueIndex+".replace(/^\\s+|\\s+$/g,\"\").indexOf(\",\"))==txt1.substring(0,availvalue"+availValueIndex+".replace(/^\\s+|\\s+$/g,\"\").indexOf(\",\")) ) )) {").append (nl);
buf.append ("\thiddenVal = $('"+column_code + "').value; ").append (nl);
    buf.append ("\t\t} ").append(nl);
    buf.append ("\t\telse { ").append(nl);
buf.append ("\t\thiddenVal = null ; availvalue"+availValueIndex+"=txt1;").append (nl);
buf.append ("\t\t} ").append (nl);
    // The chosen id is appended after a comma: hidden "4" plus a choice with id 9 gives "4,9".
    buf.append("\t\tif(hiddenVal == null){ hiddenVal = '';}");
    buf.append("\t\telse if(hiddenVal.length > 0){ hiddenVal = hiddenVal + ',';}").append(nl);
    buf.append("\t\thiddenVal = hiddenVal + li.id;").append(nl);
    // The indexOf calls run in Java while the script is written, so the browser sees constants
    // such as "-1 >0". For indicators containing _COMPID, _DIVIID or _LOCAID after the first
    // character, "0," is put in front of the code list once.
    buf.append("\t\tif((" + indicator_id.indexOf("_COMPID") + " >0 || " + indicator_id.indexOf("_DIVIID") + " >0 || " + indicator_id.indexOf("_LOCAID") + ">0) && hiddenVal.substring(0,2) !='0,'){ hiddenVal = '0,' + hiddenVal;}");
    buf.append("\t\t$('" + column_code + "').value = hiddenVal;").append(nl);
    buf.append("}").append(nl).append(nl);
    buf.append("function addParametersToRequest_" + indicator_id + "(element, entry){").append(nl);
    // Turns $F('ID') markers into string concatenation: "&key_value_1=$F('X')" becomes
    // "&key_value_1=" + $F('X') + "", so the callback sends the field's value at request time. Any
    // other "')" in the query string is rewritten the same way.
    String queryStr = client_query_str.replaceAll("\\$F\\(\'","\" + \\$F\\(\'");
      queryStr = queryStr.replaceAll("'\\)","'\\) + \"");
      buf.append("return entry + \"&" + queryStr + "\"").append(nl);
    buf.append("}").append(nl);
    buf.append("</script>");
    buf.append(nl);
    // The counter advances only after the script is written, so the next autocomplete on any page
    // gets a new variable name.
    availValueIndex++;
    req.setAttribute("multiSelectAutoCompleterScript", "available");
  }
/**
 * Holds the Ajax key values that are used in lower case, keyed by that lower-case value. It is
 * null until initLookupKeys runs.
 */
private static Hashtable<String, String> lookupKeys = null;

  // The relative default from date (Today, Week, Month...) is computed again once its day is over.
  private static void refreshDefaultFromDate()
  {
    // The server date is compared as a dd/MM/yyyy string on each call. The first call on a later
    // day runs a full initialize, which re-reads the properties and registers the filters again.
    if(defaultFromDay != null && !defaultFromDay.equals(new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH).format(new Date())))
    {
      initialize();
    }
  }

  /**
   * Key values of the Ajax filter that are used in lower case instead of a lookup column.
   */
  private static void initLookupKeys()
  {
    // Only "retail" is added. The table is created on the first call and reused, so repeated
    // initialize calls just overwrite the same entry.
    String[] lookupKeyValues = {"retail"};
    for(int i=0; i<1; i++)
    {
      if(lookupKeys == null)
      {
        lookupKeys = new Hashtable<String, String>();
      }
      lookupKeys.put(lookupKeyValues[0], lookupKeyValues[0]);
    }
  }

//aux methods end
}
