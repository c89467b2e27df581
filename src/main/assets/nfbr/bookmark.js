// Bookmarks: a place in the page as the index of a text node in document order and an offset into it.
/** The texts of the body, in document order. */
_ACS.Selection.textNodes = function () {
    var nodes = [];
    var walker = document.createTreeWalker(document.body || document.documentElement, NodeFilter.SHOW_TEXT, null, false);
    for (var node = walker.nextNode(); node; node = walker.nextNode()) {
        nodes.push(node);
    }
    return nodes;
};

/**
 * The first text inside the bounds (view coordinates; its top right corner for vertical writing), as JSON
 * {nodeIndex, offset, caption}; null where no text is there.
 */
_ACS.Selection.getEPUBCFIBookmark = function (options) {
    var x = options.vertical ? options.right - 1 : options.left + 1;
    var point = document.caretRangeFromPoint ? document.caretRangeFromPoint(x, options.top + 1) : null;
    if (!point || point.startContainer.nodeType !== Node.TEXT_NODE) {
        return null;
    }
    var index = _ACS.Selection.textNodes().indexOf(point.startContainer);
    if (index < 0) {
        return null;
    }
    return JSON.stringify({nodeIndex: index, offset: point.startOffset,
        caption: point.startContainer.data.substr(point.startOffset, 100)});
};

/**
 * Where a bookmark is in the document, as JSON {left, top}: x is its text node's index, y its offset, as
 * getEPUBCFIBookmark gives them; null where the document has no such text.
 */
_ACS.Selection.getCFIAtPoint = function (options) {
    var node = _ACS.Selection.textNodes()[options.x];
    if (!node) {
        return null;
    }
    var range = document.createRange();
    range.setStart(node, Math.min(options.y, node.length));
    range.collapse(true);
    var rect = _ACS.CFI.rectOf(range);
    return JSON.stringify({left: rect.left, top: rect.top});
};
