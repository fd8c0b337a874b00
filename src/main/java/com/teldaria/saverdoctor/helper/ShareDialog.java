package com.teldaria.saverdoctor.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.activity.AboutActivity;

/**
 * The About screen's WeChat choice: friends or moments, shared through AboutActivity.shareTo.
 * The labels are those of About's (hidden) share row.
 */
public class ShareDialog {

    public void show(Activity activity) {
        final AboutActivity about = (AboutActivity) activity;
        CharSequence[] items = { label(about, R.id.button_wechat_friends), label(about, R.id.button_wechat_moments) };
        new AlertDialog.Builder(about)
                .setTitle(label(about, R.id.button_wechat))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        about.shareTo("com.tencent.mm", which == 0 ? "com.tencent.mm.ui.tools.ShareImgUI"
                                : "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    }
                })
                .show();
    }

    private static CharSequence label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
