/*
 * Binds a list of photo Uris to a RecyclerView grid and loads each thumbnail with Glide. A tap on
 * a cell goes to the optional listener with that cell's current position and its Uri.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Grid of the saved photos; a tap reports the photo's position and Uri.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, Uri uri);
    }

    private Context ctx;
    /**
     * Holds the caller's list itself, not a copy, so the caller must notify the adapter after
     * changing it.
     */
    private List<Uri> photoUris;
    private OnItemClickListener listener;

    public GalleryAdapter(Context ctx, List<Uri> photoUris) {
        this.ctx = ctx;
        this.photoUris = photoUris;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gallery, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // Glide decodes each photo at 300 by 300 and crops it to fill the cell, so the grid holds
        // small copies rather than full-size images.
        Glide.with(ctx).load(photoUris.get(i))
                .override(300, 300).centerCrop()
                .into(viewHolder.imageView);
        // A new click listener is set on every bind and replaces the one left from the row's
        // previous item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so rows moved up by a deletion report their
                // new place.
                int position = viewHolder.getAdapterPosition();
                // NO_POSITION means the row is being removed or is not laid out yet; the tap is
                // dropped in that case.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position, photoUris.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photoUris.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            imageView = (ImageView) itemLayoutView.findViewById(R.id.galleryImage);
        }
    }
}
