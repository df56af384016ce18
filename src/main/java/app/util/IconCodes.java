package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Glyphs of the icon font (assets/iconfonts) by the icon codes the drawer items name.
 */
public final class IconCodes {
    private static Map<String, String> codes;

    public static Map<String, String> getIconCodes() {
        if (codes == null) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("fa-cog", "\u2699");
            map.put("fa-list", "\u2630");
            map.put("fa-refresh", "\u21BB");
            map.put("fa-question", "?");
            map.put("fa-envelope", "\u2709");
            map.put("fa-info", "\u2139");
            codes = map;
        }
        return codes;
    }
}
