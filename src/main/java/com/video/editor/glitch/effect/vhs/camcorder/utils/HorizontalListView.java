/*
 * A horizontally scrolling row that builds one child view per adapter item inside a single
 * horizontal LinearLayout, with no view recycling. setAdapter fills the row and binds each child's
 * click to its position, forwarding taps to itemClickListener when that field is set.
 * highlightItem then shows the selection overlays on one child, hides them on the others, and
 * scrolls so that child sits near the screen centre. The context must be an Activity, because
 * highlightItem casts it to one to read the display width.
 */
package com.video.editor.glitch.effect.vhs.camcorder.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.video.editor.glitch.effect.vhs.camcorder.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class HorizontalListView  extends HorizontalScrollView {

    private String tag = HorizontalListView.class.getSimpleName();

    /**
     * The single child required by HorizontalScrollView; every item view is added here, not to the
     * scroll view itself.
     */
    private ViewGroup container = null;
    private Context context = null;

    private HorizontalItemClickListener itemClickListener = null;
    private ListAdapter adapter = null;
    int selectedPosition = 0;


    public HorizontalListView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container = new LinearLayout(context);
        ((LinearLayout) container).setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(params);
        addView(container);
        setHorizontalScrollBarEnabled(false);
    }



    /**
     * position and the loop both index the container's children, not adapter positions, and every
     * child up to viewCount needs the three image ids checked below. Children without
     * color_filter_iv are left as they are.
     */
    public void highlightItem(int position, int viewCount) {
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        View element = viewGroup.getChildAt(position);

        for (int i = 0; i <= viewCount; i++) {
            View  mFilterLayout = viewGroup.getChildAt(i);
            CircleImageView iv = mFilterLayout.findViewById(R.id.color_filter_iv);
            CircleImageView iv_B = mFilterLayout.findViewById(R.id.color_filter_black_bg);
            CircleImageView iv_select = mFilterLayout.findViewById(R.id.color_filter_selected);
            if (iv != null) {
                if (i == position) {
                    iv_B.setVisibility(View.VISIBLE);
                    iv_select.setVisibility(View.VISIBLE);
                    iv.setVisibility(View.VISIBLE);

                } else {
                    iv_B.setVisibility(GONE);
                    iv_select.setVisibility(GONE);
                    iv.setVisibility(View.VISIBLE);

                }
            }

        }

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        // Centres the chosen item: with left 600, width 120 and screen width 1080, this gives 600
        // - 540 + 60 = 120, and the scroll goes to 135.
        int scrollTo = element.getLeft() - width / 2 + element.getWidth() / 2;

        smoothScrollTo(scrollTo+ 15, 0);
        selectedPosition = position;
    }

    public interface HorizontalItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setAdapter(final ListAdapter adapter) {
        this.adapter = adapter;
        // The constructor already added the container, so once the view exists only a null adapter
        // skips the rebuild; the adapter itself is stored even when null.
        if (getChildCount() != 0 && adapter != null) {
            container.removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView makes the adapter inflate every item now, so a long adapter
                // creates all its views up front.
                View view = adapter.getView(i, null, container);

                // Null views are skipped, which shifts later child indexes below their adapter
                // positions; highlightItem indexes by child.
                if (view != null) {
                    view.setOnClickListener(new ItemClickListener(i));
                    container.addView(view);
                }
            }
        }
    }

    /**
     * Captures each item's adapter position when the view is built, so the position reported on
     * click is the one it had at setAdapter time.
     */
    public class ItemClickListener implements OnClickListener {

        private int position = 0;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
        }
    }
}
