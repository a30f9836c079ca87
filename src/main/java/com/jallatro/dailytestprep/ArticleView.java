/*
 * Shows one article, identified by a GUID from the Intent, in a WebView that loads a page from the
 * app's assets. The article text is cached as a file under the app's files directory. If the file
 * exists it is read on a worker thread. If not, and the base-class internet check passes,
 * ArticleDownloaderBL downloads it, and refresh re-reads it once the download reports back. The
 * text is kept in buffer, and the asset page pulls it through the "jsint" JavaScript bridge. The
 * page is loaded only after a successful read.
 */
package com.jallatro.dailytestprep;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.examfunda.apex.R;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Controller.ArticleDownloaderBL;
import com.jallatro.dailytestprep.Modal.STRINGS;
import com.utils.file.CFileUtils;

import java.io.File;

public class ArticleView extends BaseActivity {
    private WebView objWebView;
    private String GUID;

    private static String article_folder = "/jallatro/content/article/";
    /**
     * Filled on a worker thread in loadFromFile and read from the page's script thread through
     * jsLink.
     */
    private StringBuffer buffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_view);
        setTitle(getIntent().getStringExtra("strTitle"));

        GUID = getIntent().getStringExtra("GUID");
        objWebView = (WebView) findViewById(R.id.objWebView);
        objWebView.getSettings().setJavaScriptEnabled(true);

        // The asset page's script must call the bridge by the name "jsint".
        objWebView.addJavascriptInterface(new jsLink(), "jsint");

        File html_file = getArticleFile();
        if (html_file.exists()) {
            super.showCustomDialog("Loading Article...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadFromFile();
                }
            }).start();
        } else {
            // Download is tried only when the base-class internet check passes. Otherwise the sync
            // button is not made visible here.
            if (checkAndShowInternetManditory()) {
                btnSync.setVisibility(View.VISIBLE);
                loadFromNet();
            }
        }

        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAndShowInternetManditory()) {
                    loadFromNet();
                }
            }
        });
    }

    private File getArticleFile() {
        // The path is filesDir + "/jallatro/content/article/" + GUID + ".txt". loadFromFile
        // builds the same path, so both must change together.
        return new File(this.getFilesDir() + article_folder + GUID + ".txt");
    }

    /**
     * Called after a download. Nothing happens if the file is still absent. objMessage.arg2 is
     * logged as load time and objMessage.obj as the event label, so obj must be non-null.
     */
    @Override
    public void refresh(Message objMessage) {
        File html_file = getArticleFile();
        if (html_file.exists()) {
            //create event
            super.createEventLoadTime(
                    String.format(STRINGS.strActionDownloadSomething, STRINGS.strGenArticle), objMessage.arg2);
            super.createEvent(STRINGS.strCategoryNetwork, String.format(STRINGS.strActionDownloadSomething, STRINGS.strGenArticle),
                    objMessage.obj.toString(),
                    1);

            super.showCustomDialog("Loading Article...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadFromFile();
                }
            }).start();
        }
    }

    @Override
    public void refreshFailed(@NonNull Message objMessage) {
        super.showSnackBar(getString(R.string.error_article_download));
    }

    @UiThread
    private void loadFromNet() {
        // The downloader is given the same File that getArticleFile and loadFromFile use, so the
        // saved file is where the reader looks.
        ArticleDownloaderBL bl = new ArticleDownloaderBL(this, getArticleFile());
        bl.execute(GUID);
    }

    @WorkerThread
    private void loadFromFile() {
        File html_file = new File(this.getFilesDir() + article_folder + GUID + ".txt");
        // A new buffer replaces the old one on every read, so text from an earlier load is not
        // appended to.
        buffer = new StringBuffer(2048);

        // A return of 0 is treated as a successful read.
        if (CFileUtils.ReadFileFromDisk(html_file, buffer) == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopDialog();

                    // The page is loaded only after buffer is filled, so getArticleData does not
                    // hand the page stale or missing text.
                    objWebView.loadUrl("file:///android_asset/TestPlayerAngular/article_view.html");
                    btnSync.setVisibility(View.GONE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopDialog();
                    // After a failed read, the sync button stays visible as the way to download
                    // again.
                    btnSync.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The page calls getArticleData through the bridge, off the UI thread. It returns the whole
     * buffer as one string.
     */
    class jsLink {
        @JavascriptInterface
        public String getArticleData() {
            return buffer.toString();
        }
    }
}
