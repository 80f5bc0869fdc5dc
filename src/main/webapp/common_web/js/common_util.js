/*
 * Small helpers of the pages: trim, the message box, the alerts of messages read from the resources.
 */

/* The text without the white space at its start and end. */
function trim(text) {
	return String(text).replace(/^\s+|\s+$/g, '');
}

/* Shows the content of the page's hidden element <id>_data in the message box <id>, made before it when missing. */
function showMessager(id) {
	var data = document.getElementById(id + '_data');
	var box = document.getElementById(id);
	if (box == null) {
		box = document.createElement('div');
		box.id = id;
		data.parentNode.insertBefore(box, data);
	}
	box.innerHTML = data.innerHTML;
	box.style.display = 'block';
}

function commonUnicodeAlert(message) {
	alert(message);
}

/* Alert of a message with the argument in the place of its {0}. */
function commonUnicodeAlertWithArg1(message, arg) {
	alert(String(message).replace('{0}', arg));
}
