/*
 * Shows the user's orders in four swipeable tabs, one OrdersListFragment per order status.
 * onCreate finds the ViewPager and SlidingTabLayout, then initData builds the titles and
 * fragments, sets a FragmentPagerAdapter on the pager and binds the tab strip to it; initListener
 * hooks tab selection and the back header. The titles array and fragmentList are parallel, so
 * their order decides which status each tab shows.
 */
package com.project.electrician.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.project.electrician.R;
import com.project.electrician.fragment.OrdersListFragment;
import com.project.electrician.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * @category my order activity
 */
public class MyOrderActivity extends FragmentActivity implements OnTabSelectListener {

    /**
     * Status codes passed to OrdersListFragment.newInstance; the list below adds them as 1, 2, 3,
     * 4, not in the order they are declared here.
     */
    private String ISCOMMIT = "1";
    private String ISRUNNING="3";
    private String ISCOMPLETED="4";
    private String ISFEEDBACK="2";


    private String[] titles;
    private ViewPager vp;
    private SlidingTabLayout tabLayout;
    private List<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initTitle();
        initView();
        initData();
        initListener();
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.hean_title);
        title.setText("我的订单");
    }

    private void initView() {
        View decorView = getWindow().getDecorView();
        vp = ViewFindUtils.find(decorView, R.id.vp_order);
        tabLayout = ViewFindUtils.find(decorView, R.id.tl_3);
    }

    private void initData() {
        // Titles are matched to fragments by position: tab 0 shows status 1, tab 1 status 2, tab 2
        // (派单中) the fragment built with 3, tab 3 status 4. Both lists must keep the same length,
        // because getPageTitle indexes titles by the pager position.
        titles = new String[]{"已提交", "已反馈", "派单中", "已完成"};
        //创建fragment列表
        initFragment();
        //将fragment装进列表中
        initFragmentList();
    }

    /**
     * Must run after initView, since it uses vp and tabLayout; the adapter is set before
     * setViewPager so the tab strip can read the page count and titles.
     */
    private void initFragmentList() {
        fragmentList.add(OrdersListFragment.newInstance(ISCOMMIT));
        fragmentList.add(OrdersListFragment.newInstance(ISFEEDBACK));
        fragmentList.add(OrdersListFragment.newInstance(ISRUNNING));
        fragmentList.add(OrdersListFragment.newInstance(ISCOMPLETED));
        //viewPager加载adapter
        vp.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        //SlidingTabLayout加载viewPager
        tabLayout.setViewPager(vp);
    }

    private void initFragment() {
        fragmentList = new ArrayList<Fragment>();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().commit();
    }

    /**
     * Serves pages straight from fragmentList, so getCount and getItem reflect whatever
     * initFragmentList added.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }

    private void initListener() {
        tabLayout.setOnTabSelectListener(this);
        findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both tab callbacks only show a toast with the tapped position, e.g.
     * onTabSelect&position--->2 for the third tab.
     */
    @Override
    public void onTabSelect(final int position) {
        Toast.makeText(this, "onTabSelect&position--->" + position, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTabReselect(int position) {
        Toast.makeText(this, "onTabReselect&position--->" + position, Toast.LENGTH_SHORT).show();
    }
}
