package com.teldaria.saverdoctor.command;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A device setting that can be read, changed and watched. enabled and value hold the state last
 * read by isEnabled; listeners are told when it changes.
 */
public abstract class Command {
  protected Context context;
  protected boolean enabled;
  protected int value;
  protected List<CommandListener> listeners = new ArrayList<CommandListener>();

  private boolean watching;
  private ContentObserver observer;

  protected Command(Context context) {
    this.context = context;
  }

  /**
   * Reads the platform setting into enabled and value.
   */
  public abstract boolean isEnabled();

  /**
   * Changes the platform setting; false when the platform does not let the app do it.
   */
  public boolean setEnabled(boolean enabled) {
    return false;
  }

  /**
   * Flips the setting and tells the listeners; false when it could not be changed.
   */
  public boolean toggle() {
    boolean done = setEnabled(!isEnabled());
    refresh();
    return done;
  }

  /**
   * Whether the platform lets the app change this setting; false tells the caller to offer another way.
   */
  public boolean canToggle() {
    return true;
  }

  public void register(CommandListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
    // Start from the present state, so refresh reports only later changes.
    isEnabled();
    if (!watching) {
      watching = true;
      startWatching();
    }
  }

  public void unregister(CommandListener listener) {
    listeners.remove(listener);
    if (watching && listeners.isEmpty()) {
      watching = false;
      stopWatching();
    }
  }

  /**
   * Starts watching the platform for changes; runs while there are listeners.
   */
  void startWatching() {
  }

  void stopWatching() {
    if (observer != null) {
      context.getContentResolver().unregisterContentObserver(observer);
      observer = null;
    }
  }

  /**
   * Refreshes whenever one of the given settings changes, until stopWatching.
   */
  void observe(Uri... uris) {
    observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
      @Override
      public void onChange(boolean selfChange) {
        refresh();
      }
    };
    for (Uri uri : uris) {
      context.getContentResolver().registerContentObserver(uri, false, observer);
    }
  }

  /**
   * Re-reads the setting and tells the listeners when it changed.
   */
  void refresh() {
    boolean oldEnabled = enabled;
    int oldValue = value;
    isEnabled();
    if (enabled != oldEnabled || value != oldValue) {
      notifyListeners();
    }
  }

  void notifyListeners() {
    // A copy, so a listener may unregister while being told.
    for (CommandListener listener : new ArrayList<CommandListener>(listeners)) {
      listener.onSettingChanged(this, enabled, value);
    }
  }
}
