package com.brinevik.mobile.ytui.widget.topbar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brinevik.mobile.ui.R;

/**
 * Base of the title-bar managers: keeps the bar view; the title goes through initTopTitle, which
 * the container's managers override.
 */
public class TopBarManage {

    protected Context context;
    private final View topBarView;

    public TopBarManage(Context context, View topBarView) {
        this.context = context;
        this.topBarView = topBarView;
    }

    public View getTopBarView() {
        return topBarView;
    }

    public void initTopBarTitle(String title) {
        initTopTitle(title);
    }

    public void initTopTitle(String title) {
        TextView tvTitle = (TextView) topBarView.findViewById(R.id.tvTopTextTitle);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }
}
