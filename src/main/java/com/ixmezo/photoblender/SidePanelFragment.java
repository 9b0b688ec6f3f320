/*
 * Keeps a draggable list of rows in step with the child views of a RelativeLayout and writes the
 * row order back into that layout. setup must run first, because until layersLayout and the
 * adapter both exist, getLayoutChild returns without doing anything. setOpen and onCreateView both
 * lead to a full rebuild, so the order in which they run does not matter. Dropping a row at a new
 * place calls restackLayers, which re-adds the layout's children in row order. The items list is
 * shared with the adapter: it is filled here and handed over with setItemList.
 */
package com.ixmezo.photoblender;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

/**
 * Side panel listing the layers of MainActivity's layersLayout, top layer first. Dragging a row
 * re-stacks the layers; a row's lock stops or restarts moving its layer. The close button runs
 * MainActivity's toggle, which slides the panel out.
 */
public class SidePanelFragment extends Fragment {

    private RelativeLayout layersLayout;
    private Button toggleButton;
    private FrameLayout container;
    private DragListView layerList;
    /**
     * Each pair holds the child index at the last rebuild and the layer view. Row 0 is the topmost
     * child.
     */
    private ArrayList<Pair<Long, View>> items = new ArrayList<>();
    private ItemAdapter adapter;
    /**
     * May be set before the view exists; onCreateView checks it so that an open panel still gets
     * its rows.
     */
    private boolean open;

    public SidePanelFragment() {
    }

    public void setup(RelativeLayout layersLayout, Button toggleButton, FrameLayout container) {
        this.layersLayout = layersLayout;
        this.toggleButton = toggleButton;
        this.container = container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_side_panel, parent, false);
        layerList = (DragListView) view.findViewById(R.id.layer_list);
        layerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        layerList.setCanDragHorizontally(false);
        layerList.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // A row dropped back where it started changes nothing, so the layout is not
                // rebuilt.
                if (fromPosition != toPosition) {
                    restackLayers();
                }
            }
        });
        view.findViewById(R.id.close_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the toggle runs the same code as pressing the host's own button, so the
                // panel closes the same way from either side.
                if (toggleButton != null) {
                    toggleButton.performClick();
                }
            }
        });
        adapter = new ItemAdapter(getActivity(), items, R.layout.item_layer, R.id.grab_handle, false);
        layerList.setAdapter(adapter, true);
        // setOpen may have run while adapter was still null, which made getLayoutChild return
        // early, so the rows are filled here instead.
        if (open) {
            getLayoutChild(true);
        }
        return view;
    }

    public void setOpen(boolean open) {
        this.open = open;
        if (open) {
            getLayoutChild(true);
        }
    }

    /**
     * Rebuilds the rows from layersLayout. With reload false only the rows are redrawn, for a
     * change that does not add or remove layers.
     */
    public void getLayoutChild(boolean reload) {
        // Returns quietly before setup or before onCreateView; a later setOpen(true) or
        // onCreateView fills the rows then.
        if (layersLayout == null || adapter == null) {
            return;
        }
        if (reload) {
            items.clear();
            // Walks the children from last to first, because the last child is drawn on top; with
            // children A, B, C the rows become C, B, A.
            for (int i = layersLayout.getChildCount() - 1; i >= 0; i--) {
                items.add(new Pair<>((long) i, layersLayout.getChildAt(i)));
            }
            adapter.setItemList(items);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stacks the layers in the order of the rows: the first row ends up on top.
     */
    private void restackLayers() {
        if (layersLayout == null) {
            return;
        }
        // A snapshot of the rows taken before any view is removed, so the loop below reads a fixed
        // order.
        ArrayList<Pair<Long, View>> rows = new ArrayList<>(adapter.getItemList());
        // Every view must leave its parent before addView, because adding a view that still has a
        // parent throws IllegalStateException.
        layersLayout.removeAllViews();
        // Adds the last row first so that the first row is added last and is drawn on top; rows C,
        // A, B give children B, A, C.
        for (int i = rows.size() - 1; i >= 0; i--) {
            layersLayout.addView(rows.get(i).second);
        }
    }
}
