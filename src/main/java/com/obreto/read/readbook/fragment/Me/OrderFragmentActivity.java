/*
 * Shows the user's orders as tabs whose titles come from the server. The first time the fragment
 * becomes visible with a host activity, loadData requests /mobile_data/order_status. Its callback
 * parses the statuses, fills the title and fragment lists through initViewPagerFragment, and
 * attaches a TableViewPagerAdapter to the pager and tab layout. mHasLoadedOnce and the null
 * adapter check keep this to one request per instance, since the lists are only ever appended to.
 */
package com.obreto.read.readbook.fragment.Me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.adapter.TableViewPagerAdapter;
import com.obreto.read.readbook.bean.Order;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.wedgets.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OrderFragmentActivity extends BaseFragment {

    private List<Fragment> fragmentList;
    private List<String> stringList;
    private TableViewPagerAdapter tableViewPagerAdapter;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private Order orderStatus;
    /**
     * Set before the first request, so a later visibility change can't start a second one and
     * append duplicate tabs.
     */
    private boolean mHasLoadedOnce = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stringList = new ArrayList<>();
        fragmentList = new ArrayList<>();

    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_order_info_me, container, false);
    }

    @Override
    public void builderView(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.news_tab);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.vp_id);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // setUserVisibleHint can arrive before the fragment is attached; getActivity() is then
            // null and loading waits for onActivityCreated.
            if (getActivity() != null && !mHasLoadedOnce && tableViewPagerAdapter == null) {
                mHasLoadedOnce = true;
                loadData();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the current hint once the activity exists, covering a fragment that was made
        // visible before it had a host.
        setUserVisibleHint(getUserVisibleHint());
    }

    /**
     * Both tab setters need builderView to have run, since tabLayout is null before that.
     */
    protected void setTabGravity(int gravity) {
        tabLayout.setTabGravity(gravity);
    }

    protected void setTabMode(int mode) {
        tabLayout.setTabMode(mode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void initViewPagerFragment(List<Fragment> fragmentList, List<String> stringList) {
        // Title 0 is fixed as 全部 and server status i goes to title i + 1; with seven statuses the
        // list holds eight titles.
        stringList.add(0, "全部");
        for (int i = 0; i < orderStatus.getDataList().size(); i++)
            stringList.add(i + 1, orderStatus.getDataList().get(i).getName());
        // first tab lists every order; each following tab gets a fixed status code
        fragmentList.add(OrderInfomeFragment.newInstance(OrderInfomeFragment.LoadType.ALL, "全部"));
        // Reads status entries 0 through 6 by position, so the response must hold at least seven
        // of them or get throws IndexOutOfBoundsException. Each page takes the name at the same
        // index as its title.
        fragmentList.add(OrderInfomeFragment.newInstance(OrderInfomeFragment.LoadType.UN_PAY, orderStatus.getDataList().get(0).getName()));
        fragmentList.add(OrderInfomeFragment.newInstance(OrderInfomeFragment.LoadType.UN_SEND, orderStatus.getDataList().get(1).getName()));
        fragmentList.add(OrderInfomeFragment.newInstance(OrderInfomeFragment.LoadType.SEND, orderStatus.getDataList().get(2).getName()));
        fragmentList.add(OrderInfomeFragment.newInstance(OrderInfomeFragment.LoadType.UNJUDGE, orderStatus.getDataList().get(3).getName()));
        fragmentList.add(OrderInfomeFragment.newInstance(OrderInfomeFragment.LoadType.SUCCECE, orderStatus.getDataList().get(4).getName()));
        fragmentList.add(OrderInfomeFragment.newInstance(OrderInfomeFragment.LoadType.CLOSE, orderStatus.getDataList().get(5).getName()));
        fragmentList.add(OrderInfomeFragment.newInstance(OrderInfomeFragment.LoadType.RETURN, orderStatus.getDataList().get(6).getName()));

    }

    public void loadData() {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("----------orderinfo?????????-" + responseInfo);
                orderStatus = JSONParseUtil.parseObject(responseInfo, Order.class);
                initViewPagerFragment(fragmentList, stringList);
                // The adapter is built only after both lists are filled; getChildFragmentManager
                // keeps the pages under this fragment.
                tableViewPagerAdapter = new TableViewPagerAdapter(getChildFragmentManager(), fragmentList, stringList);
                viewPager.setAdapter(tableViewPagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabsFromPagerAdapter(tableViewPagerAdapter);
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        // The request sends no parameters, so the status list does not depend on the member id.
        asyncTask.get("/mobile_data/order_status", requestParams);
        L.e("-----------/mobile_data/order_status", requestParams);
    }
}
