/*
 * Opens an EPUB file as a zip, follows its container file to the OPF package, and builds the
 * chapter list from the OPF spine by looking up each itemref id in the manifest. Each chapter is
 * read and parsed with jsoup only when shown, and its block elements are flattened to plain text
 * under a page counter. Without a purchase, onCreate clamps the start chapter and a next tap past
 * the trial limit opens BuyActivity. An EventBus message from there finishes the reader, so the
 * registration in onCreate is paired with the one in onDestroy. The background is an asset image
 * picked in a dialog and stored in private preferences.
 */
package com.pelnoria.reader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obreto.read.readbook.R;
import com.obreto.read.readbook.bean.BookInfo;
import com.pelnoria.reader.adapter.ListViewAdapter;
import com.pelnoria.reader.model.MyMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * EPUB reader: shows the book's spine documents as plain text, one chapter at a time.
 * <p>
 * A book that is not bought can be read up to {@link #TRIAL_CHAPTERS}; going further opens
 * {@link BuyActivity}, whose "com.css.buy" message closes the reader so the user is back on the
 * detail screen to buy.
 */
public class CoreReadActivity extends Activity implements View.OnClickListener {

    /** Spine documents readable before buying (cover and title pages count). */
    private static final int TRIAL_CHAPTERS = 3;
    /** Assets folder of the background images. */
    private static final String BG_DIR = "reader_bg";
    /**
     * Preferences file and key holding the chosen background's asset path; both onCreate and
     * chooseBackground read it.
     */
    private static final String PREFS = "reader";
    private static final String KEY_BG = "bg";

    private View root;
    private TextView txtTitle, txtContent, txtPage;
    private ScrollView scrollView;
    private String path;
    private boolean isBuy;
    /** Zip entry names of the chapters, in spine order. */
    private final List<String> chapters = new ArrayList<String>();
    /**
     * Spine index of the chapter on screen; only showChapter sets it.
     */
    private int current;

    /**
     * @param chapter spine index to open at; null opens the first
     * @param isBuy   false limits reading to the trial chapters
     */
    public static void openBookActivity(Context context, String path, Integer chapter, BookInfo bookInfo, boolean isBuy) {
        Intent intent = new Intent(context, CoreReadActivity.class);
        intent.putExtra("path", path);
        // The ternary yields an int, so a null chapter becomes 0, the first spine entry, before it
        // is stored.
        intent.putExtra("chapter", chapter == null ? 0 : chapter);
        intent.putExtra("book", bookInfo);
        intent.putExtra("isBuy", isBuy);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_core_read);
        root = findViewById(R.id.read_root);
        txtTitle = (TextView) findViewById(R.id.read_title);
        txtContent = (TextView) findViewById(R.id.read_content);
        txtPage = (TextView) findViewById(R.id.read_page);
        scrollView = (ScrollView) findViewById(R.id.read_scroll);
        findViewById(R.id.read_back).setOnClickListener(this);
        findViewById(R.id.read_settings).setOnClickListener(this);
        findViewById(R.id.read_prev).setOnClickListener(this);
        findViewById(R.id.read_next).setOnClickListener(this);
        findViewById(R.id.read_bg).setOnClickListener(this);

        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        isBuy = intent.getBooleanExtra("isBuy", false);
        BookInfo bookInfo = (BookInfo) intent.getSerializableExtra("book");
        // Registered before the book opens; if opening fails, finish() still leads to onDestroy,
        // which unregisters.
        EventBus.getDefault().register(this);
        // Null when nothing has been chosen, in which case the layout's background stays.
        applyBackground(getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_BG, null));
        try {
            String title = openBook();
            // A passed BookInfo's name wins over the OPF title; the dc:title, or an empty heading
            // when there is none, shows only when no BookInfo came.
            txtTitle.setText(bookInfo != null ? bookInfo.getName() : title);
            int chapter = intent.getIntExtra("chapter", 0);
            // An unbought book opens at most at the last trial chapter: a request for index 7 with
            // TRIAL_CHAPTERS 3 shows index 2.
            showChapter(isBuy ? chapter : Math.min(chapter, TRIAL_CHAPTERS - 1));
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "打开图书失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** BuyActivity's buy button: leave the reader for the detail screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(MyMessage message) {
        if ("com.css.buy".equals(message.getMessage())) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.read_back:
                finish();
                break;
            case R.id.read_settings:
                startActivity(new Intent(this, BookSettingsActivity.class));
                break;
            case R.id.read_prev:
                if (current > 0) {
                    showChapter(current - 1);
                } else {
                    Toast.makeText(this, "已经是第一章", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.read_next:
                // Checked before the chapter count, so an unbought reader at index 2 gets
                // BuyActivity even when more chapters exist; the reader stays open underneath it.
                if (!isBuy && current + 1 >= TRIAL_CHAPTERS) {
                    startActivity(new Intent(this, BuyActivity.class));
                } else if (current + 1 < chapters.size()) {
                    showChapter(current + 1);
                } else {
                    Toast.makeText(this, "已经是最后一章", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.read_bg:
                chooseBackground();
                break;
        }
    }

    /**
     * Reads META-INF/container.xml and the OPF it names, filling {@link #chapters} from the spine.
     *
     * @return the book title from the OPF metadata
     */
    private String openBook() throws IOException {
        ZipFile zip = new ZipFile(path);
        try {
            Document container = readXml(zip, "META-INF/container.xml");
            // container.xml names the OPF by its zip path in the rootfile's full-path attribute.
            String opfPath = container.select("rootfile").first().attr("full-path");
            Document opf = readXml(zip, opfPath);
            // Folder part with its trailing slash: "OEBPS/content.opf" gives "OEBPS/", and an OPF
            // at the zip root gives "".
            String opfDir = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
            Map<String, String> hrefs = new HashMap<String, String>();
            // Manifest map from item id to href; when an id repeats, the later href replaces the
            // earlier.
            for (Element item : opf.getElementsByTag("item")) {
                hrefs.put(item.attr("id"), item.attr("href"));
            }
            // Spine order sets chapter order; an itemref whose idref is not in the manifest is
            // skipped, so the chapter count can fall below the spine length.
            for (Element itemref : opf.getElementsByTag("itemref")) {
                String href = hrefs.get(itemref.attr("idref"));
                if (href != null) {
                    chapters.add(resolve(opfDir, href));
                }
            }
            // The XML parser keeps the tag name with its prefix, so "dc:title" is matched as
            // written.
            Elements titles = opf.getElementsByTag("dc:title");
            return titles.isEmpty() ? "" : titles.first().text();
        } finally {
            // The zip is closed here; each chapter read opens it again by path.
            zip.close();
        }
    }

    /** Zip entry name of href relative to the OPF folder ("../", %20 and #anchors handled). */
    private static String resolve(String opfDir, String href) {
        try {
            // Resolves href against a path-only URI of the OPF folder, then normalizes: "OEBPS/"
            // with "../Text/ch1.xhtml" gives "Text/ch1.xhtml"; getPath drops any fragment and
            // decodes escapes such as %20.
            return new URI(null, null, opfDir, null).resolve(new URI(href)).normalize().getPath();
        } catch (URISyntaxException e) {
            // An href that is not a valid URI is joined to the folder as it stands.
            return opfDir + href;
        }
    }

    private static InputStream open(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        // A missing entry becomes an IOException, so callers handle it like any other read
        // failure.
        if (entry == null) {
            throw new IOException("no " + name + " in " + zip.getName());
        }
        return zip.getInputStream(entry);
    }

    private static Document readXml(ZipFile zip, String name) throws IOException {
        InputStream in = open(zip, name);
        try {
            // Parsed as XML with an empty base URI; the finally block closes the stream whether
            // parsing succeeds or throws.
            return Jsoup.parse(in, "UTF-8", "", Parser.xmlParser());
        } finally {
            in.close();
        }
    }

    private void showChapter(int index) {
        // current is set before loading, so prev and next still move from this index when the
        // chapter fails to load.
        current = index;
        // The counter is one-based: index 0 of 12 chapters shows "1/12".
        txtPage.setText((index + 1) + "/" + chapters.size());
        try {
            txtContent.setText(readChapterText(chapters.get(index)));
        } catch (IOException e) {
            e.printStackTrace();
            txtContent.setText("");
            Toast.makeText(this, "本章加载失败", Toast.LENGTH_SHORT).show();
        }
        // Each chapter starts at the top instead of at the previous scroll offset.
        scrollView.scrollTo(0, 0);
    }

    /** The chapter's headings and paragraphs, one block per line pair. */
    private String readChapterText(String entryName) throws IOException {
        // Opened anew for each chapter, because openBook closed its handle.
        ZipFile zip = new ZipFile(path);
        try {
            InputStream in = open(zip, entryName);
            // A null charset lets jsoup detect the encoding from a byte-order mark or the
            // document's meta declaration.
            Document doc = Jsoup.parse(in, null, "");
            in.close();
            // Matches come back in document order; when none match, the whole body text is
            // returned as one run.
            Elements blocks = doc.body().select("h1, h2, h3, h4, h5, h6, p, li, pre");
            if (blocks.isEmpty()) {
                return doc.body().text();
            }
            StringBuilder sb = new StringBuilder();
            for (Element block : blocks) {
                String text = block.text();
                // Empty blocks are dropped, and each kept block is followed by a blank line:
                // heading "One" and paragraph "Hi" give "One", a blank line, "Hi", then another
                // blank line.
                if (text.length() > 0) {
                    sb.append(text).append("\n\n");
                }
            }
            return sb.toString();
        } finally {
            zip.close();
        }
    }

    private void chooseBackground() {
        final SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // The adapter is given the background folder and the current choice; whatever string its
        // getItem returns is saved under KEY_BG and used as an asset path.
        final ListViewAdapter adapter = new ListViewAdapter(this, BG_DIR, prefs.getString(KEY_BG, null));
        new AlertDialog.Builder(this)
                .setTitle("阅读背景")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String bg = (String) adapter.getItem(which);
                        // apply() writes in the background, and the new background is shown at
                        // once without waiting for the write.
                        prefs.edit().putString(KEY_BG, bg).apply();
                        applyBackground(bg);
                    }
                })
                .show();
    }

    /** @param bg asset path "reader_bg/name", or null for the layout's own background */
    private void applyBackground(String bg) {
        // Nothing saved yet, so the layout's own background is kept.
        if (bg == null) {
            return;
        }
        try {
            InputStream in = getAssets().open(bg);
            // The asset path also serves as the drawable's source name; an IO failure leaves the
            // previous background in place.
            root.setBackground(Drawable.createFromStream(in, bg));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
