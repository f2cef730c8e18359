/*
 * Lets the user write a comment on a book and post it. onCreate sets up the title bar and calls
 * init, which reads the "book" and optional "name" extras and wires the views. It then adds a "发布"
 * button that checks the text and calls pushComment. pushComment sends the text, prefixed by an
 * "@name : " mention when a name was given, together with the address from getLocalIpAddress.
 * Either reply shows a toast and closes the screen after two seconds. The button and the failure
 * callback share clickNum.
 */
package com.obreto.read.readbook.activity.Find;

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

public class ReadHTalkActivity extends CoreActivity {

    /**
     * Created with the activity on the main thread, so its delayed close runs there.
     */
    Handler mHandler =new Handler();
    private EditText editText;
    private TextView textView;
    private RelativeLayout rv;
    private InputMethodManager imm;
    private BookInfo bookInfo;
    private String id;
    private int clickNum = 0;
    /**
     * Put in front of the content when it is sent. It stays empty when there is no "name" extra.
     */
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTittle2Text("撰写评论");
        init();
        setTittle3Text("发布", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, so it also closes when the text is empty and only
                // the toast is shown.
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                String strComit = editText.getText().toString();
                if (TextUtils.isEmpty(strComit)) {
                    showToast("评论内容不能为空");
                } else {
                    // only the first non-empty submission is sent
                    clickNum++;
                    // Empty input returns before the counter moves, so the user can correct it and
                    // still submit. After the first non-empty tap, later taps do nothing until that
                    // request fails, which resets clickNum so the comment can be sent again.
                    if (clickNum <= 1)
                        pushComment();
                }
            }
        });

        hideTittleText();
        hideRightImage();
        CoreUtil.addAppActivity(this);
    }

    public void init() {
        Intent intent = getIntent();
        // pushComment reads this book's id, so the caller must pass a "book" extra.
        bookInfo = (BookInfo) intent.getSerializableExtra("book");

        if (!TextUtil.isEmpty(intent.getStringExtra("name"))) {
            // A name extra of "abc" gives "@abc : ". The prefix never goes into the EditText, so
            // it does not count toward the 255 limit.
            name = "@" + intent.getStringExtra("name") + " : ";
        }

        editText = (EditText) findViewById(R.id.xx_id);
        textView = (TextView) findViewById(R.id.txt_id);
        rv = (RelativeLayout) findViewById(R.id.rv_id);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        rv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the area around the field forces the keyboard open for editText.
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = s.length();
                // Shows the current length: 12 characters gives "12/255字".
                textView.setText(number + "/255字");
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                // Over the limit, the character just before the cursor is removed. Typing a 256th
                // character at the end leaves the cursor at 256, so delete(255, 256) cuts it and
                // leaves 255.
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

    /**
     * Sends the user id, the id of the book passed as "book", the fixed type "topic", the device
     * IP and the content. Success means a respMsg of "SUCCESS". A network failure shows "评论失败"
     * and frees the single allowed submit again.
     */
    private void pushComment() {
        AsyncTask task = new AsyncTask() {

            @Override
            public void loadSuccess(String responseInfo) {

                // Any respMsg other than "SUCCESS" still closes the screen, but with the failure
                // toast.
                PingJia pingJia = JSONParseUtil.parseObject(responseInfo, PingJia.class);
                if (pingJia.getRespMsg().equals("SUCCESS")) {
                    showToast("评论成功");
                } else
                    showToast("评论失败");
                // Both outcomes close the screen after 2000 ms, which leaves time to read the
                // toast.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }, 2000);
            }

            @Override
            public void exception() {
                clickNum = 0;
                showToast("评论失败");
            }
        };
        RequestParams params = new RequestParams();
        params.put("user_id", Constants.MEMBER_ID_VALUE);
        params.put("article_id", bookInfo.getId());
        params.put("type", "topic");
        // The mention goes before the typed text, for example "@abc : " followed by the content.
        params.put("content", name + editText.getText().toString());
        // Null when no address qualifies or the interfaces cannot be read.
        params.put("ip", getLocalIpAddress());
        params.put("source", "android");
        task.get("/mobile_data/news_comment", params);
    }

    @Override
    protected int showContentView() {
        return R.layout.activity_pingjia;
    }

    /**
     * 获取当前的ip地址
     */
    public static String getLocalIpAddress() {
        // Walks each interface and each of its addresses in the order the platform lists them. It
        // returns the first one that is neither loopback nor link-local, as text, and that can be
        // an IPv4 or an IPv6 address. On SocketException it logs the error and falls through to
        // null.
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
        } catch (SocketException exception) {
            L.e("WifiPreference IpAddress", exception.toString());
        }

        return null;
    }

}
