/*
 * Hosts a five-tab home screen in a no-swipe pager, a side drawer with an expandable category
 * menu, and a shared title bar whose widgets are reconfigured for each tab. Radio buttons and
 * pager are kept in step: checking a button moves the pager, and selecting a page checks the
 * button and calls setTittleAndImg. A "cehua" broadcast sets the drawer title and type and calls
 * loadBook, whose parsed reply fills the expandable list in bindMenuList; a child click then opens
 * an activity chosen by that type. The news search box rebroadcasts its text, and onResume
 * re-attaches the receivers and text watcher each time.
 */
package com.obreto.read.readbook.activity.Store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.FileLocalCache;
import com.syletro.core.utils.constants.CoreConstants;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.T;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.activity.Find.FindSearchActivity;
import com.obreto.read.readbook.activity.Login.LoginActivity;
import com.obreto.read.readbook.adapter.ExpandableListViewAdapter;
import com.obreto.read.readbook.bean.CeHua;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.fragment.BookStore.BookBaseTabViewpagerFragment;
import com.obreto.read.readbook.fragment.Find.FindFragmentActivity;
import com.obreto.read.readbook.fragment.Information.BaseZiXunViewpagerFragment;
import com.obreto.read.readbook.fragment.Me.MeFragmentActivity;
import com.obreto.read.readbook.fragment.Store.BaseTabViewpagerFragment;
import com.obreto.read.readbook.wedgets.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Activity
 */
public class MainActivity extends CoreActivity {

    /**
     * Clear icon beside the news search box: pd1 shows it only while that box has text, tab
     * switches hide it, and on the news tab its click empties the box.
     */
    private ImageView  imageView1;
    private EditText editText;

    private RadioGroup group;
    private RadioButton[] radioButton;
    /**
     * Radio button ids in tab order; index i here must match pager page i, fragments[i] and the
     * switch in onCheckedChanged.
     */
    private int[] args = {R.id.store, R.id.info, R.id.find, R.id.book, R.id.me};
    /**
     * Lazy cache filled by creatFragment; its length of 5 is also the pager's page count.
     */
    private Fragment[] fragments;
    private NoScrollViewPager viewPager;

    private DrawerLayout drawer;
    private RelativeLayout relativeLayout;
    private ExpandableListView mExpandableListView;
    private ExpandableListViewAdapter mExpandableListViewAdapter;
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiver1;
    private BroadcastReceiver receiver2;

    private TextView tittleTxt;

    /**
     * type holds the drawer category from the last "cehua" broadcast; loadBook, the store search
     * click and child-click routing all read it.
     */
    private String type,type1,type2;
    private int position;
    /**
     * Latest parsed menu reply; child clicks index into its data list by group and child position.
     */
    private CeHua ceHuaBook;
    /**
     * Backing list for the drawer adapter; replaced by the reply's list when that is non-null,
     * otherwise the previous contents stay.
     */
    private List<CeHua.DataListBean> list;

    private InputMethodManager imm;
    private EditText editText1;
    private RelativeLayout baseRv;
    private String zxId;
    /**
     * Kept so pd1 can remove the previous watcher before adding a new one.
     */
    private TextWatcher watcher;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list=new ArrayList<>();
        // A non-empty cached user id becomes the global member id; otherwise it is set to empty so
        // the cart button sends the user to login.
        String userId = (String) FileLocalCache.getSerializableData(CoreConstants.CACHE_DIR_SYSTEM, "userid");
        if (!TextUtil.isEmpty(userId)) {
            Constants.MEMBER_ID_VALUE = userId;
        } else {
            Constants.MEMBER_ID_VALUE = "";
        }
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        relativeLayout = (RelativeLayout) findViewById(R.id.rv1_id);
        baseRv=(RelativeLayout)findViewById(R.id.in_id);
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        tittleTxt=(TextView)findViewById(R.id.txt_id);

        // init calls setTittleAndImg(0), which uses baseRv and drawer, so these lookups must run
        // first.
        init();
    }

    /**
     * Runs on first start and on every return, so each helper replaces what the previous call
     * attached.
     */
    protected void onResume() {
        super.onResume();
        broadCeHua();
        broadZiXun();
        pd1();
    }

    public void broadCeHua(){
        // onResume runs again on every return; drop the receiver from the previous run first
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Takes the drawer title from the "cehua" extra, position defaulting to 0, and the
        // category type, then requests that category's menu.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String tittle=intent.getStringExtra("cehua");
                tittleTxt.setText(tittle);
                position=intent.getIntExtra("position",0);
                type=intent.getStringExtra("type");
                loadBook(type);
            }
        };
        registerReceiver(receiver,new IntentFilter("com.yy.cn.cehua"));
    }

    public void broadZiXun(){
        if (receiver1 != null) {
            unregisterReceiver(receiver1);
        }
        receiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only stores the id from the news broadcast.
                zxId=intent.getStringExtra("id");
            }
        };
        registerReceiver(receiver1,new IntentFilter("com.yy.cn.zixun"));
    }

    /**
     * Layout resource for this screen, handed to the base class.
     */
    protected int showContentView() {
        return R.layout.activity_main;
    }

    private void init() {
        editText = (EditText) findViewById(R.id.main1_clear_id);
        editText1 = (EditText) findViewById(R.id.zx_id);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imageView1 = (ImageView) findViewById(R.id.img_zx2_id);

        editText.setHint("中共党校出版社");
        // Five buttons; the fragment array is sized from this so buttons and pages stay equal in
        // number.
        radioButton = new RadioButton[5];
        fragments = new Fragment[radioButton.length];
        // Creates the first tab's fragment and sets up the title bar for tab 0 before the pager
        // exists; the adapter later returns this cached fragment.
        creatFragment(0);
        setTittleAndImg(0);
        CoreUtil.addAppActivity(this);

        for (int i = 0; i < radioButton.length; i++) {
            radioButton[i] = (RadioButton) findViewById(args[i]);
        }
        group = (RadioGroup) findViewById(R.id.rg);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unrecognised id falls back to page 0.
                int index = 0;
                switch (checkedId) {
                    case R.id.store:
                        index = 0;
                        break;
                    case R.id.info:
                        index = 1;
                        break;
                    case R.id.find:
                        index = 2;
                        break;
                    case R.id.book:
                        index = 3;
                        break;
                    case R.id.me:
                        index = 4;
                        break;
                }
                // Passing false jumps straight to the page without the scroll animation.
                viewPager.setCurrentItem(index, false);
            }
        });
        viewPager = (NoScrollViewPager) findViewById(R.id.pager_id);
        viewPager.setAdapter(new showAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {
                // Checking the button fires onCheckedChanged, which points the pager back at the
                // page already selected.
                radioButton[position].setChecked(true);
                setTittleAndImg(position);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Attaches the news search watcher; every edit broadcasts the full box text under the main
     * result action.
     */
    public void pd1(){

        // onResume runs again on every return; drop the watcher from the previous run first
        editText1.removeTextChangedListener(watcher);
        editText1.addTextChangedListener(watcher = new TextWatcher() {    //为输入框添加变化事件
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // 查询
                String editStr = s.toString();
                L.e("ZiXun=====editStr  " + editStr );
                Intent intent=new Intent();
                intent.setAction("com.yy.cn.main.result");
                // Empty text sends an empty "input", hides the clear icon, drops focus and closes
                // the keyboard; otherwise the text is sent, the icon shown and the keyboard forced
                // open.
                if (TextUtil.isEmpty(editStr)) {
                    intent.putExtra("input","");
                    imageView1.setVisibility(View.GONE);
                    // setFocusable(false) clears focus, and setFocusableInTouchMode(true) lets a
                    // later touch focus the box again.
                    editText1.setFocusable(false);
                    editText1.setFocusableInTouchMode(true);
                    imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
                } else {
                    intent.putExtra("input",editStr);
                    imageView1.setVisibility(View.VISIBLE);
                    imm.showSoftInput(editText1, InputMethodManager.SHOW_FORCED);
                }
                sendBroadcast(intent);
            }
        });
    }


    /**
     * Reconfigures the shared title bar for tab i through the base class show/hide helpers; since
     * these widgets persist across tabs, each case hides what other tabs show.
     */
    public void setTittleAndImg(int i) {

        switch (i) {
            case 0:
                // isShown is also false when an ancestor is hidden; in either case the bar is made
                // visible.
                if(baseRv.isShown()!=true){
                    baseRv.setVisibility(View.VISIBLE);
                }
                hideLeftText1();
                hideLeftText();
                imageView1.setVisibility(View.GONE);
                showMain11Clear(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                        // Passes the drawer's last category type on to the search screen.
                        intent.putExtra("type",type);
                        startActivity(intent);
                    }
                });
                hideZxEdit();
                showLeftImage(R.mipmap.sanlins, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The left icon toggles the start drawer open or shut.
                        if (drawer.isDrawerOpen(Gravity.START)) {
                            drawer.closeDrawer(Gravity.START);
                        } else {
                            drawer.openDrawer(Gravity.START);
                        }
                    }
                });
                showRightImage(R.mipmap.car, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty member id means no login, so the cart icon opens LoginActivity
                        // instead of the cart.
                        if (TextUtil.isEmpty(Constants.MEMBER_ID_VALUE)) {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        } else {
                            startActivity(new Intent(MainActivity.this, CarActivity.class));
                        }
                    }
                });
                break;
            case 1:
                imageView1.setVisibility(View.GONE);
                // Clearing the text below also fires the watcher, which broadcasts empty input a
                // second time.
                imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent();
                        intent.setAction("com.yy.cn.main.result");
                        intent.putExtra("input","");
                        sendBroadcast(intent);
                        editText1.setText("");
                    }
                });
                if(baseRv.isShown()!=true){
                    baseRv.setVisibility(View.VISIBLE);
                }
                hideLeftImage();
                hideRightImage();
                hideMain1();
                hideLeftText();
                hideLeftText1();
                showZxEdit(null);
                break;
            case 2:
                imageView1.setVisibility(View.GONE);
                if(baseRv.isShown()!=true){
                    baseRv.setVisibility(View.VISIBLE);
                }
                hideLeftImage();
                showRightImage(R.mipmap.right, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        creatActivity(FindSearchActivity.class);
                    }
                });
                hideLeftText();
                hideZxEdit();
                hideMain1();
                // The title text is set only when showLeftText1 returns true.
                if (showLeftText1()) {
                    setTittle1Text("发现");
                }
                break;
            case 3:
                // Tab 3 only hides the bar, leaving its other widgets as the previous tab left
                // them.
                baseRv.setVisibility(View.GONE);
                break;
            case 4:
                imageView1.setVisibility(View.GONE);
                baseRv.setVisibility(View.GONE);
                hideLeftImage();
                hideRightImage();
                hideMain1();
                hideZxEdit();
                hideLeftText();
                if (showLeftText1()) {
                    setTittle1Text("");
                }
                break;
        }
    }


    /**
     * Builds the fragment for tab i only when its slot is still null, so each tab gets one
     * instance; i outside 0 to 4 throws on the array access.
     */
    private void creatFragment(int i) {
        if (fragments[i] == null) {
            switch (i) {
                case 0:
                    fragments[i] = new BaseTabViewpagerFragment();
                    break;
                case 1:
                    fragments[i] = new BaseZiXunViewpagerFragment();
                    break;
                case 2:
                    fragments[i] = new FindFragmentActivity();
                    break;
                case 3:
                    fragments[i] = new BookBaseTabViewpagerFragment();
                    break;
                case 4:
                    fragments[i] = new MeFragmentActivity();
                    break;
            }
        }
    }

    /**
     * Pager adapter over the fragment cache; getItem delegates to creatFragment so a page is built
     * on first request.
     */
    class showAdapter extends FragmentPagerAdapter {
        public showAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            creatFragment(position);
            return fragments[position];
        }

        public int getCount() {
            return fragments.length;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open start or right drawer, then still runs the double-press exit
        // check.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        }
        // Two presses within 2000 ms exit: a press at 10000 ms shows the toast and stores 10000,
        // and a press at 11500 ms gives 1500, which is at most 2000, so the app exits.
        long nowTime;//此变量用于短时间内按两次后退键的判断
        nowTime = SystemClock.uptimeMillis();
        if (nowTime - oldTime <= 2000) {
            CoreUtil.exitApp(this);
            super.onBackPressed();
        } else {
            T.showLong(this, "再按一次退出");
            oldTime = nowTime;
        }
    }

    /**
     * Uptime of the last back press that showed the exit toast; 0 until the first one.
     */
    private long oldTime;

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The settings item opens BookinfoActivity1; the result of the base class is returned either
     * way.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, BookinfoActivity1.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the category type to the store menu path; on success the reply is parsed into CeHua,
     * kept in ceHuaBook and bound to the drawer list, while a failure leaves the old menu as it
     * was.
     */
    public void loadBook(String type) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", type);
        new AsyncTask() {
            @Override
            public void loadSuccess(String content) {
                ceHuaBook = JSONParseUtil.parseObject(content, CeHua.class);
                L.e(content + "cehua");
                bindMenuList(ceHuaBook);
            }

            @Override
            public void exception() {

            }
        }.get("/mobile_data/store_menu", requestParams);
    }

    /**
     * Builds a new adapter on every call and re-installs the list listeners.
     */
    private void bindMenuList(final CeHua ceHuaBook) {
        if (ceHuaBook.getDataList() != null) {
            list.clear();
            list = ceHuaBook.getDataList();
        }

        mExpandableListViewAdapter = new ExpandableListViewAdapter(this, list);
        mExpandableListView.setAdapter(mExpandableListViewAdapter);
        // Keeps one group open: expanding a group collapses every other group.
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                int groupCount = mExpandableListView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (i != groupPosition) {
                        mExpandableListView.collapseGroup(i);
                    }
                }
            }
        });
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves expand and collapse to the list's default handling.
                return false;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Routes by the current type: video, book, magazine and music each open their own
                // activity with the child's id, and other types open nothing; for type "book",
                // group 1 child 2 sends getDataList().get(1).getSub().get(2).getId().
                if(type.equals("video")){
                    Intent intent=new Intent(MainActivity.this,CehuaVideoActivity.class);
                    intent.putExtra("id",ceHuaBook.getDataList().get(groupPosition).getSub().get(childPosition).getId());
                    // The name extra is the text shown in the tapped row's txt_id view.
                    intent.putExtra("name",((TextView) v.findViewById(R.id.txt_id)).getText().toString());
                    startActivity(intent);
                }
                if(type.equals("book")){
                    Intent intent=new Intent(MainActivity.this,CehuaBookActivity.class);
                    intent.putExtra("id",ceHuaBook.getDataList().get(groupPosition).getSub().get(childPosition).getId());
                    intent.putExtra("name",((TextView) v.findViewById(R.id.txt_id)).getText().toString());
                    startActivity(intent);
                }
                if (type.equals("magazine")) {
                    Intent intent=new Intent(MainActivity.this,CehuaMegssionActivity.class);
                    intent.putExtra("id",ceHuaBook.getDataList().get(groupPosition).getSub().get(childPosition).getId());
                    intent.putExtra("name",((TextView) v.findViewById(R.id.txt_id)).getText().toString());
                    startActivity(intent);
                }
                if (type.equals("music")) {
                    Intent intent=new Intent(MainActivity.this,CehuaMusicActivity.class);
                    intent.putExtra("id",ceHuaBook.getDataList().get(groupPosition).getSub().get(childPosition).getId());
                    intent.putExtra("name",((TextView) v.findViewById(R.id.txt_id)).getText().toString());
                    startActivity(intent);
                }
                // Returning false lets the list apply its default child-click handling as well.
                return false;
            }
        });

    }

    /**
     * Unregisters the two receivers that onResume registers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if(receiver1!=null){
            unregisterReceiver(receiver1);
        }
    }
}
