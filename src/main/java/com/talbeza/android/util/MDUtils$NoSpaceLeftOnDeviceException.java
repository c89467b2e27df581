/*
 * An IOException with a fixed message, for a write target that has run out of free space.
 */
package com.talbeza.android.util;

import java.io.IOException;

/** 書き込み先の空き領域が足りない */
public class MDUtils$NoSpaceLeftOnDeviceException extends IOException {
	private static final long serialVersionUID = 1L;

	public MDUtils$NoSpaceLeftOnDeviceException() {
		super("No space left on device");
	}
}
