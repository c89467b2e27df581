/*
 * Defines the font size units, each with an allowed range, a label resource, a resource of base
 * sizes and its own rounding step: quarter points for POINT and 25 for PERCENT. convert rescales a
 * size by the ratio of the two units' base values read from resources, then rounds the result to
 * the target unit's step and clamps it into the target unit's range.
 */
package com.talbeza.android.ibunko;

import com.talbeza.android.sh_bleach.R;

import android.content.res.Resources;

public enum FontUnit {
  POINT(4.0f, 256.0f, R.string.font_unit_point, R.array.lib_default_font_size_point) {
    @Override
    public float roundValue(float size) {
      float FONT_SIZE_UNIT = 0.25f;
      // Dividing by the step, adding 0.5 and flooring rounds to the nearest step, with halves
      // rounding up: 10.13 becomes 40.52, then 41, then 10.25.
      return (float)(Math.floor(size / FONT_SIZE_UNIT + 0.5f) * FONT_SIZE_UNIT);
    }
  },
  PERCENT(25.0f, 1600.0f, R.string.font_unit_percentage, R.array.lib_default_font_size_percent) {
    @Override
    public float roundValue(float size) {
      float FONT_SIZE_UNIT = 25.0f;
      return (float)(Math.floor(size / FONT_SIZE_UNIT + 0.5f) * FONT_SIZE_UNIT);
    }
  }
  ;

  public final float minValue;
  public final float maxValue;
  private final int labelResId;
  private final int valuesResId;
  private final int valueIndex;

  FontUnit(float min, float max, int labelStrId, int sizeStrId) {
    minValue = min;
    maxValue = max;
    labelResId = labelStrId;
    valuesResId = sizeStrId;
    // Always 0, so readValue returns the first entry of the unit's size array.
    valueIndex = 0;
  }

  /**
   * 文字サイズ単位でのサイズ値から、別単位でのサイズ値へ変換する。<br />
   * 計算結果の値は、設定可能サイズ範囲内に収められ、フォントステップ数単位に丸められる。
   */
  public static float convert(
      Resources resources, FontUnit fromUnit, FontUnit toUnit, float fontSize) {
    // With a null unit the size is returned as is, without rounding or clamping.
    if (fromUnit == null || toUnit == null) {
      return fontSize;
    }
    // If POINT's base value were 10 and PERCENT's were 100, 12 pt would give 120, and rounding
    // that to steps of 25 gives 125.
    float convertVal = fontSize / fromUnit.readValue(resources) * toUnit.readValue(resources);
    convertVal = toUnit.roundValue(convertVal);
    convertVal = Math.min(convertVal, toUnit.maxValue);
    convertVal = Math.max(convertVal, toUnit.minValue);
    return convertVal;
  }

  /** サイズ値をこの単位のフォントステップに丸める。 */
  public abstract float roundValue(float size);

  /** この単位の基準サイズ値をリソースから読み出す。 */
  public float readValue(Resources resources) {
    String[] values = resources.getStringArray(valuesResId);
    return Float.parseFloat(values[valueIndex]);
  }
}
