/*
 * Keeps the reader's display and behaviour settings as one process-wide instance, built by init
 * and fetched by getInstance, and lets observers hear when a setting changes. The constructor
 * reads the stored CustomConfig, picks a file mode from its font, loads the font-size and font
 * lists for that mode, and copies the stored values into the shared Config and FontSetting.
 * Callers read with getValue and write with setValue, both keyed by string resource ids. Each
 * change that reports a key notifies observers with that id. save writes the CustomConfig, any
 * user-added colors and the download path back to storage.
 */
package com.talbeza.android.sh_bleach.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.talbeza.android.ibunko.BookColorInfo;
import com.talbeza.android.ibunko.BookFontInfo;
import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.BookInfo$FileMode;
import com.talbeza.android.ibunko.BookInfo$PageDirection;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.ibunko.ConvertColorTbl;
import com.talbeza.android.ibunko.CustomConfig;
import com.talbeza.android.ibunko.FontSetting;
import com.talbeza.android.ibunko.ReaderSettingsDlg;
import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.viewer.ibunko.ReaderActivity;
import com.talbeza.android.util.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

public class PublisPreferenceManager extends Observable {
    /**
     * Held weakly, so this static singleton does not keep the book reachable. setValue updates the
     * book's direction through it only while the book is still alive.
     */
    public WeakReference<BookInfo> bookInfo;
    private FontSetting fontSetting;
    public final Context context;

    private final Config config;
    private String filePath;
    /**
     * Default for each setting, keyed by string resource id and filled by loadDefaults. getValue,
     * setPreference and getDisplayValue all read from it.
     */
    private HashMap<Integer, Integer> defaultValues;
    /**
     * Set by font, color, size and text-direction changes. save writes the user-added colors only
     * when it is set.
     */
    private boolean dirty;
    private CustomConfig customConfig;
    private BookInfo$FileMode fileMode;
    private static PublisPreferenceManager instance = null;
    private final CustomPreferenceManager preferenceManager;
    /**
     * Target window for brightness changes. While it is null, setBrightness does nothing.
     */
    public Window window;
    private ReaderActivity readerActivity;

    /**
     * Gives a size as a percent of the default-index font size, with both scaled the same way.
     * Example: default scales to 100 and size is 150, so 150 / 100 * 100 = 150.
     */
    private int toPercent(float sizeInScaledPixels, BookInfo$FileMode fileMode) {
        int defaultSizeIndex = context.getResources().getInteger(
                R.integer.config_default_fontsize_index);
        float defaultFontSizeInScaledPixels = toScaledSize(fontSetting.fontSizes.get(defaultSizeIndex), fileMode);
        float percent = (sizeInScaledPixels / defaultFontSizeInScaledPixels) * 100.000f;
        return Math.round(percent);
    }

    /**
     * The steps run in order. customConfig must be read before detectFileMode, and fontSetting
     * must hold its size list before initCustomConfig and applyStoredSettings read fontSizes.
     */
    private PublisPreferenceManager(Context context) {
        this.context = context;
        this.dirty = false;
        this.bookInfo = null;

        this.config = Config.getInstance();
        this.customConfig = (CustomConfig) config.getObject("syscfg", (Object) null);

        this.fileMode = detectFileMode();
        BookInfo$FileMode realFileMode = BookInfo.normalizeMode(fileMode);
        this.fontSetting = new FontSetting(context, realFileMode);

        loadFontSizes(fileMode);
        loadFonts(fileMode);

        // With no stored CustomConfig, a default one is built and put under "syscfg".
        if (customConfig == null) {
            customConfig = new CustomConfig();
            initCustomConfig(context, fileMode, customConfig, config);
        }
        // Mirrors the CustomConfig fields into the flat Config keys that getValue reads. offsetX
        // holds the background type, offsetY the built-in background index and label the
        // background file, as setValue writes them.
        config.putValue("fontname", customConfig.fontName);
        config.putValue("fontsize", customConfig.fontSize);
        config.putValue("colorfore", customConfig.foregroundColor);
        config.putValue("colorback", customConfig.backgroundColor);
        config.putValue("background", customConfig.offsetX);
        config.putValue("background_index", customConfig.offsetY);
        config.putValue("bgfile", customConfig.label);

        String pathKey = context.getResources().getString(R.string.setting_key_download_target);
        // The download path sits in a preferences file named by the setting key, under that same
        // key.
        final SharedPreferences prefs = context.getSharedPreferences(pathKey, Context.MODE_PRIVATE);
        try {
            filePath = prefs.getString(pathKey, null);
        } catch(ClassCastException e) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(pathKey);
            editor.commit();
        }
        if (filePath == null) {
            filePath = MGFileManager.getExternalRoot();
        }

        applyStoredSettings();
        loadDefaults(context);
        preferenceManager = new CustomPreferenceManager();
    }

    /**
     * Does nothing if either argument is null. Otherwise it fills defaults for the normalized
     * mode, stores the config under "syscfg" and sets the font size to the default-index entry in
     * this mode's units.
     */
    private void initCustomConfig(Context context, BookInfo$FileMode fileMode, CustomConfig theConfig, Config config) {
        if (theConfig == null || config == null) {
            return;
        }
        // 「デフォルト配色を使う」フラグを有効に
        config.putValue("usedefaultcolor", true);

        theConfig.initDefaults(context, BookInfo.normalizeMode(fileMode));
        config.putValue("syscfg", theConfig);

        int defaultSize = context.getResources().getInteger(R.integer.config_default_fontsize_index);
        int fontSize = toScaledSize(fontSetting.fontSizes.get(defaultSize), fileMode);
        theConfig.setFontSizeAndUnit(fontSize, BookInfo.fontUnitFor(fileMode));
    }

    /**
     * Throws until init has run once.
     */
    public static PublisPreferenceManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalStateException("PublisPrefenceManager is not initialized");
        }
    }

    /**
     * Each call replaces the instance with a new one built from context and always returns true.
     */
    public static boolean init(Context context) {
        instance = new PublisPreferenceManager(context);
        return true;
    }

    /**
     * Turns a size into pixels and then into this mode's unit. EPUB-like modes give a percent of
     * 16 px, so 24 px becomes 150. Fixed-layout text always gives 120, whatever the input. Any
     * other mode gives rounded pixels.
     */
    private int toScaledSize(float realSize, BookInfo$FileMode fileMode) {
        float pixels = ScreenUtils.toPixels(context, realSize);

        switch (fileMode) {
        case FILEMODE_EPUB:
        case FILEMODE_EPUB_EACH_ENC:
        case FILEMODE_HTML:
        case FILEMODE_EPUB3:
            pixels = 100.0f * pixels / 16.0f;
            return Math.round(pixels);

        case FILEMODE_EPUB_TEXT_FIXEDLAYOUT:
            return 120;
        }

        return Math.round(pixels);
    }

    /**
     * The two typed arrays are paired by index: the order array holds key resource ids and the
     * value array holds their defaults. Entries whose key is not a resource id (-1) are skipped.
     */
    private void loadDefaults(Context context) {
        TypedArray values = context.getResources().obtainTypedArray(R.array.preference_initvalue_array);
        TypedArray keys = context.getResources().obtainTypedArray(R.array.preference_initvalue_order_array);
        if (values == null || keys == null) {
            throw new Resources.NotFoundException("The value to initialize preference is missing.");
        }
        this.defaultValues = new HashMap<Integer, Integer>();
        int valueLen = keys.length();
        for (int i = 0; i < valueLen; i++) {
            int key = keys.getResourceId(i, -1);
            if (key != -1) {
                // For these two keys the default is itself a resource id, not an integer.
                if (key == R.string.setting_key_pagedirection_by_tap || key == R.string.setting_key_page_animation) {
                    defaultValues.put(key, values.getResourceId(i, -1));
                } else if (key == R.string.setting_key_novel_tap_page_move_area) {
                    // Tap move areas default to 30% of the screen width instead of a resource
                    // value. On a 1080 px wide screen that is 324.
                    defaultValues.put(key, getDefaultValue());
                } else if (key == R.string.setting_key_comic_tap_page_move_area) {
                    defaultValues.put(key, getDefaultValue());
                } else {
                    defaultValues.put(key, values.getInteger(i, -1));
                }
            }
        }
        // TypedArrays must be recycled after use.
        values.recycle();
        keys.recycle();
    }

    /**
     * Picks the size table by screen diagonal and mode. With 10 inches or more it uses the 10-inch
     * table, from 6.8 up to 10 the 7-inch table, and below that the phone table. EPUB-normalized
     * modes have their own set of three tables.
     */
    private void loadFontSizes(BookInfo$FileMode fileMode) {
        ArrayList<Float> arrayList = new ArrayList<Float>();
        Resources resources = context.getResources();

        double screenSize = ScreenUtils.getScreenInches(context);

        int resId;
        if (BookInfo.normalizeMode(fileMode) == BookInfo$FileMode.FILEMODE_EPUB) {
            if (screenSize >= 10.0) {
                resId = R.array.tablet_10inch_epub_fontsize_setting;
            } else if (screenSize >= 6.8) {
                resId = R.array.tablet_7inch_epub_fontsize_setting;
            } else {
                resId = R.array.epub_fontsize_setting;
            }
        } else {
            if (screenSize >= 10.0) {
                resId = R.array.tablet_10inch_fontsize_setting;
            } else if (screenSize >= 6.8) {
                resId = R.array.tablet_7inch_fontsize_setting;
            } else {
                resId = R.array.default_fontsize_setting;
            }
        }
        String[] fontSizes = resources.getStringArray(resId);
        for (String value : fontSizes) {
            // Entries are parsed as floats, so each string in the table must be numeric.
            arrayList.add(Float.valueOf(value));
        }
        if (arrayList.size() <= 0) {
            throw new IndexOutOfBoundsException("PublisPreferenceManager#setFontSizeArray inappropriate index number");
        }
        this.fontSetting.fontSizes = arrayList;
    }

    /**
     * Display names and font files are paired by index, so the file array must have at least as
     * many entries as the name array. Arrays are chosen per mode by FontSetting.
     */
    private void loadFonts(BookInfo$FileMode fileMode) {
        ArrayList<BookFontInfo> arrayList = new ArrayList<BookFontInfo>();

        Resources resources = context.getResources();
        String[] fontDisplay = FontSetting.getFontNames(resources, fileMode);
        String[] fontFile = FontSetting.getFontFiles(resources, fileMode);
        if (fontDisplay != null && fontFile != null) {
            for (int i = 0; i < fontDisplay.length; i++) {
                arrayList.add(new BookFontInfo(fontDisplay[i], fontFile[i]));
            }
        }

        // An empty font list throws, because later code indexes into it with selectedFont.
        if (arrayList.size() <= 0) {
            throw new IndexOutOfBoundsException("PublisPreferenceManager#setFontInfoArray inappropriate index number");
        }
        this.fontSetting.fonts = arrayList;
    }

    /**
     * Maps a 0–100 setting onto the window's 0–1 brightness. For example, 50 gives 0.5. Zero or
     * below is raised to 0.01.
     */
    private void setBrightness(int backlight) {
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.screenBrightness = (((float) backlight) / 100.0f);
            if (attrs.screenBrightness <= 0) {
                attrs.screenBrightness = 0.01f;
            }
            window.setAttributes(attrs);
        }
    }

    /**
     * Returns EPUB only when the stored font name equals one of the EPUB font files. Otherwise, or
     * with no stored config, it returns AOZORA.
     */
    private BookInfo$FileMode detectFileMode() {
        BookInfo$FileMode fileMode = BookInfo$FileMode.FILEMODE_AOZORA;

        if (customConfig != null) {
            String[] fontFiles = FontSetting.getFontFiles(context.getResources(), BookInfo$FileMode.FILEMODE_EPUB);
            String name = customConfig.fontName;
            if (fontFiles != null && name != null) {
                for (int i = 0; i < fontFiles.length; i++) {
                    if (fontFiles[i].equals(name)) {
                        return BookInfo$FileMode.FILEMODE_EPUB;
                    }
                }
            }
        }

        return fileMode;
    }

    private void applyStoredSettings() {
        // Selects the font whose path equals the stored name. With no match, selectedFont keeps
        // its current value.
        ArrayList<BookFontInfo> fonts = fontSetting.getFontList("");
        for (int i = 0; i < fonts.size(); i++) {
            if (fonts.get(i).path.equals(customConfig.fontName)) {
                this.fontSetting.selectedFont = i;
                break;
            }
        }

        // The first color entry provides the fallback foreground and background when Config has
        // none.
        BookColorInfo defaultColor = fontSetting.colors.get(0);
        int foregroundColor = config.getInteger("colorfore", ConvertColorTbl.toColorValue(defaultColor.firstColor));
        int backgroundColor = config.getInteger("colorback", ConvertColorTbl.toColorValue(defaultColor.secondColor));

        int index = 0;
        int colorsLength = fontSetting.colors.size();
        for (int i = 0; i < colorsLength; i++) {
            BookColorInfo info = fontSetting.colors.get(i);
            // Both colors must match the same entry. With no such pair, index 0 is used.
            if (foregroundColor == ConvertColorTbl.toColorValue(info.firstColor) && backgroundColor == ConvertColorTbl.toColorValue(info.secondColor)) {
                index = i;
                break;
            }
        }
        this.fontSetting.selectedDirection = index;

        ArrayList<Float> fontSizes = fontSetting.fontSizes;
        int defaultSize = context.getResources().getInteger(R.integer.config_default_fontsize_index);
        // The fallback is the raw default-index entry, while the stored value is compared below
        // against scaled sizes.
        float fontSize = config.getFloat("fontsize", fontSizes.get(defaultSize));

        // Snaps the stored size to the nearest table entry. Each entry owns the range from the
        // midpoint with its lower neighbour up to the midpoint with its upper neighbour. The first
        // range starts at 0 and the last is unbounded. Example: scaled sizes 80, 100, 120 give
        // index 1 the range [90, 110), so 105 snaps to 100.
        for (int i = 0; i < fontSizes.size(); i++) {
            float size = toScaledSize(fontSizes.get(i), fileMode);

            float begin = i == 0 ? 0.0f : (toScaledSize(fontSizes.get(i - 1), fileMode) + size) / 2.0f;
            float end = i == fontSizes.size() - 1 ? Float.MAX_VALUE : (toScaledSize(fontSizes.get(i + 1), fileMode) + size) / 2.0f;

            if (begin <= fontSize && fontSize < end) {
                this.fontSetting.defaultSizeIndex = i;
                float realSize = toScaledSize(fontSetting.fontSizes.get(i), fileMode);
                // The snapped size and its percent are written back, so Config and CustomConfig
                // agree with defaultSizeIndex.
                customConfig.setFontSizeAndUnit(realSize, BookInfo.fontUnitFor(fileMode));
                config.putValue("fontsize", realSize);
                config.putValue("fontsizepercent", toPercent(realSize, fileMode));
                break;
            }
        }
    }

    /**
     * Resets one setting to its default, and does nothing if it already holds that value. Ids of 0
     * or less, such as the -1 that applyDefaults passes for unresolved entries, are ignored.
     */
    public final void setPreference(int keyId) {
        if (keyId > 0) {
            Object ret = getValue(keyId);

            // Line space is compared 10 below its default, because getValue subtracts that offset.
            if (Integer.parseInt(ret.toString()) != defaultValues.get(keyId).intValue() - (keyId == R.string.setting_key_line_space ? 10 : 0)) {
                if (keyId == R.string.setting_key_line_space) {
                    // setValue adds the 10 back. With a default of 30 it passes 20 and stores
                    // "lsratio" = 30.
                    setValue(keyId, Integer.valueOf(defaultValues.get(keyId).intValue() - 10));
                } else {
                    setValue(keyId, defaultValues.get(keyId));
                }

                setChanged();
                notifyObservers(Integer.valueOf(keyId));
                clearChanged();
            }
        }
    }

    /**
     * value must be a String or an Integer. Anything else fails the cast. Only keys that set
     * changedPref notify observers, so the two brightness keys apply to the window without a
     * notification.
     */
    public final void setValue(int keyId, Object value) {
        int changedPref = -1;
        int i = -1;
        String str = null;
        if (value instanceof String) {
            str = (String) value;
        } else { // value instanceof Integer
            i = ((Integer) value).intValue();
        }
        switch (keyId) {
        case R.string.setting_key_background:
            // 0: no background, positive: built-in background index, string: background file
            if (i == 0) {
                config.putValue("background", 0);
                customConfig.offsetX = 0;
            } else if (i > 0) {
                config.putValue("background", 2);
                config.putValue("background_index", i);
                customConfig.offsetX = 2;
                customConfig.offsetY = i;
            } else if (str != null) {
                config.putValue("background", 1);
                config.putValue("bgfile", str);
                customConfig.offsetX = 1;
                customConfig.label = str;
            }
            changedPref = keyId;
            break;

        case R.string.setting_key_binding:
            config.putValue("binding", i);
            changedPref = keyId;
            break;

        case R.string.setting_key_comic_brightness:
            config.putValue("comic_brightness", i);
            setBrightness(i);
            break;

        case R.string.setting_key_comic_tap_page_move_area:
            config.putValue("comic_tap_page_move_area", i);
            changedPref = keyId;
            break;

        case R.string.setting_key_doublespread:
            config.putValue("doublespread", i);
            changedPref = keyId;
            break;

        case R.string.setting_key_download_target:
            filePath = str;
            changedPref = keyId;
            break;

        case R.string.setting_key_follow_system_brightness:
            config.putValue("follow_system_brightness", i);
            changedPref = keyId;
            break;

        case R.string.setting_key_font:
            // i is an index into the font list. Config and CustomConfig store that font's path,
            // not the index.
            if (fontSetting.selectedFont != i) {
                fontSetting.selectedFont = i;
                config.putValue("fontname", fontSetting.getFontList("").get(i).path);
                customConfig.fontName = fontSetting.getFontList("").get(i).path;
                dirty = true;
            }
            changedPref = R.string.setting_key_font;
            break;

        case R.string.setting_key_fontcolor_and_backgroundcolor:
            // i is 1-based here. Zero turns on default colors and keeps the last custom choice and
            // its stored values.
            if (i > 0) {
                config.putValue("usedefaultcolor", false);
                fontSetting.selectedDirection = i - 1;
                BookColorInfo customColor = fontSetting.colors.get(i - 1);
                config.putValue("colorfore", ConvertColorTbl.toColorValue(customColor.firstColor));
                config.putValue("colorback", ConvertColorTbl.toColorValue(customColor.secondColor));

                customConfig.foregroundColor = ConvertColorTbl.toColorValue(customColor.firstColor);
                customConfig.backgroundColor = ConvertColorTbl.toColorValue(customColor.secondColor);

                dirty = true;
            } else {
                config.putValue("usedefaultcolor", true);
            }
            changedPref = R.string.setting_key_fontcolor_and_backgroundcolor;
            break;

        case R.string.setting_key_novel_brightness:
            config.putValue("nobel_brightness", i);
            setBrightness(i);
            break;

        case R.string.setting_key_novel_tap_page_move_area:
            config.putValue("novel_tap_page_move_area", i);
            changedPref = keyId;
            break;

        case R.string.setting_key_line_space:
            // stored with an offset of 10
            config.putValue("lsratio", i + 10);
            changedPref = keyId;
            break;

        case R.string.setting_key_page_animation: {
            ReaderSettingsDlg helper = new ReaderSettingsDlg();
            // The incoming value is converted to an animation type ordinal before it is stored.
            int pageAnim = helper.getAnimationTypeOrdinal(i);
            config.putValue("pageanim", pageAnim);
            changedPref = keyId;
            break;
        }

        case R.string.setting_key_pagedirection_by_tap:
            config.putValue("tapflip", i);
            changedPref = keyId;
            break;

        case R.string.setting_key_touchavailable_area_range:
            // stored with an offset of 16
            config.putValue("taparea", i + 16);
            changedPref = keyId;
            break;

        case R.string.setting_key_rubi_size:
            config.putValue("rubratio", i);
            changedPref = keyId;
            break;

        case R.string.setting_key_fontsize: {
            // i is an index into fontSizes. That entry is scaled to this mode's unit and also
            // stored as a percent of the default size.
            if (fontSetting.defaultSizeIndex != i) {
                fontSetting.defaultSizeIndex = i;
                int fontSize = toScaledSize(fontSetting.fontSizes.get(i), fileMode);

                customConfig.setFontSizeAndUnit(fontSize, BookInfo.fontUnitFor(fileMode));

                config.putValue("fontsize", (float) fontSize);
                config.putValue("fontsizepercent", toPercent(fontSize, fileMode));

                dirty = true;
            }
            changedPref = keyId;
            break;
        }

        case R.string.setting_key_slide_speed:
            config.putValue("slideanimspeed", i);
            changedPref = keyId;
            break;

        case R.string.setting_key_sound:
            config.putValue("sound", i);
            changedPref = keyId;
            break;

        // i is a percent of the default-index raw size, applied before scaling. Example: raw
        // default 16 and i = 125 give toScaledSize(20). defaultSizeIndex is left as it is.
        case R.string.setting_key_fontsize_percent: {
            int defaultPercent = context.getResources().getInteger(R.integer.config_default_fontsize_percent);
            int currentPercent = config.getInteger("fontsizepercent", defaultPercent);
            if (currentPercent != i) {
                config.putValue("fontsizepercent", i);
                BookInfo$FileMode fileMode = this.fileMode;
                int defaultSizeIndex = context.getResources().getInteger(R.integer.config_default_fontsize_index);
                float defaultSize = (fontSetting.fontSizes.get(defaultSizeIndex));
                int fontSize = toScaledSize(defaultSize * i / 100, fileMode);
                customConfig.setFontSizeAndUnit(fontSize, BookInfo.fontUnitFor(this.fileMode));
                config.putValue("fontsize", (float) fontSize);
                dirty = true;
            }
            changedPref = keyId;
            break;
        }

        case R.string.setting_key_text_direction:
            // The direction index is kept in FontSetting.selectedColor, and observers get the font
            // key, not this one.
            fontSetting.selectedColor = i;
            config.putValue("directionindex", i);

            if (bookInfo != null) {
                BookInfo bi = bookInfo.get();
                if (bi != null) {
                    // 0 means vertical text paging to the right and 1 means horizontal paging to
                    // the left. Other values clear vertical and keep the current page direction.
                    bi.vertical = i == 0;
                    if (i == 0) {
                        bi.pageDirection = BookInfo$PageDirection.TO_RIGHT;
                    }
                    if (i == 1) {
                        bi.pageDirection = BookInfo$PageDirection.TO_LEFT;
                    }
                }
            }

            dirty = true;
            changedPref = R.string.setting_key_font;
            break;

        case R.string.setting_key_gcm:
            config.putValue("gcm", i);
            changedPref = keyId;
            break;

        case R.string.setting_key_gcm_sequel:
            config.putValue("gcm_sequel", i);
            changedPref = keyId;
            break;
        }

        // Observers get the Integer key id as the notification argument.
        if (changedPref >= 0) {
            setChanged();
            notifyObservers(Integer.valueOf(changedPref));
            clearChanged();
        }
    }

    /**
     * Only a ReaderActivity is kept. Any other activity clears the field.
     */
    public final void setActivity(Activity activity) {
        if (activity instanceof ReaderActivity) {
            this.readerActivity = (ReaderActivity) activity;
        } else {
            this.readerActivity = null;
        }
    }

    /**
     * Reloads the font and size lists for a different mode while keeping the selected font and
     * size indices. Those indices must exist in the new lists. The font path and size are
     * re-derived from them, and the size is written to CustomConfig in the new mode's unit. The
     * field is assigned last because the calls above receive the new mode as a parameter.
     */
    public final void setFileMode(BookInfo$FileMode fileMode) {
        if (fileMode != this.fileMode) {
            loadFonts(fileMode);
            int selectedFont = fontSetting.selectedFont;
            String fontName = fontSetting.getFontList("").get(selectedFont).path;
            config.putValue("fontname", fontName);
            customConfig.fontName = fontName;
            loadFontSizes(fileMode);
            int sizeIndex = fontSetting.defaultSizeIndex;
            int fontSize = toScaledSize(fontSetting.fontSizes.get(sizeIndex), fileMode);
            customConfig.setFontSizeAndUnit(fontSize, BookInfo.fontUnitFor(fileMode));
            this.fileMode = fileMode;
        }
    }

    /**
     * Needs bookInfo to have been set. Returns null once the book has been collected.
     */
    public final BookInfo getBookInfo() {
        return bookInfo.get();
    }

    public final Object getValue(int keyId) {
        Object ret = null;

        switch (keyId) {
        case R.string.setting_key_background:
            // Returns the background type 0 or 1. For type 2 it returns the built-in index
            // instead.
            ret = Integer.valueOf(config.getInteger("background", 0));
            if (((Integer) ret).intValue() == 2) {
                ret = Integer.valueOf(config.getInteger("background_index", 0));
            }
            break;

        case R.string.setting_key_binding:
            // Most keys fall back to the defaultValues entry when Config has no value.
            ret = config.getInteger("binding", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_comic_brightness:
            ret = config.getInteger("comic_brightness", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_comic_tap_page_move_area:
            ret = config.getInteger("comic_tap_page_move_area", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_doublespread:
            ret = config.getInteger("doublespread", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_download_target:
            ret = filePath;
            break;

        case R.string.setting_key_follow_system_brightness:
            ret = config.getInteger("follow_system_brightness", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_font:
            ret = Integer.valueOf(fontSetting.selectedFont);
            break;

        case R.string.setting_key_fontcolor_and_backgroundcolor:
            if (!config.getBoolean("usedefaultcolor", true)) {
                // Returns a 1-based color index, matching what setValue takes. 0 means default
                // colors.
                ret = fontSetting.selectedDirection + 1;
            } else {
                ret = Integer.valueOf(0);
            }
            break;

        case R.string.setting_key_novel_brightness:
            ret = config.getInteger("nobel_brightness", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_novel_tap_page_move_area:
            ret = config.getInteger("novel_tap_page_move_area", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_line_space:
            ret = Integer.valueOf(config.getInteger("lsratio", defaultValues.get(Integer.valueOf(keyId))) - 10);
            break;

        case R.string.setting_key_pagedirection_by_tap:
            ret = config.getInteger("tapflip", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_rubi_size:
            ret = config.getInteger("rubratio", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_fontsize:
            ret = Integer.valueOf(fontSetting.defaultSizeIndex);
            break;

        case R.string.setting_key_slide_speed:
            ret = config.getInteger("slideanimspeed", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_fontsize_percent:
            ret = Integer.valueOf(config.getInteger("fontsizepercent", defaultValues.get(Integer.valueOf(keyId))).intValue());
            break;

        case R.string.setting_key_text_direction:
            ret = config.getInteger("directionindex", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_sound:
            ret = config.getInteger("sound", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_gcm:
            ret = config.getInteger("gcm", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_gcm_sequel:
            ret = config.getInteger("gcm_sequel", defaultValues.get(Integer.valueOf(keyId)));
            break;

        case R.string.setting_key_page_animation:
            ReaderSettingsDlg helper = new ReaderSettingsDlg();
            // The value comes from the dialog helper's current animation radio id, not from
            // Config.
            ret = helper.getAnimationRadioId();
            break;

        case R.string.setting_key_touchavailable_area_range:
            // stored by setValue with an offset of 16
            ret = config.getInteger("taparea", ReaderSettingsDlg.defaultWidth) - 16;
            break;

        case R.string.pref_viewer_font_auto_download:
            ret = config.getInteger("font_auto_download", Integer.valueOf(0));
            break;

        case R.string.CONF_PREVIOUS_ZENGO:
            ret = config.getInteger("previous_zengo", Integer.valueOf(0));
            break;

        case R.string.name_viewer_video_mute:
            ret = config.getInteger("video_mute", Integer.valueOf(0));
            break;

        case R.string.name_viewer_main_page_padding_size:
            // These two padding keys read the tap move area values and defaults.
            ret = config.getInteger("comic_tap_page_move_area", defaultValues.get(Integer.valueOf(R.string.setting_key_comic_tap_page_move_area)));
            break;

        case R.string.name_viewer_thumbnail_page_padding_size:
            ret = config.getInteger("novel_tap_page_move_area", defaultValues.get(Integer.valueOf(R.string.setting_key_novel_tap_page_move_area)));
            break;

        // Any other key throws.
        default:
            throw new Resources.NotFoundException("Not found specified key Id");
        }
        return ret;
    }

    /**
     * Gives values derived from defaults, not the current selection: the scaled default font size,
     * or the default font's path.
     */
    public final Object getDisplayValue(int keyId) {
        Object ret = null;
        switch (keyId) {
        case R.string.setting_key_fontsize:
            ret = toScaledSize(fontSetting.fontSizes.get(defaultValues.get(Integer.valueOf(keyId)).intValue()), fileMode);
            break;

        case R.string.setting_key_fontpath:
            ret = fontSetting.getFontList("").get(defaultValues.get(Integer.valueOf(R.string.setting_key_font)).intValue()).path;
            break;

        default:
            throw new Resources.NotFoundException("Not found specified key Id");
        }
        return ret;
    }

    /**
     * Resets every key in the order array through setPreference, which notifies observers for each
     * changed key, and then persists with save.
     */
    public final void applyDefaults() {
        TypedArray keys = context.getResources().obtainTypedArray(R.array.preference_initvalue_order_array);
        int value_len = keys.length();
        for (int i = 0; i < value_len; i++) {
            int keyId = keys.getResourceId(i, -1);
            setPreference(keyId);
        }
        keys.recycle();
        save();
    }

    /**
     * Truncates 30% of the screen width to an int.
     */
    public final int getDefaultValue() {
        return (int) (ScreenUtils.getScreenWidth(context) * 0.3f);
    }

    public final void save() {
        config.putValue("syscfg", customConfig);

        // User-added colors get consecutive three-digit indices starting at 000, and
        // "additional_color_num" records how many were written.
        if (dirty) {
            // persist the user-added colors
            Config sharedConfig = Config.getInstance();
            int count = 0;
            for (int i = 0; i < fontSetting.colors.size(); i++) {
                BookColorInfo info = fontSetting.colors.get(i);
                if (info.additional) {
                    sharedConfig.putValue(String.format("additional_color_%03d", Integer.valueOf(count)), info);
                    count++;
                }
            }
            sharedConfig.putValue("additional_color_num", Integer.valueOf(count));
        }

        // A failure in Config.save is only logged, and the download path below is still written.
        try {
            config.save();
        } catch (Exception e) {
            final String className = e.getClass().toString();
            final String message = e.getMessage() != null ? e.getMessage() : "";
            Log.e("PUBLIS", className + ":" + message);
        }

        String pathKey = context.getResources().getString(R.string.setting_key_download_target);
        final SharedPreferences prefs = context.getSharedPreferences(pathKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(pathKey, filePath);
        // commit writes synchronously before returning.
        editor.commit();
    }
}
