/*
 * Plain holder for a display name and its index, reachable through the public fields or the
 * accessors.
 */
package com.video.editor.glitch.effect.vhs.camcorder.utils;

public class ListItem {
    public String name;
    public int index;

    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

}
