package com.lanretix.dezilla.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * One A/B test entry of AbTestSettingFragment (keys as in its KEY_AB_TEST): the title and one
 * choice per pattern, 1 to "total", with the "select" pattern checked. A tap reports the chosen
 * pattern and the entry's position.
 */
public class AbTestView extends LinearLayout {

  public interface OnChangeSettingClickListener {
    void onSettingChanged(int number, int objPosition);
  }

  public AbTestView(Context context) {
    super(context);
    setOrientation(VERTICAL);
  }

  public void populate(JSONObject abTest, final int objPosition, final OnChangeSettingClickListener listener) {
    TextView title = new TextView(getContext());
    title.setText(abTest.optString("title", abTest.optString("ab_test")));
    addView(title);

    RadioGroup group = new RadioGroup(getContext());
    group.setOrientation(HORIZONTAL);
    int select = abTest.optInt("select");
    for (int number = 1; number <= abTest.optInt("total"); number++) {
      RadioButton button = new RadioButton(getContext());
      button.setId(number);
      button.setText(String.valueOf(number));
      group.addView(button);
      if (number == select) {
        group.check(number);
      }
    }
    group.setOnCheckedChangeListener((radioGroup, checkedId) -> listener.onSettingChanged(checkedId, objPosition));
    addView(group);
  }
}
