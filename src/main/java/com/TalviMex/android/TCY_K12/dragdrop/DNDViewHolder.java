package com.TalviMex.android.TCY_K12.dragdrop;

/**
 * Base of the view holders of a DNDAdapter grid; it keeps the position the cell was made for.
 */
public class DNDViewHolder {

    public int position;

    public DNDViewHolder(int position) {
        this.position = position;
    }
}
