/*
 * Connects NotAvailablePlanFragment to its inflated layout. The constructor finds each of four
 * required views by id, casts it to TextView, stores it in the matching fragment field and
 * attaches a click listener that calls the matching handler. It keeps its own reference to each
 * view so that unbind can later detach the listeners and null every field; unbind may run only
 * once, after which this object is spent.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class NotAvailablePlanFragment_ViewBinding implements Unbinder {
    private NotAvailablePlanFragment target;

    private View changeAuIdView;
    private View referenceDetailView;
    private View referenceDetailUqView;
    private View referenceDetailPovo2View;

    @UiThread
    public NotAvailablePlanFragment_ViewBinding(final NotAvailablePlanFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is absent from source, using the description string
        // to name the field and method that needed it. The same lookup, cast and listener sequence
        // repeats for the other three views.
        view = Utils.findRequiredView(source, R.id.change_au_id, "field 'mTextChangeAuId' and method 'onChangeAuId'");
        target.mTextChangeAuId = Utils.castView(view, R.id.change_au_id, "field 'mTextChangeAuId'", TextView.class);
        changeAuIdView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a burst of taps does not
        // run the handler several times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangeAuId();
            }
        });
        view = Utils.findRequiredView(source, R.id.reference_detail, "field 'mTextReference' and method 'onReferenceDetail'");
        target.mTextReference = Utils.castView(view, R.id.reference_detail, "field 'mTextReference'", TextView.class);
        referenceDetailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReferenceDetail();
            }
        });
        view = Utils.findRequiredView(source, R.id.reference_detail_uq, "field 'mTextReferenceUq' and method 'onReferenceDetailUq'");
        target.mTextReferenceUq = Utils.castView(view, R.id.reference_detail_uq, "field 'mTextReferenceUq'", TextView.class);
        referenceDetailUqView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReferenceDetailUq();
            }
        });
        view = Utils.findRequiredView(source, R.id.reference_detail_povo2, "field 'mTextReferencePovo2' and method 'onReferenceDetailPovo2'");
        target.mTextReferencePovo2 = Utils.castView(view, R.id.reference_detail_povo2, "field 'mTextReferencePovo2'", TextView.class);
        referenceDetailPovo2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReferenceDetailPovo2();
            }
        });
    }

    @Override
    public void unbind() {
        NotAvailablePlanFragment target = this.target;
        // A second call finds target already null and throws, so unbind may run only once per
        // binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextChangeAuId = null;
        target.mTextReference = null;
        target.mTextReferenceUq = null;
        target.mTextReferencePovo2 = null;
        // Each anonymous listener holds the fragment, so leaving the listeners on the views would
        // keep the fragment reachable through its old views.
        changeAuIdView.setOnClickListener(null);
        changeAuIdView = null;
        referenceDetailView.setOnClickListener(null);
        referenceDetailView = null;
        referenceDetailUqView.setOnClickListener(null);
        referenceDetailUqView = null;
        referenceDetailPovo2View.setOnClickListener(null);
        referenceDetailPovo2View = null;
    }
}
