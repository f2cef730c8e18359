/*
 * Fetches the list of news channels the first time the fragment becomes visible, builds one tab
 * and one child page per channel, and shows the selected channel's web page in a WebView.
 * Selecting a tab records the channel index, loads either that channel's page or, once a search
 * has run, a search page for that channel, and broadcasts the channel id. A receiver registered in
 * onResume and removed in onPause takes search text from another broadcast and reloads the WebView
 * with a search URL. Pages in the WebView call back through a JavaScript bridge, which logs a page
 * view and opens the matching detail screen, sometimes after fetching and caching product details
 * first.
 */
package com.obreto.read.readbook.fragment.Information;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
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
import com.obreto.read.readbook.bean.ZiXun;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.wedgets.NoScrollViewPager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 资讯
 *
 */

public class BaseZiXunViewpagerFragment extends BaseFragment {
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    /**
     * Parallel lists: index i of both comes from the same channel entry, so tab titles and pages
     * stay aligned. They are only appended to, and the guard in setUserVisibleHint lets loadData
     * run once per fragment instance.
     */
    private List<String> stringList;
    private List<Fragment> fragmentList;

    /**
     * Replaced in broadFind by a fresh lookup of the same view id, so other members must read this
     * field at call time rather than keep a copy.
     */
    public WebView webView;
    private TableViewPagerAdapter tableViewPagerAdapter;
    /**
     * loading_over is a cover hidden once a page finishes or records history; errow is shown
     * instead of the WebView when there is no network at first load.
     */
    private RelativeLayout loading_over,errow;

    /**
     * Null until the channel request succeeds; the search receiver returns early while it is null,
     * and the tab listener only exists after it is set.
     */
    private ZiXun newsChannels;
    /**
     * Index of the selected tab. It starts at 0, which matches setCurrentItem(0), so a search
     * before any tab change uses the first channel.
     */
    private int currentIndex;
    private boolean flag;
    /**
     * Last search text from the broadcast; tab selections reuse it for as long as isSearchActive
     * is true.
     */
    private String input;
    private InputMethodManager imm;
    /**
     * Set to true by the first search broadcast and not reset in this class, so from then on every
     * tab selection loads a search page instead of the channel page.
     */
    private boolean isSearchActive = false;
    boolean mIsErrorPage;
    /**
     * Kept so onPause can unregister the same receiver object that onResume registered.
     */
    private BroadcastReceiver searchReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The lists are created here, before builderView and loadData, so the success callback
        // always has lists to append to.
        super.onCreate(savedInstanceState);
        stringList = new ArrayList<>();
        fragmentList = new ArrayList<>();
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void builderView(View rootView) {
        // Runs after the root view is inflated; every view lookup below depends on it, and the
        // bridge later uses imm to close the keyboard.
        flag = false;
        tabLayout = (TabLayout) rootView.findViewById(R.id.tb_id);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.vp_id);
        webView = (WebView) rootView.findViewById(R.id.web_id);
        loading_over=(RelativeLayout) rootView.findViewById(R.id.loading_over);
        errow=(RelativeLayout) rootView.findViewById(R.id.online_error_btn_retry);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏软键盘

    }

    /**
     * True means the channel request has not been started yet; it is cleared just before the one
     * and only loadData call.
     */
    private boolean mHasLoadedOnce = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null && mHasLoadedOnce&&tableViewPagerAdapter==null) {
            mHasLoadedOnce = false;
            loadData();
            if (!NetWorkUtil.NETWORK) {
                errow.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A hint delivered before the fragment had an activity failed the getActivity() check;
        // repeating it here starts the load for a fragment that was already visible when first
        // attached.
        setUserVisibleHint(getUserVisibleHint());
    }

    /**
     * Pass-through so subclasses can change the tab layout after builderView has found it.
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

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and unregistered on each pause, so only one
        // is registered while the fragment is resumed.
        broadFind();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(searchReceiver);
    }

    /**
     * Sends a GET for the channel list with no parameters; on success it turns each channel into a
     * tab title and a StoreFragment built from the channel url, then wires the tabs to the pager.
     * A failed request leaves the tabs empty and is not retried, because mHasLoadedOnce is already
     * false.
     */
    public void loadData() {
        CoreActivity.AsyncTask mAsyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo+"资讯");
                newsChannels = JSONParseUtil.parseObject(responseInfo, ZiXun.class);
                for (int i = 0; i <newsChannels.getDataList().size() ; i++) {
                    stringList.add(newsChannels.getDataList().get(i).getName());
                    // Each child page is built from the channel's own url, the same value the
                    // WebView uses for that channel.
                    fragmentList.add(StoreFragment. newInstance(newsChannels.getDataList().get(i).getUrl()));
                }
                // The child fragment manager is used because these pages live inside this
                // fragment, not directly in the activity.
                tableViewPagerAdapter = new TableViewPagerAdapter(getChildFragmentManager(), fragmentList, stringList);
                viewPager.setAdapter(tableViewPagerAdapter);
                viewPager.setCurrentItem(0);
                tabLayout.setupWithViewPager(viewPager);
                // For example, selecting the third tab gives position 2: currentIndex becomes 2,
                // the broadcast carries channel 2's channel_id, and the WebView loads channel 2's
                // page or its search page.
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        Intent intent1 = new Intent();
                        intent1.setAction("com.yy.cn.zixun");

                        for (int i = 0; i <newsChannels.getDataList().size() ; i++) {

                            if (tab.getPosition() == i) {
                                currentIndex=i;
                                intent1.putExtra("id", newsChannels.getDataList().get(i).getChannel_id());
                                L.e("BaseZiXun=====viewPager channelId "+ newsChannels.getDataList().get(i).getChannel_id());
                                // In search mode the search term survives tab switches: the URL is
                                // rebuilt from the new channel's id plus the encoded input.
                                if (isSearchActive) {
                                    initWebView("http://www.bookstore.example//mobile_h5/search.do?type="
                                            + newsChannels.getDataList().get(currentIndex).getChannel_id() + "&title=" + encodeQueryValue(input));
                                } else {
                                    initWebView("http://www.bookstore.example//mobile_h5/" + newsChannels.getDataList().get(currentIndex).getUrl());
                                }
                            }
                        }
                        // Keeps the pager on the same page as the tab and then broadcasts the
                        // selected channel id to any listener for that action.
                        viewPager.setCurrentItem(tab.getPosition());
                        getActivity().sendBroadcast(intent1);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                // Rebuilds the tabs from the adapter's titles so they match fragmentList one to
                // one.
                tabLayout.setTabsFromPagerAdapter(tableViewPagerAdapter);
            }

            @Override
            public void exception() {

            }
        };
        RequestParams params = new RequestParams();
        mAsyncTask.get("/mobile_data/news_channel", params);
        L.e("-----------/mobile_data/news_channel", params);
        L.e("/mobile_data/news_channel");

    }


    public void broadFind() {
        // Each call creates a new receiver and stores it in searchReceiver before registering,
        // which is what onPause relies on.
        getActivity().registerReceiver(searchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The text is stored before the null check, so a search that arrives before the
                // channels is kept in input but does not load a page.
                input = intent.getStringExtra("input");
                if (newsChannels == null) {
                    return; // the channels have not arrived yet: nothing to search in
                }
                flag = true;

                if (flag) {
                    if (webView != null) {
                        // Stops the current page, clears its history and cache, and blanks it
                        // before the search URL is loaded, so the back list starts from the
                        // search. pauseTimers and resumeTimers act on all WebViews in the process,
                        // so the resume is needed for any page to run scripts afterwards.
                        webView.stopLoading();
                        webView.clearHistory();
                        webView.clearCache(true);
                        webView.loadUrl("about:blank");
                        webView.pauseTimers();
                        webView = null;
                    }
                        // Looks up the same view id again, so the field points at the WebView that
                        // is in this fragment's layout.
                        webView = (WebView) getView().findViewById(R.id.web_id);
                        webView.resumeTimers();
                    }
                    // The search type is the channel id of the selected tab. The title is
                    // URL-encoded, so an input of "a&b" is sent as "a%26b" rather than starting a
                    // new query parameter.
                    initWebView("http://www.bookstore.example//mobile_h5/search.do?type="
                            + newsChannels.getDataList().get(currentIndex).getChannel_id() + "&title=" + encodeQueryValue(input));
                    isSearchActive = true;
                }
        }, new IntentFilter("com.yy.cn.main.result"));
    }

    /**
     * Returns null for null input, which string concatenation then writes into the URL as the text
     * "null". UTF-8 is a charset every Java platform must support, so in practice the fallback of
     * the raw value is not used.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Applies the same settings on every call, then loads the URL and installs a new client and a
     * new bridge object. Both replace the ones from the previous call.
     */
    private void initWebView(String urlm) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.loadUrl(urlm);
        L.e("？？？？？？？？？？？"+"http://www.bookstore.example//mobile_h5/"+urlm);
        webView.setWebViewClient(new WebViewClient() {
            // Hides the loading cover once any page finishes.
            public void onPageFinished(WebView view, String url) {
                loading_over.setVisibility(View.GONE);
            }

            // This overload exists from API 23 on. Only failures of the main page swap in the
            // error view; failures of images or scripts inside a page are ignored.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    showErrorPage();  //显示错误页面
                }
            }

            // Always returns true, so the WebView never follows a link by itself: links on the
            // current page's server are loaded here, where the bridge is installed, and any other
            // link is handed to whatever app handles ACTION_VIEW.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The app's own pages stay in this WebView (they get the bridge); any other link goes
                // to the system.
                if (isAppPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        // Links with no matching app are only logged, so a tap on them does
                        // nothing visible.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        L.e("no activity for " + url);
                    }
                }
                return true;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // Hides the cover again whenever a history entry is recorded.
                loading_over.setVisibility(View.GONE);

            }
        });
        // Page scripts call the bridge methods under the name "test", for example
        // test.h5CallAppAnd2And3(json).
        webView.addJavascriptInterface(new BaseZiXunViewpagerFragment.Test(getActivity()), "test");
    }

    /**
     * A link counts as the app's own page only when scheme, host and port all equal those of the
     * current page. With no page loaded, String.valueOf gives "null", whose parsed scheme is null,
     * so equalsIgnoreCase fails and every link goes outside. Ports are compared as given: a link
     * with ":80" has port 80, a URL without a port has -1, so the two do not match.
     */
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
     * Bridge object exposed to page scripts; mContext is used only as the source of the screens it
     * starts.
     */
    class Test {
        private Context mContext;

        public Test(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void h5CallAppAnd2And3(String response) {
            L.e(response + "store???????????????");
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
            // The type is compared branch by branch and the first match wins, so a type listed in
            // two branches takes the earlier one: "listDel" opens StoreListActivity and "readDel"
            // opens MingjzlActivity.
            BookInfo bookInfo = JSONParseUtil.parseObject(response, BookInfo.class);
            if (bookInfo.getType().equals("bookDel")) {
                // Most branches log a page view first. The id is the resource id, and the node id
                // is passed as both typeId and nodeId.
                loadPV(bookInfo.getId(),"book",bookInfo.getNodeId(),bookInfo.getNodeId());
                // Book details are fetched and cached before the book screen opens.
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("themeBookDel")) {
                loadPV(bookInfo.getId(),"book",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, ThemeActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("listDel") || bookInfo.getType().equals("themeBookList")||bookInfo.getType().equals("huiList")) {
                loadPV(bookInfo.getId(),"book",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, StoreListActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("newsDel")) {
                loadPV(bookInfo.getId(),"article",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("newsDelC")) {
                loadPV(bookInfo.getId(),"article",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("videoDel")) {
                loadPV(bookInfo.getId(),"video",bookInfo.getNodeId(),bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                // Videos use the BookInfo overload of loadData, which fetches product details,
                // caches them and then opens the video screen.
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("video3Del")) {
                loadPV(bookInfo.getId(),"video",bookInfo.getNodeId(),bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo);
            } else if (bookInfo.getType().equals("famousZhuan")) {
                loadPV(bookInfo.getId(),"specialNode",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("special") || bookInfo.getType().equals("publish")||bookInfo.getType().equals("specialDel")||bookInfo.getType().equals("readDel")) {
                loadPV(bookInfo.getId(),"special",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);

            } else if (bookInfo.getType().equals("leaderZhuan") || bookInfo.getType().equals("leaderBook")||bookInfo.getType().equals("rank") ) {
                // These types open the column screen without logging a page view.
                Intent intent = new Intent(mContext, MingjzlActivity.class);
                L.e("领导人书架...." + bookInfo.getUrl());
                intent.putExtra("book", bookInfo);
                startActivity(intent);

            } else if (bookInfo.getType().equals("read")) {
                loadPV(bookInfo.getId(),"topic",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, ReaderHuiActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);

            } else if (bookInfo.getType().equals("famousDel") || bookInfo.getType().equals("leaderDel")) {
                loadPV(bookInfo.getId(),"specialNode",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, MingjzlInfoActivity.class);
                intent.putExtra("book", bookInfo);

                // The "name" extra gives the screen's title: the famous-author column for
                // "famousDel", the leaders' column for "leaderDel".
                if (bookInfo.getType().equals("famousDel")) {
                    intent.putExtra("name", "名家专栏");
                } else {
                    intent.putExtra("name", "领导专栏");
                }
                startActivity(intent);

            } else if (bookInfo.getType().equals("famousList") || bookInfo.getType().equals("leadList")||bookInfo.getType().equals("listDel") ) {
                loadPV(bookInfo.getId(),"specialNode",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, FamoiusListActivity.class);
                intent.putExtra("book", bookInfo);
                intent.putExtra("name", bookInfo.getName());
                startActivity(intent);

            } else if (bookInfo.getType().equals("readDel")) {
                loadPV(bookInfo.getId(),"article",bookInfo.getNodeId(),bookInfo.getNodeId());
                Intent intent = new Intent(mContext, InformationDetail.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);

            } else if (bookInfo.getType().equals("ad") || bookInfo.getType().equals("huiDel")) {
                // Ads also open without a page-view log.
                Intent intent = new Intent(mContext, AdActivity.class);
                intent.putExtra("book", bookInfo);
                startActivity(intent);
            } else if (bookInfo.getType().equals("magazineDel")) {
                loadPV(bookInfo.getId(),"magazine",bookInfo.getNodeId(),bookInfo.getNodeId());
                loadBookData(bookInfo);
            } else if (bookInfo.getType().equals("musicDel")) {
                loadPV(bookInfo.getId(),"music",bookInfo.getNodeId(),bookInfo.getNodeId());
                L.e(response + "vedio???????????");
                loadData(bookInfo);
            }

        }
    }


    //显示错误页面
    protected void showErrorPage() {
        // Removes every child of the WebView's parent except the last one, then inserts the error
        // view at index 0 with full size. This also removes an error view left from an earlier
        // failure, so addView never gets a view that still has a parent.
        RelativeLayout webParentView = (RelativeLayout) webView.getParent();

        initErrorPage();//inflate出错误布局
        while (webParentView.getChildCount() > 1)
        {
            webParentView.removeViewAt(0);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;

    }

    private View mErrorView;

    //    inflate出错误布局 并设置重新加载按钮
    protected void initErrorPage() {
        // The error layout is inflated once and reused. Its retry button takes it out of the
        // parent, clears mIsErrorPage and reloads the current page.
        if (mErrorView == null) {
            //inflate出一个错误的布局文件
            mErrorView = View.inflate(getActivity(), R.layout.activity_url_error, null);
            RelativeLayout button = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            button.setOnClickListener(new View.OnClickListener() {      //设置重新加载按钮
                @Override
                public void onClick(View v) {
                    ((ViewGroup) webView.getParent()).removeView(mErrorView);
                    mIsErrorPage = false;
                    webView.reload();   //让webview重新加载
                }
            });
            mErrorView.setOnClickListener(null);

        }
    }

    /**
     * Sends a GET for product details with the book id, adding the member id when one is set. On
     * success the parsed Videoinfo is written to the system cache under "vedio" before the video
     * screen starts. On failure a toast asks the user to log in to see details.
     */
    private void loadData(final BookInfo bookInfo) {

        CoreActivity.AsyncTask mAsyncTask = getAbstractActivity().new AsyncTask(false) {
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
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        if (Constants.MEMBER_ID_VALUE != "") {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        mAsyncTask.get("/mobile_data/store_product_detail", params);
    }

    /**
     * Same request and cache write as loadData(BookInfo), but it opens SanFenPActivity.
     */
    private void loadData3(final BookInfo bookInfo) {

        CoreActivity.AsyncTask mAsyncTask = getAbstractActivity().new AsyncTask(false) {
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
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        if (Constants.MEMBER_ID_VALUE != "") {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        mAsyncTask.get("/mobile_data/store_product_detail", params);
    }


    /**
     * Same request, but the response is parsed as BookDetelInfo, cached under "mm", and followed
     * by the book detail screen.
     */
    private void loadBookData(final BookInfo bookInfo) {

        CoreActivity.AsyncTask mAsyncTask = getAbstractActivity().new AsyncTask(false) {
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
        RequestParams params = new RequestParams();
        params.put("id", bookInfo.getId());
        if (Constants.MEMBER_ID_VALUE != "") {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        mAsyncTask.get("/mobile_data/store_product_detail", params);
    }
    /**
     * Logs a page view and ignores the result: both callbacks are empty, so a failed log never
     * blocks navigation. "source" and "resourceId" are always sent; the other three are left out
     * when TextUtil.isEmpty reports them empty.
     */
    private void loadPV(String resourceId,String resourceType,String typeId,String nodeId) {

        CoreActivity.AsyncTask mAsyncTask = getAbstractActivity().new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
            }
            @Override
            public void exception() {
            }
        };
        RequestParams params = new RequestParams();
        params.put("source", "android");
        params.put("resourceId", resourceId);
        if (!TextUtil.isEmpty(resourceType))
            params.put("resourceType", resourceType);
        if (!TextUtil.isEmpty(typeId))
            params.put("typeId", typeId);
        if (!TextUtil.isEmpty(nodeId))
            params.put("nodeId", nodeId);

        mAsyncTask.get("/mobile_data/pv_log", params);
    }


}
