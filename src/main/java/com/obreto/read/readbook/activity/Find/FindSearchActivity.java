/*
 * Hosts a search screen whose text box drives a search fragment through broadcasts. Every edit,
 * and every tap on the clear icon, sends an intent with action "com.yy.cn.find.serch" that carries
 * the current text as the "input" extra. init binds the views, puts
 * BaseFindSearchViewpagerFragment into the content frame and registers a receiver on the same
 * action, which stores any "id" extra in findid. The text watcher is attached in onResume, and the
 * receiver stays registered from onCreate until onDestroy.
 */
package com.obreto.read.readbook.activity.Find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.core.CoreActivity;
import com.obreto.read.readbook.fragment.Find.BaseFindSearchViewpagerFragment;

public class FindSearchActivity extends CoreActivity {


    /**
     * Holds the last "id" extra seen on a search broadcast and stays null until such a broadcast
     * arrives.
     */
    private String findid;
    /**
     * 内容view
     */
    private FrameLayout frameLayout;
    /**
     * 输入框
     */
    private EditText editText;
    /**
     * Clear icon beside the search box, shown only while the box holds text.
     */
    private ImageView imageView;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first because it assigns editText, which the hint call below uses.
        init();
        hideRightImage();
        hideLeftText();
        editText.setHint("搜索新闻,书评,书讯");
        showZx1Edit(null);
        CoreUtil.addAppActivity(this);
    }

    private BroadcastReceiver findReceiver;
    private TextWatcher searchWatcher;

    public void broadFind() {
        // The receiver is kept in a field so onDestroy can unregister the same instance. It also
        // hears this activity's own broadcasts, which carry "input" but no "id", so findid becomes
        // null after them.
        registerReceiver(findReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                findid = intent.getStringExtra("id");

            }
        }, new IntentFilter("com.yy.cn.find.serch"));
    }

    public void init() {
        frameLayout = findViewById(R.id.fl_id);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        editText = findViewById(R.id.zx1_id);
        imageView = findViewById(R.id.img_zx1_id);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("com.yy.cn.find.serch");
                intent.putExtra("input", "");
                // Clearing sends an empty query at once. The setText("") below then fires the
                // watcher, which sends a second empty broadcast.
                sendBroadcast(intent);
                editText.setText("");
            }
        });
        BaseFindSearchViewpagerFragment find = new BaseFindSearchViewpagerFragment();
        switchFragmentContent(R.id.fl_id, find);
        broadFind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //监听搜索框变化
        pd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(findReceiver);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_find_search;
    }

    /**
     * 实时搜索（每次 onResume 调用，先移除上次加的监听）
     */
    public void pd() {
        // Removing the previous watcher before adding a new one leaves a single active watcher
        // across repeated resumes.
        editText.removeTextChangedListener(searchWatcher);
        editText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                Intent intent = new Intent();
                intent.setAction("com.yy.cn.find.serch");
                // For empty text, focus is dropped and touch focus is allowed again, so the box
                // loses its cursor but can be tapped back into, and the keyboard closes.
                if (TextUtil.isEmpty(input)) {
                    intent.putExtra("input", "");
                    imageView.setVisibility(View.GONE);
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(true);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } else {
                    intent.putExtra("input", input);
                    imageView.setVisibility(View.VISIBLE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

                }
                // This is sent in both branches, so listeners get an empty "input" whenever the
                // box is cleared.
                sendBroadcast(intent);
            }
        });
    }

}
