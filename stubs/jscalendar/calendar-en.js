/*
 * Stand-in for calendar-en.js of jscalendar (see calendar.js): the English month and day names of the calendar.
 */
Calendar._MN = ['January', 'February', 'March', 'April', 'May', 'June', 'July', 'August', 'September', 'October',
		'November', 'December'];
Calendar._DN = ['Sunday', 'Monday', 'Tuesday', 'Wednesday', 'Thursday', 'Friday', 'Saturday'];
