package com.teldaria.saverdoctor.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host configuration: lets the real TabHost create its tabs and child activities. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    /** Host configuration: the real TabHost.TabSpec. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
