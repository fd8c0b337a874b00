/*
 * Reports and toggles the vibrate part of the ringer as an on/off command, kept as one shared
 * instance per process. getSoundMode folds the ringer mode and vibrate settings into one of four
 * codes; isEnabled, isVibrateOn and isMuted read those codes, and setEnabled writes a code that
 * keeps the current muted state while changing vibrate. A broadcast receiver listens for ringer
 * and vibrate changes while listeners are registered.
 */
package com.teldaria.saverdoctor.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.teldaria.saverdoctor.util.BatteryUtils;

public class RingerModeCmd extends Command {
  /**
   * Starts at -1 and is set only once, to the first value isEnabled computes; later calls leave it
   * unchanged.
   */
  int lastMode = -1;
  private AudioManager audioManager;

  private static RingerModeCmd instance;

  private BroadcastReceiver receiver = new RingerModeReceiver(this);

  /**
   * Retrieve singleton instance
   */
  public synchronized static RingerModeCmd getInstance(Context ctx) {
    if (instance == null) {
      instance = new RingerModeCmd(ctx);
    }
    return instance;
  }

  /**
   * Constructor
   */
  protected RingerModeCmd(Context ctx) {
    super(ctx);
    audioManager = (AudioManager) ctx.getApplicationContext()
        .getSystemService(Context.AUDIO_SERVICE);
  }

  @Override
  public boolean isEnabled() {
    // Modes 1 and 3 give enabled true and value 1; modes 0 and 2 give false and 0.
    if (isVibrateOn()) {
      enabled = true;
      value = 1;
    } else {
      enabled = false;
      value = 0;
    }
    if (lastMode == -1) {
      lastMode = value;
    }
    return enabled;
  }

  @Override
  public boolean setEnabled(boolean enabled) {
    // The current mode is read before anything changes, so muting is kept. Enabling writes 1 when
    // muted and 3 otherwise; disabling writes 0 when muted and 2 otherwise. Example: mode 3
    // disabled gives muted false and writes 2.
    boolean muted = isMuted();
    if (enabled) {
      if (muted)
        BatteryUtils.setSoundMode(audioManager, 1);
      else
        BatteryUtils.setSoundMode(audioManager, 3);
    } else {
      if (muted)
        BatteryUtils.setSoundMode(audioManager, 0);
      else
        BatteryUtils.setSoundMode(audioManager, 2);
    }

    // Success is reported whatever the audio call did.
    return true;
  }

  private boolean isVibrateOn( ) {

    int mode = getSoundMode();
    return mode == 1 || mode == 3;
  }

  private boolean isMuted( ) {
    int mode = getSoundMode();

    return mode==0 || mode == 1;
  }

  /**
   * mode 0 - silence
   *
   *  1 - vibrate
   *  2 - sound
   *  3 - vibrate on alerts & calls
   */
  private int getSoundMode()
  {
    int mode = 0;

    int ringerMode = audioManager.getRingerMode();
    // On Honeycomb and later a normal ringer counts as mode 3 only when both notification and
    // ringer vibration are ON; otherwise it is 2. Silent and any other ringer mode give 0.
    if (BatteryUtils.isHoneycombOrLater())
    {
      switch (ringerMode)
      {
        case AudioManager.RINGER_MODE_VIBRATE:
          mode = 1;
          break;
        case AudioManager.RINGER_MODE_NORMAL:
          int notificationVibrate =
              audioManager.getVibrateSetting( AudioManager.VIBRATE_TYPE_NOTIFICATION );
          int ringerVibrate =
              audioManager.getVibrateSetting( AudioManager.VIBRATE_TYPE_RINGER );
          if( notificationVibrate == AudioManager.VIBRATE_SETTING_ON && ringerVibrate == AudioManager.VIBRATE_SETTING_ON ) {
            mode = 3;
          }else{
            mode = 2;
          }
          break;
        default:
          mode = 0;
      }
    }else{
      // Older platforms consult only the ringer vibrate setting.
      final int vibrateType = audioManager.getVibrateSetting(
          AudioManager.VIBRATE_TYPE_RINGER );

      switch (ringerMode)
      {
        case AudioManager.RINGER_MODE_NORMAL:
          // A normal ringer rings: with ringer vibration off or only in silent mode it is sound.
          if( vibrateType != AudioManager.VIBRATE_SETTING_ON ){
            mode = 2;
          }else{
            mode = 3;
          }
          break;
        case AudioManager.RINGER_MODE_VIBRATE:
          mode = 1;
          break;
        default:
          mode = 0;
      }
    }
    return mode;
  }

  @Override
  public void register(CommandListener listener) {
    super.register(listener);

    // Both actions are needed because either one can change the derived mode.
    IntentFilter iFilter = new IntentFilter();
    iFilter.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
    iFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);

    // Each register call registers the receiver; it is removed only after the last listener
    // unregisters, and any exception from that removal is ignored.
    context.registerReceiver(receiver, iFilter);
  }

  @Override
  public void unregister(CommandListener listener) {
    super.unregister(listener);

    if (listeners.size() == 0) {
      try {
        context.unregisterReceiver(receiver);
      } catch (Exception e) {
      }
    }
  }
}
