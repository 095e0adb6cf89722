package com.example.testanimation;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanretix.datacharge.R;
import com.lanretix.dezilla.DezillaApplication;
import com.lanretix.dezilla.common.DeprecatedUtil;

/**
 * Shows still images in place of animation. The container stays INVISIBLE until
 * setCharactorType fills it.
 */
public class StillImageController implements Controllable {
    private FrameLayout container;
    /**
     * Screen width over a 320-wide reference, times scaleRatio; it stays 1.0 when the width is not
     * positive.
     */
    private float scale = 1.0f;
    private int pattern;
    private boolean mirrored = false;
    /**
     * True only after createView. It selects the two-row layout for the image set and, together
     * with mirrored, the alternate image for pattern 4.
     */
    private boolean grouped = false;

    /**
     * Example: width 1080 and scaleRatio 1 give a scale of 3.375.
     */
    public View createContainer(Context context, float scaleRatio, float dens_dpi) {
        this.container = new FrameLayout(context);
        this.container.setVisibility(View.INVISIBLE);
        Point screenSize = DeprecatedUtil.getDisplaySize(context);
        if (screenSize.x > 0) {
            this.scale = (((float) screenSize.x) / 320.0f) * scaleRatio;
        }
        return this.container;
    }

    @Override
    public View createView(Context context, float scaleRatio, float dens_dpi, boolean flip) {
        this.mirrored = flip;
        this.grouped = true;
        return createContainer(context, scaleRatio, dens_dpi);
    }

    @Override
    public void startRandom(int[] ids) {
    }

    @Override
    public void setCharactorType(int pattern) {
        this.pattern = pattern;
        // 0 means no single image; any pattern not listed below, such as 11, keeps 0 and falls
        // through to the six-image set.
        int resource = 0;
        switch (pattern) {
            case 1:
                resource = R.drawable.still_image_dejira_1;
                break;
            case 2:
                resource = R.drawable.still_image_dejira_2;
                break;
            case 3:
                resource = R.drawable.still_image_dejira_3;
                break;
            case 4:
                if (this.grouped && this.mirrored) {
                    resource = R.drawable.still_image_dejira_muji;
                    break;
                }
                resource = R.drawable.still_image_dejira_5;
                break;
            case 5:
                resource = R.drawable.still_image_dejira_20;
                break;
            case 6:
                resource = R.drawable.still_image_dejira_30;
                break;
            case 7:
                resource = R.drawable.still_image_dejira_8;
                break;
            case 8:
                resource = R.drawable.still_image_dejira_10;
                break;
            case 9:
                resource = R.drawable.still_image_dejira_13;
                break;
            case 10:
                resource = R.drawable.still_image_dejira_25;
                break;
            case 12:
                resource = R.drawable.still_image_dejira_7;
                break;
        }
        int[] image_ids;
        if (resource != 0) {
            // Width is 121 scaled units and height keeps the 400:655 ratio. With scale 3.375 that
            // is 408 by 668 pixels, bottom-centred (gravity 81) and 253 pixels up.
            int i = (int) (121.0f * this.scale);
            ImageView imageView = new ImageView(this.container.getContext());
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(i, (int) (((float) i) * 655.0f / 400.0f));
            imageParams.gravity = 81;
            imageParams.bottomMargin = (int) (this.scale * 75.0f);
            imageView.setLayoutParams(imageParams);
            imageView.setImageResource(resource);
            // A negative scaleX mirrors the image horizontally.
            if (this.mirrored) {
                imageView.setScaleX(-1.0f);
            }
            this.container.addView(imageView);
        } else {
            // No single image for this pattern: show the six images as a set.
            image_ids = new int[]{R.drawable.still_image_dejira_1, R.drawable.still_image_dejira_2, R.drawable.still_image_dejira_3, R.drawable.still_image_dejira_5, R.drawable.still_image_dejira_20, R.drawable.still_image_dejira_30};
            // Set images are 0.35 of the single-image width; scale 3.375 gives 142 by 232 pixels.
            int img_w = (int) ((121.0f * this.scale) * 0.35f);
            int img_h = (int) (((float) img_w) * 655.0f / 400.0f);
            Context context = this.container.getContext();
            // When grouped, the images form two horizontally centred rows of three, each row 8
            // scaled units below the one before.
            if (this.grouped) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
                for (int row = 0; row < 2; row++) {
                    LinearLayout horizontalLayout = new LinearLayout(context);
                    // Row 0 takes ids 0 to 2 and row 1 takes ids 3 to 5.
                    for (int i2 = row * 3; i2 < (row + 1) * 3; i2++) {
                        ImageView imageView2 = new ImageView(context);
                        imageView2.setImageResource(image_ids[i2]);
                        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(img_w, img_h);
                        imageViewLayoutParams.leftMargin = DezillaApplication.scaleWidth(2);
                        imageViewLayoutParams.rightMargin = DezillaApplication.scaleWidth(2);
                        horizontalLayout.addView(imageView2, imageViewLayoutParams);
                    }
                    LinearLayout.LayoutParams horizontalLayoutParams = new LinearLayout.LayoutParams(-2, -2);
                    horizontalLayoutParams.gravity = 1;
                    horizontalLayoutParams.topMargin = DezillaApplication.scaleWidth(8);
                    linearLayout.addView(horizontalLayout, horizontalLayoutParams);
                }
                this.container.addView(linearLayout);
            } else {
                // When not grouped, the images form one full-width row at the bottom, each given
                // equal weight. Its bottom margin adds 0.35 of the single-image margin to 60
                // scaled units.
                int marginOffset = (int) (this.scale * 75.0f * 0.35f);
                LinearLayout hLayout = new LinearLayout(context);
                FrameLayout.LayoutParams hLayoutParams = new FrameLayout.LayoutParams(-1, -2);
                hLayoutParams.gravity = 81;
                hLayoutParams.bottomMargin = DezillaApplication.scaleWidth(60) + marginOffset;
                hLayout.setLayoutParams(hLayoutParams);
                for (int image_id : image_ids) {
                    ImageView imageView3 = new ImageView(context);
                    imageView3.setImageResource(image_id);
                    LinearLayout.LayoutParams weightLayout = new LinearLayout.LayoutParams(img_w, img_h);
                    weightLayout.weight = 1.0f;
                    hLayout.addView(imageView3, weightLayout);
                }
                this.container.addView(hLayout);
            }
        }
        // Shown only now, after its content has been added.
        this.container.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopAnimation() {
    }
}
