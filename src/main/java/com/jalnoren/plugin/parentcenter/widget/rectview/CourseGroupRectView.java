/*
 * Custom RelativeLayout that fills itself with the view_course_group layout as soon as it is
 * built, whether it is created in code or inflated from XML with attributes.
 */
package com.jalnoren.plugin.parentcenter.widget.rectview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jalnoren.plugin.parentcenter.R;

/**
 * 描述：选课 班级 的 布局
 */
public class CourseGroupRectView extends RelativeLayout {
    public CourseGroupRectView(Context context) {
        super(context);
        initView();
    }

    public CourseGroupRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        // With this view as root and attachToRoot true, the inflated views become its children, so
        // each extra call adds another copy.
        LayoutInflater.from(getContext()).inflate(R.layout.view_course_group, this, true);

    }
}
