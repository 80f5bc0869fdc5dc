/*
 * Pop-up windows of the pages. Both return nothing, so that a "javascript:popUp_3(...)" link leaves its page as it is.
 */

/* Opens url in a new window of the given size (pixels) at the given position. */
function popUp_parm(url, width, height, left, top) {
	var win = window.open(url, '_blank', 'width=' + width + ',height=' + height + ',left=' + left + ',top=' + top
			+ ',scrollbars=yes,resizable=yes');
	if (win != null) {
		win.focus();
	}
}

/* Opens url in a new window of the given size in the middle of the screen. */
function popUp_3(url, width, height) {
	popUp_parm(url, width, height, Math.round((screen.availWidth - width) / 2), Math.round((screen.availHeight - height) / 2));
}
