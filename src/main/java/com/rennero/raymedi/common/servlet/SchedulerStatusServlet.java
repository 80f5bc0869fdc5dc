/*
 * Renders an HTML status page for the Quartz scheduler returned by CommonUtil.getScheduler, but
 * only after CommonAuthUtil's debug-address check passes. For each trigger in each group, the page
 * lists fire times, schedule details and state, then adds the scheduler metadata summary and a
 * table of currently executing jobs. GET and POST behave the same. The reload icon on each row
 * sends the page back to itself with reschedule, groupName and triggerName parameters. Those
 * parameters are handled only after the trigger table has been written, and processReschedule
 * always throws, so that request ends in the error box from the catch block.
 */
package com.rennero.raymedi.common.servlet;

import com.rennero.raymedi.common.util.CommonAuthUtil;
import com.rennero.raymedi.common.util.CommonUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.quartz.CronTrigger;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerMetaData;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;

public class SchedulerStatusServlet extends HttpServlet {

	private static Logger logger = Logger.getLogger("SchedulerStatusServlet.class");

	/**
	 * Shows all the status of the scheduler.
	 */
	private static void renderStatusPage(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		
		// The content type is set before the access check, so it is already in place even when the
		// check fails and nothing else is written here.
		response.setContentType("text/html");

		// If the helper reports that this caller's address is not allowed, the method returns
		// without writing any page content of its own.
		if(!CommonAuthUtil.isDebugAllowedForThisIPAddress(request, response))
			return;
		
		PrintWriter writer = response.getWriter();
		writer.println("<html>");
		// The embedded script gives the page two actions. myclose hides a box and reloads the page
		// with any "?reschedule" suffix removed. reloadTrigger reads the group and trigger names
		// from the cells whose ids end in the row suffix, then navigates with reschedule=true and
		// those names as query parameters.
		writer.println("<head><script type=\"text/javascript\" >"+
					"function myclose(id){" +
					"document.getElementById(id).style.display='none';" +
					"var tempLink=location.href;" +
					"if(tempLink.indexOf(\"?reschedule\")>0){" +
					"tempLink=tempLink.substring(0,tempLink.indexOf(\"?reschedule\"));" +
					"}" +
					"location.href=tempLink;" +
					"}" +
					"function reloadTrigger(rowId){" +
					"if(rowId==\"0\"){" +
					"rowId=\"00\"" +
					"}" +
					"var groupName=document.getElementById('groupName'+rowId).innerHTML;" +
					"var triggerName=document.getElementById('triggerName'+rowId).innerHTML;" +
					"var tempLink=location.href;" +
					"if(tempLink.indexOf(\"?reschedule\")>0){" +
					"tempLink=tempLink.substring(0,tempLink.indexOf(\"?reschedule\"));" +
					"}" +
					"location.href=tempLink+\"?reschedule=true&groupName=\"+groupName+\"&triggerName=\"+triggerName+\"\";" +
					"}" +
					"</script>"+
					"<style type=\"text/css\"> " +
					"div{" +
					"font-size:12px;" +
					"}" +
					"table{" +
					"font-size:12px;" +
					"}" +
					"th{" +
					"padding:5px;" +
					"width:auto;" +
					"font-size:12px;" +
					"white-space:nowrap;" +
					"}" +
					"td{" +
					"width:auto;" +
					"font-size:12px;" +
					"white-space:nowrap;" +
					"border-color:#b9b9b9;" +
					"border-style:none solid solid none;" +
					"border-width:0px 0.003em 0.003em 0px;" +
					"padding:8px;" +
					"}" +
					"</style>" +
					"");
		writer.println("<title>" + "Scheduler Status" + "</title>");
		writer.println("</head>");
		writer.println("<body>");
		
		// The parameter is read once and tested twice: once to run processReschedule after the
		// trigger table, and again to decide whether the success box is written.
		String reschedule = request.getParameter("reschedule");
		//Just for timing
		Date now = new Date();
		// The current time is taken once so that every trigger row is compared against the same
		// instant, rather than a clock that moves while the table is built.
		long nowTime = now.getTime();
		
		try {			
			//Getting scheduler:
			Scheduler scheduler = CommonUtil.getScheduler();

			//Getting the group names:
			List triggerGroupNames = scheduler.getTriggerGroupNames();
			
			//Prining the timing and the group names:
			writer.println("<p style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size:13px;\">Time now=" + now);
			// The count is the number of trigger groups, not triggers.
			writer.println("<br/>Trigger Group Names (" + triggerGroupNames.size() + ")");
			writer.println("<hr/>");
			writer.println("</p>");
			
			//Printing all the trigger groups and their names::
			writer.println( 
					 "<div " +
					 "style=\"" +
					 "-webkit-box-shadow:3px 6px 8px #555;" +
					 "-moz-box-shadow:3px 6px 8px #555;" +
					 "box-shadow:3px 6px 8px #555;" +
					 "margin-left:70px;" +
					 "width:1050px;" +
					 "height:350px;" +
					 "overflow:scroll;" +
					 "font-family: Verdana, Arial, Helvetica, sans-serif;" +
					 "font-size:12px;" +
					 "\">" +	
					 "<table style=\"width:auto;background-color:white;\">" +
					 "<thead style=\"" +
					 "background: -moz-linear-gradient(top, #eff2f7 0%, #e3ebf5 22%, #cbdbed 44%, #c2dbf2 59%, #c0d4ec 71%, #c6e4fa 71%, #c0d7ec 71%, #aac2e8 100%); " +
					 "background: -webkit-gradient(linear, left top, left bottom, color-stop(0%,#eff2f7), color-stop(22%,#e3ebf5), color-stop(44%,#cbdbed), color-stop(59%,#c2dbf2), color-stop(71%,#c0d4ec), color-stop(71%,#c6e4fa), color-stop(71%,#c0d7ec), color-stop(100%,#aac2e8)); " +
					 "background: -webkit-linear-gradient(top, #eff2f7 0%,#e3ebf5 22%,#cbdbed 44%,#c2dbf2 59%,#c0d4ec 71%,#c6e4fa 71%,#c0d7ec 71%,#aac2e8 100%); " +
					 "background: -o-linear-gradient(top, #eff2f7 0%,#e3ebf5 22%,#cbdbed 44%,#c2dbf2 59%,#c0d4ec 71%,#c6e4fa 71%,#c0d7ec 71%,#aac2e8 100%); " +
					 "background: -ms-linear-gradient(top, #eff2f7 0%,#e3ebf5 22%,#cbdbed 44%,#c2dbf2 59%,#c0d4ec 71%,#c6e4fa 71%,#c0d7ec 71%,#aac2e8 100%);" +
					 "background: linear-gradient(top, #eff2f7 0%,#e3ebf5 22%,#cbdbed 44%,#c2dbf2 59%,#c0d4ec 71%,#c6e4fa 71%,#c0d7ec 71%,#aac2e8 100%); " +
					 " height:30px;" +
					 "padding:5px;\">" +
					 "<tr>" +
					 "<th>Group Name</th>" +
					 "<th>Reschedule Trigger</th>" +
					 "<th>Trigger Name</th>" +
					 "<th>Previous Fire Time</th>" +
					 "<th>Next Fire Time</th>" +
					 "<th>Cron Expression</th>" +
					 "<th>Repeat Interval (seconds)</th>" +
					 "<th>Times Triggered</th>" +
					 "<th>May fire again</th>" +
					 "<th>Trigger Status</th>" +
					 "<th>Trigger Info</th>" +
					 "</tr>" +
					 "</thead>" +
					 "<tbody>"
					 );
			// triggerGroupNames is a raw List, so each element is cast to String, both for the
			// matcher and for the group cell.
			for(int i=0;i<triggerGroupNames.size();i++) {
				//Getting all the trigger names for the group:
				Set triggerKeys = scheduler.getTriggerKeys(GroupMatcher.triggerGroupEquals((String) triggerGroupNames.get(i)));
				// j counts rows within the current group, starting at 1 for the first trigger. It
				// drives the row striping and, together with the group index i, forms the cell id
				// suffix. Example: group 0, second trigger gives the suffix "02".
				int j = 0;
				for(Iterator iterator = triggerKeys.iterator();
					iterator.hasNext();
					) {
					j++;
					//Getting the trigger key:
					TriggerKey triggerKey = (TriggerKey) iterator.next();
					//Getting the trigger:
					Trigger trigger = scheduler.getTrigger(triggerKey);
					//Getting the next and previous fire dates:
					Date nextFireTime = trigger.getNextFireTime();
					Date previousFireTime = trigger.getPreviousFireTime();
					//If can be fired again:
					boolean mayFireAgain = trigger.mayFireAgain();
					//Getting the trigger status:
					Trigger.TriggerState triggerStatus = scheduler.getTriggerState(triggerKey);
					
					// A trigger with no next fire time is mapped to Long.MAX_VALUE, so it can
					// never compare as earlier than now and is never highlighted.
					long nextFireT = (nextFireTime != null) ? nextFireTime.getTime() : Long.MAX_VALUE;
					// A next fire time earlier than the page's start time marks the row with the
					// green background. Other rows alternate colour: with j = 1 the row is plain,
					// with j = 2 it is grey. Striping restarts with each group because j is reset
					// there.
					if(nextFireT<nowTime) {
						writer.println("<tr style=\"background-color:#eeffee;\">");
					} else {
						if((j%2)==0) {
							writer.println("<tr style=\"background-color:#efefef;\">");
						} else {
							writer.println("<tr>");
						}
					}
					//Printing the group name:
					writer.println("<td id=\"groupName"+i+j+"\">" + ((String) triggerGroupNames.get(i)) + "</td>");
					//Rescheduling the job
					writer.println("<td id=\""+i+j+"\"><center><img width=\"20\" src=\"common_web/images/da_refresher.gif\" onclick=\"javascript:reloadTrigger("+i+j+");\"></center></td>");
					//Printing the trigger name:
					writer.println("<td id=\"triggerName"+i+j+"\">" + trigger.getKey() + "</td>");
					writer.println("<td>" + previousFireTime + "</td>");
					writer.println("<td>" + nextFireTime + "</td>");
					// Each branch writes exactly three cells (cron expression, repeat interval,
					// times triggered). This keeps the columns aligned with the header whatever
					// the trigger type.
					if(trigger instanceof SimpleTrigger) {
						SimpleTrigger simpleTrigger = (SimpleTrigger) trigger;
						long repeatInterval = simpleTrigger.getRepeatInterval();
						// Integer division converts milliseconds to whole seconds and drops the
						// remainder. Example: 90500 ms is shown as 90.
						repeatInterval = repeatInterval / 1000L;
						int timesTriggered = simpleTrigger.getTimesTriggered();
						writer.println("<td id=\"cronExpr"+i+j+"\">Not Applicable</td>");
						writer.println("<td id=\"repeatInterval"+i+j+"\">" + repeatInterval + "</td>");
						writer.println("<td>" + timesTriggered + " </td>");
					} else if(trigger instanceof CronTrigger) {
						CronTrigger cronTrigger = (CronTrigger) trigger;
						//Cron expression:
						String cronExpression = cronTrigger.getCronExpression();
						writer.println("<td id=\"cronExpr"+i+j+"\">" + cronExpression+"</td>");
						writer.println("<td id=\"repeatInterval"+i+j+"\">Not Applicable</td>");
						writer.println("<td>Not Applicable</td>");
					} else {
						writer.println("<td id=\"cronExpr"+i+j+"\">Not Applicable</td>");
						writer.println("<td id=\"repeatInterval"+i+j+"\">Not Applicable</td>");
						writer.println("<td>Not Applicable</td>");
					}
					// The trigger's toString output fills the free-form Trigger Info column.
					String descr = trigger.toString();
					writer.println("<td>"+mayFireAgain+"</td>");
					writer.println("<td>" + triggerStatus + "</td>");
					writer.println("<td>" + descr + "</td>");
					writer.println("</tr>");
				}
			}
			writer.println("</tbody>" +
					 "</table>" +
					 "</div>");
			
			// This runs after the whole trigger table has been written, so the table shows the
			// state before any reschedule. Because processReschedule throws, control jumps to the
			// catch block: the summary and running-jobs tables are not written, and the error box
			// appears instead.
			if("true".equalsIgnoreCase(reschedule)) {
				String groupName = request.getParameter("groupName");
				String triggerName = request.getParameter("triggerName");
				processReschedule(triggerName,groupName);
			}
			
			writer.println("<br/>");
			writer.println("<br/>");
			
			//Getting the metadata:
			SchedulerMetaData schedulerMetaData = scheduler.getMetaData();
			
			//Presenting the meta-data:
			writer.println("<div " +
					 "style=\"" +
					 "z-index:2;" +
					 "-webkit-box-shadow:3px 6px 8px #555;" +
					 "-moz-box-shadow:3px 6px 8px #555;" +
					 "box-shadow:3px 6px 8px #555;" +
					 "margin-left:70px;" +
					 "width:1050px;" +
					 "max-height:350px;" +
					 "overflow:scroll;" +
					 "font-family: Verdana, Arial, Helvetica, sans-serif;" +
					 "font-size:12px;" +
					 "\">" +	
					 "<table style=\"width:auto;background-color:white;width:100%;\">" +
					 "<thead style=\"" +
					 "background: -moz-linear-gradient(top, #eff2f7 0%, #e3ebf5 22%, #cbdbed 44%, #c2dbf2 59%, #c0d4ec 71%, #c6e4fa 71%, #c0d7ec 71%, #aac2e8 100%); " +
					 "background: -webkit-gradient(linear, left top, left bottom, color-stop(0%,#eff2f7), color-stop(22%,#e3ebf5), color-stop(44%,#cbdbed), color-stop(59%,#c2dbf2), color-stop(71%,#c0d4ec), color-stop(71%,#c6e4fa), color-stop(71%,#c0d7ec), color-stop(100%,#aac2e8)); " +
					 "background: -webkit-linear-gradient(top, #eff2f7 0%,#e3ebf5 22%,#cbdbed 44%,#c2dbf2 59%,#c0d4ec 71%,#c6e4fa 71%,#c0d7ec 71%,#aac2e8 100%); " +
					 "background: -o-linear-gradient(top, #eff2f7 0%,#e3ebf5 22%,#cbdbed 44%,#c2dbf2 59%,#c0d4ec 71%,#c6e4fa 71%,#c0d7ec 71%,#aac2e8 100%); " +
					 "background: -ms-linear-gradient(top, #eff2f7 0%,#e3ebf5 22%,#cbdbed 44%,#c2dbf2 59%,#c0d4ec 71%,#c6e4fa 71%,#c0d7ec 71%,#aac2e8 100%);" +
					 "background: linear-gradient(top, #eff2f7 0%,#e3ebf5 22%,#cbdbed 44%,#c2dbf2 59%,#c0d4ec 71%,#c6e4fa 71%,#c0d7ec 71%,#aac2e8 100%); " +
					 " height:30px;" +
					 "padding:5px;\">" +
					 "<tr>" +
					 "<th style=\"width:100%;\">Summary</th>" +
					 "</tr>" +
					 "</thead>" +
					 "<tbody>");
			// The summary text is placed in a pre-wrap cell so that its line breaks and spacing
			// show as returned, while long lines still wrap within the fixed-width box.
			writer.println("<tr><td style=\"" +
					"width:100%;" +
					"white-space: pre-wrap;" +
					"white-space: -moz-pre-wrap !important;" +
					"white-space: -pre-wrap;" +
					"white-space: -o-pre-wrap;" +
					"word-wrap: break-word;" +
					"\">" + schedulerMetaData.getSummary() +
					"</td></tr>");
			writer.println("</tbody>" +
					 "</table>" +
					 "</div>");
			
			writer.println("<br/>");
			writer.println("<br/>");
			//Getting the running jobs:
			List executingJobs = scheduler.getCurrentlyExecutingJobs();
			// The job list is fetched once, and its size fixes how many rows the loop below can
			// write.
			int totalRunningJobs = executingJobs.size();
			
			writer.println("<div " +
					 "style=\"" +
					 "-webkit-box-shadow:3px 6px 8px #555;" +
					 "-moz-box-shadow:3px 6px 8px #555;" +
					 "box-shadow:3px 6px 8px #555;" +
					 "margin-left:70px;" +
					 "width:1050px;" +
					 "max-height:350px;" +
					 "overflow:scroll;" +
					 "font-family: Verdana, Arial, Helvetica, sans-serif;" +
					 "font-size:12px;" +
					 "\">" +	
					 "<table style=\"width:auto;background-color:white;width:100%;\">" +
					 "<thead style=\"" +
					 "background: -moz-linear-gradient(top, #eff2f7 0%, #e3ebf5 22%, #cbdbed 44%, #c2dbf2 59%, #c0d4ec 71%, #c6e4fa 71%, #c0d7ec 71%, #aac2e8 100%); " +
					 "background: -webkit-gradient(linear, left top, left bottom, color-stop(0%,#eff2f7), color-stop(22%,#e3ebf5), color-stop(44%,#cbdbed), color-stop(59%,#c2dbf2), color-stop(71%,#c0d4ec), color-stop(71%,#c6e4fa), color-stop(71%,#c0d7ec), color-stop(100%,#aac2e8)); " +
					 "background: -webkit-linear-gradient(top, #eff2f7 0%,#e3ebf5 22%,#cbdbed 44%,#c2dbf2 59%,#c0d4ec 71%,#c6e4fa 71%,#c0d7ec 71%,#aac2e8 100%); " +
					 "background: -o-linear-gradient(top, #eff2f7 0%,#e3ebf5 22%,#cbdbed 44%,#c2dbf2 59%,#c0d4ec 71%,#c6e4fa 71%,#c0d7ec 71%,#aac2e8 100%); " +
					 "background: -ms-linear-gradient(top, #eff2f7 0%,#e3ebf5 22%,#cbdbed 44%,#c2dbf2 59%,#c0d4ec 71%,#c6e4fa 71%,#c0d7ec 71%,#aac2e8 100%);" +
					 "background: linear-gradient(top, #eff2f7 0%,#e3ebf5 22%,#cbdbed 44%,#c2dbf2 59%,#c0d4ec 71%,#c6e4fa 71%,#c0d7ec 71%,#aac2e8 100%); " +
					 " height:30px;" +
					 "padding:5px;\">" +
					 "<tr>" +
					 "<th style=\"width:50%;\">Job</th>" +
					 "<th  style=\"width:50%;\">Detail</th>" +
					 "</tr>" +
					 "</thead>" +
					 "<tbody>");
			// Elements that are not JobExecutionContext instances are skipped and produce no row,
			// so the table can have fewer rows than totalRunningJobs.
			for(int i=0;i<totalRunningJobs;i++) {
			  Object currentlyRunning = executingJobs.get(i);
			  if(currentlyRunning instanceof JobExecutionContext) {
				  JobExecutionContext jobExecutionContext = (JobExecutionContext) currentlyRunning;
				  //Extracting the details:
				  StringBuilder tempBuff = new StringBuilder(1024);
				  tempBuff.append("<br> Fire Time: " + jobExecutionContext.getFireTime());
				  tempBuff.append("<br> Job Detail: " + jobExecutionContext.getJobDetail());
				  tempBuff.append("<br> Job Runtime: " + jobExecutionContext.getJobRunTime());
				  tempBuff.append("<br> Next Fire Time: " + jobExecutionContext.getNextFireTime());
				  tempBuff.append("<br> Prev Fire Time: " + jobExecutionContext.getPreviousFireTime());
				  tempBuff.append("<br> Refire Count: " + jobExecutionContext.getRefireCount());
				  tempBuff.append("<br> Schedule Fire Time: " + jobExecutionContext.getScheduledFireTime());
				  
				  // write is used here rather than println, so no newline follows each row. The
				  // left cell holds the context's own toString, and the right cell holds the
				  // details built above.
				  writer.write("<tr><td style=\"" +
				  		"width:50%;" +
				  		"white-space: pre-wrap;" +
				  		"white-space: -moz-pre-wrap !important;" +
				  		"white-space: -pre-wrap;" +
				  		"white-space: -o-pre-wrap;" +
				  		"word-wrap: break-word;" +
				  		"\">" + jobExecutionContext +
				  		"</td><td style=\"" +
				  		"width:50%;" +
					  		"white-space: pre-wrap;" +
					  		"white-space: -moz-pre-wrap !important;" +
					  		"white-space: -pre-wrap;" +
					  		"white-space: -o-pre-wrap;" +
					  		"word-wrap: break-word;" +
					  		"\">" + tempBuff +
					  		"</td></tr>");
			  }
			}
			writer.println("</tbody>" +
					 "</table>" +
					 "</div>");
			// The success overlay is written only when reschedule is "true" and every step above
			// completed without an exception.
			if("true".equalsIgnoreCase(reschedule)) {
				writer.println("<center><div id=\"errorbox\" style=\"z-index:5;position:absolute;top:200px;left:300px;background-color:#d8e6fc;width:40%;height:100px;font-weight:bold; border-color:#a5bbfb;border-style:solid solid solid solid;border-width:10px 10px 10px 10px;\"><center><br/><br/>");
			    writer.println("Rescheduled successfully !!");
			    writer.println("<br/><br/><br/><input type=\"button\" onclick=\"javascript:myclose('errorbox');\" value=\"Close\"/></center></div></center>");
			}
		} catch(Exception e) {
			// Any exception from the scheduler calls, the page output above, or processReschedule
			// ends here. The error box heading says "Error During reschedule" whatever the actual
			// source was. If the exception has no message, println of the null String prints
			// "null".
			logger.log(Level.SEVERE, "exception ", e);
			
			writer.println("<center><div id=\"errorbox\" style=\"z-index:5;position:absolute;top:200px;left:300px;background-color:#fff2f2;width:40%;height:120px;font-weight:bold; border-color:#ffcfcf;border-style:solid solid solid solid;border-width:10px 10px 10px 10px;\"><center><br/>Error During reschedule :<br/><br/>");
			writer.println(e.getMessage());
			writer.println("<br/><br/><br/><input type=\"button\" onclick=\"javascript:myclose('errorbox');\" value=\"Close\"/></center></div></center>");
		}
		
		// These closing tags are written on both the normal and the exception path. They are
		// skipped only when the access check returned early.
		writer.println("</body>");
		writer.println("</html>");
	}
	
	/**
	 * For now unsupported.
	 */
	public static void processReschedule(String triggerName,String groupName) throws Exception {
		// Throws on every call regardless of its arguments. In renderStatusPage this exception is
		// what produces the error box.
		throw new Exception("unsupported for now ...");
	}	

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, 
	 * javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET and POST both go to the same rendering, so query parameters such as reschedule work
		// with either method.
		renderStatusPage(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		renderStatusPage(request, response);
	}
	
	public String getServletInfo() {
		// Returned to the servlet container as the servlet's description.
		return "Status of running Jobs";
	}

}
