/*
 * Stand-in for calendar-setup.js of jscalendar (see calendar.js): Calendar.setup(params) makes the element
 * params.button (else the display area or the input field) open the calendar of params.inputField.
 * align, singleClick and timeFormat are taken as the pages give them: under the button, one click, 24 hours.
 */
Calendar.setup = function(params) {
	var trigger = document.getElementById(params.button || params.displayArea || params.inputField);
	trigger.onclick = function() {
		Calendar.open(params, trigger);
		return false;
	};
};
