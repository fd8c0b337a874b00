package com.teldaria.saverdoctor.command;

public interface CommandListener {
  /**
   * @param source the command whose setting changed
   * @param enabled its on/off state
   * @param value its value (brightness level, -1 automatic; screen-off timeout in ms; else 1/0)
   */
  void onSettingChanged(Command source, boolean enabled, int value);
}
