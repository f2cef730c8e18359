/*
 * Fetches the store's channel list from the server, turns each channel into one tab and one child
 * page, and on each tab selection loads that channel's H5 page into one shared WebView and
 * broadcasts which channel was picked. Pages in that WebView call back through a JavaScript bridge
 * with a JSON payload whose type field chooses the screen to open. Most choices first send a
 * page-view log. Book, magazine, video and music choices first fetch product detail, cache it to a
 * local file and then start the detail activity. A failed main-frame load swaps an error view in
 * front of the WebView until the user retries.
 */
package com.obreto.read.readbook.fragment.Store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.obreto.read.readbook.bean.StoreType;
import com.obreto.read.readbook.bean.Videoinfo;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.fragment.Information.StoreFragment;
import com.obreto.read.readbook.wedgets.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The fetch starts only once, the first time the fragment is visible with an activity attached;
 * the tab listener then reads the parsed channel list stored in storeType.
 */
public class BaseTabViewpagerFragment extends BaseFragment {

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    /**
     * Tab titles and child pages are parallel lists: index i in both belongs to channel i of
     * storeType, and both are filled only by a successful channel response.
     */
    private List<String> stringList;
    private List<Fragment> fragmentList;

    /**
     * Stays null until the first channel response succeeds; setUserVisibleHint treats null as
     * "tabs not built yet".
     */
    private TableViewPagerAdapter tableViewPagerAdapter;

    /**
     * Parsed channel response; the tab listener indexes its data list by tab position, so it must
     * hold the same channels the tabs were built from.
     */
    private StoreType storeType;

    private String input = "";
    /**
     * One WebView is shared by every tab; initWebView reconfigures it and loads a new page on each
     * selection.
     */
    public WebView webView;
    private boolean isFirst = false;


    //初始化变量
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so the asynchronous success callback always has
        // lists to append to.
        stringList = new ArrayList<>();
        fragmentList = new ArrayList<>();
    }

    //解析布局
    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold the ids that builderView casts: a TabLayout, a NoScrollViewPager, a
        // WebView and two RelativeLayouts.
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    //绑定布局
    @Override
    public void builderView(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tb_id);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.vp_id);
        webView = (WebView) rootView.findViewById(R.id.web_id);
        // loading_over is hidden once a page finishes; errow is shown when the network flag is off
        // at first load.
        loading_over = (RelativeLayout) rootView.findViewById(R.id.loading_over);
        errow = (RelativeLayout) rootView.findViewById(R.id.online_error_btn_retry);
    }

    /**
     * True means the channel fetch has not started yet; it is cleared as soon as loadData is
     * called, so later visibility changes never fetch again.
     */
    private boolean mHasLoadedOnce = true;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getActivity() must be non-null because loadData wraps getAbstractActivity() in
        // Objects.requireNonNull and would throw otherwise.
        if (isVisibleToUser && getActivity() != null && mHasLoadedOnce) {
            //只在首次可见时加载一次
            if(tableViewPagerAdapter == null){
                mHasLoadedOnce = false;
                loadData();
                // NetWorkUtil.NETWORK is read once at this moment; when it is false the request
                // has still been sent, but the error layout replaces the WebView.
                if (!NetWorkUtil.NETWORK) {
                    errow.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The pager may call setUserVisibleHint before the fragment is attached, when
        // getActivity() is null and the load is skipped; replaying the current hint here lets that
        // first load happen once an activity exists.
        setUserVisibleHint(getUserVisibleHint());

    }

    /**
     * Passes straight through to the TabLayout, so it may be called only after builderView has
     * assigned tabLayout.
     */
    protected void setTabGravity(int type) {
        tabLayout.setTabGravity(type);
    }

    protected void setTabMode(int type) {
        tabLayout.setTabMode(type);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Sends a GET with no parameters for the channel list; the tabs, child pages and tab listener
     * are all built inside the success callback.
     */
    public void loadData() {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                //请求成功则返回返回值。

                //因为该接口返回值为对象，所以使用JSONParseUtil来解析

                storeType = JSONParseUtil.parseObject(responseInfo, StoreType.class);

                L.e(responseInfo + "商城");
                // Each channel adds its name as a tab title and a StoreFragment built from its
                // url, in server order; three channels give three tabs and three pages at
                // positions 0 to 2.
                for (int i = 0; i < storeType.getDataList().size(); i++) {
                    stringList.add(storeType.getDataList().get(i).getName());
                    fragmentList.add(StoreFragment.newInstance(storeType.getDataList().get(i).getUrl()));
                }


                // Uses the child fragment manager because the pages are nested inside this
                // fragment.
                tableViewPagerAdapter = new TableViewPagerAdapter(getChildFragmentManager(), fragmentList, stringList);
                viewPager.setAdapter(tableViewPagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                // The listener moves the pager itself with setCurrentItem at the end, so the tab
                // and page stay in step whichever listener the TabLayout keeps.
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // The loop only finds the entry whose index equals the tab position: with
                        // four channels and tab 2 selected, only i == 2 runs the body.
                        for (int i = 0; i < storeType.getDataList().size(); i++) {
                            if (tab.getPosition() == i) {
                                currentIndex = i;
                                // The broadcast carries the channel's name, type and position
                                // under the keys "cehua", "type" and "position", with the action
                                // string set below, for any receiver registered for it.
                                Intent intent1 = new Intent();
                                intent1.setAction("com.yy.cn.cehua");
                                intent1.putExtra("cehua", storeType.getDataList().get(i).getName());
                                intent1.putExtra("type", storeType.getDataList().get(i).getType());
                                intent1.putExtra("position",i);
                                L.e(storeType.getDataList().get(i).getType() + " ?????????type");
                                // The WebView is reloaded with this channel's page before the
                                // broadcast goes out.
                                initWebView(storeType.getDataList().get(i).getUrl());
                                getActivity().sendBroadcast(intent1);
                            }
                        }
                        viewPager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                // Rebuilds the tab views from the adapter's titles, which are the names in
                // stringList.
                tabLayout.setTabsFromPagerAdapter(tableViewPagerAdapter);

            }

            // Failures are ignored: no tabs are built and the adapter stays null.
            @Override
            public void exception() {
            }
        };
        RequestParams requestParams = new RequestParams();

        //传入主接口和参数（两个参数）
        asyncTask.get("/mobile_data/store_channel", requestParams);
    }

    /**
     * Position of the last selected tab, written by the tab listener.
     */
    private int currentIndex;

    /**
     * Runs on every tab selection. It enables JavaScript and DOM storage for the H5 page and the
     * bridge, and fits the page to the screen width through the wide viewport and overview mode.
     */
    private void initWebView(String urlm) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        /* 启用DOM存储 */
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);//隐藏水平滚动条
        webView.setVerticalScrollbarOverlay(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The page address is a fixed base path with the channel's url value appended.
        webView.loadUrl("http://www.bookstore.example//mobile_h5/" + urlm);
        L.e("？？？？？？？？？？？http://www.bookstore.example//mobile_h5/" + urlm);
        // A new client and a new bridge object are installed on each call, replacing those from
        // the previous selection.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading cover on every finished load, including reloads and error
                // pages.
                loading_over.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a main-frame failure shows the error page; a failed image or script inside
                // the page leaves it as it is.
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
                        // If no installed app handles the link's scheme, ActivityNotFoundException
                        // is caught and the link is dropped after a log line.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        L.e("no activity for " + url);
                    }
                }
                return true;
            }
        });
        // Pages call the bridge as test.h5CallAppAnd2And3(json); only methods marked
        // @JavascriptInterface are reachable from script.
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

    private RelativeLayout loading_over, errow;


    /**
     * Keeps only the last child of the WebView's parent, then inserts the error view at index 0
     * filling the parent. The parent must be a RelativeLayout or the cast throws. On a second call
     * the earlier error view sits at index 0, so it is removed before being added again, which
     * avoids duplicates.
     */
    protected void showErrorPage() {
        RelativeLayout webParentView = (RelativeLayout) webView.getParent();
        initErrorPage();
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, lp);

        mIsErrorPage = true;
    }

    /**
     * Inflates the error view only once and keeps it in mErrorView for every later error.
     */
    protected void initErrorPage() {
        if (mErrorView == null) {
            mErrorView = View.inflate(getActivity(), R.layout.activity_url_error, null);

            RelativeLayout button = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);

            button.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    ((ViewGroup) webView.getParent()).removeView(mErrorView);
                    mIsErrorPage = false;
                    webView.reload();
                }
            });
            mErrorView.setOnClickListener(null);
        }
    }

    /**
     * True while the error view is inserted; set by showErrorPage and cleared by retry.
     */
    boolean mIsErrorPage;
    private View mErrorView;

    /**
     * Bridge object given to the WebView; its annotated methods are called by the WebView on a
     * background thread, not the UI thread.
     */
    class Test {

        private Context mContext;

        //构造函数
        public Test(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void h5CallAppAnd2And3(String response) {
            L.e(response + "store???????????????");
            BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            if (bookInfo.getType().equals("bookDel")) {
                // loadPV receives the node id as both typeId and nodeId; the second argument is
                // the resource kind sent to the log.
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                loadBookData(bookInfo);

            } else if (bookInfo.getType().equals("themeBookDel")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                Intent intent = new Intent(mContext, ThemeActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);

            } else if (bookInfo.getType().equals("listDel") || bookInfo.getType().equals("themeBookList") || bookInfo.getType().equals("huiList")) {
                loadPV(bookInfo.getId(), "book", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                Intent intent = new Intent(mContext, StoreListActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);

            } else if (bookInfo.getType().equals("newsDel")) {

                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("newsDelC")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("videoDel")) {
                // 视频

                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                L.e(response + "vedio???????????");

                // Video types go through loadData(BookInfo), which opens the video screen only
                // after the detail request succeeds.
                loadData(bookInfo);

            }else if (bookInfo.getType().equals("video3Del")) {
                // 视频

                loadPV(bookInfo.getId(), "video", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                L.e(response + "vedio???????????");

                loadData(bookInfo);

            } else if (bookInfo.getType().equals("famousZhuan")) {
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("special") || bookInfo.getType().equals("publish") || bookInfo.getType().equals("specialDel") || bookInfo.getType().equals("readDel")) {
                // 专栏
                loadPV(bookInfo.getId(), "special", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("leaderZhuan") || bookInfo.getType().equals("leaderBook") || bookInfo.getType().equals("rank")) {
                //领导人书架专栏
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                L.e("领导人书架...." + bookInfo.getUrl());
                intent.putExtra("book", bookInfo);
                startActivity(intent);

            } else if (bookInfo.getType().equals("read")) {
                //关于读书会  读书会的点击事件

                loadPV(bookInfo.getId(), "topic", bookInfo.getNodeId(), (bookInfo.getNodeId()));


                Intent intent = new Intent(mContext, ReaderHuiActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);


            } else if (bookInfo.getType().equals("famousDel") || bookInfo.getType().equals("leaderDel")) {
                // 名家专栏、领导人专栏点击进入的总页面

                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                Intent intent = new Intent(mContext, MingjzlInfoActivity.class);
                intent.putExtra("book", bookInfo);
                // The "name" extra is one of two fixed titles: one for famousDel and the other for
                // leaderDel.
                if (bookInfo.getType().equals("famousDel")) {
                    intent.putExtra("name", "名家专栏");
                } else {
                    intent.putExtra("name", "领导专栏");
                }
                startActivity(intent);
            } else if (bookInfo.getType().equals("specialDel")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("famousList") || bookInfo.getType().equals("leadList") || bookInfo.getType().equals("listDel")) {
                loadPV(bookInfo.getId(), "specialNode", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                Intent intent = new Intent(mContext, FamoiusListActivity.class);
                intent.putExtra("book", bookInfo);
                intent.putExtra("name", bookInfo.getName());
                startActivity(intent);
            } else if (bookInfo.getType().equals("readDel")) {
                loadPV(bookInfo.getId(), "article", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);

            } else if (bookInfo.getType().equals("ad") || bookInfo.getType().equals("huiDel")) {
                // Ad and huiDel types open AdActivity directly, with no page-view log.
                Intent intent = new Intent(mContext, AdActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("magazineDel")) {

                loadPV(bookInfo.getId(), "magazine", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                // Magazines share the book detail flow, so they land on BookinfoActivity1.
                loadBookData(bookInfo);

            } else if (bookInfo.getType().equals("musicDel")) {
                // 音频

                loadPV(bookInfo.getId(), "music", bookInfo.getNodeId(), (bookInfo.getNodeId()));
                L.e(response + "vedio???????????");

                loadData(bookInfo);

            }

        }
    }

    /**
     * Overload of loadData for a single item. It requests product detail by id, caches the parsed
     * Videoinfo under the key "vedio" in the system cache directory, and only then starts
     * VedioinfoActivity with the BookInfo as the "book" extra. A failed request only shows a
     * toast.
     */
    private void loadData(final BookInfo bookInfo) {

        CoreActivity.AsyncTask asyncTask =

                Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
                    @Override
                    public void loadSuccess(String responseInfo) {
                        //请求成功则返回返回值。
                        L.e("------------------------>" + responseInfo);
                        //因为该接口返回值为对象，所以使用JSONParseUtil来解析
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
        // user_id is sent only when a member id is set, so a guest gets the same request without
        // it.
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE))
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        //传入主接口和参数（两个参数）
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }
    /**
     * Same detail request and cache key as loadData(BookInfo), but opens SanFenPActivity on
     * success.
     */
    private void loadData3(final BookInfo bookInfo) {

        CoreActivity.AsyncTask asyncTask =

                Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
                    @Override
                    public void loadSuccess(String responseInfo) {
                        //请求成功则返回返回值。
                        L.e("------------------------>" + responseInfo);
                        //因为该接口返回值为对象，所以使用JSONParseUtil来解析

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
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE))
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        //传入主接口和参数（两个参数）
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }

    /**
     * Requests product detail and parses it as BookDetelInfo. A null parse result means no
     * navigation and no message. Otherwise it caches the result under the key "mm" and starts
     * BookinfoActivity1.
     */
    private void loadBookData(final BookInfo bookInfo) {

        CoreActivity.AsyncTask asyncTask =

                Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
                    @Override
                    public void loadSuccess(String responseInfo) {
                        //因为该接口返回值为对象，所以使用JSONParseUtil来解析
                        BookDetelInfo lastViewInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                        if (lastViewInfo != null) {
                            L.e("------------------------>" + responseInfo);
                            BookDetelInfo bookDetelInfo = JSONParseUtil.parseObject(responseInfo, BookDetelInfo.class);
                            FileLocalCache.setSerializableData(CoreConstants.CACHE_DIR_SYSTEM, bookDetelInfo, "mm");
                            Intent intent = new Intent(getActivity(), BookinfoActivity1.class);
                            intent.putExtra("book", bookInfo);
                            startActivity(intent);
                        }


                    }

                    @Override
                    public void exception() {
                        T.showLong(getActivity(), "登陆成功，才能查看详情哟！");
                    }
                };
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", bookInfo.getId());
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE))
            requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        //传入主接口和参数（两个参数）
        asyncTask.get("/mobile_data/store_product_detail", requestParams);
    }


    /**
     * Page-view log sent as a background request; both outcomes are ignored. source is always
     * "android" and resourceId is always sent, while the other three are added only when
     * TextUtil.isEmpty reports them non-empty. For example, loadPV("42", "book", "", "") sends
     * only source, resourceId and resourceType.
     */
    private void loadPV(String resourceId, String resourceType, String typeId, String nodeId) {
        CoreActivity.AsyncTask asyncTask =

                Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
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
        if (!TextUtil.isEmpty(resourceType)) {
            requestParams.put("resourceType", resourceType);
        }
        if (!TextUtil.isEmpty(typeId)) {
            requestParams.put("typeId", typeId);
        }

        if (!TextUtil.isEmpty(nodeId)) {
            requestParams.put("nodeId", nodeId);
        }
        //传入主接口和参数（两个参数）
        asyncTask.get("/mobile_data/pv_log", requestParams);
    }

}
