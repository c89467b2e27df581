// Messages between the reader and the page's own scripts.
_ACS.Message = {
    /** A message from the reader: an "acsmessage" event on the document, its text in the event's detail. */
    post: function (message) {
        var event = document.createEvent('CustomEvent');
        event.initCustomEvent('acsmessage', true, false, message.text);
        document.dispatchEvent(event);
        return null;
    },

    /** A message to the reader, from the page's scripts. */
    send: function (text) {
        _ACS.callback({type: 'message', text: String(text)});
    }
};
