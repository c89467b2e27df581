/*
 * Holds one serializable set of text display preferences: font size and unit, font file, colors,
 * offsets, a label and a background pattern. initDefaults fills it from resources for a file mode,
 * taking the unit and size from FontUnit, the first font file for that mode, and the first color
 * pair from the shared color list.
 */
package com.talbeza.android.ibunko;

import com.talbeza.android.sh_bleach.R;

import android.content.Context;

import java.io.Serializable;

public class CustomConfig implements Serializable {
	private static final long serialVersionUID = 7879539288527497760L;

	public float fontSize;
	public String fontName;
	public FontUnit fontUnit;
	public int foregroundColor;
	public int backgroundColor;
	public int offsetX;
	public int offsetY;
	public String label;
	/** The background pattern: its kind, its index in the list, and its image file. */
	public int background = 0;
	public int backgroundIndex = 0;
	public String backgroundFile = "";

	public CustomConfig() {}

	public void setFontSizeAndUnit(float fontSize, FontUnit fontUnit) {
		this.fontSize = fontSize;
		this.fontUnit = fontUnit;
	}

	public void initDefaults(Context context, BookInfo$FileMode fileMode) {
		fontUnit = BookInfo.fontUnitFor(fileMode);
		fontSize = fontUnit.readValue(context.getResources());

		String[] fontFiles = FontSetting.getFontFiles(context.getResources(), fileMode);
		// Null when the mode has no font list or the list is empty.
		fontName = (fontFiles != null && fontFiles.length > 0) ? fontFiles[0] : null;

		int[] defaultColor = context.getResources().getIntArray(R.array.lib_color_list);
		BookColor fontColor = new BookColor();
		BookColor bgColor = new BookColor();
		// The color list stores six ints per entry, text RGB then background RGB, so entry 0 is
		// read from positions 0 to 5 and each half is converted to one int color.
		fontColor.red = defaultColor[0];
		fontColor.green = defaultColor[1];
		fontColor.blue = defaultColor[2];
		bgColor.red = defaultColor[3];
		bgColor.green = defaultColor[4];
		bgColor.blue = defaultColor[5];

		foregroundColor = ConvertColorTbl.convert(fontColor);
		backgroundColor = ConvertColorTbl.convert(bgColor);
		offsetX = 0;
		offsetY = 0;
		label = "";
	}
}
