// HelpDetailFragment calls this on every help page to colour it in the app's theme.
function insertCSStoDoc(text, bg, link) {
  var style = document.createElement('style');
  style.innerHTML = 'body{color:#' + text + '} h1{color:#' + bg + '} a{color:#' + link + '}';
  document.head.appendChild(style);
}
