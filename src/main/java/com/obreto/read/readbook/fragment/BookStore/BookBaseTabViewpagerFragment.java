/*
 * Builds a two-tab store screen in which a TabLayout is bound to a ViewPager holding a book page
 * and a film page. The pages are created lazily on the first visible hint after the views are
 * bound. builderView binds the views and sets mHasLoadedOnce, then setUserVisibleHint, also
 * replayed from onActivityCreated, calls loadData while the adapter is still null. Selecting a tab
 * caches its position and sets type, which the right icon forwards to SearchBookActivity. The
 * filter icon opens a popup whose first two rows broadcast "com.yy.cn.select" with a sort value,
 * which the film page's receivers listen for.
 */
package com.obreto.read.readbook.fragment.BookStore;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.syletro.core.utils.DensityUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.L;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.BookStore.SearchBookActivity;
import com.obreto.read.readbook.adapter.TableViewPagerAdapter;
import com.obreto.read.readbook.core.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BookBaseTabViewpagerFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab titles, index-aligned with fragmentList, both filled by initViewPagerFragment and handed
     * to the adapter.
     */
    private List<String> stringList;
    private List<Fragment> fragmentList;
    private TableViewPagerAdapter tableViewPagerAdapter;
    /**
     * Set only by builderView, so setUserVisibleHint can tell the views are bound.
     */
    private boolean mHasLoadedOnce=false;
    /**
     * Written only by the tab selection listener, so it stays null until a tab is selected and the
     * search intent then carries null.
     */
    private String type;
    private BroadcastReceiver mReceiver;
    private ImageView imageView;
    private ImageView imgSearch;
    /**
     * Created on the first showPopuWindow call and reused afterwards.
     */
    private PopupWindow popupWindow;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The lists are created here, before any view exists, because loadData appends to them
        // rather than recreating them.
        super.onCreate(savedInstanceState);
        stringList = new ArrayList<>();
        fragmentList = new ArrayList<>();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_book, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads only when visible, attached, views bound and adapter not yet built, so the pages
        // are added once; a later return finds a non-null adapter and skips.
        super.setUserVisibleHint(isVisibleToUser);
        //没初始化为空
        if (isVisibleToUser && getActivity() != null && mHasLoadedOnce && this.tableViewPagerAdapter == null) {
            mHasLoadedOnce = true;
            loadData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the current hint now that getActivity is non-null, so a fragment that was
        // already visible before attaching still loads.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public void builderView(View rootView) {
        mHasLoadedOnce=true;
        tabLayout = rootView.findViewById(R.id.tb_id);
        viewPager=rootView.findViewById(R.id.vp_id);
        imageView=rootView.findViewById(R.id.right_id);
        // The icon starts hidden, but its click listener is still set below.
        imageView.setVisibility(View.INVISIBLE);
        imgSearch=rootView.findViewById(R.id.right_sx_id);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),
                        SearchBookActivity.class);
                intent.putExtra("type",type);
                getActivity().startActivity(intent);
            }
        });

    }

    public void loadData() {
        // Must run before the adapter is built, since the adapter receives these same lists.
        initViewPagerFragment(fragmentList, stringList);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        tableViewPagerAdapter=new TableViewPagerAdapter(getChildFragmentManager(),fragmentList,stringList);
        viewPager
                .setAdapter(tableViewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopuWindow();
            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                L.e(tab.getPosition() + "???????????????tabposition");

                // Passes the selected position as a string, together with "tab", to
                // FileLocalCache.
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, String.valueOf(tab.getPosition()), "tab");
                String[] cannerid = new String[]{"myBook", "myMedia"};

                // Maps position 0 to "myBook" and 1 to "myMedia"; any other position leaves type
                // unchanged.
                for (int j = 0; j < cannerid.length; j++) {
                    if (tab.getPosition() == j) {
                        type = cannerid[j];
                        L.e(type + "cannerid");
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Rebuilds the tabs from the adapter's titles after the listener is attached.
        tabLayout.setTabsFromPagerAdapter(tableViewPagerAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    protected void setTabMode(int mode) {
        // Requires builderView to have bound tabLayout first.
        tabLayout.setTabMode(mode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        L.e("----------------------->>.");
    }

    /**
     * 添加tab信息和fragment到list中
     *
     * @param fragmentList
     * @param stringList
     */
    public void initViewPagerFragment(List<Fragment> fragmentList, List<String> stringList) {
        // names and fragments are parallel arrays; the loop walks names.length, so both must have
        // the same length.
        String[] names = new String[]{
                "图书","影音"
        };
        Fragment[] fragments = new Fragment[]{

                BookHomeFragmentActivity.newInstance(),BookHomeFilmFragmentActivity.newInstance()

        };
        for (int i = 0; i < names.length; i++) {
            stringList.add(names[i]);
            fragmentList.add(fragments[i]);
        }
    }

    public void showPopuWindow(){
        View view=View.inflate(getActivity(),R.layout.activity_popuwindow,null);
        if(popupWindow==null){
            // Takes 40% of the first value from DensityUtil.getDisplay, truncated to int; for
            // example, 1080 gives 432.
            int screnwidth=(int)(DensityUtil.getDisplay(getActivity())[0]*0.4);
            // The final true makes the popup focusable; with the background set below, a touch
            // outside closes it.
            popupWindow=new PopupWindow(view,screnwidth,ViewGroup.LayoutParams.WRAP_CONTENT,true);
            popupWindow.setAnimationStyle(R.style.popupwindow_anim);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setTouchable(true);
        }
        popupWindow.showAsDropDown(imgSearch);
        // Sends sort value "name" to every receiver of "com.yy.cn.select", such as the film page,
        // which reloads its list with that sort.
        view.findViewById(R.id.rt_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.yy.cn.select");
                intent.putExtra("value", "name");
                getActivity().sendBroadcast(intent);
                popupWindow.dismiss();
            }
        });
        // Same broadcast as the first row, but with sort value "author".
        view.findViewById(R.id.rt1_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.yy.cn.select");
                intent.putExtra("value", "author");
                getActivity().sendBroadcast(intent);
                popupWindow.dismiss();
            }
        });
        // The last two rows only close the popup.
        view.findViewById(R.id.rt2_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.rt3_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

}
