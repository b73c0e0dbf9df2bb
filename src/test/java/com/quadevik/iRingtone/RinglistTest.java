/*
 * Launches Ringlist through the package's launch intent under Robolectric, with every sound the
 * player decodes reported as 1000 ms long. The tests check the 87-row list, the play and options
 * buttons on each row, how often the interstitial appears, the collapsing toolbar title, the
 * navigation drawer and the exit dialog. layout() drains the main looper and lays the window out
 * at 480 by 800 so the RecyclerView binds rows, and row() scrolls first so any position can be
 * reached. A play button's tag gives its state: 2 while its row plays, 1 otherwise. Interstitials
 * are counted from the log lines InterstitialAd.show() writes under the InterstitialAd tag.
 */
package com.quadevik.iRingtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Ringlist as the launcher starts it, with the host's media decoding set up. */
@RunWith(RobolectricTestRunner.class)
public class RinglistTest {
    private Ringlist activity;
    private RecyclerView list;

    @Before
    public void launch() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher entry is Ringlist before starting it with that same
        // intent.
        assertEquals(Ringlist.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(Ringlist.class, launcher).setup().get();
        list = activity.findViewById(R.id.recyclerView_ring);
        // Without a first layout the RecyclerView has no children and row lookups find nothing.
        layout();
    }

    private void layout() {
        // Idling first runs posted work, such as adapter updates, before the measure and layout
        // pass.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** Lets an animated drawer run to its end: time passes and frames are drawn. */
    private void settle() {
        // Three rounds of one second each, with a layout and a draw every time, give the drawer's
        // slide several frames to finish.
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            layout();
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
    }

    private View row(int position) {
        // Scrolling and then laying out binds the row; without the layout,
        // findViewHolderForAdapterPosition gives null for a row that was off screen.
        list.scrollToPosition(position);
        layout();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Button play(int position) {
        return row(position).findViewById(R.id.imagebutton);
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The host resolves only this web link: a market: intent finds no activity. */
    static void onlyABrowserFor(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // Makes startActivity fail for any intent that nothing resolves. A market: link then
        // throws, while ACTION_VIEW on the given url reaches the registered browser. OptionsTest
        // uses this too.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    private int interstitialsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void start() {
        assertEquals(87, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Prints the titles of the rows on screen; nothing here is asserted.
            System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText());
        }
        for (int position : new int[] {0, 10, 86}) {
            // Titles count from 1: position 0 shows iRingtone 1 and position 86 shows iRingtone
            // 87.
            assertEquals("iRingtone " + (position + 1),
                    ((TextView) row(position).findViewById(R.id.textView)).getText().toString());
        }
        // The banner area shows the placeholder text "Ad".
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView1)).getText().toString());
    }

    @Test
    public void playStopsAndSwitchesRows() {
        play(10).performClick();
        MediaPlayer first = activity.mediaPlayer;
        // Position 10 plays iringtone_21 and position 11 plays iringtone_22, so the raw sound
        // number is the position plus 11.
        assertEquals(R.raw.iringtone_21, shadowOf(first).getSourceResId());
        assertTrue(first.isPlaying());
        assertEquals(R.drawable.pause, background(play(10)));
        assertEquals(2, play(10).getTag());

        // Playing another row releases the first player (END) and resets the old row's icon and
        // tag to 1.
        play(11).performClick();
        assertFalse(first.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.raw.iringtone_22, shadowOf(activity.mediaPlayer).getSourceResId());
        assertEquals(R.drawable.play, background(play(10)));
        assertEquals(1, play(10).getTag());

        // A second click on the playing row stops it and restores its play icon.
        play(11).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, background(play(11)));
        assertEquals(1, play(11).getTag());
    }

    @Test
    public void soundEndingByItselfShowsPlay() {
        play(0).performClick();
        MediaPlayer first = activity.mediaPlayer;
        // A sound that ends by itself resets the row like a stop click; playing again builds a new
        // player and releases the finished one.
        shadowOf(first).invokeCompletionListener();
        assertEquals(R.drawable.play, background(play(0)));
        assertEquals(1, play(0).getTag());

        play(0).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.drawable.pause, background(play(0)));
    }

    @Test
    public void everyThirdClickShowsTheInterstitialAndLoadsTheNext() {
        // Play and options clicks share one counter. Clicks one and two show nothing; the third,
        // an options click, shows the ad, and a new ad is loaded at once. Clicks four and five
        // show nothing, and the sixth shows the second ad.
        play(0).performClick();
        play(0).performClick();
        assertEquals(0, interstitialsShown());
        row(1).findViewById(R.id.imagebutton2).performClick();
        assertEquals(1, interstitialsShown());
        assertTrue(activity.interstitialAd.isLoaded());
        play(2).performClick();
        play(2).performClick();
        assertEquals(1, interstitialsShown());
        play(3).performClick();
        assertEquals(2, interstitialsShown());
    }

    @Test
    public void optionsButtonStopsPlaybackAndOpensOptions() {
        play(5).performClick();
        MediaPlayer player = activity.mediaPlayer;
        // The options button stops whatever is playing, resets its icon and opens Options with the
        // row position as the "number" extra.
        row(5).findViewById(R.id.imagebutton2).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, background(play(5)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Options.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("number", -1));

        play(4).performClick();
        // It also stops a sound playing on another row, here row 4 while row 6's options are
        // clicked, and resets that row's tag.
        row(6).findViewById(R.id.imagebutton2).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, background(play(4)));
        assertEquals(1, play(4).getTag());
    }

    @Test
    public void collapsedToolbarShowsTheTitle() {
        AppBarLayout appBar = activity.findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsing = activity.findViewById(R.id.collapsing_toolbar);
        // A positive scroll range is needed, or collapsing would not change the title.
        assertTrue(appBar.getTotalScrollRange() > 0);
        appBar.setExpanded(false, false);
        layout();
        // Collapsed shows app_name2; expanded shows a single space rather than an empty title.
        assertEquals(activity.getString(R.string.app_name2), collapsing.getTitle().toString());
        appBar.setExpanded(true, false);
        layout();
        assertEquals(" ", collapsing.getTitle().toString());
    }

    @Test
    public void backClosesTheDrawerFirst() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open only closes the drawer; no exit dialog appears.
        activity.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backShowsTheExitDialogAndStopsPlayback() {
        play(0).performClick();
        MediaPlayer player = activity.mediaPlayer;
        // Back stops the sound and clears mediaPlayer before the dialog shows.
        activity.onBackPressed();
        assertFalse(player.isPlaying());
        assertNull(activity.mediaPlayer);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getResources().getColor(R.color.cancel),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.positive),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());

        // The neutral button opens this app's store page, and the negative one closes the dialog
        // and keeps the activity; only the positive one finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.quadevik.iRingtone"),
                shadowOf(activity).getNextStartedActivity().getData());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStore() {
        // With market: unresolvable, rate falls back to the web page of the same listing.
        onlyABrowserFor("http://play.google.com/store/apps/details?id=com.quadevik.iRingtone");
        NavigationView navigation = activity.findViewById(R.id.navigation_menu);
        navigation.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.quadevik.iRingtone"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void drawerItemsStartTheirIntentsAndCloseTheDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.navigation_menu);

        drawer.openDrawer(GravityCompat.START, false);
        // Share closes the drawer and starts a chooser titled "Share to Friends!" around a
        // plain-text SEND carrying the app name and the store link.
        navigation.getMenu().performIdentifierAction(R.id.nav_share, 0);
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share to Friends!", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://play.google.com/store/apps/details?id=com.quadevik.iRingtone",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Resolution checks are off in this test, so the market: link is started as is.
        navigation.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        navigation.getMenu().performIdentifierAction(R.id.nav_store, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("/store/apps/developer", store.getData().getPath());
    }

    @Test
    public void toolbarToggleOpensAndClosesTheDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The home item both returns true and toggles the drawer: first open, then closed.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }
}
