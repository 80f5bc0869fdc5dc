/*
 * AJAX calls of the pages (their URLs as the pages give them).
 *
 * new AJAXInteraction(url, callback, param).doGet(): callback(arr) gets arr['xml'], the answer as an XML document,
 * and arr['txt'], its text (param is not used by the pages' calls).
 * new AJAXJsonInteraction(url, callback).doGet(): callback(data) gets the answer parsed as JSON.
 */

/* GET of url; onAnswer(request) is called when a successful answer has come. */
function ajaxGet(url, onAnswer) {
	var request = new XMLHttpRequest();
	request.onreadystatechange = function() {
		if (request.readyState == 4 && request.status == 200) {
			onAnswer(request);
		}
	};
	request.open('GET', url, true);
	request.send(null);
}

function AJAXInteraction(url, callback, param) {
	this.url = url;
	this.callback = callback;
}

AJAXInteraction.prototype.doGet = function() {
	var callback = this.callback;
	ajaxGet(this.url, function(request) {
		var arr = {};
		arr['txt'] = request.responseText;
		// the actions write their XML without a content type
		arr['xml'] = request.responseXML != null ? request.responseXML
				: new DOMParser().parseFromString(request.responseText, 'text/xml');
		callback(arr);
	});
};

function AJAXJsonInteraction(url, callback) {
	this.url = url;
	this.callback = callback;
}

AJAXJsonInteraction.prototype.doGet = function() {
	var callback = this.callback;
	ajaxGet(this.url, function(request) {
		callback(JSON.parse(request.responseText));
	});
};
