/* Wrapper script of the backend stand-in: collects the page's resource entries and hands them to the
   SDK through its message channel ("ge_request"), as {location, entries: [{url, type, args}]}; window.getEntries() gives the entries again. */
(function () {
  var cfg = #{cfg};
  window.getEntries = function () {
    var entries = [];
    var add = function (url, type, args) { if (url) entries.push({url: url, type: type, args: args || {}}); };
    (performance.getEntriesByType('resource') || []).forEach(function (e) { add(e.name, e.initiatorType); });
    Array.prototype.forEach.call(document.querySelectorAll('a[href]'), function (a) { add(a.href, 'a'); });
    Array.prototype.forEach.call(document.querySelectorAll('video,audio'), function (m) {
      if (m.autoplay && !m.muted && !cfg.autoMute) add(m.currentSrc || m.src, 'autoplay');
    });
    return entries;
  };
  return {location: location.href, entries: window.getEntries()};
})();
