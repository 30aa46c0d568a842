/*
 * Shows eight content lists as tabs, together with ads. onCreate appends a banner AdView to the
 * layout and prepares an interstitial. It then wires the toolbar, ViewPager and TabLayout in that
 * order: the adapter must be set before setupWithViewPager creates the tabs, and setupTabIcons
 * needs those tabs to exist. onResume reads and resets the static PlayerActivity.playerShown flag
 * to reload the interstitial after the player closes. The lifecycle methods each call a banner
 * method while adView is set. The nested ViewPagerAdapter keeps fragments and titles in two
 * parallel lists.
 */
package com.fenritia.mobikimtv.series;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenritia.mobikimtv.ListChaines.Splashscreen;
import com.fenritia.mobikimtv.PlayerActivity;
import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.series.fragments.FavoritesFragment;
import com.fenritia.mobikimtv.series.fragments.SeriesFragmentFour;
import com.fenritia.mobikimtv.series.fragments.SeriesFragmentOne;
import com.fenritia.mobikimtv.series.fragments.SeriesListFragment;
import com.fenritia.mobikimtv.series.fragments.SeriesSevenFragment;
import com.fenritia.mobikimtv.series.fragments.SeriesSixFragment;
import com.fenritia.mobikimtv.series.fragments.SeriesThreeFragment;
import com.fenritia.mobikimtv.series.fragments.SeriesTwoFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ScrollableTabsActivitySeries extends AppCompatActivity {

    private Toolbar toolbar;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    Random random = new Random();

    /**
     * Icons are matched to tabs by index, so their order must follow the addFragment order in
     * setupViewPager.
     */
    private int[] tabIcons = {
            R.drawable.favoris,
            R.drawable.turki,
            R.drawable.us_serie,
            R.drawable.arab_serie,
            R.drawable.films_pic,
            R.drawable.anime_pic,
            R.drawable.children_pic,
            R.drawable.science_pic
    };

    private AdView adView;
    AdRequest adRequest;
    InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.series_activity_scrollable_tabs);
        adView = new AdView(this);
        adView.setAdSize(AdSize.a);
        adView.setAdUnitId(Splashscreen.adUnitBanner);
        AdRequest adRequest1 = new AdRequest.Builder().b(AdRequest.a_4).a();
        if (adView.b() != null || adView.c() != null)
            adView.loadAd(adRequest1);
        LinearLayout ll = (LinearLayout) findViewById(R.id.InnerRelativeLayoutSerie);
        ll.addView(adView);

        // Initiate a generic request to load it with an ad
        adRequest = new AdRequest.Builder()
                .b(AdRequest.a_4)
                .b("71C6929AFC7EA1382DB14059DCA35A65")
                .a();
        // Prepare an interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Splashscreen.adUnitInterstitial);
        interstitialAd.loadAd(adRequest);
        // The callback acts only when random.nextInt(Splashscreen.dkhlaInterstitialLimit) returns
        // 0. A limit of 3 gives a one-in-three chance, and a limit of 1 always passes. A limit of
        // 0 or less makes nextInt throw IllegalArgumentException.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void d() {
                // Show the ad only by a random chance
                if (interstitialAd.b())
                    if (random.nextInt(Splashscreen.dkhlaInterstitialLimit) == 0)
                        interstitialAd.c();
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page and takes each tab's text from
        // getPageTitle, so the adapter must already be attached.
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.d();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the shared static flag makes the reload happen once per return from the player
        // rather than on every resume.
        if (PlayerActivity.playerShown) {
            PlayerActivity.playerShown = false;
            // Request a new ad after returning from the player
            interstitialAd.loadAd(adRequest);

            // This replaces the listener from onCreate, so later chances use
            // backInterstitialLimit. With a limit of 5, nextInt(5) returns 0 one time in five.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void d() {
                    // Show the ad only by a random chance
                    if (interstitialAd.b())
                        if (random.nextInt(Splashscreen.backInterstitialLimit) == 0)
                            interstitialAd.c();
                }
            });
        }
        if (adView != null) {
            adView.e();
        }
    }

    private void setupTabIcons() {
        // getTabAt returns null past the last tab, so indices 0 to 7 rely on exactly eight pages
        // being added in setupViewPager.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);

        tabLayout.getTabAt(4).setIcon(tabIcons[4]);
        tabLayout.getTabAt(5).setIcon(tabIcons[5]);
        tabLayout.getTabAt(5).setIcon(tabIcons[5]);
        tabLayout.getTabAt(6).setIcon(tabIcons[6]);
        tabLayout.getTabAt(7).setIcon(tabIcons[7]);

    }

    private void setupViewPager(ViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new FavoritesFragment(), "مفضلة");
        adapter.addFragment(new SeriesTwoFragment(), "تركية");
        adapter.addFragment(new SeriesFragmentOne(), "أجنبية");
        adapter.addFragment(new SeriesThreeFragment(), "عربية");
        adapter.addFragment(new SeriesFragmentFour(), "أفلام");
        adapter.addFragment(new SeriesListFragment(), "أنيم");
        adapter.addFragment(new SeriesSixFragment(), "أطفال");
        adapter.addFragment(new SeriesSevenFragment(), "علوم");

        viewPager.setAdapter(adapter);
    }

    /**
     * FragmentPagerAdapter calls getItem only for a page the FragmentManager does not already
     * hold, so existing page fragments are reused.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Both lists grow only here and always together, so one position indexes both. For
         * example, getPageTitle(3) returns the fourth title added.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
