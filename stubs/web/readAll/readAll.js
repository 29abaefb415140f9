// Stand-in for the read-all page's script: calls the app's bridge (WebRouter, added by WebManagerImpl
// as window.NotisaveBridge) as the app expects, and defines the functions the app calls back
// (window.notisaveWebView.<name>, registered with setRefreshCallback / allReadCallback / callbackJS).
(function () {
  var app = window.NotisaveBridge; // absent in a plain browser: calls are then logged
  var page = window.notisaveWebView = {};
  var list = document.getElementById('news');

  function call(name, arg) {
    if (!app) { console.log('bridge.' + name, arg === undefined ? '' : arg); return null; }
    return arg === undefined ? app[name]() : app[name](arg);
  }

  function openArticle(url) {
    call('sendLogEvent', 'web_open_article');
    call('goFullWebview', JSON.stringify({
      url: url, visibleShareBtn: true, titleBarBgColor: '#3F51B5', titlebarFontColor: '#FFFFFF',
      closeCallback: 'onArticleClosed', bottomAd: true, interstitialAd: true
    }));
  }

  page.onRss = function (text) {
    var items = new DOMParser().parseFromString(text, 'text/xml').getElementsByTagName('item');
    list.innerHTML = '';
    for (var i = 0; i < items.length; i++) {
      var a = document.createElement('a');
      var url = new URL(items[i].getElementsByTagName('link')[0].textContent, location.href).href;
      a.textContent = items[i].getElementsByTagName('title')[0].textContent;
      a.href = url;
      a.onclick = function (e) { e.preventDefault(); openArticle(this.href); };
      list.appendChild(document.createElement('li')).appendChild(a);
    }
    call('removeRefreshMotion');
  };
  page.reload = function () { load(); };
  page.readAll = function () {
    list.innerHTML = '';
    call('showToast', 'All read');
    call('completeAllRead');
  };
  page.onArticleClosed = function () { call('showSnack', 'Back from the article'); };

  function load() {
    var feed = new URL('feed.xml?country=' + (call('getCountryCode') || 'en_US'), location.href).href;
    if (app) call('getRssData', JSON.stringify({ url: feed, callbackJS: 'onRss' }));
    else fetch(feed).then(function (r) { return r.text(); }).then(page.onRss);
  }

  if (call('getThemeColor') === 'dark') document.body.className = 'dark';
  document.getElementById('title').textContent = call('getMultilingual', 'web_read_all_title') || 'News';
  console.log('read-all config: ' + call('getReadAllConfig'));
  call('setRefreshCallback', 'reload');
  call('allReadCallback', 'readAll');
  call('setRefreshEnabled', true);
  document.getElementById('reload').onclick = function () { call('refresh'); };
  document.getElementById('close').onclick = function () { call('finish'); };
  var lastY = 0;
  window.addEventListener('scroll', function () {
    call('scrollUpNDown', window.scrollY > lastY ? 'down' : 'up');
    lastY = window.scrollY;
  });
  load();
})();
