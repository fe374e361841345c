// The readers' page: the text shown with the reader's style (1-4) and font size (1-3); on load
// it asks the app for the text through its bridge, demo.clickOnAndroid().
var theme = 1, font = 2;
function apply() {
	document.body.className = 'style' + theme + ' font' + font;
}
function show(subject, text, style, fontSize) {
	document.getElementById('subject').innerHTML = subject || '';
	document.getElementById('text').innerHTML = text || '';
	theme = style;
	font = fontSize;
	apply();
}
function changeTheme(style) {
	theme = style;
	apply();
}
function changeFontSize(fontSize) {
	font = fontSize;
	apply();
}
window.onload = function() {
	apply();
	demo.clickOnAndroid();
};
