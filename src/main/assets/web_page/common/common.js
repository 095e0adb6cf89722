/*
 * The bundle's shared script. The app calls each page's updateScreen(screenKey, data),
 * dispProgress(show), pushKey(), openFooterModal(key) and openMenuModal(key); the page answers
 * through the bridge object JsInterFace (onButtonTap, onPayment, onContentsView).
 */

// 料金プランの種別: VAL は PlanCodeManager.PLAN_TYPE の値、CODES はそのプランコード
var PLAN_PATTERN = {
  PLAN_3G: { VAL: 4, CODES: ["4G02"] },
  PLAN_STAGE_STEP3: { VAL: 16, CODES: ["5G01"] }
};

// 4G LTE / 5G の別
var LTE4GOR5GPLAN = { "4G02": "4G LTE", "5G01": "5G" };

var screenData = {};
var currentScreen = null;

/** Sends "command,arg,..." to the app. */
function tap() {
  var text = Array.prototype.slice.call(arguments).join(",");
  if (window.JsInterFace) JsInterFace.onButtonTap(text);
}

function pay(json) {
  if (window.JsInterFace) JsInterFace.onPayment(JSON.stringify(json));
}

function contentsView(name) {
  if (window.JsInterFace) JsInterFace.onContentsView(String(name));
}

/** Merges the data the app hands over and shows screenKey (null: the screen shown). */
function receive(screenKey, data) {
  for (var k in data || {}) screenData[k] = data[k];
  if (screenKey) currentScreen = screenKey;
  var sections = document.querySelectorAll("section[data-screen]");
  for (var i = 0; i < sections.length; i++) {
    sections[i].hidden = sections[i].getAttribute("data-screen").split(" ").indexOf(currentScreen) < 0;
  }
  showTutorial();
  return screenData;
}

function dispProgress(show) {
  document.getElementById("progress").hidden = !show;
}

function el(id) {
  return document.getElementById(id);
}

/** A button that sends the command when tapped. */
function button(label, onclick) {
  var b = document.createElement("button");
  b.textContent = label;
  b.onclick = onclick;
  return b;
}

function fill(id, nodes) {
  var box = el(id);
  box.innerHTML = "";
  for (var i = 0; i < nodes.length; i++) box.appendChild(nodes[i]);
}

function text(id, value) {
  el(id).textContent = value == null ? "" : value;
}

/** Base64 (UTF-8) from the app's putBase64 to text. */
function fromBase64(value) {
  if (!value) return "";
  var bytes = atob(value);
  var codes = new Uint8Array(bytes.length);
  for (var i = 0; i < bytes.length; i++) codes[i] = bytes.charCodeAt(i);
  return new TextDecoder("utf-8").decode(codes);
}

/** The line of the main data that the app marks as selected, else the first. */
function selectedLine(main, selected) {
  if (!main) return null;
  var lines = [].concat(main.aLines || [], main.bLines || [], main.cLines || [], main.dLines || [],
      main.aLinesUq || [], main.bLinesUq || [], main.cLinesUq || [], main.dLinesUq || []);
  for (var i = 0; i < lines.length; i++) {
    if (lines[i].tel === selected || lines[i].line === selected) return lines[i];
  }
  return lines[0] || null;
}

/** The page's tutorial (its id in the data's "tutorial"), until the user closes it. */
function showTutorial() {
  var box = el("tutorial");
  if (!box) return;
  var id = box.getAttribute("data-id");
  var tutorial = screenData.tutorial || {};
  box.hidden = !tutorial[id];
  box.onclick = function () {
    tutorial[id] = false;
    box.hidden = true;
    tap("OP-TUTORIAL", id);
  };
}
