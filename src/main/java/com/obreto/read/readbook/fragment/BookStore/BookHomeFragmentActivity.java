/*
 * Loads the user's bookshelf from the server and shows it as a three-column staggered grid, with a
 * placeholder and a button to the store when the shelf is empty. A tap on a row either starts a
 * download through DownloadFileService or opens the matching local epub in CoreReadActivity. Which
 * branch runs depends on whether the row's download icon is visible. Local epubs come from Videow,
 * which scans the app's files directory and reads the last parsed response in shuJia, so it must
 * run after a response is parsed. Several broadcast receivers trigger a reload with the current
 * sort value. Each one is kept in a field, so it can be replaced on re-registration and removed in
 * onDestroy.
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

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Each receiver field holds the single live registration for its action, so re-registering can
 * unregister the old instance first and onDestroy can clean up whatever is still set.
 */
public class BookHomeFragmentActivity extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * receiver and receiver1 belong to the download in progress; the other fields belong to the
     * reload triggers registered in onStart and onResume.
     */
    private BroadcastReceiver receiver, receiver1, getBroadcastReceiver, broadcastReceiver, getReceiver2;
    /**
     * size and progress keep the last values read from a progress broadcast: size is the maximum
     * as a string and progress is the current count.
     */
    private String size;
    private BroadcastReceiver getReceiver, getReceiver1;
    private StaggeredGirdImageAdapter adapter;
    private int progress;
    /**
     * Local epubs found by Videow, refreshed after each non-empty load and after each finished
     * download; a tap on a downloaded row searches this list for the book's path.
     */
    private List<Epub> epubs;
    private int index;
    private FBReaderApp myFBReaderApp;
    /**
     * Becomes true once builderView has bound the views, so setUserVisibleHint never touches rv or
     * textView before they exist.
     */
    private boolean mHasLoadedOnce = false;
    private RelativeLayout rv;
    private TextView textView;
    /**
     * Sort value sent as "sort" with every shelf request; it starts as "author" and is replaced
     * only by broadPx.
     */
    private String type = "author";
    /**
     * Last parsed shelf response, read by the click handlers and by Videow.getList.
     */
    private ShuJia shuJia;

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_book_home, container, false);
    }

    public static BookHomeFragmentActivity newInstance() {
        return new BookHomeFragmentActivity();
    }

    @Override
    public void onStart() {
        // Registered before super.onStart; calling it again replaces the earlier receiver instead
        // of adding a second one.
        broadFromBookinfo();
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void builderView(View view) {
        // Set here so that a visibility hint arriving later can safely use the views cached below.
        mHasLoadedOnce = true;
        recyclerView = view.findViewById(R.id.recycler_view_id);
        rv = view.findViewById(R.id.rv_id);
        textView = view.findViewById(R.id.btn_id);
    }

    public void broadOrderSuccess() {
        // onResume runs again on every return; drop the receiver of the previous run first
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        // The receiver reads the type field when it fires, so it reloads with the latest sort
        // value even if that value changed after registration.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadData(type);
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.yy.cn.reflash");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Same replace-then-register pattern as broadOrderSuccess, but called from onStart instead of
     * onResume.
     */
    public void broadFromBookinfo() {
        if (getReceiver2 != null) {
            getActivity().unregisterReceiver(getReceiver2);
        }
        getReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadData(type);
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.css.tobookstore");
        getActivity().registerReceiver(getReceiver2, intentFilter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The placeholder setup runs only when the fragment is visible, attached, its views are
        // bound and no adapter exists yet, meaning no non-empty shelf has been shown.
        if (isVisibleToUser && getActivity() != null && mHasLoadedOnce && adapter == null) {
            mHasLoadedOnce = true;
            // With no member id, the placeholder is shown and its button opens MainActivity and
            // finishes the host activity.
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
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the current hint once the activity exists, because the hint may have arrived
        // before the views and activity were ready.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the reader or the store refreshes the grid.
        if (!TextUtil.isEmpty(type)) {
            loadData(type);
        }
        // Reuses the existing FBReaderApp instance if there is one; otherwise a new one is built
        // around a fresh BookCollectionShadow.
        myFBReaderApp = (FBReaderApp) FBReaderApp.Instance();
        if (myFBReaderApp == null) {
            myFBReaderApp = new FBReaderApp(getContext(), new BookCollectionShadow());
        }
        getCollection().bindToService(getContext(), null);
        // These four receivers are re-registered on each resume; each method first drops its
        // previous instance.
        broadOrderSuccess();
        broadCast();
        broadPayOrder();
        broadPx();
    }

    private BookCollectionShadow getCollection() {
        // The cast relies on the app's Collection being a BookCollectionShadow, which is what the
        // constructor in onResume passes.
        return (BookCollectionShadow) myFBReaderApp.Collection;
    }

    /**
     * The parameter shadows the field of the same name; callers pass the field, so the request
     * uses the current sort value.
     */
    public void loadData(String type) {
        // requireNonNull throws if the fragment has no host activity at call time.
        CoreActivity.AsyncTask asyncTask = Objects.requireNonNull(getAbstractActivity()).new AsyncTask(false) {
            @Override
            public void loadSuccess(String responseInfo) {
                L.e(responseInfo + "书架");
                shuJia = JSONParseUtil.parseObject(responseInfo, ShuJia.class);
                // A new three-column vertical layout manager is set on every response, before
                // either branch, so both branches share the same layout.
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                // An empty list hides the grid and shows the placeholder, whose button leads to
                // MainActivity.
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
                    // The scan runs after shuJia is assigned because Videow copies cover images
                    // from it.
                    AbstructProvider provider = new Videow(getActivity());
                    epubs = provider.getList();
                    recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter is built per response, so the row views and the click listener
                    // always match the latest list.
                    adapter = new StaggeredGirdImageAdapter(getActivity(), shuJia.getDataList(), epubs);
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemListener(new RecyclerViewOnItemClickListener() {
                        @Override
                        public void onItemClick(final RecyclerView.ViewHolder viewHolder, final int position) {
                            // A visible download icon starts a download; a hidden one means the
                            // book should already be stored locally. isShown is also false when an
                            // ancestor view is hidden.
                            if (viewHolder.itemView.findViewById(R.id.img_id).isShown()) {
                                // One download is watched at a time: the previous one's receivers go first
                                if (receiver != null) {
                                    getActivity().unregisterReceiver(receiver);
                                    getActivity().unregisterReceiver(receiver1);
                                }
                                // The id is captured as final so both receivers below can ignore
                                // broadcasts about other books.
                                final String id = shuJia.getDataList().get(position).getId();
                                Intent intent1 = new Intent(getActivity(), DownloadFileService.class);
                                Bundle bundle = new Bundle();
                                // The download address is the plain concatenation of url and path,
                                // for example "a/" and "b.epub" give "a/b.epub".
                                bundle.putString("url", shuJia.getDataList().get(position).getUrl() + shuJia.getDataList().get(position).getPath());
                                bundle.putString("id", shuJia.getDataList().get(position).getId());
                                intent1.putExtras(bundle);
                                getActivity().startService(intent1);
                                IntentFilter intentFilter = new IntentFilter("com.yy.cn.i");
                                receiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        if (!id.equals(intent.getStringExtra("id"))) {
                                            return; // another book's download
                                        }
                                        // Progress broadcasts carry the maximum as a string under
                                        // "m" and the current value as an int under "i", which
                                        // defaults to 0.
                                        size = intent.getStringExtra("m");
                                        progress = intent.getIntExtra("i", 0);
                                        int max;
                                        // A missing or non-numeric maximum drops this update and
                                        // leaves the bar unchanged.
                                        try {
                                            max = Integer.parseInt(size);
                                        } catch (NumberFormatException e) {
                                            return;
                                        }
                                        ProgressBar progressBar = viewHolder.itemView.findViewById(R.id.firstBar);
                                        progressBar.setMax(max);
                                        progressBar.setProgress(progress);
                                    }
                                };
                                getActivity().registerReceiver(receiver, intentFilter);
                                // Completion and failure share one receiver and are told apart by
                                // the intent's action.
                                IntentFilter intentFilter1 = new IntentFilter("com.yy.cn.wc");
                                intentFilter1.addAction("com.yy.cn.wc.fail");
                                receiver1 = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        // Completion is matched by file name: for id "42", only a
                                        // path ending in "42.epub" is handled.
                                        if (!new File(intent.getStringExtra("path")).getName().equals(id + ".epub")) {
                                            return; // another book's download
                                        }
                                        // Both receivers are removed and nulled, so the next tap
                                        // and onDestroy skip them instead of unregistering them a
                                        // second time.
                                        getActivity().unregisterReceiver(receiver);
                                        getActivity().unregisterReceiver(receiver1);
                                        receiver = receiver1 = null;
                                        ProgressBar progressBar = viewHolder.itemView.findViewById(R.id.firstBar);
                                        if ("com.yy.cn.wc.fail".equals(intent.getAction())) {
                                            progressBar.setProgress(0); // failed: the row can be tapped again
                                            return;
                                        }
                                        // Hiding the bar and icon sends the next tap on this row
                                        // to the open branch, and the rescan below puts the new
                                        // file into epubs.
                                        progressBar.setVisibility(View.GONE);
                                        ImageView imageView = viewHolder.itemView.findViewById(R.id.img_id);
                                        imageView.setVisibility(View.GONE);
                                        AbstructProvider provider = new Videow(getActivity());
                                        epubs = provider.getList();
                                        index = position;
                                    }
                                };
                                getActivity().registerReceiver(receiver1, intentFilter1);
                            } else if (!viewHolder.itemView.findViewById(R.id.img_id).isShown()) {
                                // The local file name (minus ".epub") must equal the server id; if
                                // no file matches, the tap does nothing.
                                for (int i = 0; i < epubs.size(); i++) {
                                    if (epubs.get(i).getBookId().equals(shuJia.getDataList().get(position).getId())) {
                                        CoreReadActivity.openBookActivity(getActivity(), epubs.get(i).getPath(), null, null, true);
                                        getActivity().overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                                        return;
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
        RequestParams params = new RequestParams();
        // Guests send no user_id; type is always "book" and sort is the current type.
        if (!TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
            params.put("user_id", Constants.MEMBER_ID_VALUE);
        }
        params.put("type", "book");
        params.put("sort", type);
        asyncTask.get("/mobile_data/shelf_list", params);
    }

    /**
     * Fires once: after reloading it unregisters and nulls itself, and the next onResume registers
     * it again.
     */
    public void broadPayOrder() {
        if (getReceiver != null) {
            getActivity().unregisterReceiver(getReceiver);
        }
        getReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadData(type);
                if (getReceiver != null) {
                    getActivity().unregisterReceiver(getReceiver);
                    getReceiver = null;
                }
            }
        };
        getActivity().registerReceiver(getReceiver, new IntentFilter("com.yy.cn.pay.order"));

    }

    public void broadPx() {
        if (getReceiver1 != null) {
            getActivity().unregisterReceiver(getReceiver1);
        }
        getReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The new sort value is stored in the field, so later reloads from any receiver
                // and onResume use it too.
                type = intent.getStringExtra("value");
                loadData(type);
            }
        };
        getActivity().registerReceiver(getReceiver1, new IntentFilter("com.yy.cn.select"));

    }

    public void broadCast() {
        if (getBroadcastReceiver != null) {
            getActivity().unregisterReceiver(getBroadcastReceiver);
        }
        // MyBroadCast reloads with the current sort value when the filtered action arrives.
        getBroadcastReceiver = new MyBroadCast();
        getActivity().registerReceiver(getBroadcastReceiver, new IntentFilter("com.yy.cn.removeshelf"));
    }

    public class MyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadData(type);
        }
    }

    /**
     * Lists the epub files in the app's files directory as Epub beans and attaches each book's
     * cover from the last shelf response.
     */
    public class Videow implements AbstructProvider {
        private Context context;

        public Videow(Context context) {
            this.context = context;

        }

        @Override
        public List<Epub> getList() {

            List<Epub> list = new ArrayList<>();
            //checkDir检测文件夹是否存在   不存在则创建文件夹
            FileUtil.checkDir(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/epub/");
            L.e("file path???????" + getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/epub/");
            String epubDir = getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/epub";
            // listFiles returns null when the directory is missing or not a directory, which the
            // check below handles.
            File[] file = new File(epubDir).listFiles();
            // 先判断目录是否为空，否则会报空指针
            if (file != null && file.length > 0) {
                for (int i = 0; i < file.length; i++) {
                    File file1 = file[i];
                    String fileName = file1.getName();
                    if (fileName.endsWith(".epub")) {
                        Epub epub = new Epub();
                        epub.setPath(file1.getPath());
                        // idz is the position in the full directory listing, non-epub files
                        // included: with a.txt and 5.epub, the epub gets idz 1.
                        epub.setIdz(i);
                        // The book id is the name up to the first ".epub": "7.epub" gives "7", and
                        // "x.epub.epub" gives "x".
                        fileName = fileName.substring(0, fileName.indexOf(".epub"));
                        epub.setBookId(fileName);
                        // shuJia must already be set; the image comes from the server entry whose
                        // id equals the file's book id.
                        for (ShuJia.DataListBean item : shuJia.getDataList()) {
                            if (item.getId().equals(fileName)) {
                                epub.setImage(item.getImage());
                            }
                        }
                        Log.e("--main--", "file1.getPath()" + file1.getPath() + fileName + "siz2" + file.length);
                        list.add(epub);
                    }
                }
            }
            return list;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only receivers whose fields are still set are unregistered; a finished download or a
        // one-shot pay receiver has already cleared its field.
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
        if (getReceiver2 != null) {
            getActivity().unregisterReceiver(getReceiver2);
        }
        if (getReceiver != null) {
            getActivity().unregisterReceiver(getReceiver);
        }
        if (getReceiver1 != null) {
            getActivity().unregisterReceiver(getReceiver1);
        }
    }
}
