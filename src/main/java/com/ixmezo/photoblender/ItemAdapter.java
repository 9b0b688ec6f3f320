/*
 * Feeds a draggable list in which each item pairs a long id with a layer view, showing a
 * quarter-size thumbnail of that layer's bitmap and a lock toggle. The lock state lives in the
 * layer view's content description as "Locked" or "Unlocked". Tapping the icon flips that text,
 * adds or removes a StickerTouchListener on the layer, and calls getLayoutChild(false) on
 * MainActivity's side panel fragment. Drag behaviour comes from the grab handle id and long-press
 * flag given to the constructor, which every ViewHolder forwards to the library.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import androidx.core.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class ItemAdapter extends DragItemAdapter<Pair<Long, View>, ItemAdapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    /**
     * Passed with mGrabHandleId to each ViewHolder's library constructor, so both must be set
     * before any holder is created.
     */
    private boolean mDragOnLongPress;
    Activity activity;

    public ItemAdapter(Activity activity, ArrayList<Pair<Long, View>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        this.activity = activity;
        mDragOnLongPress = dragOnLongPress;
        // Stores the list as mItemList, which both binding and getUniqueItemId index by adapter
        // position.
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final View layerView = mItemList.get(position).second;
        try {

            // The layer must be a RelativeLayout whose first child is an ImageView holding a
            // BitmapDrawable; any other shape throws here and falls through to the placeholder.
            Bitmap originalBitmap = ((BitmapDrawable)((ImageView)((RelativeLayout) layerView).getChildAt(0)).getDrawable()).getBitmap();
            // Integer division shrinks each side to a quarter, e.g. 1200x800 becomes 300x200; a
            // side under 4 pixels scales to 0, which createScaledBitmap rejects, landing in the
            // catch.
            Bitmap thumbnail = Bitmap.createScaledBitmap(originalBitmap, originalBitmap.getWidth()/4, originalBitmap.getHeight()/4, true);
            holder.mImage.setImageBitmap(thumbnail);
        }
        catch(Exception | Error e)
        {
            e.printStackTrace();
            // Catching Error as well covers an OutOfMemoryError raised while scaling, so the row
            // still shows the no-image drawable.
            holder.mImage.setImageResource(R.drawable.no_image);
        }

        // A description that is neither "Locked" nor "Unlocked" leaves the lock icon as the layout
        // or a recycled row left it.
        if (layerView.getContentDescription().equals("Locked")) {

            holder.img_lock.setImageResource(R.drawable.ic_lock);
        } else if (layerView.getContentDescription().equals("Unlocked")) {
            holder.img_lock.setImageResource(R.drawable.ic_unlock);
        }
        holder.img_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlocking attaches a StickerTouchListener to the view. Locking removes the touch
                // listener.
                if (layerView.getContentDescription().equals("Locked")) {
                    layerView.setContentDescription("Unlocked");
                    layerView.setOnTouchListener(new StickerTouchListener());
                    holder.img_lock.setImageResource(R.drawable.ic_unlock);
                } else if (layerView.getContentDescription().equals("Unlocked"))
                {
                    layerView.setContentDescription("Locked");
                    layerView.setOnTouchListener(null);
                    holder.img_lock.setImageResource(R.drawable.ic_lock);
                }
                ((MainActivity) activity).sidePanelFragment.getLayoutChild(false);
            }
        });

    }

    @Override
    public long getUniqueItemId(int position) {
        // The pair's first value is the id the drag library uses to follow an item while rows
        // move.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        ImageView mImage;
        ImageView img_lock;

        ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            mImage = (ImageView) itemView.findViewById(R.id.image1);
            img_lock = (ImageView) itemView.findViewById(R.id.img_lock);
        }

        @Override
        public void onItemClicked(View view) {

        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long click.
            return true;
        }
    }
}
