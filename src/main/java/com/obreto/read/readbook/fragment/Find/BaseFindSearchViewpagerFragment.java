/*
 * Shows a row of discovery channel tabs over a pager, with a shared WebView that loads each
 * channel's H5 page or a search result, and turns calls from that page into native screens. The
 * first time the fragment is visible, loadData fetches the channel list, and initViewPagerFragment
 * builds titles and pages from it. The adapter and a tab listener are then installed. Tab
 * selection and the search broadcast both build a URL from currentTabIndex and input, then call
 * initWebView. The receiver is registered in onResume and unregistered in onPause. Page scripts
 * call test.h5CallAppAnd2And3 with JSON whose type picks a page-view log, an optional detail fetch
 * and the activity to open.
 */
package com.obreto.read.readbook.fragment.Find;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.NetWorkUtil;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Find.ReaderHuiActivity;
import com.obreto.read.readbook.activity.Information.InformationDetail;
import com.obreto.read.readbook.activity.Store.AdActivity;
import com.obreto.read.readbook.activity.Store.BookinfoActivity1;
import com.obreto.read.readbook.activity.Store.FamoiusListActivity;
import com.obreto.read.readbook.activity.Store.MingjzlActivity;
import com.obreto.read.readbook.activity.Store.MingjzlInfoActivity;
import com.obreto.read.readbook.activity.Store.SanFenPActivity;
import com.obreto.read.readbook.activity.Store.StoreListActivity;
import com.obreto.read.readbook.activity.Store.ThemeActivity;
import com.obreto.read.readbook.activity.Store.VedioinfoActivity;
import com.obreto.read.readbook.adapter.TableViewPagerAdapter;
import com.obreto.read.readbook.bean.BookDetelInfo;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.bean.findbean;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.fragment.Information.StoreFragment;
import com.obreto.read.readbook.wedgets.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Subclasses can adjust tab layout through setTabGravity and setTabMode once builderView has
 * assigned tabLayout.
 */
public class BaseFindSearchViewpagerFragment extends BaseFragment {


    private TableViewPagerAdapter tableViewPagerAdapter;
    private List<String> stringList;//Fragment的title的集合
    private List<Fragment> fragmentList;//Fragment的集合
    /**
     * Stays null until the channel request succeeds; the search receiver returns early while it is
     * null.
     */
    private findbean discoveryChannels;
    /**
     * Index into the channel data list, set on tab selection; it starts at 0, so a search before
     * any tab is selected uses the first channel.
     */
    private int currentTabIndex;
    /**
     * Static, so every instance shares one reference; the receiver tears it down and reassigns it,
     * and initWebView, the error page and the bridge all read it.
     */
    public static WebView webView;
    /**
     * Last text received by broadcast; empty means "load the channel page", anything else means
     * "load a search for it".
     */
    private String input = ""; // 搜索框中用户输入的数据
    private RelativeLayout loading_over;
    private RelativeLayout errow;
    private boolean flag;
    /**
     * Set true by the first broadcast and not reset anywhere in this class; tab switches only load
     * search URLs once it is true and input is non-empty.
     */
    private boolean isSearchMode = false;
    private InputMethodManager imm;
    private View mErrorView;
    /**
     * True while the error view is inserted into the WebView's parent, cleared by the retry
     * button.
     */
    boolean mIsErrorPage;
    /**
     * Ensures loadData runs at most once per instance, even when the request fails.
     */
    private boolean mHasLoadedOnce = false;
    /**
     * Kept in a field so onPause unregisters the same instance that onResume registered.
     */
    private BroadcastReceiver searchReceiver;

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created once per instance; initViewPagerFragment only appends to them, so
        // a second channel load would duplicate tabs, which mHasLoadedOnce prevents.
        flag = false;
        stringList = new ArrayList<>();
        fragmentList = new ArrayList<>();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_serch, container, false);
    }

    @Override
    public void builderView(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tb_id);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.vp_id);
        webView = (WebView) rootView.findViewById(R.id.web_id);
        loading_over = (RelativeLayout) rootView.findViewById(R.id.loading_over);
        errow = (RelativeLayout) rootView.findViewById(R.id.online_error_btn_retry);
        // Kept for the bridge, which hides the keyboard before navigating.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager can call this before the fragment is attached, so the activity check skips
        // those calls. onActivityCreated replays the hint once the views exist, and the flag and
        // adapter checks stop a second load.
        if (isVisibleToUser && getActivity() != null && !mHasLoadedOnce && tableViewPagerAdapter == null) {
            mHasLoadedOnce = true;
            loadData();
            // NetWorkUtil.NETWORK is a static flag read at this moment; when it is false the retry
            // layout replaces the WebView, but the request above has still been sent.
            if (!NetWorkUtil.NETWORK) {
                errow.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 实现viewpager+fragment的懒加载功能
        setUserVisibleHint(getUserVisibleHint());
    }

    /**
     * Uses tabLayout, so this is only valid after builderView.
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
        L.e("----------------------->>.");
    }

    // 根据频道数据填充标题和Fragment
    public void initViewPagerFragment(List<Fragment> fragmentList, List<String> stringList) {
        // Requires discoveryChannels to be set. Titles and pages are added in the same order, so
        // tab i, page i and channel i all match; an empty data list gives an empty pager.
        for (int i = 0; i < discoveryChannels.getDataList().size(); i++) {
            stringList.add(discoveryChannels.getDataList().get(i).getName());
            fragmentList.add(StoreFragment.newInstance(discoveryChannels.getDataList().get(i).getUrl()));
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // requireNonNull throws if the fragment is not attached to an activity that
        // getAbstractActivity can return.
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "资讯");
                // The pager is built only after parsing, so tabs never exist without
                // discoveryChannels.
                discoveryChannels = JSONParseUtil.parseObject(responseInfo, findbean.class);
                initViewPagerFragment(fragmentList, stringList);
                tableViewPagerAdapter = new TableViewPagerAdapter(getChildFragmentManager(), fragmentList, stringList);
                viewPager.setAdapter(tableViewPagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                        // Only the iteration whose index equals the tab position acts. Example:
                        // selecting the third tab sets currentTabIndex to 2; with empty input it
                        // loads the base path plus channel 2's url. With input "abc" in search
                        // mode it loads search.do?type=<channel 2 id>&title=abc, except that the
                        // channel named by the literal below uses type=read.
                        for (int i = 0; i < discoveryChannels.getDataList().size(); i++) {
                            if (tab.getPosition() == i) {
                                currentTabIndex = i;
                                L.e(discoveryChannels.getDataList().get(i).getType() + "cannerid");
                                if (TextUtil.isEmpty(input)) {
                                    initWebView("http://www.dyz100.net//mobile_h5/" + discoveryChannels.getDataList().get(i).getUrl());
                                } else {
                                    if (isSearchMode) {
                                        if (discoveryChannels.getDataList().get(currentTabIndex).getName().equals("读书会")) {
                                            initWebView("http://www.dyz100.net//mobile_h5/" + "search.do?" +
                                                    "type=read" + "&title=" + Uri.encode(input));
                                        } else {
                                            initWebView("http://www.dyz100.net//mobile_h5/" + "search.do?" +
                                                    "type=" + discoveryChannels.getDataList().get(currentTabIndex).getChannel_id() + "&title=" + Uri.encode(input));

                                        }
                                    }
                                }

                            }

                        }

                        // Moving the pager here keeps the page in step with the tab after this
                        // listener is set.
                        viewPager.setCurrentItem(tab.getPosition());

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                // Rebuilds the tab list from the adapter's titles after the listener is attached.
                tabLayout.setTabsFromPagerAdapter(tableViewPagerAdapter);
            }


            @Override
            public void exception() {

            }
        };

        RequestParams requestParams = new RequestParams();
        // GET with no parameters. On success the pager setup above runs; on failure nothing
        // happens, so the pager stays empty and mHasLoadedOnce blocks any retry.
        asyncTask.get("/mobile_data/discovery_channel", requestParams);
        L.e("-----------/mobile_data/discovery_channel", requestParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is registered on every resume and paired with the unregister in onPause.
        broadFind();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(searchReceiver);
    }

    /**
     * 接收搜索广播
     */
    public void broadFind() {

        // Listens for the action string below; the search text arrives in the "input" extra, and a
        // missing extra leaves input null.
        getActivity().registerReceiver(searchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                input = intent.getStringExtra("input");
                L.e("BaseFindSearchViewPager=====" + input);
                if (discoveryChannels == null) {
                    return; // the channels have not arrived yet: nothing to search in
                }
                //销毁WebView
                flag = true;
                // The WebView is stopped, cleared, blanked and its timers paused, then fetched
                // again by id from the fragment's view. pauseTimers is global to all WebViews in
                // the process, so resumeTimers must follow. getView is only reached between
                // onResume and onPause, while the view exists.
                if (flag) {
                    if (webView != null) {
                        webView.stopLoading();
                        webView.clearHistory();
                        webView.clearCache(true);
                        webView.loadUrl("about:blank");
                        webView.pauseTimers();
                        webView = null;
                    }
                    webView = (WebView) getView().findViewById(R.id.web_id);
                    webView.resumeTimers();
                }
                // Set before the URL choice so the branch below and later tab switches treat
                // non-empty input as a search.
                isSearchMode = true;
                // Same URL rule as the tab listener, applied to the tab already selected instead
                // of a newly selected one.
                if (TextUtil.isEmpty(input)) {
                    initWebView("http://www.dyz100.net//mobile_h5/" + discoveryChannels.getDataList().get(currentTabIndex).getUrl());
                } else {
                    if (isSearchMode) {
                        if (discoveryChannels.getDataList().get(currentTabIndex).getName().equals("读书会")) {
                            initWebView("http://www.dyz100.net//mobile_h5/" + "search.do?" +
                                    "type=read" + "&title=" + Uri.encode(input));
                        } else {
                            initWebView("http://www.dyz100.net//mobile_h5/" + "search.do?" +
                                    "type=" + discoveryChannels.getDataList().get(currentTabIndex).getChannel_id() + "&title=" + Uri.encode(input));
                        }
                    }
                }

            }
        }, new IntentFilter("com.yy.cn.find.serch"));
    }

    /**
     * On each call it reapplies the settings, starts the load, then installs a new client and
     * bridge object, replacing the previous ones.
     */
    private void initWebView(String urlm) {

        WebSettings webSettings = webView.getSettings();//实例化WebSettings
        webSettings.setDefaultTextEncodingName("UTF-8");//避免中文乱码
        // JavaScript must be on for the page to reach the "test" bridge added at the end.
        webSettings.setJavaScriptEnabled(true);//设置WebView属性，能够执行Javascript脚本
        webSettings.setDomStorageEnabled(true);// 设置DOM storage API 是否开启
        webView.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 设置渲染优先级
        webView.setHorizontalScrollBarEnabled(false);// 关闭滚动条
        webView.setVerticalScrollbarOverlay(true);// 设置滚动条的样式
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);// 设置滚动条在WebView外侧

        webView.loadUrl(urlm);
        L.e("？？？？？？？？？？？http://www.dyz100.net//mobile_h5/" + urlm);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                L.e("baseFind=====onPageFinished  " + url);
                // The loading overlay is hidden on page finish and again on history updates,
                // whichever comes first.
                loading_over.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is only called on API 23 and later. Only main-frame failures swap
                // in the error page; failed images or scripts are ignored.
                if (request.isForMainFrame()) {
                    showErrorPage();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The app's own pages stay in this WebView (they get the bridge); any other link goes
                // to the system.
                if (isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        L.e("no activity for " + url);
                    }
                }
                // Returning true stops the WebView loading the link itself. Same-origin links are
                // reloaded here explicitly, and other links go to an ACTION_VIEW intent. If no app
                // handles the intent, the link is only logged and dropped.
                return true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                L.e("baseFind=====doUpdateVisitedHistory  " + url);
                loading_over.setVisibility(View.GONE);

            }

        });
        // Exposes a Test instance to page scripts as window.test; only its @JavascriptInterface
        // methods are callable.
        webView.addJavascriptInterface(new Test(getActivity()), "test");
    }

    private boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        // The page itself comes from its own server; links on that server are its own pages.
        Uri base = Uri.parse(String.valueOf(webView.getUrl()));
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    /**
     * 断网 or 连接不上
     */
    protected void showErrorPage() {

        // Requires the WebView's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout webParentView = (LinearLayout) webView.getParent();

        initErrorPage();//初始化自定义页面

        // Removes children from the front until one remains, then puts the error view first at
        // full size. Example: children [A, B, C] become [error, C].
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }

    protected void initErrorPage() {
        if (mErrorView == null) {
            mErrorView = View.inflate(getActivity(), R.layout.activity_url_error, null);
            // The retry button is looked up inside the inflated error layout, not the fragment's
            // own layout.
            RelativeLayout button = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) webView.getParent()).removeView(mErrorView);
                    mIsErrorPage = false;
                    webView.reload();

                }
            });
            //重写errowPage页面的点击事件
            mErrorView.setOnClickListener(null);
        }
    }

    class Test {
        private Context mContext;

        public Test(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void h5CallAppAnd2And3(final String response) {
            L.e(response + "store???????????????");
            imm.hideSoftInputFromWindow(tabLayout.getWindowToken(), 0);
            final BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            if (bookInfo.getType().equals("bookDel")) {
                // book
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                // Book details are fetched and cached first; the book screen opens only when that
                // request succeeds.
                loadBookData(bookInfo);

            } else if (bookInfo.getType().equals("themeBookDel")) {
                //   专题目录
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, ThemeActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("listDel") || bookInfo.getType().equals("themeBookList") || bookInfo.getType().equals("huiList")) {
                //  book
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, StoreListActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("newsDel")) {
                //   article
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("newsDelC")) {
                //   article
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("videoDel")) {
                // video
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                // The one-argument loadData overload fetches video detail, not the channel list.
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("video3Del")) {
                // video
                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("famousZhuan")) {
                // specialNode
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("special") || bookInfo.getType().equals("publish") || bookInfo.getType().equals("specialDel") || bookInfo.getType().equals("readDel")) {
                //  special
                loadPV(bookInfo.getId(), "special", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("leaderZhuan") || bookInfo.getType().equals("leaderBook") || bookInfo.getType().equals("rank")) {
                // These types open the screen without a page-view log.
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                L.e("领导人书架...." + bookInfo.getUrl());
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("read")) {
                //  topic
                loadPV(bookInfo.getId(), "topic", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, ReaderHuiActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("famousDel") || bookInfo.getType().equals("leaderDel")) {
                //  specialNode
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlInfoActivity.class);
                intent.putExtra("book", bookInfo);
                // The "name" extra depends on which of the two matched types arrived.
                if (bookInfo.getType().equals("famousDel")) {
                    intent.putExtra("name", "名家专栏");
                } else {
                    intent.putExtra("name", "领导专栏");
                }
                startActivity(intent);
            } else if (bookInfo.getType().equals("specialDel")) {
                //  article
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("famousList") || bookInfo.getType().equals("leadList") || bookInfo.getType().equals("listDel")) {
                //  specialNode
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, FamoiusListActivity.class);
                intent.putExtra("book", bookInfo);
                // Here the "name" extra comes from the page's own data.
                intent.putExtra("name", bookInfo.getName());
                startActivity(intent);
            } else if (bookInfo.getType().equals("readDel")) {
                //  article
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("ad") || bookInfo.getType().equals("huiDel")) {
                //  ad
                Intent intent = new Intent(mContext, AdActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("magazineDel")) {
                //  article  book
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), bookInfo.getNodeId());
                loadBookData(bookInfo);
            }

        }

    }

    /**
     * Fetches product detail by id, stores the parsed Videoinfo in the system cache under "vedio",
     * then opens the video screen with the original BookInfo. The cache is written before
     * startActivity; a failed request only shows a long toast.
     */
    private void loadData(final BookInfo bookInfo) {

        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(getActivity(), VedioinfoActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);

            }


            @Override
            public void exception() {
                T.showLong(getActivity(), "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }

    // 视频
    private void loadData3(final BookInfo bookInfo) {

        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                Videoinfo videoinfo = JSONParseUtil.parseObject(responseInfo, Videoinfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, videoinfo, "vedio");
                Intent intent = new Intent(getActivity(), SanFenPActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);

            }

            @Override
            public void exception() {
                T.showLong(getActivity(), "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }

    // 书籍
    private void loadBookData(final BookInfo bookInfo) {

        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e("------------------------>" + responseInfo);
                BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");
                Intent intent = new Intent(getActivity(), BookinfoActivity1.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);

            }

            @Override
            public void exception() {
                T.showLong(getActivity(), "登陆成功，才能查看详情哟！");
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }

    /**
     * Page-view log sent without waiting for a result; both handlers are empty, so a failure is
     * silently ignored. source and resourceId are always sent, and the other three only when
     * non-empty. Example: loadPV("12", "book", "", "") sends source=android, resourceId=12,
     * resourceType=book.
     */
    private void loadPV(String resourceId, String resourceType, String typeId, String nodeId) {

        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
            }

            @Override
            public void exception() {
            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("source", "android");
        requestParams.put("resourceId", resourceId);
        if (!TextUtil.isEmpty(resourceType))
            requestParams.put("resourceType", resourceType);
        if (!TextUtil.isEmpty(typeId))
            requestParams.put("typeId", typeId);
        if (!TextUtil.isEmpty(nodeId))
            requestParams.put("nodeId", nodeId);
        asyncTask.get("/mobile_data/pv_log", requestParams);
    }
}
