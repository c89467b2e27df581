/*
 * Keeps a stack of attribute marks in a list whose last element is the top, and static helpers
 * take the stack as an argument. Peek on an empty stack returns EMPTY rather than null, and pop on
 * an empty stack does nothing.
 */
package com.talbeza.android.nfbookreader.aozora;

import java.util.ArrayList;

final class RendererAozora$AozoraAttributeStack {
    final ArrayList<RendererAozora$AozoraAttributeMark> marks = new ArrayList();

    private RendererAozora$AozoraAttributeStack() {
    }

    /* synthetic */ RendererAozora$AozoraAttributeStack(byte b) {
        this();
    }

    static RendererAozora$AozoraAttributeMark peek(RendererAozora$AozoraAttributeStack stack) {
        return stack.marks.isEmpty() ? RendererAozora$AozoraAttributeMark.EMPTY : stack.marks.get(stack.marks.size() - 1);
    }

    static void push(RendererAozora$AozoraAttributeStack stack, RendererAozora$AozoraAttributeMark mark) {
        stack.marks.add(mark);
    }

    static void pop(RendererAozora$AozoraAttributeStack stack) {
        if (!stack.marks.isEmpty()) {
            stack.marks.remove(stack.marks.size() - 1);
        }
    }
}
