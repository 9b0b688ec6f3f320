/*
 * Shows a grid of images loaded from URLs with Glide. Each cell is as wide as one column of the
 * screen, and its height follows the image's own ratio. The two raw lists run in parallel by
 * position, and setItems replaces both of them together with the column count.
 */
package common;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageViewHolder(ImageView view) {
            super(view);
            imageView = view;
        }
    }

    Context context;
    /**
     * Entry i of imageSizes must be the ImageSize for URL i; the item count comes from imageUrls,
     * so imageSizes needs at least as many entries.
     */
    ArrayList imageUrls = new ArrayList();
    ArrayList imageSizes = new ArrayList();
    /**
     * Starts at the portrait column count until setItems gives another.
     */
    int spanCount = LayoutConfig.getPortraitSpanCount();

    public ImageGridAdapter(Context c) {
        context = c;
    }

    public void setItems(ArrayList urls,ArrayList sizes,int count) {
        imageUrls = urls;
        imageSizes = sizes;
        spanCount = count;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cell is a bare ImageView; center crop fills the sized cell without leaving gaps.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {

        //cell width follows the span count, height follows the image's ratio.
        ImageSize imageSize = (ImageSize) imageSizes.get(position);
        int margin = DisplayUtils.dpToPx(context,2);
        // Example: a 1080 px screen with 2 columns and a 6 px margin gives 540 - 12 = 528.
        int innerWidth = (DisplayUtils.getScreenWidth() / spanCount) - 2 * margin;
        // Example: an 800x600 image in a 528 px cell gets a height of 528 * 0.75 = 396.
        int innerHeight = (int) (innerWidth * ((float) imageSize.getHeight() / imageSize.getWidth()));

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(innerWidth, innerHeight);
        params.setMargins(margin,margin,margin,margin);
        holder.imageView.setLayoutParams(params);

        Glide.with(context).load((String) imageUrls.get(position)).into(holder.imageView);

    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

}
