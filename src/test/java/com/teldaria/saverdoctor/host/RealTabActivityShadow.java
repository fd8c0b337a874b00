package com.teldaria.saverdoctor.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host configuration: replaces Robolectric's no-op TabActivity shadow so the real tabs and LocalActivityManager run. */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends ShadowActivityGroup {
}
