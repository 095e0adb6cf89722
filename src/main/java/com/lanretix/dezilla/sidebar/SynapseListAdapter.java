/*
 * Base ArrayAdapter that keeps a holder in each row view's tag. A new row is built by
 * createViewHolder and tagged with its holder, while a recycled row gets its holder back from the
 * tag. Either way, bindViewHolder then fills the row with the item at that position.
 */
package com.lanretix.dezilla.sidebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public abstract class SynapseListAdapter<T extends SynapseViewHolder> extends ArrayAdapter<SidebarSdkManager.JSItem> {
    public SynapseListAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T holder;
        View view;
        if (convertView == null) {
            holder = createViewHolder(getContext(), parent);
            view = holder.getItemView();
            view.setTag(holder);
        } else {
            view = convertView;
            // Unchecked cast that relies on the holder tagged onto each view when it was first
            // created above.
            holder = (T) convertView.getTag();
        }
        bindViewHolder(holder, getItem(position));
        return view;
    }

    public abstract void bindViewHolder(T holder, SidebarSdkManager.JSItem item);

    public abstract T createViewHolder(Context context, ViewGroup parent);

}
