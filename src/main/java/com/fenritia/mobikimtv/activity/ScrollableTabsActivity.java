/*
 * Channel tab screen that reuses the series screen's layout and pager adapter. Five fragments are
 * added in a fixed order, the pager shows them, and the tab strip builds one tab per page.
 * Pressing back plays a push-down transition as the screen closes.
 */
package com.fenritia.mobikimtv.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.fenritia.mobikimtv.R;
import com.fenritia.mobikimtv.channels.ChannelsFragment;
import com.fenritia.mobikimtv.channels.FavorisFragment;
import com.fenritia.mobikimtv.channels.SevenChannelsFragment;
import com.fenritia.mobikimtv.channels.SixChannelsFragment;
import com.fenritia.mobikimtv.channels.ThreeChannelsFragment;
import com.fenritia.mobikimtv.series.ScrollableTabsActivitySeries;

/**
 * Channel tabs: favourites, main, kids, sports and extra channels, in a pager under a toolbar.
 */
public class ScrollableTabsActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must come after super.onBackPressed, which finishes the activity, so the animation
        // applies to this closing transition.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.series_activity_scrollable_tabs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is the toolbar installed just above, so it is non-null here and can show
        // an up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The favourites tab comes first, so its static adapter exists before a row adds to it.
        ScrollableTabsActivitySeries.ViewPagerAdapter adapter =
                new ScrollableTabsActivitySeries.ViewPagerAdapter(getSupportFragmentManager());
        // Tab order follows the order of these calls; moving a fragment moves its tab.
        adapter.addFragment(new FavorisFragment(), "مفضلة");
        adapter.addFragment(new ChannelsFragment(), "الرئيسية");
        adapter.addFragment(new ThreeChannelsFragment(), "أطفال");
        adapter.addFragment(new SixChannelsFragment(), "رياضة");
        adapter.addFragment(new SevenChannelsFragment(), "منوعات");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Called after setAdapter, so the tabs are built from the pager's pages and titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
