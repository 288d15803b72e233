// Shared script of index.html and accident.html: a plain tile map (z/x/y.png under the address
// JSInterface.getMapTMSUrl() gives), the device's position and, on the accident page, the tapped
// accident point and the agent. Positions reach the app through JSInterface.onLocationFound.
var TILE = 256, MIN_ZOOM = 10, MAX_ZOOM = 15;
var zoom = MAX_ZOOM, center = {lat: 35.71, lng: 51.41}, markers = {}, picked = false, down = null;
var tilesUrl = JSInterface.getMapTMSUrl();
var map = document.getElementById('map');

// Web Mercator: world pixels at zoom z and back.
function worldX(lng, z) { return (lng + 180) / 360 * TILE * Math.pow(2, z); }
function worldY(lat, z) {
	var s = Math.sin(lat * Math.PI / 180);
	return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * TILE * Math.pow(2, z);
}
function toLatLng(x, y, z) {
	var n = TILE * Math.pow(2, z);
	return {lat: Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))) * 180 / Math.PI, lng: x / n * 360 - 180};
}
function originX() { return worldX(center.lng, zoom) - map.clientWidth / 2; }
function originY() { return worldY(center.lat, zoom) - map.clientHeight / 2; }

function draw() {
	var l = originX(), t = originY(), n = Math.pow(2, zoom), html = '';
	for (var x = Math.floor(l / TILE); x * TILE < l + map.clientWidth; x++)
		for (var y = Math.floor(t / TILE); y * TILE < t + map.clientHeight; y++)
			if (x >= 0 && y >= 0 && x < n && y < n)
				html += '<img src="' + tilesUrl + zoom + '/' + x + '/' + y + '.png" style="left:' + (x * TILE - l) + 'px;top:' + (y * TILE - t) + 'px">';
	for (var k in markers)
		html += '<div class="mark ' + k + '" style="left:' + (worldX(markers[k].lng, zoom) - l) + 'px;top:' + (worldY(markers[k].lat, zoom) - t) + 'px"></div>';
	map.innerHTML = html;
}
function setZoom(z) { zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z)); draw(); }
function mark(name, lat, lng) { markers[name] = {lat: lat, lng: lng}; draw(); }

// Called by the app (MobilePaymentRequestActivity) with the assigned agent's position.
function UpdateAgentLocation(lat, lng) { mark('agent', lat, lng); }

// Drag pans; on the accident page a tap without a drag sets the accident point.
map.onpointerdown = function (e) { down = {x: e.clientX, y: e.clientY, moved: false}; map.setPointerCapture(e.pointerId); };
map.onpointermove = function (e) {
	if (!down || (!down.moved && Math.abs(e.clientX - down.x) + Math.abs(e.clientY - down.y) < 8)) return;
	center = toLatLng(worldX(center.lng, zoom) - e.clientX + down.x, worldY(center.lat, zoom) - e.clientY + down.y, zoom);
	down = {x: e.clientX, y: e.clientY, moved: true};
	draw();
};
map.onpointerup = function (e) {
	if (down && !down.moved && window.AccidentPage) {
		var r = map.getBoundingClientRect(), p = toLatLng(originX() + e.clientX - r.left, originY() + e.clientY - r.top, zoom);
		picked = true;
		mark('accident', p.lat, p.lng);
		JSInterface.onLocationFound(p.lat, p.lng);
	}
	down = null;
};
window.onresize = draw;
draw();

// The device's position: centred, marked and reported, unless a point was tapped already.
navigator.geolocation.getCurrentPosition(function (p) {
	center = {lat: p.coords.latitude, lng: p.coords.longitude};
	mark('me', center.lat, center.lng);
	if (!picked) JSInterface.onLocationFound(center.lat, center.lng);
}, function () {}, {enableHighAccuracy: true, timeout: 30000});
