/*
 * Adds faint vertical guide lines to an EditText, drawn under the text on every draw. They sit at
 * the widths of four, eight and twelve monospace characters, measured from the left text edge.
 */
package com.lanretix.dezilla.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class DrawVerLineEditText extends EditText
{
	public DrawVerLineEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// 固定幅フォントで4・8・12文字分の位置に縦線を引く
		Paint paint = new Paint();
		paint.setTextSize(getTextSize());			// EditTextのテキストサイズと同じにする
		paint.setTypeface(Typeface.MONOSPACE);		// 固定幅フォント
		float scale = getResources().getDisplayMetrics().density;	// 表示密度
		float offX = getCompoundPaddingLeft() + paint.measureText("----");
		paint.setColor(Color.argb(255, 230, 230, 230));	// 薄い色
		paint.setStrokeWidth(2.0f * scale);				// 線の太さ
		// With a density of 2.0, the stroke is 4 px wide and each line runs from y=4 down to four
		// pixels above the bottom.
		canvas.drawLine(offX, 2.0f * scale, offX, getHeight() - 2.0f * scale, paint);				// 上下少しあける
		offX = getCompoundPaddingLeft() + paint.measureText("--------");
		canvas.drawLine(offX, 2.0f * scale, offX, getHeight() - 2.0f * scale, paint);				// 上下少しあける
		offX = getCompoundPaddingLeft() + paint.measureText("------------");
		canvas.drawLine(offX, 2.0f * scale, offX, getHeight() - 2.0f * scale, paint);				// 上下少しあける

		// The lines are painted before super.onDraw so the text and cursor are drawn on top of
		// them.
		super.onDraw(canvas);
	}
}
