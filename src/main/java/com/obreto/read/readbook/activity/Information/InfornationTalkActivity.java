/*
 * Lets the user write a comment on an article and send it to the server. init reads the article
 * and an optional parent comment id from the launching intent. It also wires the text box to a
 * live character counter capped at 255, and makes a tap on the surrounding layout bring up the
 * keyboard. The title-bar publish action checks that the text is not empty and calls pushComment
 * once until a request fails. pushComment builds the request and, when a reply arrives, shows the
 * result and closes the screen two seconds later.
 */
package com.obreto.read.readbook.activity.Information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.syletro.core.utils.CoreUtil;
import com.syletro.core.utils.JSONParseUtil;
import com.syletro.core.utils.L;
import com.syletro.core.utils.TextUtil;
import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.BookInfo;
import com.obreto.read.readbook.bean.Constants;
import com.obreto.read.readbook.bean.PingJia;
import com.obreto.read.readbook.core.CoreActivity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 评价界面
 */
public class InfornationTalkActivity extends CoreActivity {

    private EditText editText;
    private TextView textView;
    private RelativeLayout rv;
    private InputMethodManager imm;
    private BookInfo bookInfo;
    /**
     * Optional parent comment id; it stays null when the intent has none, and is then left out of
     * the request.
     */
    private String comment_id;
    /**
     * Runs the delayed close after a reply, on the thread that created the activity.
     */
    Handler mHandler = new Handler();
    /**
     * Counts publish taps made with text present; only the first one sends, so repeated taps do
     * not post twice. exception resets it to 0 to allow a retry, while a reply leaves it set
     * because the screen is about to close.
     */
    private int clickNum=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittle2Text("撰写评论");
        init();
        setTittle3Text("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editString = editText.getText().toString();
                if (TextUtils.isEmpty(editString)) {
                    showToast("评论内容不能为空");

                } else {
                    clickNum++;
                    if(clickNum<=1){
                        pushComment();
                    }
                }

            }
        });
        hideTittleText();
        hideRightImage();
        CoreUtil.addAppActivity(this);
    }

    public void init() {
        Intent intent=getIntent();
        // The "book" extra must be present, because pushComment reads its id and name.
        bookInfo=(BookInfo) intent.getSerializableExtra("book");
        if(!TextUtil.isEmpty(intent.getStringExtra("comment_id"))){
            comment_id=intent.getStringExtra("comment_id");
        }
        editText = (EditText) findViewById(R.id.xx_id);
        textView = (TextView) findViewById(R.id.txt_id);
        rv = (RelativeLayout) findViewById(R.id.rv_id);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counter shows the current length, e.g. 12 characters give "12/255字".
                int number = s.length();
                textView.setText(number + "/255字");
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                // Past the limit, the range from one before the selection start to the selection
                // end is removed; typing a 256th character at the end (cursor 256) deletes range
                // 255..256. The text is then set again and a toast explains the cap.
                if (temp.length() > 255) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                    showToast("您最多能输入255字");
                }
            }
        });
    }


    //发布评论
    private void pushComment() {
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            public void loadSuccess(String responseInfo) {
                // Only a respMsg of exactly "SUCCESS" counts as success; either way the screen
                // closes afterwards.
                PingJia pingJia= JSONParseUtil.parseObject(responseInfo,PingJia.class);
                if(pingJia.getRespMsg().equals("SUCCESS")){
                    showToast("评论成功");
                }else{
                    showToast("评论失败");
                }
                // The 2000 ms delay keeps the toast visible before finish; the keyboard is hidden
                // in the same step.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        imm.hideSoftInputFromWindow(editText.getWindowToken(),0); //强制隐藏键盘
                    }
                },2000);
            }
            @Override
            public void exception() {
                clickNum = 0;
                showToast("评论失败");
            }
        };
        RequestParams requestParams=new RequestParams();
        requestParams.put("user_id", Constants.MEMBER_ID_VALUE);
        requestParams.put("article_id",bookInfo.getId());
        requestParams.put("type","article");
        // The book name, when present, is put directly in front of the typed text with no
        // separator: name "A" and text "good" send "Agood".
        if(TextUtil.isEmpty(bookInfo.getName())){
            requestParams.put("content",editText.getText().toString());
        }else{
            requestParams.put("content",bookInfo.getName()+editText.getText().toString());
        }
        if(!TextUtil.isEmpty(comment_id)){
            requestParams.put("comment_id",comment_id);
        }
        // May be null when no suitable address is found.
        requestParams.put("ip",getLocalIpAddress());
        requestParams.put("source","android");
        // Sent as a GET; the outcome is reported through loadSuccess or exception above.
        asyncTask.get("/mobile_data/news_comment",requestParams);
    }




    @Override
    protected int showContentView() {
        return R.layout.activity_pingjia;
    }



    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            L.e("WifiPreference IpAddress", e.toString());
        }
        return null;
    }







}
