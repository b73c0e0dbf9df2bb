/*
 * Drives the Options screen under Robolectric for list index 10. A fake media store is registered
 * for the media authority, and every sound the player decodes is reported as 5000 ms long. open()
 * builds and lays out a fresh activity before each test, and click() performs a click and then
 * drains the main looper, so any work the click posts has run before the asserts. The tests cover
 * the preview player and its seek-bar loop, copying the raw sound into ringtoneDirectory and
 * registering it as ringtone, notification or alarm, the redirect to the write-settings grant
 * screen, the store dialog and the storage permission request. MediaStoreProvider keeps what
 * Options inserts so the asserts can read it back.
 */
package com.quadevik.iRingtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Options as Ringlist opens it, on a host that decodes media and keeps a media store. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    /**
     * Sent as the "number" extra; the asserts expect it to select R.raw.iringtone_21 and to number
     * files and titles with INDEX + 1, as in mynewsong11.mp3, Ring11 and iRingtone 11.mp3.
     */
    private static final int INDEX = 10;

    /** The host's media store: rows by their _data path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Keyed by the DATA path, so a second insert for the same file overwrites the first entry
         * instead of adding one, and delete() removes by that same key.
         */
        final Map<String, ContentValues> rows = new HashMap<>();
        /**
         * Counts every insert and also serves as the row id: the first insert returns a uri ending
         * in 1, the second one ending in 2.
         */
        int inserted;
        /**
         * The uri the latest insert returned; assertSetAs expects the chosen system setting to
         * hold exactly this uri.
         */
        Uri last;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        /**
         * Reads and updates are not served: query gives null and update reports zero rows changed.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.put(values.getAsString(MediaStore.MediaColumns.DATA), values);
            last = ContentUris.withAppendedId(uri, ++inserted);
            return last;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Fails the running test from inside the provider if Options deletes by any selection
            // other than the path match; the path arrives as the first argument.
            assertEquals(MediaStore.MediaColumns.DATA + "=?", selection);
            return rows.remove(args[0]) == null ? 0 : 1;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final MediaStoreProvider mediaStore = new MediaStoreProvider();
    private ActivityController<Options> controller;
    private Options activity;

    @Before
    public void open() {
        // Every data source reports a 5000 ms duration and no preparation delay, which is where
        // the seek bar's maximum of 5000 comes from.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Routes MediaStore uris, whose authority is media, to the fake provider built for this
        // test.
        ShadowContentResolver.registerProviderInternal("media", mediaStore);
        Intent intent = new Intent(app, Options.class).putExtra("number", INDEX);
        controller = Robolectric.buildActivity(Options.class, intent).setup();
        activity = controller.get();
        // The window is measured and laid out at 480 by 800 so the seek bar has a real width; the
        // touch at its middle depends on that.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main thread, such as handler and dialog work,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int background(int id) {
        // Gives the resource id the background drawable was built from, so the play button's icon
        // can be compared with R.drawable ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private byte[] sound() throws IOException {
        // Reads the raw sound that every copy must match byte for byte.
        try (InputStream in = app.getResources().openRawResource(R.raw.iringtone_21)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** How many seek-bar loops wait in the main thread's queue. */
    private static int seekLoops() {
        StringBuilder queue = new StringBuilder();
        Looper.getMainLooper().dump(line -> queue.append(line).append('\n'), "");
        // The queue dump names each waiting message's callback class. Splitting on that class
        // prefix with limit -1 keeps trailing empty pieces, so two matches yield three pieces and
        // a count of 2. The dollar sign is escaped because split takes a regular expression.
        return queue.toString().split("callback=" + Options.class.getName() + "\\$", -1).length - 1;
    }

    private void denyWriteSettings() {
        // Puts the write-settings app op in the errored mode for this app's uid and package, so
        // Options sees the grant as missing.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void previewPlaysStopsSeeksAndFollowsTheScreen() {
        AnimationDrawable animation = (AnimationDrawable) ((ImageView) activity.findViewById(R.id.ani_image)).getBackground();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // Kept to check that stopping releases this player and puts a new one in its place.
        MediaPlayer first = activity.player;
        assertEquals(R.raw.iringtone_21, shadowOf(first).getSourceResId());

        click(R.id.play_btn);
        assertTrue(first.isPlaying());
        assertEquals(R.drawable.pause2, background(R.id.play_btn));
        assertTrue(animation.isRunning());
        assertEquals(5000, seekBar.getMax());
        // After two seconds of main-looper time the bar reads 2000, so the loop keeps the bar in
        // step with the player's position as time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2000, seekBar.getProgress());

        long now = SystemClock.uptimeMillis();
        float middle = seekBar.getWidth() / 2f;
        // A tap at the middle of the bar moves progress near the middle of its 0 to 5000 range.
        // Options must seek the player there, so progress and position match and progress is no
        // longer 2000.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, middle, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, middle, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seekBar.getProgress(), first.getCurrentPosition());
        assertFalse(seekBar.getProgress() == 2000);

        click(R.id.play_btn);
        // Stopping releases the player (END) rather than pausing it, and a fresh player takes its
        // place for the next play.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertNotSame(first, activity.player);
        assertEquals(R.drawable.play2, background(R.id.play_btn));
        assertFalse(animation.isRunning());

        click(R.id.play_btn);
        // Starting again leaves exactly one seek loop queued, so stopping and restarting does not
        // pile up loops.
        assertEquals(1, seekLoops());
        // A sound that ends by itself resets the icon, the animation and isPlaying, just as a stop
        // click does.
        shadowOf(activity.player).invokeCompletionListener();
        assertEquals(R.drawable.play2, background(R.id.play_btn));
        assertFalse(animation.isRunning());
        assertFalse(activity.isPlaying);

        click(R.id.play_btn);
        // Pausing the activity pauses the player. Back then stops it and finishes the screen, and
        // after destroy no seek loop is left queued.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.player).getState());
        activity.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(activity.player).getState());
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertEquals(0, seekLoops());
    }

    /**
     * Clicks one of the set-as options and expects five things. The sound is copied as
     * mynewsong11.mp3 into ringtoneDirectory, and one media row for that path is titled Ring11
     * with only the given flag true. The given system setting holds the inserted uri, the given
     * toast shows, and one interstitial is logged.
     */
    private void assertSetAs(int option, String flag, String setting, String toast) throws IOException {
        click(option);
        File file = new File(activity.ringtoneDirectory, "mynewsong11.mp3");
        assertArrayEquals(sound(), Files.readAllBytes(file.toPath()));
        ContentValues row = mediaStore.rows.get(file.getAbsolutePath());
        assertEquals("Ring11", row.getAsString(MediaStore.MediaColumns.TITLE));
        for (String type : new String[] {MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM}) {
            // With flag IS_ALARM, IS_ALARM must be true and IS_RINGTONE and IS_NOTIFICATION false.
            assertEquals(type.equals(flag), row.getAsBoolean(type));
        }
        assertEquals(mediaStore.last, Uri.parse(Settings.System.getString(app.getContentResolver(), setting)));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void setAsRingtone() throws IOException {
        assertSetAs(R.id.llDefaultRingtone, MediaStore.Audio.Media.IS_RINGTONE,
                Settings.System.RINGTONE, "Ringtone Set Successfully");
        // Setting the same sound again inserts a second row (inserted reaches 2) but leaves one
        // entry, because both rows have the same path key.
        click(R.id.llDefaultRingtone);
        assertEquals("the old row for the path is replaced", 1, mediaStore.rows.size());
        assertEquals(2, mediaStore.inserted);
    }

    @Test
    public void setAsNotification() throws IOException {
        assertSetAs(R.id.llNotificationRingtone, MediaStore.Audio.Media.IS_NOTIFICATION,
                Settings.System.NOTIFICATION_SOUND, "Notification Set Successfully");
    }

    @Test
    public void setAsAlarm() throws IOException {
        assertSetAs(R.id.llAlarmRingtone, MediaStore.Audio.Media.IS_ALARM,
                Settings.System.ALARM_ALERT, "Sound set as alarm sound");
    }

    @Test
    public void saveCopiesTheSound() throws IOException {
        click(R.id.llSaveRingtone);
        assertArrayEquals(sound(), Files.readAllBytes(new File(activity.ringtoneDirectory, "iRingtone 11.mp3").toPath()));
        assertEquals("Saved to " + activity.ringtoneDirectory, ShadowToast.getTextOfLatestToast());
        assertTrue(mediaStore.rows.isEmpty());
    }

    @Test
    public void aFailedCopySetsNothing() throws IOException {
        File folder = new File(activity.ringtoneDirectory);
        // A plain file now sits where the folder should be, so the copy cannot create
        // mynewsong11.mp3 inside it.
        assertTrue(folder.createNewFile());
        click(R.id.llAlarmRingtone);
        assertTrue(folder.delete());
        // This is a second failure of another kind: the folder exists but the target name is a
        // directory, so writing the file fails again. After both attempts, no media row, no
        // setting and no toast may appear.
        assertTrue(new File(folder, "mynewsong11.mp3").mkdirs());
        click(R.id.llDefaultRingtone);
        assertTrue(mediaStore.rows.isEmpty());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT));
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withoutTheSettingsGrantEachActionOpensTheGrantScreenOnly() {
        // Every option, even save, must start the grant screen for result with request code 200
        // and this package's uri, and do nothing else: no folder, no media row, no setting and no
        // toast.
        denyWriteSettings();
        for (int option : new int[] {R.id.llDefaultRingtone, R.id.llNotificationRingtone,
                R.id.llAlarmRingtone, R.id.llSaveRingtone}) {
            click(option);
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(200, started.requestCode);
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.intent.getAction());
            assertEquals(Uri.parse("package:com.quadevik.iRingtone"), started.intent.getData());
        }
        assertFalse(new File(activity.ringtoneDirectory).exists());
        assertTrue(mediaStore.rows.isEmpty());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void moreOffersTheStoreListing() {
        click(R.id.llMore);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be dismissed by back or by an outside touch; only its buttons close
        // it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Free Despacito Ringtones from Google Play Store",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no resolution checks, the market: link is started as is.
        assertEquals(Uri.parse("market://details?id=music.despacito.ringtone"),
                shadowOf(activity).getNextStartedActivity().getData());

        String web = "http://play.google.com/store/apps/details?id=music.despacito.ringtone";
        // Now a market: link resolves to nothing, so Options must fall back to the web page of the
        // same listing.
        RinglistTest.onlyABrowserFor(web);
        click(R.id.llMore);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse(web), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void storagePermissionIsAskedAndAnswered() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Options asks for storage access as it starts, with request code 0.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(storage, request.requestedPermissions);

        // A denial and an empty result, as after a cancelled request, must both pass without a
        // toast; only a grant shows "Permission Allowed".
        activity.onRequestPermissionsResult(0, storage, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(0, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(0, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Allowed", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission already held, a new Options, this time without the "number" extra,
        // asks for nothing.
        Options again = Robolectric.buildActivity(Options.class, new Intent(app, Options.class)).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }
}
