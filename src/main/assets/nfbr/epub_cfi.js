// EPUB CFI paths inside one content document: "/4/2/1:12" is the 12th character of the first text of the first
// element of the body. Elements count as even steps (2, 4, ...) among their parent's child elements, the text
// between them as odd steps; ":n" is a character offset into that text.
_ACS.EPUBCFI = {
    /** The path of a point in the document: a node and, for a text node, an offset into it. */
    pathOf: function (node, offset) {
        var path = '';
        if (node.nodeType === Node.TEXT_NODE) {
            path = '/' + _ACS.EPUBCFI.textStep(node) + ':' + (offset || 0);
            node = node.parentNode;
        }
        for (; node && node !== document.documentElement && node.parentNode; node = node.parentNode) {
            var index = 0;
            for (var sibling = node; sibling; sibling = sibling.previousSibling) {
                if (sibling.nodeType === Node.ELEMENT_NODE) {
                    index += 2;
                }
            }
            path = '/' + index + path;
        }
        return path;
    },

    /** The odd step of a text node: one more than twice the number of elements before it. */
    textStep: function (node) {
        var elements = 0;
        for (var sibling = node.previousSibling; sibling; sibling = sibling.previousSibling) {
            if (sibling.nodeType === Node.ELEMENT_NODE) {
                elements++;
            }
        }
        return 2 * elements + 1;
    },

    /** The node and offset a path names, or null where the document has no such node. */
    resolve: function (path) {
        var node = document.documentElement;
        var offset = 0;
        var steps = path.split('/');
        for (var i = 1; i < steps.length && node; i++) {
            var step = steps[i].replace(/\[[^\]]*\]/g, '');
            var colon = step.indexOf(':');
            if (colon >= 0) {
                offset = parseInt(step.substring(colon + 1), 10) || 0;
                step = step.substring(0, colon);
            }
            var index = parseInt(step, 10);
            var count = 0;
            var found = null;
            for (var child = node.firstChild; child && !found; child = child.nextSibling) {
                if (child.nodeType === Node.ELEMENT_NODE) {
                    count += 2;
                    if (count === index) {
                        found = child;
                    }
                } else if (child.nodeType === Node.TEXT_NODE && index === count + 1) {
                    found = child;
                }
            }
            node = found;
        }
        return node ? {node: node, offset: offset} : null;
    }
};
