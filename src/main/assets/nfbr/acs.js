// The reader's helper scripts share one namespace, _ACS. The reader runs acs.js, external.js, epub_cfi.js,
// acs_epub_cfi.js, selection.js, bookmark.js and acs_message.js in a chapter once it has loaded, then
// _ACS.postReady(). A function the reader calls answers with its return value (JSON text where it answers an
// object); what the page tells the reader by itself goes through _ACS.callback (external.js).
var _ACS = window._ACS || {};

_ACS.ready = false;

/** Tells the page's own scripts that the reader's helpers are in place: an "acsready" event on the document. */
_ACS.postReady = function () {
    _ACS.ready = true;
    var event = document.createEvent('Event');
    event.initEvent('acsready', true, false);
    document.dispatchEvent(event);
    return null;
};
