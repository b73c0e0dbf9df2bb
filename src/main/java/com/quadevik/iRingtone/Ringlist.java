/*
 * Shows a one-column scrolling list of bundled raw audio clips, plays one clip at a time, opens an
 * options screen for a row, and offers rate, share and store links from a navigation drawer.
 * onCreate wires the collapsing toolbar, the banner and interstitial ads, the RecyclerView with
 * RingAdapter, and the drawer. Each row's play button replaces the activity's single shared
 * MediaPlayer. The button tag (1 idle, 2 playing) and the adapter's playingPosition track which
 * row is sounding, and rebinding a row through notifyItemChanged returns it to idle. Play and
 * options clicks share one counter that tries an interstitial on every third click, and back first
 * closes the drawer, otherwise it stops playback and asks before leaving.
 */
package com.quadevik.iRingtone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Ringlist extends AppCompatActivity {

    Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The single player shared by every row: null until the first play and replaced on each play.
     * onBackPressed releases it and sets it back to null; onDestroy releases it but leaves the
     * field set.
     */
    MediaPlayer mediaPlayer;
    private DrawerLayout drawerLayout;
    NavigationView navigationView;
    InterstitialAd interstitialAd;
    boolean adLoaded = false;
    boolean exitPending = false;
    /**
     * Counts play and options clicks from all rows for the life of the activity and is never
     * reset, so with clicks 1, 2, 3 the ad is tried on the third click, then on the sixth, and so
     * on.
     */
    int clickCount = 0;
    /**
     * Set on each play click to the playingPosition from before that click, so a switch from row 4
     * to row 7 leaves 4 here, and -1 if nothing was playing.
     */
    int currentIndex;
    /**
     * The dialog cannot be cancelled, so neither back nor an outside touch dismisses it. The user
     * must pick Close to stay, Exit to leave, or Rate App to open the store listing.
     */
    private void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Back ?");
        builder.setCancelable(false);
        builder.setMessage("Confirm your Action ...");


        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls the base class back handling directly, bypassing this activity's override
                // so the dialog is not shown again and the activity finishes.
                Ringlist.super.onBackPressed();
            }

        });
        builder.setNeutralButton("Rate App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rateApp();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();

        // The dialog's buttons exist only once it has been shown, so the colours are applied after
        // show().
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.cancel));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.positive));

    }

    /**
     * Opens this package's store entry through the market scheme. If no installed app handles that
     * scheme, the ActivityNotFoundException leads to the same listing as a web page. NO_HISTORY
     * keeps the store screen out of the back stack, and MULTIPLE_TASK with NEW_DOCUMENT opens it
     * as a separate task.
     */
    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * The bar starts expanded with a blank title, and the app name is shown only while the bar is
     * fully collapsed.
     */
    private void setupToolbarScroll() {
        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");

        final AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        // hiding & showing the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isCollapsed = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The range is read once, on the first callback, and then reused. verticalOffset
                // runs from 0 when expanded to minus the range when collapsed, so with a range of
                // 300 an offset of -300 sums to 0 and the title appears. The next other offset
                // clears the title once, and isCollapsed keeps it from being reset on every scroll
                // step.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if ((scrollRange + verticalOffset) == 0) {
                    collapsingToolbar.setTitle(getString(R.string.app_name2));
                    isCollapsed = true;
                } else if (isCollapsed) {
                    collapsingToolbar.setTitle(" ");
                    isCollapsed = false;
                }

            }
        });
    }

    /**
     * Shows an ad only when the count is a multiple of 3 and an ad has finished loading. If the ad
     * is not ready, that turn is skipped and the next try comes three clicks later. The parameter
     * hides the field of the same name, and both callers pass the field.
     */
    public void showInterstitial(int clickCount) {
        if (clickCount % 3 == 0 && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Binds one row per entry of the activity's ringtoneIds. playingPosition is the row whose clip
     * is sounding, or -1 when none is.
     */
    private class RingAdapter extends RecyclerView.Adapter {
        private Context context;
        private Ringtone[] ringtones;
        private RecyclerView.ViewHolder lastHolder = null;
        int playingPosition = -1;

        public RingAdapter(Context context, Ringtone[] ringtones) {
            this.context = context;
            this.ringtones = ringtones;
        }

        @Override
        public int getItemCount() {
            // The row count comes from ringtoneIds (87 entries), not from the ringtones array
            // passed to the constructor.
            return ringtoneIds.length;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private RecyclerView.ViewHolder holder = null;
            Button playButton;
            Button optionsButton;
            TextView titleView;
            CardView cardView;

            public ItemViewHolder(View view) {

                super(view);
                this.playButton = view.findViewById(R.id.imagebutton);
                this.optionsButton = view.findViewById(R.id.imagebutton2);
                this.titleView = view.findViewById(R.id.textView);
                this.cardView = view.findViewById(R.id.list_item);

            }
        }

        public ItemViewHolder inflateItem(ViewGroup parent, int viewType) {
            // Inflated without attaching, because the RecyclerView attaches the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
            return new ItemViewHolder(view);

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        /**
         * Every bind resets the row to idle (play icon, tag 1), so notifyItemChanged on a row is
         * how the other code returns it to idle. The title uses the position, so index 10 reads
         * "iRingtone 11" while its clip is ringtoneIds[10], which is iringtone_21.
         */
        public void bindItem(final ItemViewHolder holder, final int position) {

            holder.playButton.setBackgroundResource(R.drawable.play);
            holder.playButton.setTag(1);
            holder.titleView.setText("iRingtone " + (position + 1));

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ++clickCount;
                    showInterstitial(clickCount);
                    // Tag 1 means this row is idle and the click starts it; tag 2 means it is
                    // playing and the click stops it.
                    int tag = (Integer) holder.playButton.getTag();
                    int prePlayingPosition = playingPosition;
                    currentIndex = playingPosition;
                    if (tag == 1) {

                        // Uses the row's current adapter index rather than the position captured
                        // at bind time.
                        playingPosition = holder.getAdapterPosition();
                        // Only a player that is still playing is stopped before the field is
                        // replaced by the new one; any earlier player is released.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        // create returns a player that is already prepared, so start can follow at
                        // once. The completion listener below belongs to this player only.
                        mediaPlayer = MediaPlayer.create(getApplicationContext(), ringtoneIds[holder.getAdapterPosition()]);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            // When a ringtone ends on its own, its row is idle again: play icon and
                            // tag 1.
                            public void onCompletion(MediaPlayer mp) {
                                mp.stop();
                                mp.reset();
                                holder.playButton.setBackgroundResource(R.drawable.play);
                                holder.playButton.setTag(1);
                                playingPosition = -1;
                            }
                        });
                        // Puts this row into the playing state. If another row was playing, the
                        // rebind below returns it to idle: with row 4 playing and row 7 tapped,
                        // prePlayingPosition is 4, so row 4 gets its play icon and tag 1 back.
                        holder.playButton.setBackgroundResource(R.drawable.pause);
                        holder.playButton.setTag(2);

                    } else {
                        // The tag stays 2 here. When this row was the one playing,
                        // prePlayingPosition equals its index, so the rebind below restores tag 1
                        // and the play icon.
                        playingPosition = -1;
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();

                        }
                        holder.playButton.setBackgroundResource(R.drawable.play);
                    }
                    // A value of -1 means nothing was playing before this click, so there is no
                    // other row to rebind.
                    if (prePlayingPosition != -1) {
                        notifyItemChanged(prePlayingPosition);

                    }

                }
            });
            holder.optionsButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Counts toward the same every-third-click interstitial as the play buttons.
                    clickCount++;
                    showInterstitial(clickCount);

                    Intent intent;
                    // Any playback is stopped before Options opens, so the next screen starts
                    // silent, and the row that played is rebound to idle. Both branches open the
                    // same screen.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        notifyItemChanged(playingPosition);
                        playingPosition = -1;
                        holder.playButton.setBackgroundResource(R.drawable.play);
                        intent = new Intent(Ringlist.this, Options.class);
                    } else {
                        holder.playButton.setBackgroundResource(R.drawable.play);
                        intent = new Intent(Ringlist.this, Options.class);
                    }

                    // position is the index captured when this row was bound, and Options receives
                    // it as the "number" extra.
                    intent.putExtra("number", position);
                    startActivity(intent);
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return inflateItem(parent, viewType);
        }
  }
                     /**
                      * Holds one raw clip per row, indexed by adapter position. The order is 1-10,
                      * 21-30, 11-20, then 31-87, so the rows titled 11 through 30 play clips with
                      * different resource numbers.
                      */
                     int []ringtoneIds = {R.raw.iringtone_1, R.raw.iringtone_2, R.raw.iringtone_3, R.raw.iringtone_4,
                             R.raw.iringtone_5, R.raw.iringtone_6, R.raw.iringtone_7, R.raw.iringtone_8,
                             R.raw.iringtone_9, R.raw.iringtone_10, R.raw.iringtone_21, R.raw.iringtone_22,
                             R.raw.iringtone_23, R.raw.iringtone_24, R.raw.iringtone_25, R.raw.iringtone_26,
                             R.raw.iringtone_27, R.raw.iringtone_28, R.raw.iringtone_29, R.raw.iringtone_30,
                             R.raw.iringtone_11, R.raw.iringtone_12, R.raw.iringtone_13, R.raw.iringtone_14,
                             R.raw.iringtone_15, R.raw.iringtone_16, R.raw.iringtone_17, R.raw.iringtone_18,
                             R.raw.iringtone_19, R.raw.iringtone_20, R.raw.iringtone_31, R.raw.iringtone_32,
                             R.raw.iringtone_33, R.raw.iringtone_34, R.raw.iringtone_35, R.raw.iringtone_36,
                             R.raw.iringtone_37, R.raw.iringtone_38, R.raw.iringtone_39, R.raw.iringtone_40,
                             R.raw.iringtone_41, R.raw.iringtone_42, R.raw.iringtone_43, R.raw.iringtone_44,
                             R.raw.iringtone_45, R.raw.iringtone_46, R.raw.iringtone_47, R.raw.iringtone_48,
                             R.raw.iringtone_49, R.raw.iringtone_50, R.raw.iringtone_51, R.raw.iringtone_52,
                             R.raw.iringtone_53, R.raw.iringtone_54, R.raw.iringtone_55, R.raw.iringtone_56,
                             R.raw.iringtone_57, R.raw.iringtone_58, R.raw.iringtone_59, R.raw.iringtone_60,
                             R.raw.iringtone_61, R.raw.iringtone_62, R.raw.iringtone_63, R.raw.iringtone_64,
                             R.raw.iringtone_65, R.raw.iringtone_66, R.raw.iringtone_67, R.raw.iringtone_68,
                             R.raw.iringtone_69, R.raw.iringtone_70, R.raw.iringtone_71, R.raw.iringtone_72,
                             R.raw.iringtone_73, R.raw.iringtone_74, R.raw.iringtone_75, R.raw.iringtone_76,
                             R.raw.iringtone_77, R.raw.iringtone_78, R.raw.iringtone_79, R.raw.iringtone_80,
                             R.raw.iringtone_81, R.raw.iringtone_82, R.raw.iringtone_83, R.raw.iringtone_84,
                             R.raw.iringtone_85, R.raw.iringtone_86, R.raw.iringtone_87};
    /**
     * An open drawer is only closed. Otherwise the dialog is shown and playback is stopped and
     * released at once, before the user answers, so choosing Close leaves the list silent with no
     * player. If no player has been created yet, the call on null throws and the catch prints the
     * trace.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showExitDialog();
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * The layout is set before any view lookup, and the toolbar is installed as the action bar
     * before its title display is turned off.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringlist);
        // setting a toolbar

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Setting up the collapsing toolbar
        setupToolbarScroll();


        // The ads SDK is initialized before the banner and the interstitial request their first
        // ads.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        AdView adView = findViewById(R.id.adView1);
        AdRequest adRequestBanner = new AdRequest.Builder().build();
        adView.loadAd(adRequestBanner);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // Each closed interstitial starts loading the next one, so an ad may be ready for a later
        // third click. While a load is still running, showInterstitial skips the ad.
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }

        });

        //setting recyclerView
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_ring);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(new RingAdapter(this, Ringtone.all()));

        // navigation
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle puts the drawer icon on the toolbar and, as the drawer listener, keeps that
        // icon in step with the drawer. syncState matches it to the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        setSupportActionBar(toolbar);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        //navigation section
        navigationView = findViewById(R.id.navigation_menu);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Rate reuses the market-scheme path, Share sends the store link as plain text
                // through a chooser, and Store opens the developer's store page. Every item,
                // unmatched ones included, closes the drawer and returns true to mark the
                // selection as handled.
                switch (item.getItemId()) {
                    case R.id.nav_rate:
                        rateApp();
                        break;
                    case R.id.nav_share:
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                        startActivity(Intent.createChooser(shareIntent, "Share to Friends!"));
                        break;
                    case R.id.nav_store:
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                        startActivity(goToMarket);
                        break;
                    default:

                }
                drawerLayout.closeDrawer(Gravity.START);
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Lets the toggle handle the toolbar's home icon by opening or closing the drawer; every
        // other item goes to the base class.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever player is left. After onBackPressed has run the field is null and this
        // step is skipped.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
