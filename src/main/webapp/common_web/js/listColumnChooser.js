/*
 * Column chooser of a report table (commonTableColumnChooser.jsp). The page gives one entry per column,
 * new Array(column, title, 'true' when shown, display title), in the order of the table.
 * initColumnChooser(list, doc, isInline) lists them in the element ccTable: a check box shows or hides a column, a
 * click on its name selects it for moveColumnUp()/moveColumnDown(). getColumnChooserValue(showName, hideName) puts
 * the shown and the hidden columns, in their order, as "column###title;..." into the two fields and submits the
 * form tableview.
 */
var chooserColumns = null;
var chooserDocument = null;
var chooserSelected = -1;

function initColumnChooser(list, doc, isInline) {
	chooserColumns = list;
	chooserDocument = doc == null ? document : doc;
	chooserSelected = -1;
	showChooserColumns();
}

function showChooserColumns() {
	var html = '<table cellspacing="0" class="ccListTable">';
	for (var i = 0; i < chooserColumns.length; i++) {
		var column = chooserColumns[i];
		var css = i == chooserSelected ? 'ccSelected' : 'ccNotSelected';
		html += '<tr><td class="' + css + '" width="20"><input type="checkbox" id="ccColumn' + i + '" onclick="chooserColumns[' + i
				+ '][2] = this.checked ? \'true\' : \'false\'"' + (column[2] == 'true' ? ' checked' : '') + '/></td>'
				+ '<td class="' + css + '" onclick="selectChooserColumn(' + i + ')">' + escapeChooserHtml(column[3]) + '</td></tr>';
	}
	chooserDocument.getElementById('ccTable').innerHTML = html + '</table>';
}

function escapeChooserHtml(value) {
	return String(value).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}

function selectChooserColumn(index) {
	chooserSelected = index;
	showChooserColumns();
}

/* Swaps the selected column with the one at its side (step -1 or 1); false keeps the button from submitting. */
function moveChooserColumn(step) {
	var other = chooserSelected + step;
	if (chooserSelected >= 0 && other >= 0 && other < chooserColumns.length) {
		var column = chooserColumns[chooserSelected];
		chooserColumns[chooserSelected] = chooserColumns[other];
		chooserColumns[other] = column;
		chooserSelected = other;
		showChooserColumns();
	}
	return false;
}

function moveColumnUp() {
	return moveChooserColumn(-1);
}

function moveColumnDown() {
	return moveChooserColumn(1);
}

function getColumnChooserValue(showName, hideName) {
	var shown = '';
	var hidden = '';
	for (var i = 0; i < chooserColumns.length; i++) {
		var entry = chooserColumns[i][0] + '###' + chooserColumns[i][1] + ';';
		if (chooserColumns[i][2] == 'true') {
			shown += entry;
		} else {
			hidden += entry;
		}
	}
	chooserDocument.getElementById(showName).value = shown;
	chooserDocument.getElementById(hideName).value = hidden;
	chooserDocument.tableview.submit();
	return false;
}
