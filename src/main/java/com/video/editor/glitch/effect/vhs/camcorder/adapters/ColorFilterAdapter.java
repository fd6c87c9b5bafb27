/*
 * Reuses FxAdapter's tile strip with colour-filter names, but a tap writes the tile's position
 * into the static ShaderEffect.colorFilter instead of calling into the activity.
 */
package com.video.editor.glitch.effect.vhs.camcorder.adapters;

import android.content.Context;

import com.video.editor.glitch.effect.vhs.camcorder.utils.AppHelper;
import com.video.editor.glitch.effect.vhs.camcorder.utils.HorizontalListView;

import org.renrezo.platform.graphics.ShaderEffect;

import java.util.ArrayList;

/** The camera's colour filter tiles, named by AppHelper.getFilterNames(). */
public class ColorFilterAdapter extends FxAdapter {

    public ColorFilterAdapter(Context context, ArrayList<Integer> drawableIds, HorizontalListView listView) {
        super(context, drawableIds, listView, AppHelper.getFilterNames());
        // Resets the shared filter to 0 so it matches the first tile, which FxAdapter marks as
        // selected.
        ShaderEffect.colorFilter = 0;
    }

    @Override
    protected void onTileTap(int position) {
        ShaderEffect.colorFilter = position;
    }
}
