/*
 * Sets up the launcher screen: it finds the tab strip and the pager, gives the pager a two-page
 * adapter, then binds the tabs to the pager. onCreate must inflate the layout before
 * castingOfControls looks up the views, and generalTasks uses both views that lookup found.
 */
package com.zendato.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.zendato.R;
import com.zendato.fragments.HomeFragment;
import com.zendato.fragments.WatchLaterFragment;

/**
 * The launcher screen: the Home and Watch Later tabs, and the FAB that HomeFragment drives.
 */
public class MainActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The order matters: the views must be looked up before generalTasks runs, because
        // generalTasks dereferences both fields and would throw if they were still null.
        castingOfControls();
        generalTasks();
    }

    private void castingOfControls() {
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);
    }

    private void generalTasks() {
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields WatchLaterFragment, and with getCount fixed at
                // 2 that can only be position 1. FragmentPagerAdapter calls getItem only when its
                // FragmentManager holds no fragment for that page yet.
                return position == 0 ? new HomeFragment() : new WatchLaterFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_home : R.string.tab_watch_later);
            }
        });
        // Creates one tab per page, titled by getPageTitle, and keeps tab selection and swiping in
        // step.
        tabLayout.setupWithViewPager(viewPager);
    }
}
