/*
 * Layers of the pages: drawLayer(title, html, width, buttonLabel, targetDiv) shows html in targetDiv as a layer of
 * the given width (pixels) under a title bar with a close button. The layer stays inside targetDiv, so the fields
 * in html belong to the form around it. buttonLabel is the label of the layer's own button, which html holds.
 */
function drawLayer(title, html, width, buttonLabel, targetDiv) {
	targetDiv.innerHTML = '<table cellpadding="2" cellspacing="0" border="0" width="' + width + '" style="background-color: white; border: 1px solid gray;">'
			+ '<tr><td class="tableHead">' + title + '</td>'
			+ '<td class="tableHead" align="right"><a href="javascript:void(0);" title="Close" onclick="closeLayer(this)">[X]</a></td></tr>'
			+ '<tr><td colspan="2">' + html + '</td></tr></table>';
	targetDiv.style.visibility = 'visible';
	targetDiv.style.display = 'block';
}

/* Closes the layer that holds the element closeLink. */
function closeLayer(closeLink) {
	var layer = closeLink.parentNode;
	while (layer.tagName != 'TABLE') {
		layer = layer.parentNode;
	}
	layer.parentNode.style.display = 'none';
}
