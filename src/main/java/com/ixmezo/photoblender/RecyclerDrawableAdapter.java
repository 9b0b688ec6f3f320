package com.ixmezo.photoblender;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Adapter to display recycler view.
 */

public class RecyclerDrawableAdapter extends RecyclerView.Adapter<RecyclerDrawableAdapter.ViewHolder> {


    private int[] drawableIds;
    public Context ctx;
    private OnItemClickListener listener;

    /**
     * When true, the overlay image is hidden on positions 0–2 and shown from position 3 on.
     */
    boolean isBg = false;

    public RecyclerDrawableAdapter(Context ctx, int[] drawableIds, boolean isBg) {
        this.ctx = ctx;
        this.drawableIds = drawableIds;
        this.isBg = isBg;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerDrawableAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_list_item1, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // for backgrounds, the overlay image is shown on every item after the first three
        if (isBg) {
            // Both branches set the visibility, so a recycled holder never keeps the state from
            // its last position. When isBg is false, the visibility is never changed here.
            if (position > 2) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageView.setVisibility(View.GONE);

            }
        }

        // drawableIds holds drawable resource ids. Caching is off, so each bind decodes the image again
        // at 150x150.
        Glide.with(ctx).load(drawableIds[position])
                .thumbnail(0.6f)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .override(150, 150).centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(viewHolder.imageView1);


    }

    // inner class to hold a reference to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder {


        public ImageView imageView1, imageView;


        public ViewHolder(View itemLayoutView) {


            super(itemLayoutView);

            imageView1 = (ImageView) itemLayoutView.findViewById(R.id.imageView1);
            imageView = (ImageView) itemLayoutView.findViewById(R.id.imageView);


            imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at tap time. listener must be set through setListener
                    // before any tap, because it is not checked for null. Both the position and
                    // the drawable id are passed.
                    listener.onImageClick(getLayoutPosition(), drawableIds[getLayoutPosition()]);


                }
            });


        }


    }

    // Return the number of images
    @Override
    public int getItemCount() {
        return drawableIds.length;
    }


    public interface OnItemClickListener {
        void onImageClick(int position, int imgDrawable);
    }
}
