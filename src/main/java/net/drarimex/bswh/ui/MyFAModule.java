package net.drarimex.bswh.ui;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

/**
 * Iconify font of the menu tiles: the icon keys their "fontawesomeicon" values name, each drawn
 * with a glyph of the font in assets.
 */
public class MyFAModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "myfa.ttf";
    }

    @Override
    public Icon[] characters() {
        return Icons.values();
    }

    /**
     * The key is the name with '-' for '_', e.g. fa_phone is "{fa-phone}".
     */
    public enum Icons implements Icon {
        fa_phone('\u260e'),
        fa_comments('\u275d'),
        fa_envelope('\u2709'),
        fa_calendar('\u25a6'),
        fa_book('\u00b6'),
        fa_ticket('\u270e'),
        fa_laptop('\u2328'),
        fa_bell('\u2691'),
        fa_info('\u2148');

        private final char character;

        Icons(char character) {
            this.character = character;
        }

        @Override
        public String key() {
            return name().replace('_', '-');
        }

        @Override
        public char character() {
            return character;
        }
    }
}
