/*
 * Non-clickable row showing an optional icon, a title and a description, inflated from
 * zt_bottom_item into this RelativeLayout. Icon and title come from the itemIcon and itemTitle
 * attributes, and an icon id of 0 hides the icon. After construction, the setters only change the
 * title and description text.
 */
package com.teldaria.saverdoctor.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;

public class ZTItem extends RelativeLayout { 
    private RecyclingImageView icon;
    private TextView titleView;
    private TextView descView;
    /**
     * The constructor replaces this with the itemTitle attribute, which is null when that
     * attribute is not set.
     */
    private String title = "";
    private int iconResId;
    /**
     * Holds the application context rather than the one passed in.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Initializes a new instance of the class.
     *
     */
    public ZTItem(Context context) {
        // With no attributes: no icon and no title, but the child views that the setters use.
        this(context, null);
    }
    
    public ZTItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZTItem, 0, 0);
        // A missing icon leaves 0.
        this.iconResId = a.getResourceId(R.styleable.ZTItem_itemIcon, iconResId);
        this.title = a.getString(R.styleable.ZTItem_itemTitle);
        // The row does not take clicks itself, so taps fall through to its parent.
        this.setClickable(false);
        a.recycle();
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the layout's views under this item and returns this item, so the
        // lookups on root search its children.
        View root = inflater.inflate(R.layout.zt_bottom_item, this, true);
        icon = (RecyclingImageView) root.findViewById(R.id.zt_item_icon);
        titleView = (TextView) root.findViewById(R.id.zt_item_title);
        titleView.setText(title);
        if (iconResId != 0) {
            icon.setImageResource(iconResId);
        } else {
            icon.setVisibility(View.GONE);
        }
        descView = (TextView) root.findViewById(R.id.zt_item_desc);
    }

    /**
     * Bind data to this view.
     *
     */
    public void setTitle(String text) {
        titleView.setText(text);
    }
    
    /**
     * Bind data to this view.
     *
     */
    public void setDesc(String text) {
        descView.setText(text);
    }
    
    public void setDesc(int descResId) {
        // Resource-id overload of setDesc.
        descView.setText(descResId);
    }
}
