/*
 * A FrameLayout holding a label and a light icon that turns in the opposite direction to any
 * rotation set on it, so 90 degrees is applied as 270. Java's % keeps the sign, so 450 degrees is
 * applied as -90.
 */
package com.cydelor.advanceditor.photoedit.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import res.R;

public class RotateImageTextView extends FrameLayout {
    /** 点亮 */
    private ImageView lightIcon = null;

    /** 文字 */
    private TextView labelText = null;

    public RotateImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 初始化
        this.initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_rotate_image_text, this);

        lightIcon = (ImageView) this.findViewById(R.id.iv_light);
        labelText = (TextView) this.findViewById(R.id.tv_label);
    }

    public void setLabel(float size, String text) {
        labelText.setText(text);
        // The size is read in dp units, not sp, so the system font scale does not change it.
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setLightIconVisible(boolean visible) {
        lightIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRotation(float degrees) {
        // 反向旋转
        super.setRotation((360.0f - degrees) % 360);
    }
}
