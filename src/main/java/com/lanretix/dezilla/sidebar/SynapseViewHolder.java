/*
 * Holds a row's root view, plus the context taken from it, for adapters that keep one holder in
 * each view's tag.
 */
package com.lanretix.dezilla.sidebar;

import android.content.Context;
import android.view.View;

public abstract class SynapseViewHolder {
    private final Context context;

    private View itemView;

    public SynapseViewHolder(View itemView) {
        this.context = itemView.getContext();
        this.itemView = itemView;
    }

    /**
     * Item view.
     *
     * @return item view
     */
    public View getItemView() {
        return itemView;
    }
}
