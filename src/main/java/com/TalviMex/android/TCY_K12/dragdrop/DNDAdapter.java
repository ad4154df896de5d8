package com.TalviMex.android.TCY_K12.dragdrop;

import android.content.ClipData;
import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid adapter whose cells can be reordered by drag and drop: a long press on a cell picks it up,
 * dropping it on another cell moves the item to that position. The items live in the list handed
 * to setCustomArray (or to a constructor), which is reordered in place, so a subclass that passes
 * its own list sees the new order.
 */
public abstract class DNDAdapter extends BaseAdapter {

    private final Context context;
    @SuppressWarnings("rawtypes")
    private List items;

    public DNDAdapter(Context context, int columns) {
        this(context, columns, 0, new ArrayList<Object>());
    }

    public DNDAdapter(Context context, int columns, int rows) {
        this(context, columns, rows, new ArrayList<Object>());
    }

    public DNDAdapter(Context context, int columns, Object[] data) {
        this(context, columns, 0, data);
    }

    public DNDAdapter(Context context, int columns, int rows, Object[] data) {
        this(context, columns, rows, new ArrayList<Object>(Arrays.asList(data)));
    }

    public DNDAdapter(Context context, int columns, List<?> data) {
        this(context, columns, 0, data);
    }

    /**
     * columns and rows describe the grid the cells sit in; the grid view places the cells itself
     * and a drop names its target cell, so the adapter needs neither.
     */
    public DNDAdapter(Context context, int columns, int rows, List<?> data) {
        this.context = context;
        this.items = data;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Makes list the adapter's items (the same list, not a copy) and redraws the grid.
     */
    public void setCustomArray(List<?> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Called from getView for every bound cell: a long press starts dragging the item at position,
     * and a drop on this cell moves the dragged item here.
     */
    public void setUpDragNDrop(final int position, View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return v.startDrag(ClipData.newPlainText("position", String.valueOf(position)),
                        new View.DragShadowBuilder(v), position, 0);
            }
        });
        view.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    moveItem((Integer) event.getLocalState(), position);
                }
                // true for ACTION_DRAG_STARTED, so this cell goes on receiving the drag's events.
                return true;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void moveItem(int from, int to) {
        if (from == to) return;
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }
}
