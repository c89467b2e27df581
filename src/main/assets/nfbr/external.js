// The way out to the reader: an alert whose text is "-acs-callback:" and a JSON object with a "type"
// ("message" with "text", "highlightChanged" or "highlightRemoved" with "highlight"), which the reader reads
// instead of showing a dialog.
_ACS.callback = function (object) {
    alert('-acs-callback:' + JSON.stringify(object));
};
