// Mobile layout for the device's settings page (loaded by the page through demo.loadJs).
document.body.className += ' mobile';
var metas = document.getElementsByName('viewport');
if (metas.length == 0) {
	var m = document.createElement('meta');
	m.name = 'viewport';
	m.content = 'width=device-width, initial-scale=1';
	document.head.appendChild(m);
}
