/*
 * Stand-in for calendar.js of jscalendar (Mihai Bazon's DHTML calendar), which no registry serves. It holds only
 * what the pages use through Calendar.setup (calendar-setup.js): a plain month of days, opened under the date
 * button, whose day links write the chosen date (and, with showsTime, the time of its time field) into the
 * page's input field in ifFormat and into its display area in daFormat. Formats: %Y %m %d %H %M, other text as
 * it is. The month and day names are in calendar-en.js. Joined into the war as js/ (pom.xml).
 */
var Calendar = {
	params: null,
	month: null,
	box: null
};

Calendar.format = function(date, format) {
	var two = function(n) {
		return (n < 10 ? '0' : '') + n;
	};
	var values = { Y: date.getFullYear(), m: two(date.getMonth() + 1), d: two(date.getDate()),
			H: two(date.getHours()), M: two(date.getMinutes()) };
	return format.replace(/%([YmdHM])/g, function(all, key) {
		return values[key];
	});
};

/* Opens the month of today under the element anchor for the settings params of Calendar.setup. */
Calendar.open = function(params, anchor) {
	Calendar.params = params;
	Calendar.month = new Date();
	Calendar.month.setDate(1);
	if (Calendar.box == null) {
		Calendar.box = document.createElement('div');
		Calendar.box.style.cssText = 'position:absolute;z-index:100;background:white;border:1px solid gray;padding:4px;';
		document.body.appendChild(Calendar.box);
	}
	var place = anchor.getBoundingClientRect();
	Calendar.box.style.left = (place.left + window.pageXOffset) + 'px';
	Calendar.box.style.top = (place.bottom + window.pageYOffset) + 'px';
	Calendar.box.style.display = 'block';
	Calendar.show();
};

Calendar.show = function() {
	var month = Calendar.month;
	var html = '<table cellspacing="0" cellpadding="2"><tr><td><a href="javascript:void(0);" onclick="Calendar.step(-1)">&lt;</a></td>'
			+ '<td colspan="5" align="center">' + Calendar._MN[month.getMonth()] + ' ' + month.getFullYear() + '</td>'
			+ '<td><a href="javascript:void(0);" onclick="Calendar.step(1)">&gt;</a></td></tr><tr>';
	for (var d = 0; d < 7; d++) {
		html += '<td>' + Calendar._DN[d].substring(0, 2) + '</td>';
	}
	html += '</tr><tr>';
	var last = new Date(month.getFullYear(), month.getMonth() + 1, 0).getDate();
	for (var cell = 0; cell < month.getDay(); cell++) {
		html += '<td></td>';
	}
	for (var day = 1; day <= last; day++, cell++) {
		if (cell > 0 && cell % 7 == 0) {
			html += '</tr><tr>';
		}
		html += '<td align="right"><a href="javascript:void(0);" onclick="Calendar.choose(' + day + ')">' + day + '</a></td>';
	}
	html += '</tr></table>';
	if (Calendar.params.showsTime) {
		var now = new Date();
		html += '<input type="time" id="calendarTime" value="' + Calendar.format(now, '%H:%M') + '"/>';
	}
	Calendar.box.innerHTML = html + ' <a href="javascript:void(0);" onclick="Calendar.box.style.display=\'none\'">Close</a>';
};

Calendar.step = function(months) {
	Calendar.month.setMonth(Calendar.month.getMonth() + months);
	Calendar.show();
};

Calendar.choose = function(day) {
	var params = Calendar.params;
	var date = new Date(Calendar.month.getFullYear(), Calendar.month.getMonth(), day);
	var time = document.getElementById('calendarTime');
	if (time != null && time.value != '') {
		var hoursAndMinutes = time.value.split(':');
		date.setHours(parseInt(hoursAndMinutes[0], 10), parseInt(hoursAndMinutes[1], 10));
	}
	var field = document.getElementById(params.inputField);
	if (field != null) {
		field.value = Calendar.format(date, params.ifFormat);
	}
	var area = document.getElementById(params.displayArea);
	if (area != null) {
		area.innerHTML = Calendar.format(date, params.daFormat || params.ifFormat);
	}
	Calendar.box.style.display = 'none';
};
