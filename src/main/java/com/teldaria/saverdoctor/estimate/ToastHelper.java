/*
 * Builds Toasts whose view is the toast_power_save layout with the given text put into its
 * txtToastMessage view; the resource-id overload resolves the text and delegates to the
 * CharSequence one.
 */
package com.teldaria.saverdoctor.estimate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaria.saverdoctor.R;

public class ToastHelper {

  public static Toast makeToast(Context context, CharSequence text, int duration) {
    Toast toast = new Toast(context);
    // inflate the layout
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent because the Toast takes the view as its own.
    View layout = inflater.inflate(R.layout.toast_power_save, null);

    TextView tv = (TextView) layout.findViewById(R.id.txtToastMessage);
    tv.setText(text);

    toast.setView(layout);
    toast.setDuration(duration);
    return toast;
  }

  public static Toast makeToast(Context context, int resourceId, int duration) {
    return makeToast(context, context.getResources().getText(resourceId), duration);
  }
}
