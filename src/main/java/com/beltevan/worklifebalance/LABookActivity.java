/*
 * Shows a book of achievement records in a ViewPager2: a cover page, a summary page, a date page,
 * then one page per record. Loading is chained. loadData asks the bound service for the user
 * account when none came with the intent. The user data callback stores the account and calls
 * loadAchievements. The achievements callback stores the records and timestamp, then attaches the
 * adapter, page transformer and offscreen limit, and hides the progress bar. The adapter reads the
 * activity's achievements and lastTimestamp when it builds pages. Page turns counted in
 * onPageApproaching are returned as "page_total" when the user navigates back.
 */
package com.beltevan.worklifebalance;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.beltevan.worklifebalance.service.LBService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Objects;

import unnamed.ActivityKind;
import unnamed.ActivityRecord;
import unnamed.AchievementPageFragment;
import unnamed.AchievementParcel;
import unnamed.BaseActivity;
import unnamed.CarouselPageTransformer;
import unnamed.CoverPageFragment;
import unnamed.DatePageFragment;
import unnamed.ErrorLogger;
import unnamed.IAchievementCallback;
import unnamed.LoadAchievementsJobKt;
import unnamed.PlaceholderPageFragment;
import unnamed.ReflectionCallback;
import unnamed.SummaryPageFragment;
import unnamed.SyncTarget;
import unnamed.TransformCallback;
import unnamed.UserAccount;
import unnamed.WorkLifeUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Activity showing the achievement book.
 */
public final class LABookActivity extends BaseActivity implements SyncTarget, TransformCallback {

    public final String logTag = "WLBalance.LABook";
    public FragmentStateAdapter pagerAdapter;
    public AdView adView;
    public ProgressBar progressBar;
    public ViewPager2 pager;
    public UserAccount userAccount;
    public ArrayList<ActivityRecord> achievements;

    /**
     * Fixed adapter positions: 0 is the cover, 1 the summary, 2 the date page, and records start
     * at 3.
     */
    public final int achievementsPage = 1;
    public final int datePage = 2;
    public final int firstAchievementPage = 3;
    /**
     * With 5 entries in ActivityKind.VALUES this is 3 + 5 - 1 = 7. onBackPressed compares the
     * adapter's page count against it.
     */
    public final int totalPageCount = firstAchievementPage + ActivityKind.VALUES.length - 1;

    /**
     * Time stamp shown on the date page.
     */
    public long lastTimestamp;

    /**
     * Number of pages flipped in this session.
     */
    public int pagesFlipped = 1;

    /**
     * The adapter is an inner class holding this activity. It does not reach the pager until the
     * achievements callback calls setAdapter.
     */
    public LABookActivity() {
        pagerAdapter = new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                // While achievements is null, requireNonNull throws and the count stays 0, so the
                // book is empty. With 4 records the count is 3 + 4 = 7.
                int count = 0;
                // sanity check
                try {
                    count = firstAchievementPage + Objects.requireNonNull(achievements).size();
                } catch (Exception ignore) {}
                return count;
            }

            @Override
            public Fragment createFragment(int position) {
                Fragment page;
                LABookActivity c = LABookActivity.this;

                // Positions are matched in order: 0 is the cover, then the summary and date
                // constants, and every other position is treated as a record page.
                if (position == 0) {
                    page = new CoverPageFragment();

                } else if (position == c.achievementsPage) {
                    page = new SummaryPageFragment();
                    // add page arguments
                    if (c.achievements != null) {
                        Bundle args = new Bundle();
                        // The summary page receives the whole record list under "page_data".
                        // Without a list it gets no arguments at all.
                        args.putParcelableArrayList("page_data", c.achievements);
                        page.setArguments(args);
                    }

                } else if (position == c.datePage) {
                    // lastTimestamp is set by the achievements callback before the adapter is
                    // attached, so the date page sees the loaded value.
                    long last = c.lastTimestamp;
                    DatePageFragment f = new DatePageFragment();
                    Bundle args = new Bundle();
                    args.putLong("date_time", last);
                    f.setArguments(args);
                    page = f;

                } else {
                    ActivityRecord a;

                    // fixup page index
                    int ppi = c.firstAchievementPage;
                    // Maps an adapter position to a record index by subtracting the first record
                    // page. Position 5 reads record 2; a position outside the range leaves the
                    // record null.
                    if (position < getItemCount() && ppi <= position) {
                        a = Objects.requireNonNull(c.achievements).get(position - c.firstAchievementPage);
                    } else {
                        a = null;
                    }

                    // fill in page data
                    c = LABookActivity.this;
                    // One-based page number among the records: position 3 gives 1 and position 6
                    // gives 4.
                    int currPage = position - c.firstAchievementPage + 1;
                    // This needs a non-null list. That holds once the adapter is attached, because
                    // the callback sets achievements first.
                    int total = Objects.requireNonNull(c.achievements).size();

                    // A record whose typeId is 0 gets a placeholder page. A missing record still
                    // gets an AchievementPageFragment, but with no arguments.
                    if (a != null && a.typeId == 0) {
                        page = new PlaceholderPageFragment();
                    } else {
                        page = new AchievementPageFragment();
                    }

                    if (a != null) {
                        // add page arguments
                        Bundle args = new Bundle();
                        args.putParcelable("page_data", a);
                        args.putInt("page_num", currPage);
                        args.putInt("page_total", total);
                        page.setArguments(args);
                    }
                }

                return page;
            }
        };
    }

    /**
     * Initializes the advertisement we are showing.
     */
    public final void initAds() {
        // Any failure while creating or loading the banner is only logged, so the screen still
        // opens without an ad.
        try {
            adView = new AdView(this);
            if (adView != null) {
                adView.setAdUnitId(getString(R.string.ad_banner_id));
                adView.setAdSize(getAdSize());
                LinearLayout adHolder = findViewById(R.id.avHolder);
                adHolder.addView(adView);
                final AdRequest.Builder builder = new AdRequest.Builder();
                adView.loadAd(builder.build());
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, "initAds: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Loads available achievements.
     */
    public final void loadAchievements() {
        // Runs at most once per loaded list, and only when the service reference is set; otherwise
        // nothing is requested and nothing is retried here. It reads userAccount.id, so callers
        // invoke it only after the account is known.
        if (achievements == null) {
            LBService srv = lbService;
            if (srv != null) {
                LoadAchievementsJobKt.loadAchievements(srv, achievementsListener, userAccount.id);
            }
        }
    }

    /**
     * Play page turn sound
     */
    @Override
    public void onPageApproaching() {
        try {
            final MediaPlayer audio = mediaPlayer;
            // The sound plays and the counter rises only when no sound is playing, so flips made
            // during playback are not counted. The counter starts at 1.
            if (audio == null || !audio.isPlaying()) {
                playEventSound(R.raw.book_page_turning);
                pagesFlipped ++;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, "flipPage: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Initializes data for activity UI.
     */
    @Override
    public void loadData() {
        try {
            // load user account
            if (userAccount == null) {
                LBService srv = lbService;
                if (srv != null) {
                    srv.loadUAData(1, userDataListener);
                }
            } else {
                // ... load achievements
                loadAchievements();
            }

        } catch (Exception e){
            ErrorLogger.logError(e, "initData: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Creates activity UI
     *
     * @param savedInstanceState remembered state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_achievement_book);

            // init advertisement
            initAds();

            // init app bar
            Toolbar tb = findViewById(R.id.toolbar);
            setSupportActionBar(tb);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }

            // read arguments
            Intent in = getIntent();
            Bundle args = in.getBundleExtra("bundle");

            // Null when the intent has no "bundle" extra, which makes loadData fetch the account
            // from the service.
            userAccount = args == null
                    ? null
                    : args.getParcelable("Full_User_Account");
            progressBar = findViewById(R.id.pbLoading);
            // The spinner stays visible until the achievements callback hides it in its finally
            // block.
            setLoading(true);
            pager = findViewById(R.id.vwPager);

            currentActivity = this;
        } catch (Exception e) {
            ErrorLogger.logError(e, "onCreate: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Jump to the specified page of the book.
     *
     * @param page - the index of the achievement page to jump to, starting from 0
     */
    @Override
    public void viewPage(int page) {
        try {
            // The argument counts from the first record page, so 0 scrolls to position 3.
            page = firstAchievementPage + page;
            Intrinsics.stringPlus("viewPage: ", page);
            // Out-of-range targets are ignored. This includes every call made before the
            // achievements load, while the item count is 0.
            if (page >= 0 && page < pagerAdapter.getItemCount()) {
                // scroll the page in the center of view
                pager.setCurrentItem(page, true);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, "viewPage: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Toggles progress bar as in-progress indicator.
     *
     * @param value true if load is still in progress, false otherwise
     */
    public final void setLoading(boolean value) {
        final ProgressBar wait = progressBar;
        if (wait != null) {
            // INVISIBLE rather than GONE keeps the bar's space in the layout.
            wait.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            Intent in = new Intent();
            int totalPages = pagesFlipped;
            // The flip count is reported only when the book has more pages than totalPageCount;
            // otherwise 0 is sent. For example, with totalPageCount 7, a 7-page book reports 0 and
            // an 8-page book reports pagesFlipped. Before loading the count is 0, so 0 is
            // reported.
            if (pagerAdapter.getItemCount() <= totalPageCount) {
                totalPages = 0;
            }
            in.putExtra("page_total", totalPages);
            setResult(RESULT_OK, in);
            finish();

        } catch (Exception e) {
            ErrorLogger.logException(e, WorkLifeUtils.INSTANCE, logTag);
        }
        super.onBackPressed();
    }

    /**
     * Frees up resources.
     */
    @Override
    public void onDestroy() {
        try {
            if (adView != null) {
                // The banner is destroyed before its reference is dropped. super.onDestroy sits
                // outside the try, so it runs even if this cleanup throws.
                adView.destroy();
            }
            adView = null;
            userAccount = null;
            achievements = null;
        } catch (Exception e) {
            ErrorLogger.logException(e, WorkLifeUtils.INSTANCE, logTag);
        }
        super.onDestroy();
    }

    /**
     * The listener notified when achievements have been loaded.
     */
    public IAchievementCallback achievementsListener = new IAchievementCallback.Stub() {
        @Override
        public void onUnlocked(AchievementParcel la) {
            try {
                assert la != null;

                LABookActivity c = LABookActivity.this;
                // The timestamp and records must be stored before setAdapter, because attaching
                // the adapter makes the pager build pages from these fields at once.
                c.lastTimestamp = la.timestamp;
                c.achievements = la.getRecords(c);
                // display achievement pages
                ViewPager2 p = c.pager;
                if (p != null) {
                    p.setAdapter(pagerAdapter);
                }
                // setup pager transition animation
                p = pager;
                if (p != null) {
                    // The transformer receives the activity, which implements TransformCallback.
                    p.setPageTransformer(new CarouselPageTransformer(LABookActivity.this));
                }
                // use the default offscreen page limit
                p = pager;
                if (p != null) {
                    p.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
                }

            } catch (Exception e) {
                // A failure anywhere above is logged only as a warning, and the book may stay
                // empty.
                WorkLifeUtils.INSTANCE.logWarn(logTag, "loadedAchievements: " + e.getMessage());
            } finally {
                // The finally block hides the spinner whether loading succeeded or failed.
                setLoading(false);
            }
        }
    };

    /**
     * The listener notified when we have read user's information.
     */
    public ReflectionCallback userDataListener = new ReflectionCallback.Stub() {
        @Override
        public void onUADataLoaded(UserAccount ua) {
            // The account is stored before loadAchievements runs, because that method reads
            // userAccount.id.
            try {
                assert ua != null;
                // load user account
                userAccount = ua;

                // ... then load user achievements
                loadAchievements();

            } catch (Exception e) {
                ErrorLogger.logError(e, "loadedUserData: ", WorkLifeUtils.INSTANCE, logTag);
            }
        }

    };
}
