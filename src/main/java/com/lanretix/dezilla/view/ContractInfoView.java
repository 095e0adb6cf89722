/*
 * Shows one row per contract line from a MainResponse inside mLayoutLineInfo and forwards taps on
 * the settings button to a listener. populate drives it: it binds the child views, reads the
 * selected line hash from preferences, and either adds a row for every line or, when hasLine is
 * false, adds a single row for the line findLine returns and hides the settings button. Each row
 * is inflated, filled according to its line type and then appended. populate never removes earlier
 * rows, so calling it twice appends a second set.
 */
package com.lanretix.dezilla.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.common.LogUtil;
import com.lanretix.dezilla.common.PreferenceUtil;
import com.lanretix.dezilla.http.html.MainResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ContractInfoView extends LinearLayout {
  /**
   * Bound only when populate calls ButterKnife.bind, so these are null until then.
   */
  @BindView(R.id.layout_line_info)
  LinearLayout mLayoutLineInfo;
  @BindView(R.id.button_change_setting)
  ImageButton mButtonChangeSetting;

  /**
   * Assigned only in populate, so populate must run before the settings button can be clicked.
   */
  OnChangeShareSettingClickListener changeShareSettingListener;

  public ContractInfoView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  private void addLineInfoItem(int index, MainResponse.LineInfo lineInfo) {
    // Inflated against mLayoutLineInfo for its layout params but not attached; addView at the end
    // attaches it once it is filled.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.include_line_info_item, mLayoutLineInfo, false);
    TextView indexText = view.findViewById(R.id.text_index);
    // index is zero-based: index 0 shows the prefix followed by 1.
    indexText.setText(getResources().getString(R.string.line_info_title_prefix) + String.valueOf(index + 1));
    ImageView lineImage = view.findViewById(R.id.image_group);
    lineImage.setImageResource(getLineImageResource(lineInfo.imageSrc));
    TextView lineNumberText = view.findViewById(R.id.text_line_number);
    lineNumberText.setText(lineInfo.tel);

    // BLINE and DLINE rows show the prepaid block with plan name and deadline; every other type
    // hides that block and shows the plan name alone.
    if (lineInfo.type == MainResponse.LineInfo.TYPE.BLINE
        || lineInfo.type == MainResponse.LineInfo.TYPE.DLINE) {
      view.findViewById(R.id.text_plan_name).setVisibility(View.GONE);

      TextView planNameText = view.findViewById(R.id.text_prepaid_plan_name);
      planNameText.setText(lineInfo.line);

      TextView planDeadline = view.findViewById(R.id.text_prepaid_plan_deadline);
      SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
      try {
        // The parse result is discarded: it only checks that exp starts with a date in this
        // pattern, and exp is then shown as given; text that fails to parse hides the deadline
        // line.
        format.parse(lineInfo.exp);
        planDeadline.setText(getResources()
            .getString(R.string.line_info_line_deadline, lineInfo.exp));
      } catch (ParseException e) {
        planDeadline.setVisibility(View.GONE);
      }
    } else {
      view.findViewById(R.id.layout_prepaid).setVisibility(View.GONE);
      TextView planNameText = view.findViewById(R.id.text_plan_name);
      planNameText.setText(lineInfo.line);
      // Line count and Layout exist only after layout, so trimming waits for the first global
      // layout, and the listener removes itself so it runs once per row.
      planNameText.getViewTreeObserver()
          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              planNameText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              ellipsizeLines(planNameText, 2, TextUtils.TruncateAt.END);
            }
          });
    }

    mLayoutLineInfo.addView(view);
  }

  /**
   * Chooses the row image from substrings of imageSrc: with -o, sma- gives image 1, tab- image 2
   * and pc- image 4; without -o, -g gives image 3. Anything else, including an empty or null value
   * or -o with none of those prefixes, falls back to image 1.
   */
  private int getLineImageResource(String imageSrc) {
    if (!TextUtils.isEmpty(imageSrc)) {
      if (imageSrc.contains("-o")) {
        if (imageSrc.contains("sma-")) {
          return R.drawable.phone_image1;
        } else if (imageSrc.contains("tab-")) {
          return R.drawable.phone_image2;
        } else if (imageSrc.contains("pc-")) {
          return R.drawable.phone_image4;
        }
      } else if (imageSrc.contains("-g")) {
        return R.drawable.phone_image3;
      }
    }

    return R.drawable.phone_image1;
  }

  /**
   * Fits text that wraps past maxLine lines into the total width of its first maxLine lines,
   * treated as one run. Example: line widths 300, 280 and 150 px with maxLine 2 give a 580 px
   * budget, so the text is cut to fit 580 px and marked at ellipsizeAt. The view must be laid out,
   * since getLayout is read.
   */
  public static void ellipsizeLines(TextView textView, int maxLine, TextUtils.TruncateAt
      ellipsizeAt) {
    // only ellipsize when the text view has more lines than allowed
    if (maxLine >= textView.getLineCount())
      return;

    // sum the widths of the lines to keep
    float width = 0;

    for (int line = 0; line < maxLine; line++)
    {
      float lineWidth = textView.getLayout().getLineMax(line);

      width+= lineWidth;
    }

    // process the actual ellipsize
    CharSequence ellipsized = TextUtils.ellipsize(textView.getText(), textView.getPaint(), width, ellipsizeAt);

    textView.setText(ellipsized);
  }

  public void populate(MainResponse result, OnChangeShareSettingClickListener listener) {
    // Binding happens here rather than in the constructor, so the bound fields are only usable
    // after populate.
    ButterKnife.bind(this);
    changeShareSettingListener = listener;

    // The stored hash is mapped to a line number, which hasLine and findLine below take.
    String currentLineNo = result.getLineByHash(PreferenceUtil.getSelectedLineHash(getContext()));
    if (result.hasLine(currentLineNo)) {
      List<MainResponse.LineInfo> infos = result.getAllLines();
      LogUtil.debug("ContractInfoView", "onActivityCreated: infos = " + infos);
      for (int i = 0; i < infos.size(); i++) {
        addLineInfoItem(i, infos.get(i));
      }
    } else {
      addLineInfoItem(0, result.findLine(currentLineNo));
      // With only one row shown, the settings button is hidden.
      mButtonChangeSetting.setVisibility(GONE);
    }
  }

  @OnClick(R.id.button_change_setting)
  void onChangeSettingButton() {
    changeShareSettingListener.onChangeShareSetting();
  }

  public interface OnChangeShareSettingClickListener {
    void onChangeShareSetting();
  }
}
