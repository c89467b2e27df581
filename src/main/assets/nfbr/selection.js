// Selection and highlights in the page, for the reader. Highlights are spans of class "acs-highlight" (the
// reader's, kept with their JSON in _ACS.Selection.highlights) and "acs-extra-highlight" (shown for a while).
_ACS.Selection = {
    highlights: {},
    touchEnabled: true,

    /** While touches are off for the page, its own scripts get no touch events: the reader has them. */
    setUpTouchEventListeners: function (options) {
        var selection = _ACS.Selection;
        selection.touchEnabled = !!options.enabled;
        if (!selection.touchListener) {
            selection.touchListener = function (event) {
                if (!selection.touchEnabled) {
                    event.stopPropagation();
                }
            };
            ['touchstart', 'touchmove', 'touchend', 'touchcancel'].forEach(function (type) {
                window.addEventListener(type, selection.touchListener, true);
            });
        }
        return null;
    },

    /** The area of the place a CFI names, as JSON {left, top, right, bottom}; null where there is none. */
    getPositionFromCFI: function (options) {
        var range = _ACS.CFI.toRange(options.epubcfi);
        return range ? JSON.stringify(_ACS.CFI.rectOf(range)) : null;
    },

    /** The area of the element with the id, as JSON {left, top, right, bottom}; null where there is none. */
    getElementRect: function (options) {
        var element = document.getElementById(options.id);
        if (!element) {
            return null;
        }
        var range = document.createRange();
        range.selectNode(element);
        return JSON.stringify(_ACS.CFI.rectOf(range));
    },

    getSelectedText: function () {
        return window.getSelection().toString();
    },

    /** Wraps each text piece of the range in a span of the class; gives the spans. */
    wrap: function (range, className, id, color) {
        var texts = [];
        var walker = document.createTreeWalker(range.commonAncestorContainer.nodeType === Node.TEXT_NODE
            ? range.commonAncestorContainer.parentNode : range.commonAncestorContainer, NodeFilter.SHOW_TEXT, null, false);
        for (var node = walker.nextNode(); node; node = walker.nextNode()) {
            if (range.intersectsNode(node)) {
                texts.push(node);
            }
        }
        var spans = [];
        texts.forEach(function (text) {
            var start = text === range.startContainer ? range.startOffset : 0;
            var end = text === range.endContainer ? range.endOffset : text.length;
            if (start >= end) {
                return;
            }
            var piece = text.splitText(start);
            piece.splitText(end - start);
            var span = document.createElement('span');
            span.className = className;
            span.setAttribute('data-acs-id', id);
            if (color !== undefined) {
                span.style.backgroundColor = 'rgba(' + ((color >> 16) & 255) + ',' + ((color >> 8) & 255) + ','
                    + (color & 255) + ',' + (((color >>> 24) & 255) / 255) + ')';
            }
            piece.parentNode.replaceChild(span, piece);
            span.appendChild(piece);
            spans.push(span);
        });
        return spans;
    },

    /** Takes the spans of the class (and id, if given) out again, keeping their text. */
    unwrap: function (className, id) {
        var spans = document.querySelectorAll('span.' + className);
        for (var i = 0; i < spans.length; i++) {
            if (id === undefined || spans[i].getAttribute('data-acs-id') === id) {
                var parent = spans[i].parentNode;
                while (spans[i].firstChild) {
                    parent.insertBefore(spans[i].firstChild, spans[i]);
                }
                parent.removeChild(spans[i]);
                parent.normalize();
            }
        }
    },

    /** Highlights the selection; answers the highlight as JSON, which the reader keeps. */
    addHighlightFromSelection: function (options) {
        var selection = window.getSelection();
        if (!selection.rangeCount || selection.isCollapsed) {
            return null;
        }
        var range = selection.getRangeAt(0);
        var highlight = {format: 'epubcfi', id: options.id, text: selection.toString(), color: options.color,
            ranges: [_ACS.CFI.fromRange(options.range, range)], type: 'normal'};
        _ACS.Selection.wrap(range, 'acs-highlight', options.id, options.color);
        _ACS.Selection.highlights[options.id] = highlight;
        selection.removeAllRanges();
        return JSON.stringify(highlight);
    },

    /** Removes a highlight; answers it as JSON, or null where there is none of that id. */
    removeHighlight: function (options) {
        var highlight = _ACS.Selection.highlights[options.id];
        if (!highlight) {
            return null;
        }
        delete _ACS.Selection.highlights[options.id];
        _ACS.Selection.unwrap('acs-highlight', options.id);
        return JSON.stringify(highlight);
    },

    /** Shows the reader's highlights (objects with "id", "color" and CFI "ranges"). */
    addHighlights: function (highlights) {
        highlights.forEach(function (highlight) {
            if (_ACS.Selection.highlights[highlight.id]) {
                return;
            }
            (highlight.ranges || []).forEach(function (cfi) {
                var range = _ACS.CFI.toRange(cfi);
                if (range) {
                    _ACS.Selection.wrap(range, 'acs-highlight', highlight.id, highlight.color);
                }
            });
            _ACS.Selection.highlights[highlight.id] = highlight;
        });
        return null;
    },

    /** Shows an extra highlight (a search hit, say) at the place a CFI names. */
    addExtraHighlightFromCFI: function (options) {
        var range = _ACS.CFI.toRange(options.epubcfi);
        if (range) {
            _ACS.Selection.wrap(range, 'acs-extra-highlight', options.epubcfi);
        }
        return null;
    },

    clearExtraHighlights: function () {
        _ACS.Selection.unwrap('acs-extra-highlight');
        return null;
    }
};
