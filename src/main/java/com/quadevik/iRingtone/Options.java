/*
 * Lets the user preview one bundled ringtone and install it as the alarm, phone ringtone or
 * notification sound, or just save it to a folder on external storage. The ringtone is picked by
 * the integer extra "number" that starts the activity; it indexes ringtoneResIds and is shared by
 * playback and every copy step. To set a sound, onClick copies the resource through
 * copyRawResource, replaces its media-store row and makes the new row the system default for one
 * sound type. On Android M and later, each of these actions first needs the system-settings write
 * grant, and otherwise opens that settings screen instead. Playback uses one MediaPlayer that the
 * play button, a once-a-second seek bar poll and the lifecycle callbacks all share.
 */
package com.quadevik.iRingtone;

import android.Manifest.permission;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles taps on its option rows itself, while the play button and seek bar get their own
 * anonymous listeners in onCreate.
 */
public class Options extends AppCompatActivity implements
        View.OnClickListener{
    /**
     * The five tappable rows; initViews must run before setClickListeners, or the listener calls
     * hit null fields.
     */
    LinearLayout notificationRingtoneLayout, alarmRingtoneLayout, saveRingtoneLayout,defaultRingtoneLayout, moreLayout;
    Button playButton;
    /**
     * Shared by the play toggle, the seek poll, the seek bar and the lifecycle callbacks; the play
     * toggle swaps in a new instance on stop, and every user reads the field, so all of them
     * follow the swap.
     */
    MediaPlayer player;
    /**
     * ringtoneIndex is the zero-based position in ringtoneResIds, and ringtoneNumber is that plus
     * one, used in file names and media titles; index 4 gives number 5 and the file
     * "mynewsong5.mp3".
     */
    int ringtoneIndex, ringtoneNumber;
    SeekBar seekBar;
    /**
     * fileName is written just before each copy and read again afterwards to build the File for
     * the media-store row, so those two steps must stay in that order.
     */
    Handler uiHandler; String fileName;
    /**
     * Built once, when the instance is created, from the external storage root with "/iRingtone"
     * appended; every copy goes into this folder.
     */
    String ringtoneDirectory = Environment.getExternalStorageDirectory() + "/iRingtone";
    /**
     * True while playback runs; the play button and the completion listener flip it, so it must
     * change exactly once on each start and once on each stop.
     */
    boolean isPlaying = false;
    /**
     * Loaded once in onCreate and shown after a successful action only if loading has finished by
     * then.
     */
    InterstitialAd interstitialAd;
    /**
     * Streams a bundled resource into the named file in 1024-byte chunks, overwriting any file
     * already at that path; I/O failures reach the caller, which logs them and drops the action.
     */
    private void copyRawResource(int resId, String fileName) throws IOException {
        FileOutputStream fos = new FileOutputStream(fileName);
        InputStream ins = getResources().openRawResource(resId);
        byte[] buffer = new byte[1024];
        try {
            int got;
            // read returns -1 at end of stream, and the loop also stops if it returns 0, so only
            // the first got bytes of the buffer are written each pass.
            while ((got = ins.read(buffer)) > 0) {
                fos.write(buffer, 0, got);
            }
        } finally {
            // The finally block closes both streams even when a read or write throws, input first
            // and then output.
            ins.close();
            fos.close();
        }
    }


    /**
     * The IDs must exist in activity_options, or the later setOnClickListener calls throw
     * NullPointerException.
     */
    private void initViews() {
        notificationRingtoneLayout = this.findViewById(R.id.llNotificationRingtone);
        alarmRingtoneLayout = this.findViewById(R.id.llAlarmRingtone);
        saveRingtoneLayout = this.findViewById(R.id.llSaveRingtone);
        defaultRingtoneLayout = this.findViewById(R.id.llDefaultRingtone);
        playButton = this.findViewById(R.id.play_btn);
        seekBar = this.findViewById(R.id.seekBar);
        moreLayout = this.findViewById(R.id.llMore);
    }

    /**
     * Routes the five option rows to onClick in this class, which tells them apart by view ID.
     */
    private void setClickListeners() {
        this.defaultRingtoneLayout.setOnClickListener(this);
        this.saveRingtoneLayout.setOnClickListener(this);
        this.notificationRingtoneLayout.setOnClickListener(this);
        this.alarmRingtoneLayout.setOnClickListener(this);
        this.moreLayout.setOnClickListener(this);
    }

    /**
     * Below M the storage permission comes with install, so the runtime request is skipped there.
     */
    private void requestStoragePermission() {
        // Check Build
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only when the permission is not yet granted is a dialog requested; the answer comes
            // back in onRequestPermissionsResult.
            int status = ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE);
            //Check status for permission
            if (status != PackageManager.PERMISSION_GRANTED) {
                // Ask RunTime Permission
                shouldShowRequestPermissionRationale(permission.WRITE_EXTERNAL_STORAGE);
                // Request code 0 must match case 0 in onRequestPermissionsResult.
                int MY_PERMISSION_REQUEST_CODE = 0;
                this.requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE,}, MY_PERMISSION_REQUEST_CODE);
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the preview sound when the user backs out, so it does not keep playing after the
        // activity closes.
        player.stop();
    }
    /**
     * The alarm, ringtone and notification cases each run the same steps with a different flag and
     * default type: make the folder, copy the file, delete any old media row for that path, insert
     * a new row, then set it as the system default. The save case only copies.
     */
    @Override
    public void onClick(View view) {
        // Each writing case ends in break on every path: on M and later the first block always
        // breaks, so its second if only runs below M.
        switch (view.getId()) {
            case R.id.llAlarmRingtone:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Changing a system default sound on M and later needs the special
                    // settings-write grant, which is separate from the runtime storage permission.
                    if (Settings.System.canWrite(this.getApplicationContext())) {
                        try {
                            File sdDir = new File(ringtoneDirectory);
                            // mkdir returns false when the folder already exists, so isDirectory
                            // lets an existing folder pass; only a path that neither exists as a
                            // folder nor can be made falls through to the throw.
                            if (sdDir.mkdir() || sdDir.isDirectory()) {
                                // The name depends only on ringtoneNumber, so tapping again for
                                // the same ringtone overwrites the same file.
                                fileName = "mynewsong" + ringtoneNumber + ".mp3";
                                copyRawResource(this.ringtoneResIds[this.ringtoneIndex], this.ringtoneDirectory + File.separator + fileName);
                            } else {
                                throw new IOException("Cannot create " + ringtoneDirectory);
                            }

                        } catch (IOException e) {
                            // A folder that cannot be made or a failed copy ends the tap here:
                            // nothing is set and no toast is shown.
                            e.printStackTrace();
                            break;
                        }
                        // Rebuilds the path just copied to from the same folder and fileName, so
                        // the row points at the new file.
                        File file = new File(this.ringtoneDirectory, this.fileName);
                        ContentValues valueSet = new ContentValues();
                        // The DATA column holds the absolute file path; the delete below matches
                        // on this same value.
                        valueSet.put(MediaStore.MediaColumns.DATA, file
                                .getAbsolutePath());
                        valueSet.put(MediaStore.MediaColumns.TITLE, "Ring"
                                + ringtoneNumber);
                        // Size and duration are written as the same fixed values for every
                        // ringtone, not read from the copied file.
                        valueSet.put(MediaStore.MediaColumns.SIZE, 215454);
                        valueSet.put(MediaStore.MediaColumns.MIME_TYPE,
                                "audio/mp3");
                        valueSet.put(MediaStore.Audio.Media.ARTIST, "Madonna");
                        valueSet.put(MediaStore.Audio.Media.DURATION, 230);
                        // Of the four type flags only IS_ALARM is true, which lists the row among
                        // the alarm sounds.
                        valueSet.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        valueSet.put(MediaStore.Audio.Media.IS_NOTIFICATION,
                                false);
                        valueSet.put(MediaStore.Audio.Media.IS_ALARM, true);
                        valueSet.put(MediaStore.Audio.Media.IS_MUSIC, false);

                        // Picks the internal or external audio content URI from the file's path.
                        Uri uri = MediaStore.Audio.Media
                                .getContentUriForPath(file.getAbsolutePath());
                        // Removes any earlier row with this exact path first, so the insert below
                        // leaves one row for this file rather than adding another beside the old
                        // one.
                        this.getContentResolver().delete(
                                uri,
                                MediaStore.MediaColumns.DATA + "=?",
                                new String[]{file.getAbsolutePath()});
                        // insert returns the content URI of the new row, which is the value the
                        // system default is set to.
                        Uri newUri = getApplicationContext()
                                .getContentResolver().insert(uri, valueSet);
                        // Makes the new row the device-wide alarm sound; this needs the
                        // settings-write grant checked above.
                        RingtoneManager.setActualDefaultRingtoneUri(
                                getApplicationContext(),
                                RingtoneManager.TYPE_ALARM, newUri);

                        Toast.makeText(getApplicationContext(),
                                "Sound set as alarm sound", Toast.LENGTH_SHORT)
                                .show();
                        // The ad is shown only after the action is done, and only if loading
                        // finished; an unloaded ad is skipped with no retry.
                        if(interstitialAd.isLoaded())
                        {
                            interstitialAd.show();
                        }
                        break;
                    } else {
                        // Opens the system screen where the user grants this package the
                        // settings-write permission; nothing is copied on this tap, so the user
                        // must tap the row again after granting.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + this.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Request code 200 is passed, but this class handles no result for it.
                        this.startActivityForResult(intent, 200);
                        break;
                    }
                }
                // Below M there is no settings-write check: the copy and system update run at
                // once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    try {
                        File sdDir = new File(ringtoneDirectory);
                        if (sdDir.mkdir() || sdDir.isDirectory()) {
                            fileName = "mynewsong" + ringtoneNumber + ".mp3";
                            copyRawResource(this.ringtoneResIds[this.ringtoneIndex], this.ringtoneDirectory + File.separator + fileName);
                        } else {
                            throw new IOException("Cannot create " + ringtoneDirectory);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                    File file = new File(this.ringtoneDirectory, this.fileName);
                    ContentValues valueSet = new ContentValues();
                    valueSet.put(MediaStore.MediaColumns.DATA, file
                            .getAbsolutePath());
                    valueSet.put(MediaStore.MediaColumns.TITLE, "Ring"
                            + ringtoneNumber);
                    valueSet.put(MediaStore.MediaColumns.SIZE, 215454);
                    valueSet.put(MediaStore.MediaColumns.MIME_TYPE,
                            "audio/mp3");
                    valueSet.put(MediaStore.Audio.Media.ARTIST, "Madonna");
                    valueSet.put(MediaStore.Audio.Media.DURATION, 230);
                    valueSet.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    valueSet.put(MediaStore.Audio.Media.IS_NOTIFICATION,
                            false);
                    valueSet.put(MediaStore.Audio.Media.IS_ALARM, true);
                    valueSet.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    Uri uri = MediaStore.Audio.Media
                            .getContentUriForPath(file.getAbsolutePath());
                    this.getContentResolver().delete(
                            uri,
                            MediaStore.MediaColumns.DATA + "=?",
                            new String[]{file.getAbsolutePath()});
                    Uri newUri = getApplicationContext()
                            .getContentResolver().insert(uri, valueSet);
                    RingtoneManager.setActualDefaultRingtoneUri(
                            getApplicationContext(),
                            RingtoneManager.TYPE_ALARM, newUri);

                    Toast.makeText(getApplicationContext(),
                            "Sound set as alarm sound", Toast.LENGTH_SHORT)
                            .show();
                    if(interstitialAd.isLoaded())
                    {
                        interstitialAd.show();
                    }
                    break;
                } else {
                    // Only reached at M or later, where the first block has already broken out, so
                    // this branch does nothing.
                    break;
                }
                // The same flow as the alarm case, but the row is flagged IS_RINGTONE and set as
                // TYPE_RINGTONE, the default incoming-call sound.
                case R.id.llDefaultRingtone:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (Settings.System.canWrite(this.getApplicationContext())) {
                            try {
                                File sdDir = new File(ringtoneDirectory);
                                if (sdDir.mkdir() || sdDir.isDirectory()) {
                                    fileName = "mynewsong" + ringtoneNumber + ".mp3";
                                    copyRawResource(this.ringtoneResIds[this.ringtoneIndex], this.ringtoneDirectory + File.separator + fileName);
                                } else {
                                    throw new IOException("Cannot create " + ringtoneDirectory);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                break;
                            }
                            File file = new File(this.ringtoneDirectory, this.fileName);
                            ContentValues valueSet = new ContentValues();
                            valueSet.put(MediaStore.MediaColumns.DATA, file
                                    .getAbsolutePath());
                            valueSet.put(MediaStore.MediaColumns.TITLE, "Ring"
                                    + ringtoneNumber);
                            valueSet.put(MediaStore.MediaColumns.SIZE, 215454);
                            valueSet.put(MediaStore.MediaColumns.MIME_TYPE,
                                    "audio/mp3");
                            valueSet.put(MediaStore.Audio.Media.ARTIST, "Madonna");
                            valueSet.put(MediaStore.Audio.Media.DURATION, 230);
                            // Here only IS_RINGTONE is true, so the row is listed as a phone
                            // ringtone.
                            valueSet.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            valueSet.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            valueSet.put(MediaStore.Audio.Media.IS_ALARM, false);
                            valueSet.put(MediaStore.Audio.Media.IS_MUSIC, false);

                            Uri uri = MediaStore.Audio.Media
                                    .getContentUriForPath(file.getAbsolutePath());
                            this.getContentResolver().delete(
                                    uri,
                                    MediaStore.MediaColumns.DATA + "=?",
                                    new String[]{file.getAbsolutePath()});
                            Uri newUri = getApplicationContext()
                                    .getContentResolver().insert(uri, valueSet);

                            // Replaces the device's default call ringtone with the new row.
                            RingtoneManager.setActualDefaultRingtoneUri(
                                    getApplicationContext(),
                                    RingtoneManager.TYPE_RINGTONE, newUri);


                            Toast.makeText(getApplicationContext(),
                                    "Ringtone Set Successfully", Toast.LENGTH_SHORT)
                                    .show();
                            if(interstitialAd.isLoaded())
                            {
                                interstitialAd.show();
                            }
                            break;
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + this.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.startActivityForResult(intent, 200);
                            break;
                        }
                    }
                    // Pre-M copy of the ringtone steps, without the settings-write check.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        try {
                            File sdDir = new File(ringtoneDirectory);
                            if (sdDir.mkdir() || sdDir.isDirectory()) {
                                fileName = "mynewsong" + ringtoneNumber + ".mp3";
                                copyRawResource(this.ringtoneResIds[this.ringtoneIndex], this.ringtoneDirectory + File.separator + fileName);
                            } else {
                                throw new IOException("Cannot create " + ringtoneDirectory);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                        File file = new File(this.ringtoneDirectory, this.fileName);
                        ContentValues valueSet = new ContentValues();
                        valueSet.put(MediaStore.MediaColumns.DATA, file
                                .getAbsolutePath());
                        valueSet.put(MediaStore.MediaColumns.TITLE, "Ring"
                                + ringtoneNumber);
                        valueSet.put(MediaStore.MediaColumns.SIZE, 215454);
                        valueSet.put(MediaStore.MediaColumns.MIME_TYPE,
                                "audio/mp3");
                        valueSet.put(MediaStore.Audio.Media.ARTIST, "Madonna");
                        valueSet.put(MediaStore.Audio.Media.DURATION, 230);
                        valueSet.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        valueSet.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        valueSet.put(MediaStore.Audio.Media.IS_ALARM, false);
                        valueSet.put(MediaStore.Audio.Media.IS_MUSIC, false);

                        Uri uri = MediaStore.Audio.Media
                                .getContentUriForPath(file.getAbsolutePath());
                        this.getContentResolver().delete(
                                uri,
                                MediaStore.MediaColumns.DATA + "=?",
                                new String[]{file.getAbsolutePath()});
                        Uri newUri = getApplicationContext()
                                .getContentResolver().insert(uri, valueSet);

                        RingtoneManager.setActualDefaultRingtoneUri(
                                getApplicationContext(),
                                RingtoneManager.TYPE_RINGTONE, newUri);


                        Toast.makeText(getApplicationContext(),
                                "Ringtone Set Successfully", Toast.LENGTH_SHORT)
                                .show();
                        if(interstitialAd.isLoaded())
                        {
                            interstitialAd.show();
                        }
                        break;
                    } else {
                        break;
                    }
            // Saving only copies the file and writes no media row or system default, yet on M and
            // later it still waits on the settings-write grant like the other cases.
            case R.id.llSaveRingtone:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (Settings.System.canWrite(this.getApplicationContext())) {
                        try {
                            File sdDir = new File(ringtoneDirectory);
                            if (sdDir.mkdir() || sdDir.isDirectory()) {
                                // On M and later the saved file is named "iRingtone " plus the
                                // number, space included, for example "iRingtone 5.mp3", while the
                                // pre-M branch below uses the "mynewsong" name.
                                fileName = "iRingtone " + ringtoneNumber + ".mp3";
                                copyRawResource(this.ringtoneResIds[this.ringtoneIndex], this.ringtoneDirectory + File.separator + fileName);
                            } else {
                                throw new IOException("Cannot create " + ringtoneDirectory);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                        // The toast shows the folder, not the file name.
                        Toast.makeText(getApplicationContext(), "Saved to " + ringtoneDirectory, Toast.LENGTH_LONG).show();
                        if(interstitialAd.isLoaded())
                        {
                            interstitialAd.show();
                        }
                        break;

                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + this.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivityForResult(intent, 200);
                        break;
                    }
                }

                // Pre-M save path; it writes "mynewsong" plus the number into the same folder.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    try {
                        File sdDir = new File(ringtoneDirectory);
                        if (sdDir.mkdir() || sdDir.isDirectory()) {
                            fileName = "mynewsong" + ringtoneNumber + ".mp3";
                            copyRawResource(this.ringtoneResIds[this.ringtoneIndex], this.ringtoneDirectory + File.separator + fileName);
                        } else {
                            throw new IOException("Cannot create " + ringtoneDirectory);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                    Toast.makeText(getApplicationContext(), "Saved to " + ringtoneDirectory, Toast.LENGTH_LONG).show();
                    if(interstitialAd.isLoaded())
                    {
                        interstitialAd.show();
                    }
                    break;

                } else {
                    break;
                }
            // The same flow as the ringtone case, but with IS_NOTIFICATION set and
            // TYPE_NOTIFICATION as the default that gets replaced.
            case R.id.llNotificationRingtone:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this.getApplicationContext())) {
                        try {
                            File sdDir = new File(ringtoneDirectory);
                            if (sdDir.mkdir() || sdDir.isDirectory()) {
                                fileName = "mynewsong" + ringtoneNumber + ".mp3";
                                copyRawResource(this.ringtoneResIds[this.ringtoneIndex], this.ringtoneDirectory + File.separator + fileName);
                            } else {
                                throw new IOException("Cannot create " + ringtoneDirectory);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                        File file = new File(this.ringtoneDirectory, this.fileName);
                        ContentValues valueSet = new ContentValues();
                        valueSet.put(MediaStore.MediaColumns.DATA, file
                                .getAbsolutePath());
                        valueSet.put(MediaStore.MediaColumns.TITLE, "Ring"
                                + ringtoneNumber);
                        valueSet.put(MediaStore.MediaColumns.SIZE, 215454);
                        valueSet.put(MediaStore.MediaColumns.MIME_TYPE,
                                "audio/mp3");
                        valueSet.put(MediaStore.Audio.Media.ARTIST, "Madonna");
                        valueSet.put(MediaStore.Audio.Media.DURATION, 230);
                        valueSet.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        // Only IS_NOTIFICATION is true here.
                        valueSet.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        valueSet.put(MediaStore.Audio.Media.IS_ALARM, false);
                        valueSet.put(MediaStore.Audio.Media.IS_MUSIC, false);

                        Uri uri = MediaStore.Audio.Media
                                .getContentUriForPath(file.getAbsolutePath());
                        this.getContentResolver().delete(
                                uri,
                                MediaStore.MediaColumns.DATA + "=?",
                                new String[]{file.getAbsolutePath()});
                        Uri newUri = getApplicationContext()
                                .getContentResolver().insert(uri, valueSet);

                        // Replaces the device's default notification sound.
                        RingtoneManager.setActualDefaultRingtoneUri(
                                getApplicationContext(),
                                RingtoneManager.TYPE_NOTIFICATION, newUri);


                        Toast.makeText(getApplicationContext(),
                                "Notification Set Successfully", Toast.LENGTH_SHORT)
                                .show();
                        if(interstitialAd.isLoaded())
                        {
                            interstitialAd.show();
                        }
                        break;

                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + this.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivityForResult(intent, 200);
                        break;
                    }
                }

                // Pre-M copy of the notification steps.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    try {
                        File sdDir = new File(ringtoneDirectory);
                        if (sdDir.mkdir() || sdDir.isDirectory()) {
                            fileName = "mynewsong" + ringtoneNumber + ".mp3";
                            copyRawResource(this.ringtoneResIds[this.ringtoneIndex], this.ringtoneDirectory + File.separator + fileName);
                        } else {
                            throw new IOException("Cannot create " + ringtoneDirectory);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                    File file = new File(this.ringtoneDirectory, this.fileName);
                    ContentValues valueSet = new ContentValues();
                    valueSet.put(MediaStore.MediaColumns.DATA, file
                            .getAbsolutePath());
                    valueSet.put(MediaStore.MediaColumns.TITLE, "Ring"
                            + ringtoneNumber);
                    valueSet.put(MediaStore.MediaColumns.SIZE, 215454);
                    valueSet.put(MediaStore.MediaColumns.MIME_TYPE,
                            "audio/mp3");
                    valueSet.put(MediaStore.Audio.Media.ARTIST, "Madonna");
                    valueSet.put(MediaStore.Audio.Media.DURATION, 230);
                    valueSet.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    valueSet.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    valueSet.put(MediaStore.Audio.Media.IS_ALARM, false);
                    valueSet.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    Uri uri = MediaStore.Audio.Media
                            .getContentUriForPath(file.getAbsolutePath());
                    this.getContentResolver().delete(
                            uri,
                            MediaStore.MediaColumns.DATA + "=?",
                            new String[]{file.getAbsolutePath()});
                    Uri newUri = getApplicationContext()
                            .getContentResolver().insert(uri, valueSet);

                    RingtoneManager.setActualDefaultRingtoneUri(
                            getApplicationContext(),
                            RingtoneManager.TYPE_NOTIFICATION, newUri);


                    Toast.makeText(getApplicationContext(),
                            "Notification Set Successfully", Toast.LENGTH_SHORT)
                            .show();
                    if(interstitialAd.isLoaded())
                    {
                        interstitialAd.show();
                    }
                    break;
                } else {
                    break;
                }
            // Shows a dialog that promotes another ringtone app and offers to open its store page.
            case R.id.llMore:
                AlertDialog.Builder uyar = new AlertDialog.Builder(this);
                uyar.setTitle(" ");
                // Not cancelable and with only a positive button, so the dialog closes only
                // through Install.
                uyar.setCancelable(false);
                // Activity.getDrawable(int) exists only from Lollipop on, so older devices show
                // the dialog without an icon.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                    uyar.setIcon(this.getDrawable(R.drawable.despacito_rings));}
                uyar.setMessage("Free Despacito Ringtones from Google Play Store");
                uyar.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri;
                        uri = Uri.parse("market://details?id=music.despacito.ringtone");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
                        // NO_HISTORY and MULTIPLE_TASK open the store page without keeping it in
                        // this app's back stack.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET  | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            // If no app handles the market scheme, startActivity throws
                            // ActivityNotFoundException, and the catch opens the same page as a
                            // web address.
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=music.despacito.ringtone")));
                        }
                    }
                });
                uyar.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up after setContentView, then wired; the listeners set further down use
        // playButton and seekBar, so initViews must come first.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_options);
        // A missing extra gives index 0, the first entry; an index outside 0 to 86 makes the array
        // read in MediaPlayer.create below throw ArrayIndexOutOfBoundsException.
        ringtoneIndex = getIntent().getIntExtra("number", 0);
        ringtoneNumber = ringtoneIndex + 1;
        ImageView splash = findViewById(R.id.ani_image);
        splash.setBackgroundResource(R.drawable.anima);
        // The frame animation is the background drawable, cast so it can be started and stopped
        // along with playback.
        final AnimationDrawable frameAniamtion = (AnimationDrawable) splash.getBackground();
        // Kept stopped until the play button starts the sound.
        frameAniamtion.stop();
        // The permission request runs on every create; once granted, it returns without a dialog.
        this.requestStoragePermission();
        this.initViews();
        this.setClickListeners();
        AdView mAdView = findViewById(R.id.adView4);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner loads independently of the interstitial below.
        mAdView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Requested once per activity instance; after it is shown, no new load is made in this
        // class.
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Created on the UI thread, so the seek poll it posts runs there too.
        uiHandler = new Handler();
        // MediaPlayer.create returns a player that is already prepared, so start() can be called
        // with no prepare step.
        player = MediaPlayer.create(getApplicationContext(), this.ringtoneResIds[this.ringtoneIndex]);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        playButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // While stopped, a tap starts from the current position (0 for a fresh player);
                // while playing, a tap releases the player and makes a new one, so the next play
                // starts at the beginning.
                if (!isPlaying) {
                    try {
                        player.setLooping(false);
                        player.start();
                        // getDuration is in milliseconds, so the bar's units match
                        // getCurrentPosition and seekTo.
                        seekBar.setMax(player.getDuration());
                        // onClick already runs on the UI thread, so this executes at once and then
                        // reschedules itself through uiHandler, whose earlier loop is removed first.
                        uiHandler.removeCallbacksAndMessages(null);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (player != null) {
                                    int mCurrentPosition = player
                                            .getCurrentPosition() ;
                                    seekBar.setProgress(mCurrentPosition);
                                }
                                // Reposts itself every 1000 ms; the loop keeps running after
                                // playback ends, and only removeCallbacksAndMessages stops it.
                                uiHandler.postDelayed(this, 1000);
                            }
                        });
                        // Flipped only after start succeeded; if anything above throws, the catch
                        // leaves isPlaying and the button as they were.
                        isPlaying = !isPlaying;
                        playButton.setBackgroundResource(R.drawable.pause2);
                        frameAniamtion.start();

                        // Fires when the track reaches its end, and puts back the idle state that
                        // a second tap would otherwise set.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer p) {
                                isPlaying = !isPlaying;
                                playButton.setBackgroundResource(R.drawable.play2);
                                frameAniamtion.stop();
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // release is called while the poll may still be scheduled; the poll reads the
                    // field, so after the swap below it reads the new player.
                    player.release();
                    // a prepared player is needed so the ringtone can be played again
                    player = MediaPlayer.create(getApplicationContext(), ringtoneResIds[ringtoneIndex]);
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Flipped back to false to match the fresh, stopped player.
                    isPlaying = !isPlaying;
                    playButton.setBackgroundResource(R.drawable.play2);
                    frameAniamtion.stop();
                }

            }
        });

        // Only onProgressChanged does any work; the two tracking callbacks are left empty.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is false for the poll's setProgress calls, so only drags by the user
                // seek, and polling causes no seek loop.
                if (fromUser) {
                    player.seekTo(progress);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the sound when the activity leaves the foreground; isPlaying and the button keep
        // their playing state.
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poll is removed before release, because a poll running after release would call
        // getCurrentPosition on a released player, which throws IllegalStateException.
        uiHandler.removeCallbacksAndMessages(null);
        player.release();
    }

    /**
     * Receives the answer to the request made in requestStoragePermission.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0:
                // An empty result array means the request was interrupted; that and a denial both
                // pass silently, and only a grant shows a toast.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "Permission Allowed", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                // Other request codes go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    /**
     * Resource IDs indexed by ringtoneIndex, 87 entries (indexes 0 to 86), in list order rather
     * than name order: index 10 is iringtone_21 and index 20 is iringtone_11, so index 10 gives
     * ringtoneNumber 11, plays iringtone_21 and is saved as "mynewsong11.mp3".
     */
    int[] ringtoneResIds = { R.raw.iringtone_1, R.raw.iringtone_2,
            R.raw.iringtone_3, R.raw.iringtone_4, R.raw.iringtone_5,
            R.raw.iringtone_6, R.raw.iringtone_7, R.raw.iringtone_8,
            R.raw.iringtone_9, R.raw.iringtone_10, R.raw.iringtone_21,
            R.raw.iringtone_22, R.raw.iringtone_23, R.raw.iringtone_24,
            R.raw.iringtone_25, R.raw.iringtone_26, R.raw.iringtone_27,
            R.raw.iringtone_28, R.raw.iringtone_29, R.raw.iringtone_30,
            R.raw.iringtone_11, R.raw.iringtone_12, R.raw.iringtone_13,
            R.raw.iringtone_14, R.raw.iringtone_15, R.raw.iringtone_16,
            R.raw.iringtone_17, R.raw.iringtone_18, R.raw.iringtone_19,
            R.raw.iringtone_20, R.raw.iringtone_31, R.raw.iringtone_32,
            R.raw.iringtone_33, R.raw.iringtone_34, R.raw.iringtone_35,
            R.raw.iringtone_36, R.raw.iringtone_37, R.raw.iringtone_38,
            R.raw.iringtone_39, R.raw.iringtone_40, R.raw.iringtone_41,
            R.raw.iringtone_42, R.raw.iringtone_43, R.raw.iringtone_44,
            R.raw.iringtone_45, R.raw.iringtone_46, R.raw.iringtone_47,
            R.raw.iringtone_48, R.raw.iringtone_49, R.raw.iringtone_50,
            R.raw.iringtone_51, R.raw.iringtone_52, R.raw.iringtone_53,
            R.raw.iringtone_54, R.raw.iringtone_55, R.raw.iringtone_56,
            R.raw.iringtone_57, R.raw.iringtone_58, R.raw.iringtone_59,
            R.raw.iringtone_60, R.raw.iringtone_61, R.raw.iringtone_62,
            R.raw.iringtone_63, R.raw.iringtone_64, R.raw.iringtone_65,R.raw.iringtone_66,
            R.raw.iringtone_67,R.raw.iringtone_68,R.raw.iringtone_69,R.raw.iringtone_70,R.raw.iringtone_71,
            R.raw.iringtone_72, R.raw.iringtone_73, R.raw.iringtone_74, R.raw.iringtone_75,
            R.raw.iringtone_76, R.raw.iringtone_77, R.raw.iringtone_78,R.raw.iringtone_79,R.raw.iringtone_80,
            R.raw.iringtone_81,R.raw.iringtone_82,R.raw.iringtone_83,R.raw.iringtone_84,R.raw.iringtone_85,R.raw.iringtone_86,
            R.raw.iringtone_87};
}
