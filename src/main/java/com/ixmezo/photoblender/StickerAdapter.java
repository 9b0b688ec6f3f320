/*
 * Binds an array of names to thumbnail cells for a RecyclerView and reports taps to one listener.
 * Each name is looked up as a drawable resource at bind time. The click handler is fixed when the
 * holder is created, and it reads the position only when the tap happens.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal strip over item names. A name's thumbnail is the drawable of that name, else
 * no_image. A tap reports the position and the name.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    private String[] names;
    /**
     * Used for the resource lookup and the package name in onBindViewHolder.
     */
    public Context ctx;
    private StickerSelectListener listener;

    /**
     * When true, the overlay image is hidden on positions 0–2 and shown from position 3 on.
     */
    boolean isBg = false;

    public StickerAdapter(Context ctx, String[] names, boolean isBg) {
        this.ctx = ctx;
        this.names = names;
        this.isBg = isBg;
    }

    public void setOnStickerSelectListener(StickerSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_list_item1, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Visibility is only set when isBg is true; otherwise the overlay keeps whatever
        // visibility the layout gives it.
        if (isBg) {
            viewHolder.imageView.setVisibility(position > 2 ? View.VISIBLE : View.GONE);
        }
        // getIdentifier returns 0 when no drawable has that name, and that case falls back to
        // no_image.
        int drawableId = ctx.getResources().getIdentifier(names[position], "drawable", ctx.getPackageName());
        viewHolder.imageView1.setImageResource(drawableId != 0 ? drawableId : R.drawable.no_image);
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * imageView1 shows the thumbnail and takes taps; imageView is the overlay switched by
         * isBg.
         */
        public ImageView imageView1, imageView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            imageView1 = (ImageView) itemLayoutView.findViewById(R.id.imageView1);
            imageView = (ImageView) itemLayoutView.findViewById(R.id.imageView);
            // Set once per holder, while the holder is reused for many positions, so the position
            // is read at tap time rather than captured here.
            imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getLayoutPosition gives the row currently shown, and the same index
                        // picks the name handed to the listener.
                        listener.onStickerSelected(getLayoutPosition(), names[getLayoutPosition()]);
                    }
                }
            });
        }
    }

    public interface StickerSelectListener {
        void onStickerSelected(int position, String name);
    }
}
