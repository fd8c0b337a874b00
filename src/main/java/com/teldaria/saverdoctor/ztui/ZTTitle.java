/*
 * Top title bar inflated from zt_top_title, with a title, an optional action button, an action
 * icon and a back button that finishes the hosting activity. XML attributes supply the title, a
 * title size in sp and the action text. onFinishInflate finds the views, applies those values,
 * forces the bar to full width and the top_title_height dimension, and sets the background. The
 * code-only constructor calls onFinishInflate itself, because no inflater will.
 */
package com.teldaria.saverdoctor.ztui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;

public class ZTTitle extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private Button actionButton;
    private ImageView actionView;
    protected String title = null;
    private String actionText = null;
    private View backButton;

    public ZTTitle(final Context context) {
        super(context);

        inflate(getContext(), R.layout.zt_top_title, this);
        // Called by hand because the inflater only calls it for views created from XML. With no
        // attributes, title and actionText stay null and the layout defaults remain.
        onFinishInflate();
    }

    public ZTTitle(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZTPref);
        this.title = a.getString(R.styleable.ZTPref_ZTTitle);
        // 0 means no size was given, which leaves the layout's text size.
        this.titleSize = a.getInt(R.styleable.ZTPref_ZTTitleSize, 0);
        this.actionText = a.getString(R.styleable.ZTPref_ZTActionText);
        a.recycle();

        inflate(getContext(), R.layout.zt_top_title, this);
    }

    /**
     * Title size in sp, assigned in the attribute constructor before onFinishInflate reads it.
     */
    private int titleSize;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Replaces any layout params from XML with full width and a fixed height taken from the
        // dimension resource.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_title_height)));
        titleView = (TextView)findViewById(R.id.title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            // The size is applied only when a non-empty title is also given.
            if (titleSize != 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
            }
        }
        actionButton = (Button)findViewById(R.id.top_title_action);
        if (!TextUtils.isEmpty(actionText)) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(actionText);
        }

        backButton = findViewById(R.id.title_back);
        backButton.setOnClickListener(this);

        this.setBackgroundResource(R.drawable.top_title_bg);

        actionView = (ImageView)findViewById(R.id.top_title_action_icon);
        // The bar itself also listens for clicks, and onClick's default branch ignores them, so
        // taps on the bar are consumed there.
        this.setOnClickListener(this);
    }

    public Button getActionButton() {
        return actionButton;
    }

    public View getBackButton() {
        return backButton;
    }

    public ImageView getActionView() {
        return actionView;
    }

    public void setTitle(int titleId) {
        // Looks the view up by id rather than using titleView, so it also works on a bar whose
        // onFinishInflate has not run.
        TextView view = (TextView)findViewById(R.id.title);
        view.setText(titleId);
    }

    public void setTitle(final String titleText) {
        TextView view = (TextView)findViewById(R.id.title);
        view.setText(titleText);
    }

    public void setTypeface(final Typeface type) {
        TextView title = (TextView)findViewById(R.id.title);
        title.setTypeface(type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back: {
                Context current = getContext();
                // Only a context that is itself an Activity is finished; any other context makes
                // back do nothing.
                if (current instanceof Activity) {
                    ((Activity) current).finish();
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
