package za.co.melsania.genesissystems.control;

import android.graphics.Color;

import java.util.Locale;

/**
 * Turns a CSS colour value, as a web page reports it, into an Android colour: "rgb(r, g, b)",
 * "rgba(r, g, b, a)", "#rgb", "#rrggbb", "#rrggbbaa", "transparent" and the colour names Android
 * knows. Anything else throws IllegalArgumentException.
 */
public class CssColorConverter {

    private CssColorConverter() {
    }

    public static int cssColorToAndroidColor(String css) {
        if (css == null || css.trim().isEmpty()) throw new IllegalArgumentException("No colour");
        String v = css.trim().toLowerCase(Locale.ROOT);
        if (v.equals("transparent")) return Color.TRANSPARENT;
        if (v.startsWith("rgb")) {
            int open = v.indexOf('(');
            int close = v.lastIndexOf(')');
            if (open < 0 || close < open) throw new IllegalArgumentException("Bad colour: " + css);
            String[] parts = v.substring(open + 1, close).split("[,\\s/]+");
            if (parts.length < 3) throw new IllegalArgumentException("Bad colour: " + css);
            int r = channel(parts[0]);
            int g = channel(parts[1]);
            int b = channel(parts[2]);
            int a = 255;
            if (parts.length > 3) {
                String p = parts[3];
                double alpha = p.endsWith("%") ? Double.parseDouble(p.substring(0, p.length() - 1)) / 100d : Double.parseDouble(p);
                a = (int) Math.round(Math.max(0, Math.min(1, alpha)) * 255);
            }
            return Color.argb(a, r, g, b);
        }
        if (v.startsWith("#")) {
            String hex = v.substring(1);
            if (hex.length() == 3 || hex.length() == 4) {
                StringBuilder sb = new StringBuilder();
                for (char c : hex.toCharArray()) sb.append(c).append(c);
                hex = sb.toString();
            }
            if (hex.length() == 8) {
                // CSS puts alpha last, Android first.
                hex = hex.substring(6) + hex.substring(0, 6);
            }
            return Color.parseColor("#" + hex);
        }
        return Color.parseColor(v);
    }

    private static int channel(String p) {
        double d = p.endsWith("%") ? Double.parseDouble(p.substring(0, p.length() - 1)) * 2.55 : Double.parseDouble(p);
        return (int) Math.round(Math.max(0, Math.min(255, d)));
    }
}
