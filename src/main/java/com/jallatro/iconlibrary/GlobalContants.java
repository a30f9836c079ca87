package com.jallatro.iconlibrary;

public class GlobalContants {
    /**
     * Asset path of the Font Awesome 4 font that draws the fa_* glyph strings.
     */
    public static String fa_file_name = "fonts/fontawesome-webfont.ttf";
}
