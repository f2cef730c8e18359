// Part of the stand-in for the app's backend (stubs/server): the book area (reading, the shelf, the EPUB downloads).
package com.obreto.read.readbook.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The reading reports, the user's shelf and each book's and magazine's EPUB, served at the url
 * and path store_product_detail answers (EPUBS + id + ".epub"). Each EPUB is built from the
 * chapters in book.json (or from the product's desc when it has none); the product's "catalog"
 * (the detail's catalogue tab) lists the same chapters. book.json also seeds the comments.
 */
class BookApi {
    /**
     * URL prefix that epub() is served under. A product's path is this prefix without its leading
     * slash, then the id and ".epub", and isEpub checks for exactly that form.
     */
    private static final String EPUBS = "/epub/";
    /** The product types of each shelf type the app asks for. */
    private static final Map<String, List<String>> SHELF_TYPES = new HashMap<>();
    static {
        // The "book" shelf also takes magazines, so a magazine appears under both "book" and
        // "magazine". A requested type missing from this map makes shelfList answer with an error.
        SHELF_TYPES.put("book", Arrays.asList("book", "magazine"));
        SHELF_TYPES.put("magazine", Arrays.asList("magazine"));
        SHELF_TYPES.put("multimedia", Arrays.asList("video", "video3", "music"));
    }
    /** Fields of a shelf item (bean ShuJia.DataListBean), url aside. */
    private static final String[] SHELF_FIELDS = {"id", "name", "author", "image", "type", "path"};
    private final ReadbookServer s;
    /**
     * Chapter arrays from book.json, keyed by product id. A product with no entry here falls back
     * to one chapter built from its desc.
     */
    private final JSONObject chapters;
    /**
     * Seed comment arrays from book.json, keyed by product id. register appends them to the
     * server's comment lists.
     */
    private final JSONObject seedComments;
    /** Reading reports (read_book) per user id. */
    private final Map<String, Integer> readings = new HashMap<>();

    BookApi(ReadbookServer s) {
        this.s = s;
        JSONObject data = read("/book.json");
        chapters = data.getJSONObject("chapters");
        seedComments = data.getJSONObject("comments");
    }

    /**
     * Reads s.products when called, so the products must already be loaded. A product added
     * afterwards gets no generated catalog.
     */
    void register() {
        s.endpoints.put("read_book", this::readBook);
        s.endpoints.put("shelf_list", this::shelfList);
        // Appends rather than replaces, so calling register twice would list each seeded comment
        // twice.
        for (String id : seedComments.keySet()) {
            s.comments(id).addAll(seedComments.getJSONArray(id).toJavaList(JSONObject.class));
        }
        for (JSONObject product : s.products.values()) {
            // A catalog already on the product is kept; only EPUB products without one get a
            // generated catalog.
            if (isEpub(product) && !product.containsKey("catalog")) {
                StringBuilder catalog = new StringBuilder("<div class=\"catalog\">");
                // One escaped span per chapter title, in chapter order. For example, chapters "A"
                // and "B" give <div
                // class="catalog"><p><span>A</span></p><p><span>B</span></p></div>.
                for (JSONObject chapter : chapters(product)) {
                    catalog.append("<p><span>").append(escape(chapter.getString("title"))).append("</span></p>");
                }
                product.put("catalog", catalog.append("</div>").toString());
            }
        }
        s.serve(EPUBS, this::epub);
    }

    /** Counts a reading report of the user (the detail screens send one when shown); dataList is the user's count. */
    private JSONObject readBook(Map<String, String> p) {
        // An unknown or absent user_id is refused and nothing is counted.
        if (!s.users.containsKey(p.get("user_id"))) {
            return ReadbookServer.error("用户不存在");
        }
        // The first report stores 1 and each later one adds 1, so a user's third report answers 3.
        readings.merge(p.get("user_id"), 1, Integer::sum);
        return ReadbookServer.ok(readings.get(p.get("user_id")));
    }

    /**
     * dataList: what the user (user_id) owns of type (book: books and magazines, magazine,
     * multimedia: videos and music), each {id, name, author, image, type, path, url}, sorted by
     * sort ("name" or "author"), else in the order owned; nobody's shelf is empty.
     */
    private JSONObject shelfList(Map<String, String> p) {
        List<String> types = SHELF_TYPES.get(p.get("type"));
        if (types == null) {
            return ReadbookServer.error("没有该类型的书架");
        }
        List<JSONObject> items = new ArrayList<>();
        // Walks the user's owned ids in owned order. It skips ids with no product and products
        // whose type is not in the requested group.
        for (String id : s.shelf(p.get("user_id"))) {
            JSONObject product = s.products.get(id);
            if (product != null && types.contains(product.getString("type"))) {
                JSONObject item = new JSONObject(true);
                for (String field : SHELF_FIELDS) {
                    item.put(field, product.getString(field));
                }
                // Every item gets the same url, the server's base URL, next to its own path.
                item.put("url", s.baseUrl());
                items.add(item);
            }
        }
        final String sort = p.get("sort");
        if ("name".equals(sort) || "author".equals(sort)) {
            // Orders names by the Chinese locale's collation rather than by raw char codes.
            // List.sort is stable, so items with equal keys keep their owned order.
            final Collator collator = Collator.getInstance(Locale.CHINA);
            items.sort(Comparator.comparing((JSONObject item) -> item.getString(sort), collator));
        }
        return ReadbookServer.ok(items);
    }

    /** GET EPUBS + id + ".epub": the book's EPUB (a zip: mimetype, container, OPF with its spine, NCX, title page, chapters). */
    private void epub(HttpExchange exchange) throws IOException {
        // Collapses repeated slashes and drops the leading one. A request for "//epub/7.epub"
        // becomes "epub/7.epub", which matches the stored path form.
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").substring(1);
        byte[] body = null;
        // Scans and builds under the server's monitor, the same lock the avatar handler takes for
        // its reads. The body is only written after the lock is released.
        synchronized (s) {
            for (JSONObject product : s.products.values()) {
                if (isEpub(product) && product.getString("path").equals(path)) {
                    body = epubOf(product);
                }
            }
        }
        if (body == null) {
            // A length of -1 tells the HttpServer there is no body, so the exchange is closed
            // without writing.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/epub+zip");
        // The byte count is known up front, so the response is sent with a fixed Content-Length.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static boolean isEpub(JSONObject product) {
        return ("epub/" + product.getString("id") + ".epub").equals(product.getString("path"));
    }

    /** The product's chapters {title, paragraphs} from book.json, or one chapter of its desc. */
    private List<JSONObject> chapters(JSONObject product) {
        // A null result means book.json has no chapters for this id.
        JSONArray own = chapters.getJSONArray(product.getString("id"));
        if (own != null) {
            return own.toJavaList(JSONObject.class);
        }
        // The fallback is a single chapter with a fixed title, and the product's desc is its only
        // paragraph.
        JSONObject chapter = new JSONObject(true);
        chapter.put("title", "内容简介");
        chapter.put("paragraphs", Arrays.asList(product.getString("desc")));
        return Arrays.asList(chapter);
    }

    /**
     * Builds the whole EPUB in memory on each request; nothing is cached between downloads.
     */
    private byte[] epubOf(JSONObject product) throws IOException {
        String id = product.getString("id");
        String title = escape(product.getString("name"));
        List<JSONObject> list = chapters(product);
        StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"title\" href=\"title.xhtml\" media-type=\"application/xhtml+xml\"/>");
        StringBuilder spine = new StringBuilder("<itemref idref=\"title\"/>");
        StringBuilder nav = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // EPUB readers expect "mimetype" as the first zip entry, stored uncompressed.
        // ZipOutputStream needs a STORED entry's size and CRC set before putNextEntry, which is
        // why they are computed here.
        byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
        ZipEntry first = new ZipEntry("mimetype");
        first.setMethod(ZipEntry.STORED);
        first.setSize(mimetype.length);
        CRC32 crc = new CRC32();
        crc.update(mimetype);
        first.setCrc(crc.getValue());
        zip.putNextEntry(first);
        zip.write(mimetype);
        // Points readers at OEBPS/content.opf, the package file written after the chapter loop.
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        put(zip, "OEBPS/title.xhtml", xhtml(title, "<h1>" + title + "</h1><p>" + escape(product.getString("author"))
                + "</p><p>" + escape(product.getString("press")) + "</p>"));
        // Chapters are numbered from 1 (chapter1.xhtml, chapter2.xhtml, …). The manifest item,
        // spine itemref and navPoint for a chapter are appended in the same pass, so their ids
        // always match.
        for (int i = 0; i < list.size(); i++) {
            String chapterTitle = escape(list.get(i).getString("title"));
            StringBuilder body = new StringBuilder("<h2>").append(chapterTitle).append("</h2>");
            for (String paragraph : list.get(i).getJSONArray("paragraphs").toJavaList(String.class)) {
                body.append("<p>").append(escape(paragraph)).append("</p>");
            }
            String name = "chapter" + (i + 1);
            put(zip, "OEBPS/" + name + ".xhtml", xhtml(chapterTitle, body.toString()));
            manifest.append("<item id=\"").append(name).append("\" href=\"").append(name).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"").append(name).append("\"/>");
            // playOrder follows the chapter number, so the title page has no navPoint and the
            // first chapter plays first.
            nav.append("<navPoint id=\"").append(name).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
                    .append(chapterTitle).append("</text></navLabel><content src=\"").append(name).append(".xhtml\"/></navPoint>");
        }
        // Written last because it needs the finished manifest and spine. Its identifier, readbook-
        // plus the id, equals the NCX's dtb:uid.
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title>"
                + "<dc:creator>" + escape(product.getString("author")) + "</dc:creator><dc:language>zh-CN</dc:language>"
                + "<dc:identifier id=\"bookid\">readbook-" + id + "</dc:identifier></metadata>"
                + "<manifest>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
        put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head>"
                + "<meta name=\"dtb:uid\" content=\"readbook-" + id + "\"/></head><docTitle><text>" + title + "</text></docTitle>"
                + "<navMap>" + nav + "</navMap></ncx>");
        // Closing writes the zip's central directory. Without it, toByteArray would return an
        // incomplete archive.
        zip.close();
        return bytes.toByteArray();
    }

    private static String xhtml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                + title + "</title></head><body>" + body + "</body></html>";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * The ampersand is replaced first so the entities made by the later replaces are not escaped
     * again: "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are, and every call puts the
     * result in element text.
     */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JSONObject read(String resource) {
        // Reads the whole classpath resource as UTF-8 and parses it as one JSON object. An I/O
        // failure is rethrown unchecked, so the constructor fails.
        try (InputStream in = BookApi.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
