/*
 * Holds a title string, a Typeface and a font file name as plain mutable fields. Nothing is
 * checked or derived, so each field stays null until its setter is called, and the getters return
 * exactly what was last set.
 */
package com.video.editor.glitch.effect.vhs.camcorder;

import android.graphics.Typeface;

/**
 * One title style of the editor: its colour ("#rrggbb"), its typeface and the asset file name of
 * its font.
 */
public class FontOption {
    private String title;
    private Typeface typeface;
    private String fileName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
