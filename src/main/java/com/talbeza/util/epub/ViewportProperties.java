package com.talbeza.util.epub;

import java.util.Locale;

/**
 * Values of a viewport declaration such as "width=600, height=800". A dimension or scale that the
 * declaration does not give is NaN.
 */
public final class ViewportProperties {
    public double width = Double.NaN;
    public double height = Double.NaN;
    public double initialScale = Double.NaN;
    public double minimumScale = Double.NaN;
    public double maximumScale = Double.NaN;
    public boolean userScalable = true;

    /**
     * Entries are separated by commas, semicolons or white space; keys are case-insensitive.
     * Unknown keys and values that are not numbers are skipped.
     */
    public static ViewportProperties parse(String text) {
        ViewportProperties result = new ViewportProperties();
        if (text == null) {
            return result;
        }
        for (String entry : text.replaceAll("\\s*=\\s*", "=").split("[,;\\s]+")) {
            int eq = entry.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = entry.substring(0, eq).trim().toLowerCase(Locale.US);
            String value = entry.substring(eq + 1).trim();
            if (key.equals("user-scalable")) {
                String v = value.toLowerCase(Locale.US);
                result.userScalable = !(v.equals("no") || v.equals("0") || v.equals("false"));
                continue;
            }
            double number;
            try {
                number = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                continue;
            }
            if (key.equals("width")) {
                result.width = number;
            } else if (key.equals("height")) {
                result.height = number;
            } else if (key.equals("initial-scale")) {
                result.initialScale = number;
            } else if (key.equals("minimum-scale")) {
                result.minimumScale = number;
            } else if (key.equals("maximum-scale")) {
                result.maximumScale = number;
            }
        }
        return result;
    }
}
