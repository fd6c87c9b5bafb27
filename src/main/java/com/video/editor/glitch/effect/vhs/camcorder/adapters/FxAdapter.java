/*
 * Feeds a horizontal strip of round effect tiles. Each position shows the drawable id and the name
 * at the same index, so the name list must be at least getCount() long. A tap on a tile calls
 * onTileTap, which a subclass overrides to send the choice elsewhere, and then asks the
 * HorizontalListView to move its highlight.
 */
package com.video.editor.glitch.effect.vhs.camcorder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.video.editor.glitch.effect.vhs.camcorder.CameraCapturerActivity;
import com.video.editor.glitch.effect.vhs.camcorder.R;
import com.video.editor.glitch.effect.vhs.camcorder.utils.AppHelper;
import com.video.editor.glitch.effect.vhs.camcorder.utils.HorizontalListView;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/** The camera's effect tiles: one a drawable, named by AppHelper.getEffectNames(). */
public class FxAdapter extends BaseAdapter {
    protected final Context context;
    private final ArrayList<Integer> drawableIds;
    private final HorizontalListView listView;
    private final ArrayList<String> names;

    public FxAdapter(Context context, ArrayList<Integer> drawableIds, HorizontalListView listView) {
        // Labels come from AppHelper.getEffectNames(); a subclass passes its own list through the
        // protected constructor.
        this(context, drawableIds, listView, AppHelper.getEffectNames());
    }

    protected FxAdapter(Context context, ArrayList<Integer> drawableIds, HorizontalListView listView,
                        ArrayList<String> names) {
        this.context = context;
        this.drawableIds = drawableIds;
        this.listView = listView;
        this.names = names;
    }

    @Override
    public int getCount() {
        return drawableIds.size();
    }

    @Override
    public Object getItem(int position) {
        return drawableIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so each row gets
        // fresh listeners bound to its own position.
        View view = LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false);
        ((CircleImageView) view.findViewById(R.id.color_filter_iv)).setImageResource(drawableIds.get(position));
        ((TextView) view.findViewById(R.id.filter_name)).setText(names.get(position));
        // When a row is built, only position 0 gets the dark background and the selected mark;
        // every other row starts with both hidden.
        int selection = position == 0 ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.color_filter_black_bg).setVisibility(selection);
        view.findViewById(R.id.color_filter_selected).setVisibility(selection);
        // HorizontalListView puts its own listener on the root, so the tap is taken inside it, by
        // filter_tile, which holds the circle and the name.
        view.findViewById(R.id.filter_tile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTileTap(position);
                // The last index goes along with the tapped one: with 8 tiles, a tap on tile 3
                // calls highlightItem(3, 7).
                listView.highlightItem(position, getCount() - 1);
            }
        });
        return view;
    }

    /**
     * By default the index goes to the host activity, so the context must be a
     * CameraCapturerActivity or this cast throws ClassCastException.
     */
    protected void onTileTap(int position) {
        ((CameraCapturerActivity) context).setFilterIndex(position);
    }
}
