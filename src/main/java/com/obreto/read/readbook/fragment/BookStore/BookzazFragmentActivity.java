/*
 * Shows the user's magazine shelf, fetched from the server, as a three-column staggered grid and
 * checks each entry against the .epub files already saved under the app's files/epub folder.
 * Loading starts when the fragment is visible and builderView has bound the views. While the
 * fragment is resumed, four broadcast receivers reload the shelf with the current sort key.
 * Tapping a row whose img_id marker is shown starts DownloadFileService and registers a progress
 * receiver and a completion receiver for that one book. Tapping a row without the marker opens the
 * local file in the reader. The receivers and the Videow scanner share the shuJia, epubs and type
 * fields.
 */
package com.obreto.read.readbook.fragment.BookStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.FileUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.TextUtil;
import com.pelnoria.reader.activity.CoreReadActivity;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.Service.DownloadFileService;
import com.obreto.read.readbook.activity.Store.MainActivity;
import com.obreto.read.readbook.adapter.StaggeredGirdImageAdapter;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.Epub;
import com.obreto.read.readbook.bean.ShuJia;
import com.obreto.read.readbook.core.BaseFragment;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.utils.AbstructProvider;
import com.obreto.read.readbook.utils.RecyclerViewOnItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Every getActivity() call in the receivers assumes the fragment is still attached when the
 * broadcast arrives.
 */
public class BookzazFragmentActivity extends BaseFragment {
    private boolean mHasLoadedOnce = false;   // 监测数据是否被加载过
    private RecyclerView recyclerView;
    private StaggeredGirdImageAdapter adapter;
    private ShuJia shuJia;
    private RelativeLayout rv;
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiver1;
    private BroadcastReceiver getReceiver;
    private BroadcastReceiver getReceiver1;
    private BroadcastReceiver getBroadcastReceiver;
    /**
     * Local downloaded books, rebuilt by Videow after each shelf load and after each successful
     * download; taps look books up here by book id.
     */
    private List<Epub> epubs;
    private int index;
    /**
     * The last progress value and total size taken from a "com.yy.cn.i" broadcast.
     */
    private int progress;
    private String size;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Sort key sent as the "sort" request parameter; starts as "author" and is replaced by the
     * "value" extra of a "com.yy.cn.select" broadcast, so later reloads keep the chosen order.
     */
    private String type = "author";
    private TextView textView;

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_book_home, container, false);
    }

    public static BookzazFragmentActivity newInstance() {
        return new BookzazFragmentActivity();
    }

    /**
     * Binds the views that loadData's callbacks write to, and sets the flag that lets
     * setUserVisibleHint start the first load.
     */
    @Override
    public void builderView(View rootView) {
        //代表数据已被加载过
        mHasLoadedOnce = true;

        recyclerView = rootView.findViewById(R.id.recycler_view_id);
        rv = rootView.findViewById(R.id.rv_id);
        textView = rootView.findViewById(R.id.btn_id);
    }

    //广播
    public void broadCast() {
        //注册广播
        // onResume runs again on every return; drop the receiver of the previous run first
        if (getBroadcastReceiver != null) {
            // Unregistering the old instance keeps a single removal receiver, so one broadcast
            // triggers one reload rather than one per resume.
            getActivity().unregisterReceiver(getBroadcastReceiver);
        }
        getBroadcastReceiver = new MyBroadCast();
        getActivity().registerReceiver(getBroadcastReceiver, new IntentFilter("com.yy.cn.removeshelf"));
    }

    /**
     * Reloads the shelf with the current sort key whenever "com.yy.cn.reflash" is broadcast.
     */
    public void broadOrderSuccess() {
//       刷新广播注册
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //开始线程
                loadData(type);
            }
        };
        // 注册广播
        IntentFilter intentFilter = new IntentFilter("com.yy.cn.reflash");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    public void broadPayOrder() {
//       刷新广播注册
        if (getReceiver != null) {
            getActivity().unregisterReceiver(getReceiver);
        }
        // This receiver fires only once: after its reload it unregisters itself.
        getReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //开始线程
                loadData(type);
                if (getReceiver != null) {
                    getActivity().unregisterReceiver(getReceiver);
                    // Nulling the field stops the next onResume or onDestroy from unregistering it
                    // again; Android throws IllegalArgumentException for a receiver that is not
                    // registered.
                    getReceiver = null;
                }
            }
        };
        // 注册广播
        getActivity().registerReceiver(getReceiver, new IntentFilter("com.yy.cn.pay.order"));
    }

    public void broadPx() {
//       刷新广播注册
        if (getReceiver1 != null) {
            getActivity().unregisterReceiver(getReceiver1);
        }
        getReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sort key is stored before the reload, so the refresh, removal and pay
                // receivers reuse it.
                type = intent.getStringExtra("value");
                //开始线程
                loadData(type);
            }
        };
        // 注册广播
        getActivity().registerReceiver(getReceiver1, new IntentFilter("com.yy.cn.select"));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Nothing loads until builderView has run and the host activity exists; onActivityCreated
        // replays this check for a hint set before attachment.
        if (isVisibleToUser && getActivity() != null && mHasLoadedOnce) {
            // The adapter is only created by a non-empty load, so an empty shelf is fetched again
            // on every later visit.
            if (adapter == null) {
                //代表数据已被加载过
                mHasLoadedOnce = true;
                // With no member id, the prompt overlay and its button to MainActivity appear at
                // once; the request is still sent with the empty id.
                if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                    rv.setVisibility(View.VISIBLE);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        }
                    });
                }

                loadData(type);

            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setUserVisibleHint can arrive before the activity exists, when getActivity() is null;
        // calling it again here runs the first load once attachment is done.
        setUserVisibleHint(getUserVisibleHint());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on each resume, and each method unregisters its previous receiver
        // first.
        broadCast();
        broadOrderSuccess();
        broadPayOrder();
        broadPx();


    }

    /**
     * Sends a GET to /mobile_data/shelf_list with user_id, type "magazine" and the given sort, and
     * rebuilds the grid from the parsed ShuJia. requireNonNull throws NullPointerException if
     * getAbstractActivity() returns null.
     */
    public void loadData(final String type) {
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity())
                .new AsyncTask(false) {

            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "书架");
                shuJia = JSONParseUtil.parseObject(responseInfo, ShuJia.class);

                        // A fresh StaggeredGridLayoutManager is installed on every successful
                        // load: three columns, scrolling vertically.
                        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

                // An empty data list hides the grid and shows the same prompt overlay used for a
                // missing member id.
                if (shuJia.getDataList().size() <= 0) {
                    recyclerView.setVisibility(View.GONE);
                    rv.setVisibility(View.VISIBLE);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                            getActivity().finish();
                        }
                    });
                } else {
                    rv.setVisibility(View.GONE);
//                    网络请求成功后处理页面
                    //本地已下载的书籍
                    Videow provider = new Videow(getActivity());
                    epubs = provider.getList();
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter is built on each load from the server list and the local list.
                    adapter = new StaggeredGirdImageAdapter(getActivity(), shuJia.getDataList(), epubs);
                    //设置adapter
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemListener(new RecyclerViewOnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder viewHolder, final int position) {
                            // The row's img_id marker being shown means the book is not downloaded
                            // yet, so the tap starts a download. A hidden marker means a local
                            // copy exists.
                            if (viewHolder.itemView.findViewById(R.id.img_id).isShown()) {
                                // One download is watched at a time: the previous one's receivers go first
                                if (receiver != null) {
                                    getActivity().unregisterReceiver(receiver);
                                    getActivity().unregisterReceiver(receiver1);
                                }
                                // The id is captured so both receivers below can ignore broadcasts
                                // for other books.
                                final String id = shuJia.getDataList().get(position).getId();
                                //跳转服务
                                Intent downloadIntent = new Intent(getActivity(), DownloadFileService.class);
                                Bundle bundle = new Bundle();
                                // The download address is the entry's url followed directly by its
                                // path, with no separator added.
                                bundle.putString("url", shuJia.getDataList().get(position).getUrl() + shuJia.getDataList().get(position).getPath());
                                bundle.putString("id", shuJia.getDataList().get(position).getId());
                                downloadIntent.putExtras(bundle);
                                //调用意图对象开启服务
                                getActivity().startService(downloadIntent);

                                // 注册广播
                                IntentFilter intentFilter = new IntentFilter("com.yy.cn.i");
                                receiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        if (!id.equals(intent.getStringExtra("id"))) {
                                            return; // another book's download
                                        }

                                        //获取广播信息
                                        size = intent.getStringExtra("m");
                                        // "m" is the total size and "i" the current progress,
                                        // which defaults to 0 when the extra is missing.
                                        progress = intent.getIntExtra("i", 0);
                                        ImageView imageView = viewHolder.itemView.findViewById(R.id.img_id);
                                        // If this row's marker is already hidden when a progress
                                        // broadcast arrives, the matching local book is opened,
                                        // stopping at the first id match.
                                        if (!imageView.isShown()) {
                                            //跳转阅读页面
                                            for (int j = 0; j < epubs.size(); j++) {
                                                if (epubs.get(j).getBookId().equals(shuJia.getDataList().get(position).getId())) {
                                                    CoreReadActivity.openBookActivity(getActivity(), epubs.get(j).getPath(), null, null, true);
                                                    getActivity().overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                                                    break;
                                                }
                                            }
                                        }
                                        //开始设置
                                        ProgressBar progressBar = viewHolder.itemView.findViewById(R.id.firstBar);
                                        // "m" must be a decimal integer string, because it becomes
                                        // the bar's maximum. For example m="2048" and i=512 leave
                                        // the bar a quarter full.
                                        progressBar.setMax(Integer.valueOf(size));
                                        progressBar.setProgress(progress);
                                    }
                                };
                                getActivity().registerReceiver(receiver, intentFilter);
//                                完成广播
                                IntentFilter intentFilter1 = new IntentFilter("com.yy.cn.wc");
                                intentFilter1.addAction("com.yy.cn.wc.fail");
                                receiver1 = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        // The finished file is matched by name: a path ending in
                                        // "/42.epub" belongs to book id "42".
                                        if (!new File(intent.getStringExtra("path")).getName().equals(id + ".epub")) {
                                            return; // another book's download
                                        }
                                        // Both receivers are removed and nulled, so the check
                                        // before the next tap, and onDestroy, do not unregister
                                        // them a second time.
                                        getActivity().unregisterReceiver(receiver);
                                        getActivity().unregisterReceiver(receiver1);
                                        receiver = receiver1 = null;
                                        ProgressBar progressBar = viewHolder.itemView.findViewById(R.id.firstBar);
                                        if ("com.yy.cn.wc.fail".equals(intent.getAction())) {
                                            progressBar.setProgress(0); // failed: the row can be tapped again
                                            return;
                                        }
                                        // Hiding the marker switches later taps on this row to
                                        // opening the book. The local list is refreshed so the new
                                        // file can be found.
                                        progressBar.setVisibility(View.GONE);
                                        ImageView imageView = viewHolder.itemView.findViewById(R.id.img_id);
                                        imageView.setVisibility(View.GONE);

                                        Videow provider = new Videow(getActivity());
                                        epubs = provider.getList();
                                        index = position;
                                    }
                                };
                                getActivity().registerReceiver(receiver1, intentFilter1);
                            } else if (!viewHolder.itemView.findViewById(R.id.img_id).isShown()) {
                                // If no local book has this id, the tap does nothing.
                                for (int i = 0; i < epubs.size(); i++) {
                                    if (epubs.get(i).getBookId().equals(shuJia.getDataList().get(position).getId())) {
                                        CoreReadActivity.openBookActivity(getActivity(), epubs.get(i).getPath(), null, null, true);
                                        getActivity().overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                                        break;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onItemLongClick(RecyclerView.ViewHolder viewHolder, int position) {

                        }
                    });
                }
            }

            @Override
            public void exception() {

            }
        };
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("type", "magazine");
        requestParams.put("sort", type);
        asyncTask.get("/mobile_data/shelf_list", requestParams);
        L.e("-----------/mobile_data/shelf_list", requestParams);
    }


    /**
     * Unregisters every receiver still held. The null checks skip receivers that were never
     * registered or that cleared themselves, such as the pay-order receiver or a finished download
     * pair.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        if (receiver1 != null) {
            getActivity().unregisterReceiver(receiver1);
        }
        if (getBroadcastReceiver != null) {
            getActivity().unregisterReceiver(getBroadcastReceiver);
        }
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        if (getReceiver != null) {
            getActivity().unregisterReceiver(getReceiver);
        }
        if (getReceiver1 != null) {
            getActivity().unregisterReceiver(getReceiver1);
        }

    }

    /**
     * Lists the .epub files in the app's files/epub folder as Epub items and copies cover images
     * from the current shelf.
     */
    public class Videow implements AbstructProvider {
        private Context context;

        public Videow(Context context) {
            this.context = context;
        }

        @Override
        public List<Epub> getList() {
            Epub epub;
            List<Epub> list = new ArrayList<Epub>();
//            创建书籍文件夹
            FileUtil.checkDir(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/epub/");
            L.e("file path???????" + getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/epub/");
            String epubDir = getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/epub";
//            读取书籍文件列表
            File[] file = (new File(epubDir)).listFiles();

            // An empty folder gives an empty list. Files without the .epub suffix are skipped.
            if (file.length > 0) {
                for (int i = 0; i < file.length; i++) {
                    File file1 = file[i];
                    String title = file1.getName();
                    if (title.endsWith(".epub")) {
                        epub = new Epub();
                        // 路径
                        epub.setPath(file1.getPath());
                        // 第几本书
                        epub.setIdz(i);
                        // The suffix is cut at its first occurrence, so "42.epub" gives book id
                        // "42".
                        title = title.substring(0, title.indexOf(".epub"));
                        epub.setBookId(title);
                        // The cover comes from the shelf entry with the same id; with no match the
                        // image stays unset, and with duplicates the last match wins.
                        for (ShuJia.DataListBean item : shuJia.getDataList()) {
                            if (item.getId().equals(title)) {
                                epub.setImage(item.getImage());
                            }
                        }
                        Log.e("--main--", "file1.getPath()" + file1.getPath() + title + "siz2" + file.length);
                        list.add(epub);
                    }
                }
            }
            return list;
        }
    }

    /**
     * Reloads the shelf with the current sort key when "com.yy.cn.removeshelf" is broadcast.
     */
    public class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            loadData(type);
        }
    }
}
