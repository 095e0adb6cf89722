/*
 * Either setter can be called first: both fields start at 0, which equals View.VISIBLE, so until
 * setBaseVisibility is called the view behaves like a plain view.
 */
package com.example.testanimation.DegiraView.Other;

import android.content.Context;
import android.view.View;

import com.example.testanimation.DegiraView.BaseView;

//「基準の表示状態」を持つ派生class。基準がVISIBLEでない間は常にINVISIBLEになる
public abstract class VoiceBaseView extends BaseView {
    private int baseVisibility;
    private int storedVisibility;

    public VoiceBaseView(Context context) {
        super(context);
    }

    public void setBaseVisibility(int visibility){
        baseVisibility = visibility;
        if (baseVisibility == View.VISIBLE) {
            // Restoring VISIBLE reapplies the last value given to setVisibility, even one stored
            // while hidden. A base of GONE still yields INVISIBLE, not GONE.
            super.setVisibility(storedVisibility);
        }
        else{
            super.setVisibility(INVISIBLE);
        }
    }


    //指定された表示状態は保持し、基準がVISIBLEの時だけ反映する
    @Override
    public void setVisibility(int visibility){
        storedVisibility = visibility;
        if (baseVisibility == View.VISIBLE) {
            super.setVisibility(visibility);
        }
        else{
            super.setVisibility(INVISIBLE);
        }
    }
}
