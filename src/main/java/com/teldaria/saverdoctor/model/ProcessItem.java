/*
 * Holds one running process for the memory boost list: package, label, pid, memory in bytes, a
 * softly held icon and a public selected flag. The comparator puts selected items before
 * unselected ones and orders each group by label.
 */
package com.teldaria.saverdoctor.model;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.Comparator;

/**
 * One running app in the memory boost list.
 */
public class ProcessItem {

    /**
     * Selected (killable) items first, then by label.
     */
    public static final Comparator<ProcessItem> comparator = new Comparator<ProcessItem>() {
        @Override
        public int compare(ProcessItem a, ProcessItem b) {
            if (a.selected != b.selected) {
                // When only a is selected it gets -1 and sorts first.
                return a.selected ? -1 : 1;
            }
            // String.valueOf turns a null label into the text "null", so a missing label sorts as
            // that word instead of throwing.
            return String.valueOf(a.label).compareToIgnoreCase(String.valueOf(b.label));
        }
    };

    /**
     * The icon can be reclaimed under memory pressure, so get() on this reference may return null.
     */
    private SoftReference<Drawable> icon;
    private String packageName;
    private String label;
    private int pid;
    private long memory;
    /**
     * Public so that AppCleanUtils.killProcesses can read it directly; it kills only the items
     * with this set.
     */
    public boolean selected;

    public SoftReference<Drawable> getIcon() {
        return icon;
    }

    public void setIcon(SoftReference<Drawable> icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /** In bytes. */
    public long getMemory() {
        return memory;
    }

    public void setMemory(long memory) {
        this.memory = memory;
    }
}
