/*
 * Connects the fragment's annotated fields and click handlers to views in an inflated layout, and
 * later disconnects them. The constructor looks up each view by id and stores it in the fragment.
 * Clickable views get a debouncing listener that forwards to onCategory, onOk, onStartSearch or
 * onShowAddressbook, and are also kept here. unbind must run once after construction: it nulls the
 * fragment's view fields and removes those listeners, so fragment code that runs after the view is
 * gone finds nulls.
 */
package com.lanretix.dezilla.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanretix.datacharge.R;

public class CouponGiftSelectTargetFragment_ViewBinding implements Unbinder {
    private CouponGiftSelectTargetFragment target;

    /**
     * Views that have click listeners are held here only so that unbind can remove those
     * listeners.
     */
    private View viewCategoryInput;

    private View viewCategoryHistory;

    /**
     * The address book button has no field in the fragment; it is bound only for its click
     * handler.
     */
    private View viewButtonShowAddressbook;

    private View viewButtonOk;

    private View viewButtonStartSearch;

    private View viewCategoryBluetooth;

    @UiThread
    public CouponGiftSelectTargetFragment_ViewBinding(final CouponGiftSelectTargetFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing; the description string is used only in
        // that error message.
        view = Utils.findRequiredView(source, R.id.category_input, "field 'mCategoryInput' and method 'onCategory'");
        target.mCategoryInput = view;
        viewCategoryInput= view;
        // The debouncing listener drops a second click posted before the first one has been
        // handled, so rapid taps do not run onCategory twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCategory(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.category_history, "field 'mCategoryHistory' and method 'onCategory'");
        target.mCategoryHistory = view;
        viewCategoryHistory= view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCategory(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.category_bluetooth, "field 'mCategoryBluetooth' and method 'onCategory'");
        target.mCategoryBluetooth = view;
        viewCategoryBluetooth= view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCategory(p0);
            }
        });
        // The area and list views are assigned without listeners, so unbind only needs to null
        // them.
        target.mLayoutInputArea = Utils.findRequiredView(source, R.id.layout_input_area, "field 'mLayoutInputArea'");
        target.mLayoutHistoryArea = Utils.findRequiredView(source, R.id.layout_history_area, "field 'mLayoutHistoryArea'");
        target.mLayoutBluetoothArea = Utils.findRequiredView(source, R.id.layout_bluetooth_area, "field 'mLayoutBluetoothArea'");

        target.mEditNumber = Utils.findRequiredViewAsType(source, R.id.edit_number, "field 'mEditNumber'", EditText.class);
        target.mEditName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'mEditName'", EditText.class);
        target.mLayoutHistoryBase = Utils.findRequiredViewAsType(source, R.id.layout_history_base, "field 'mLayoutHistoryBase'", LinearLayout.class);

        target.mTextEmptyHistory = Utils.findRequiredView(source, R.id.text_empty_history, "field 'mTextEmptyHistory'");

        view = Utils.findRequiredView(source, R.id.button_ok, "field 'mButtonOk' and method 'onOk'");
        target.mButtonOk = view;
        viewButtonOk= view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOk();
            }
        });

        view = Utils.findRequiredView(source, R.id.button_start_search, "field 'mButtonStartSearch' and method 'onStartSearch'");
        // The start button is looked up once, then cast to Button for the field while the plain
        // view keeps its listener.
        target.mButtonStartSearch = Utils.castView(view, R.id.button_start_search, "field 'mButtonStartSearch'", Button.class);
        viewButtonStartSearch= view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartSearch();
            }
        });

        target.mLayoutBluetoothBase = Utils.findRequiredViewAsType(source, R.id.layout_bluetooth_base, "field 'mLayoutBluetoothBase'", LinearLayout.class);

        target.mImageSearching = Utils.findRequiredViewAsType(source, R.id.image_searching, "field 'mImageSearching'", ImageView.class);

        target.mTextD2dErrorMessage = Utils.findRequiredViewAsType(source, R.id.text_d2d_error_message, "field 'mTextD2dErrorMessage'", TextView.class);
        target.mTextD2dSelectTargetMessage = Utils.findRequiredView(source, R.id.text_d2d_select_target_message, "field 'mTextD2dSelectTargetMessage'");
        view = Utils.findRequiredView(source, R.id.button_show_addressbook, "method 'onShowAddressbook'");
        viewButtonShowAddressbook= view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowAddressbook();
            }
        });
    }

    @Override
    public void unbind() {
        // Reads and clears the target first, so a second call finds null and throws instead of
        // running twice.
        CouponGiftSelectTargetFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling every view field lets the fragment's null checks, in hideKeyboard3 and the
        // history callback, detect a destroyed view.
        target.mCategoryInput = null;
        target.mCategoryHistory = null;
        target.mCategoryBluetooth = null;
        target.mLayoutInputArea = null;
        target.mLayoutHistoryArea = null;
        target.mLayoutBluetoothArea = null;
        target.mEditNumber = null;
        target.mEditName = null;
        target.mLayoutHistoryBase = null;
        target.mTextEmptyHistory = null;
        target.mButtonOk = null;
        target.mButtonStartSearch = null;
        target.mLayoutBluetoothBase = null;
        target.mImageSearching = null;
        target.mTextD2dErrorMessage = null;
        target.mTextD2dSelectTargetMessage = null;

        // Removing the listeners keeps the views from holding the fragment through the anonymous
        // listeners after unbinding.
        viewCategoryInput.setOnClickListener(null);
        viewCategoryInput = null;
        viewCategoryHistory.setOnClickListener(null);
        viewCategoryHistory = null;
        viewCategoryBluetooth.setOnClickListener(null);
        viewCategoryBluetooth = null;
        viewButtonOk.setOnClickListener(null);
        viewButtonOk = null;
        viewButtonStartSearch.setOnClickListener(null);
        viewButtonStartSearch = null;
        viewButtonShowAddressbook.setOnClickListener(null);
        viewButtonShowAddressbook = null;
    }
}
