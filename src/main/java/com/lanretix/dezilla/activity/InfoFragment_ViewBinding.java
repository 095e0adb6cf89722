/*
 * Binds InfoFragment's list view, all-read button and detail background, forwarding list item
 * clicks to onInfoItemClick and button clicks to onButtonAllRead. unbind clears the fields and
 * detaches both listeners. It uses views kept in this binding's own fields, because the target's
 * references are nulled first.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class InfoFragment_ViewBinding implements Unbinder {
    private InfoFragment target;

    /**
     * Raw views kept so their listeners can still be removed in unbind.
     */
    private View listInfoView;
    private View buttonAllReadView;

    @UiThread
    public InfoFragment_ViewBinding(InfoFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.list_info, "field 'mListView' and method 'onInfoItemClick'");
        // castView checks that the found view is a ListView before storing it; the same view
        // object is then cast to AdapterView to set the item listener.
        target.mListView = Utils.castView(view, R.id.list_info, "field 'mListView'", ListView.class);
        listInfoView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View itemView, int position, long id) {
                target.onInfoItemClick(parent, itemView, position, id);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_all_read, "field 'mButtonAllRead' and method 'onButtonAllRead'");
        target.mButtonAllRead = Utils.castView(view, R.id.button_all_read, "field 'mButtonAllRead'", Button.class);
        buttonAllReadView = view;
        // Debounced, so a quick double tap runs onButtonAllRead once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonAllRead();
            }
        });
        target.mDetailBackgroundView = Utils.findRequiredView(source, R.id.view_detail_background, "field 'mDetailBackgroundView'");
    }

    @Override
    public void unbind() {
        InfoFragment target = this.target;
        // Throws on a second unbind, since target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mButtonAllRead = null;
        target.mDetailBackgroundView = null;

        ((AdapterView<?>) listInfoView).setOnItemClickListener(null);
        listInfoView = null;
        // Clearing the listeners removes the views' references back to the fragment.
        buttonAllReadView.setOnClickListener(null);
        buttonAllReadView = null;
    }
}
