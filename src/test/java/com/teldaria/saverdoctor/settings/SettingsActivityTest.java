/*
 * Robolectric tests for SettingsActivity. Its switches are stored in AppSettings and read again on
 * resume. The notification switch starts and stops the service's foreground notice. The sound row
 * depends on ZTSaverDoctor.soundValueMap, which is filled from a fake media provider. reset()
 * clears the static service reference and the sound map before each test. Each test then builds
 * the screen with whatever stored values and sounds it needs.
 */
package com.teldaria.saverdoctor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.teldaria.saverdoctor.R;
import com.teldaria.saverdoctor.ZTSaverDoctor;
import com.teldaria.saverdoctor.activity.SettingsActivity;
import com.teldaria.saverdoctor.prefs.AppSettings;
import com.teldaria.saverdoctor.service.ZTSaverDoctorService;
import com.teldaria.saverdoctor.util.BatteryUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The media provider as RingtoneManager queries it: one internal notification sound, "Chime" with id 7. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Only internal-media URIs get a row, so an external query returns an empty cursor. The
         * other operations do nothing.
         */
        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            if (uri.toString().contains("internal")) {
                Object[] row = new Object[cols.length];
                // Fills every requested column with "Chime", except _id, which gets 7.
                for (int i = 0; i < cols.length; i++) row[i] = "_id".equals(cols[i]) ? (Object) 7 : "Chime";
                c.addRow(row);
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // These statics outlive a single test, so each test starts with no service and no known
        // sounds.
        ZTSaverDoctor.setService(null);
        ZTSaverDoctor.soundValueMap.clear();
    }

    @Test
    public void switchesAreSavedReReadAndTheNoticeFollows() {
        // The shadow records the service's foreground starts and stops, so they can be checked
        // below.
        ShadowService service = shadowOf(Robolectric.setupService(ZTSaverDoctorService.class));
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity screen = c.get();
        AppSettings settings = AppSettings.getInstance(app);

        // The three switches start on, so one click each stores false.
        screen.findViewById(R.id.switch_charging).performClick();
        screen.findViewById(R.id.switch_complete).performClick();
        screen.findViewById(R.id.switch_startup).performClick();
        assertFalse(settings.getBoolean("SHOW_CHARGING_SOUND", true));
        assertFalse(settings.getBoolean("SHOW_COMPLETE_CHARGING_SOUND", true));
        assertFalse(settings.getBoolean("AUTO_STARTUP", true));

        // Off stops the foreground notice. Turning it on again restarts it with notification id 1.
        screen.findViewById(R.id.switch_notify).performClick();
        assertFalse(settings.getBoolean("SHOW_NOTITY_ICON", true));
        assertTrue(service.isForegroundStopped());
        screen.findViewById(R.id.switch_notify).performClick();
        assertTrue(settings.getBoolean("SHOW_NOTITY_ICON", false));
        assertEquals(1, service.getLastForegroundNotificationId());
        assertNotNull(service.getLastForegroundNotification());

        settings.putBoolean("AUTO_STARTUP", true);
        // Changing the store behind the screen and then pausing and resuming shows that the switch
        // is read again on resume.
        c.pause().resume();
        assertTrue(((android.widget.Checkable) screen.findViewById(R.id.switch_startup)).isChecked());

        screen.findViewById(R.id.btn_map).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void choosingASoundSavesItsMediaId() {
        // Registers the fake under the "media" authority, so loading fills the map with "Chime"
        // mapped to 7. The saved 7 is known, so the row is visible.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        BatteryUtils.loadSoundValues(app, ZTSaverDoctor.soundValueMap);
        AppSettings.getInstance(app).putInt("DEFAULT_SOUND_VALUE", 7);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = screen.findViewById(R.id.item_sound);
        assertEquals(View.VISIBLE, row.getVisibility());

        // The saved value is reset to 0 so that picking "Chime" must write 7. Media info for that
        // id's URI lets the player created for it prepare.
        AppSettings.getInstance(app).putInt("DEFAULT_SOUND_VALUE", 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("content://media/internal/audio/media/7"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every player the screen creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs posted work so the dialog's list is filled before it is read.
        ShadowLooper.idleMainLooper();
        ListView list = dialog.findViewById(android.R.id.list);
        assertEquals("Chime", list.getItemAtPosition(0));
        // Picking the item stores 7, closes the dialog and starts exactly one player.
        shadowOf(list).performItemClick(0);
        assertEquals(7, AppSettings.getInstance(app).getInt("DEFAULT_SOUND_VALUE", 0));
        assertFalse(dialog.isShowing());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void soundRowIsHiddenWithoutSoundsOrWithAnUnknownSavedSound() {
        // With an empty sound map, the row is hidden.
        View row = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.item_sound);
        assertEquals(View.GONE, row.getVisibility());

        ZTSaverDoctor.soundValueMap.put("Chime", 7);
        // A saved id of 9 is not among the known sounds, which hides the row even though "Chime"
        // exists.
        AppSettings.getInstance(app).putInt("DEFAULT_SOUND_VALUE", 9);
        row = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.item_sound);
        assertEquals(View.GONE, row.getVisibility());
    }
}
