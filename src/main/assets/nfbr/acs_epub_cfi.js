// The reader's CFIs: "epubcfi(<the chapter's step>!<path>)" for a point, "epubcfi(<chapter>!<path>,<start>,<end>)"
// for a range whose start and end paths follow the path of the element holding both (the ranges made here
// leave that path empty: their start and end are full paths).
_ACS.CFI = {
    /** The path inside the document: what follows "!", without the closing parenthesis. */
    localPart: function (cfi) {
        var text = String(cfi).replace(/^epubcfi\(/, '').replace(/\)$/, '');
        var bang = text.indexOf('!');
        return bang < 0 ? text : text.substring(bang + 1);
    },

    /** A DOM range for a CFI, collapsed for a point; null where the document has no such place. */
    toRange: function (cfi) {
        var parts = _ACS.CFI.localPart(cfi).split(',');
        var start = _ACS.EPUBCFI.resolve(parts[0] + (parts.length > 2 ? parts[1] : ''));
        var end = parts.length > 2 ? _ACS.EPUBCFI.resolve(parts[0] + parts[2]) : start;
        if (!start || !end) {
            return null;
        }
        var range = document.createRange();
        range.setStart(start.node, Math.min(start.offset, _ACS.CFI.length(start.node)));
        range.setEnd(end.node, Math.min(end.offset, _ACS.CFI.length(end.node)));
        return range;
    },

    length: function (node) {
        return node.nodeType === Node.TEXT_NODE ? node.length : node.childNodes.length;
    },

    /** The CFI of a DOM range, beginning with the given chapter part (such as "epubcfi(/6/4"). */
    fromRange: function (chapter, range) {
        return chapter + '!,' + _ACS.EPUBCFI.pathOf(range.startContainer, range.startOffset) + ','
            + _ACS.EPUBCFI.pathOf(range.endContainer, range.endOffset) + ')';
    },

    /** The area of a range in document coordinates, as {left, top, right, bottom}. */
    rectOf: function (range) {
        var box = range.getBoundingClientRect();
        var rects = range.getClientRects();
        if (rects.length > 0 && box.width === 0 && box.height === 0) {
            box = rects[0];
        }
        return {left: Math.round(box.left + window.scrollX), top: Math.round(box.top + window.scrollY),
            right: Math.round(box.right + window.scrollX), bottom: Math.round(box.bottom + window.scrollY)};
    }
};
