/*
 * Lists A/B test entries from a JSON array string in preferences, adding one AbTestView per entry
 * to the bound list layout. Each view's change callback writes the chosen number into the "select"
 * field of its element in the in-memory array. The apply button saves the whole array back to
 * preferences and switches to the MAIN fragment, while cancel goes home without saving.
 * ButterKnife binds views in onCreateView and unbinds them in onDestroyView.
 */
package com.lanretix.dezilla.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.view.AbTestView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbTestSettingFragment extends BaseFragment {

    /**
     * The in-memory copy that the change callbacks edit and the apply button saves. It stays null
     * when the stored string is empty, in which case no views appear and apply does nothing.
     */
    JSONArray abTestArray;

    @BindView(R.id.ab_test_info_list)
    LinearLayout mContentLayout;

    private Unbinder unbinder;

    @Override
    protected int getTitleRes() {
        return R.string.setting_ab_test_title;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container, nothing is inflated or bound.
        if (container == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.fragment_ab_test, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        populateAbTestViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Any JSONException stops the loop, but views already added stay. Because the catch is empty,
     * the loading state is still cleared afterwards.
     */
    private void populateAbTestViews() {
        setLoadingState(true);
        try {
            String abTestString = PreferenceUtil.getAbTestSetting(getActivity());
            if (!TextUtils.isEmpty(abTestString)) {
                abTestArray = new JSONArray(abTestString);
            }
            if (abTestArray != null) {
                for (int i = 0; i < abTestArray.length(); i++) {
                    final JSONObject abTest = abTestArray.getJSONObject(i);
                    AbTestView testView = new AbTestView(getActivity());
                    // The loop index is passed as the position, so the callback edits the matching
                    // element. For example, the third view updates abTestArray[2].select to the
                    // chosen number.
                    testView.populate(abTest, i, new AbTestView.OnChangeSettingClickListener() {
                        @Override
                        public void onSettingChanged(int number, final int objPosition) {
                            LogUtil.debug("AbTestSettingFragment", "number" + number);
                            LogUtil.debug("AbTestSettingFragment", "objPosition" + objPosition);
                            try {
                                LogUtil.debug("AbTestSettingFragment", "mArrayAbTest=" + abTestArray.getJSONObject(objPosition));
                                abTestArray.getJSONObject(objPosition).put(KEY_AB_TEST.SELECT.key, number);
                                LogUtil.debug("AbTestSettingFragment", "mArrayAbTest=" + abTestArray.getJSONObject(objPosition));
                            } catch (JSONException e ) {
                                LogUtil.error("AbTestSettingFragment", e);
                            }
                        }
                    });
                    mContentLayout.addView(testView);
                }
            }
        } catch (JSONException ignored) {
        }
        setLoadingState(false);
    }

    /**
     * Saves only when the array was loaded. If nothing was loaded, the tap neither saves nor
     * navigates.
     */
    @OnClick(R.id.button_ab_test_setting) void onClickChangeSetting() {
        if (abTestArray != null) {
            PreferenceUtil.setAbTestSetting(getActivity(), abTestArray.toString());
            replaceFragmentTypeAnimated(MainActivity.FRAGMENT_TYPE.MAIN, false, true);
        }
    }

    @OnClick(R.id.button_cancel) void onClickCancel() {
        showHome();
    }

    /**
     * Maps each constant to its JSON key string. Only SELECT is used in this file.
     */
    public enum KEY_AB_TEST {
        AB_TEST("ab_test"),
        SELECT("select"),
        TOTAL("total"),
        TITLE("title");
        public String key;

        KEY_AB_TEST(String key) {
            this.key = key;
        }
    }
}
