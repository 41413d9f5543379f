package com.obvalin.databinding;

import android.view.View;
import android.widget.TextView;

import com.obvalin.R;

/**
 * The views of a fleet history row (layout_signup_template_checkbox), as DataBindingUtil.bind
 * gives them.
 */
public class LayoutFleetHistoryBinding {

    public final TextView tvTimeAndType;
    public final TextView tvAddress;
    public final View rlTask;

    public LayoutFleetHistoryBinding(View root) {
        tvTimeAndType = (TextView) root.findViewById(R.id.tvTimeAndType);
        tvAddress = (TextView) root.findViewById(R.id.tvAddress);
        rlTask = root.findViewById(R.id.rlTask);
    }
}
