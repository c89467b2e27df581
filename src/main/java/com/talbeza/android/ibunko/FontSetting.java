/*
 * Builds, for one file mode, the choice lists that display settings draw from: fonts, font sets,
 * color schemes, progression directions and font sizes. All of these come from app resources plus
 * the saved Config. Color schemes are the built-in list followed by additional ones. The
 * additional schemes come from resources until Config records a count for them, and from numbered
 * Config entries once it does. getFontNames and getFontFiles map file modes to parallel name and
 * file arrays, and getFontList chooses between the font-set list and the font list.
 */
package com.talbeza.android.ibunko;

import com.talbeza.android.sh_bleach.R;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

/*
 * フォント、配色、文字方向、文字サイズの設定一覧。
 */
public class FontSetting {
  /**
   * Entry i pairs display name i with font file i.
   */
  public ArrayList<BookFontInfo> fonts;
  private ArrayList<BookFontInfo> fontSets;
  public ArrayList<BookColorInfo> colors;
  private ArrayList<BookDirectionInfo> directions;
  public ArrayList<Float> fontSizes;

  /**
   * These selection indices are not set here and start at 0.
   */
  public int selectedFont;
  public int selectedDirection;
  public int selectedColor;

  public int defaultSizeIndex;
  private float defaultFontSize;

  public FontSetting(Context context, BookInfo$FileMode fileMode) {
    Resources resources = context.getResources();
    fonts = new ArrayList<BookFontInfo>();
    fontSets = new ArrayList<BookFontInfo>();
    colors = new ArrayList<BookColorInfo>();
    directions = new ArrayList<BookDirectionInfo>();
    fontSizes = new ArrayList<Float>();

    String[] fontDisplayNames = getFontNames(resources, fileMode);
    String[] fontFileNames = getFontFiles(resources, fileMode);
    if (fontDisplayNames != null && fontFileNames != null) {
      // The loop runs over the names array and indexes the files array with the same i, so the
      // files array must be at least as long.
      for (int i = 0; i < fontDisplayNames.length; i++) {
        BookFontInfo fontInfo = new BookFontInfo(fontDisplayNames[i], fontFileNames[i]);
        fonts.add(fontInfo);
      }
    }

    String[] fontsetDisplayNames;
    // For Aozora and text modes, getFontNames and getFontFiles already return these same font-set
    // arrays, so fonts and fontSets get the same entries. Other modes not listed here leave
    // fontSets empty.
    switch (fileMode) {
      case FILEMODE_AOZORA:
      case FILEMODE_TEXT:
        fontsetDisplayNames = resources.getStringArray(R.array.lib_aozora_fontset_name);
        break;
      case FILEMODE_EPUB:
      case FILEMODE_HTML:
      case FILEMODE_EPUB3:
        fontsetDisplayNames = resources.getStringArray(R.array.lib_epub_fontset_name);
        break;
      default:
        fontsetDisplayNames = null;
        break;
    }

    String[] fontsetFileNames;
    switch (fileMode) {
      case FILEMODE_AOZORA:
      case FILEMODE_TEXT:
        fontsetFileNames = resources.getStringArray(R.array.lib_aozora_fontset_file);
        break;
      case FILEMODE_EPUB:
      case FILEMODE_HTML:
      case FILEMODE_EPUB3:
        fontsetFileNames = resources.getStringArray(R.array.lib_epub_fontset_file);
        break;
      default:
        fontsetFileNames = null;
        break;
    }

    if (fontsetDisplayNames != null && fontsetFileNames != null) {
      for (int i = 0; i < fontsetDisplayNames.length; i++) {
        BookFontInfo fontInfo = new BookFontInfo(fontsetDisplayNames[i], fontsetFileNames[i]);
        fontSets.add(fontInfo);
      }
    }

    String[] predefineColorNames = resources.getStringArray(R.array.lib_color_list_name);
    int[] predefineColorRgbs = resources.getIntArray(R.array.lib_color_list);
    // c walks the flat RGB array six ints per scheme, so scheme 2 reads positions 12 to 17.
    int c = 0;
    for (int i = 0; i < predefineColorNames.length; i++) {
      int fontR = predefineColorRgbs[c];
      int fontG = predefineColorRgbs[c + 1];
      int fontB = predefineColorRgbs[c + 2];
      int bgR = predefineColorRgbs[c + 3];
      int bgG = predefineColorRgbs[c + 4];
      int bgB = predefineColorRgbs[c + 5];
      c += 6;
      BookColorInfo colorInfo = new BookColorInfo(
          fontR, fontG, fontB, bgR, bgG, bgB, predefineColorNames[i], false);
      colors.add(colorInfo);
    }

    Config config = Config.getInstance();
    // A value of -1 means no count has been saved, so the additional schemes are read from
    // resources instead.
    int num = config.getInteger("additional_color_num", -1);
    if (num < 0) {
      String[] additionalColorNames = resources.getStringArray(R.array.lib_add_color_list_name);
      int[] additionalColorRgbs = resources.getIntArray(R.array.lib_add_color_list);
      c = 0;
      for (int i = 0; i < additionalColorNames.length; i++) {
        int fontR = additionalColorRgbs[c];
        int fontG = additionalColorRgbs[c + 1];
        int fontB = additionalColorRgbs[c + 2];
        int bgR = additionalColorRgbs[c + 3];
        int bgG = additionalColorRgbs[c + 4];
        int bgB = additionalColorRgbs[c + 5];
        c += 6;
        BookColorInfo colorInfo = new BookColorInfo(
            fontR, fontG, fontB, bgR, bgG, bgB, additionalColorNames[i], true);
        colors.add(colorInfo);
      }
    } else {
      for (int i = 0; i < num; i++) {
        // For example, i = 7 gives the key "additional_color_007".
        String keyName = String.format("additional_color_%03d", i);
        BookColorInfo colorInfo = (BookColorInfo)config.getObject(keyName, null);
        // Each stored entry must be a BookColorInfo; it is copied and then flagged as additional.
        BookColorInfo additionalColor = new BookColorInfo(colorInfo);
        additionalColor.additional = true;
        colors.add(additionalColor);
      }
    }

    String[] directionNames = resources.getStringArray(R.array.lib_progression_direction_list_name);
    for (int i = 0; i < directionNames.length; i++) {
      BookDirectionInfo direction = new BookDirectionInfo(directionNames[i]);
      directions.add(direction);
    }

    String[] sizeNames;
    // Only Aozora mode uses its own size list; every other mode uses the default list.
    if (fileMode == BookInfo$FileMode.FILEMODE_AOZORA) {
      sizeNames = resources.getStringArray(R.array.lib_aozora_size_list);
    } else {
      sizeNames = resources.getStringArray(R.array.lib_default_size_list);
    }
    for (String sizeName : sizeNames) {
      // Each entry must parse as a float, otherwise the constructor throws NumberFormatException.
      fontSizes.add(new Float(sizeName));
    }
    // Fixed at the third entry, whichever size list was loaded.
    defaultSizeIndex = 2;
    defaultFontSize = Float.parseFloat(resources.getStringArray(R.array.lib_default_font_size)[0]);
  }

  /**
   * Returns null for any mode not listed in the switch.
   */
  public static String[] getFontNames(Resources resources, BookInfo$FileMode mode) {
    int resId;
    switch (mode) {
      case FILEMODE_AOZORA:
      case FILEMODE_MOJIMONO:
      case FILEMODE_TEXT:
        resId = R.array.lib_aozora_fontset_name;
        break;

      case FILEMODE_EPUB:
      case FILEMODE_EPUB3:
      case FILEMODE_EPUB_EACH_ENC:
      case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
      case FILEMODE_HTML:
        resId = R.array.lib_epub_font_name;
        break;

      default:
        return null;
    }
    return resources.getStringArray(resId);
  }

  public static String[] getFontFiles(Resources resources, BookInfo$FileMode mode) {
    int resId;
    switch (mode) {
      case FILEMODE_AOZORA:
      case FILEMODE_MOJIMONO:
      case FILEMODE_TEXT:
        resId = R.array.lib_aozora_fontset_file;
        break;

      case FILEMODE_EPUB:
      case FILEMODE_EPUB3:
      case FILEMODE_EPUB_EACH_ENC:
      case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
      case FILEMODE_HTML:
        resId = R.array.lib_epub_font_file;
        break;

      default:
        return null;
    }
    return resources.getStringArray(resId);
  }

  public ArrayList<BookFontInfo> getFontList(String fontType) {
    // The match ignores case, so "FontSet" also returns fontSets; any other string returns fonts,
    // and a null argument throws.
    if (fontType.equalsIgnoreCase("fontset")) {
      return fontSets;
    } else {
      return fonts;
    }
  }
}
