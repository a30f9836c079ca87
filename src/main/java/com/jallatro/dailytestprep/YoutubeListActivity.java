/*
 * Lists the videos of a chosen playlist. A spinner of playlists fills from one download, and
 * picking an entry downloads that playlist's videos into a vertical RecyclerView. Both downloads
 * go through YoutubeListBL, and refresh tells the two answers apart by arg1. iFunctionID and
 * strPlayListID record the last request, so the sync button, shown after a failure, can repeat it.
 */
package com.jallatro.dailytestprep;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.examfunda.apex.R;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Controller.YoutubeListBL;
import com.jallatro.dailytestprep.Modal.STRINGS;
import com.jallatro.dailytestprep.Modal.YouTubeVideoModal;
import com.jallatro.dailytestprep.View.YoutubeVideoListAdaptor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeListActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    @Bind(R.id.oList)
    RecyclerView oList;
    @Bind(R.id.objYouTubePlayList)
    AppCompatSpinner objYouTubePlayList;
    /**
     * strPlayListID and iFunctionID hold the last request; before any playlist is chosen, the ID
     * is null and the function is the playlist download.
     */
    private String strPlayListID;
    private YoutubeVideoListAdaptor adaptor;
    private ArrayAdapter<YoutubePlaylist> objYouTubePlayListAdaptor;
    private Integer iFunctionID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_list);
        setTitle(getIntent().getStringExtra("strTitle"));

        // Binding must come before oList and objYouTubePlayList are used below, or they are still
        // null.
        ButterKnife.bind(this);

        btnSync.setVisibility(View.GONE);
        objAD_Panel_Base.setVisibility(View.GONE);

        YoutubeListBL objYoutubeListBL = new YoutubeListBL(this);
        iFunctionID = YoutubeListBL.Download_Youtube_PlayList;
        objYoutubeListBL.execute(YoutubeListBL.Download_Youtube_PlayList);
        adaptor = new YoutubeVideoListAdaptor(this);
        oList.setAdapter(adaptor);
        oList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adaptor.clear();
        // Spinner rows show YoutubePlaylist.toString, which is the playlist name.
        objYouTubePlayListAdaptor = new ArrayAdapter<>(this, R.layout.view_exam_info_spinner);
        objYouTubePlayList.setAdapter(objYouTubePlayListAdaptor);
        objYouTubePlayList.setOnItemSelectedListener(this);

        // Retries whatever request iFunctionID last named, using a new YoutubeListBL.
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YoutubeListBL objYoutubeListBL = new YoutubeListBL(YoutubeListActivity.this);
                objYoutubeListBL.setPlayList(strPlayListID);
                objYoutubeListBL.execute(iFunctionID);
            }
        });

        super.createEventActivityStart();
    }

    @Override
    public void refresh(Message objMessage) {
        // Failures (arg2 -1) are ignored completely. arg2 is the load time that gets reported, 0
        // for an answer within the same millisecond.
        if (objMessage != null && objMessage.arg2 >= 0) {
            super.createEventLoadTime(
                    String.format(STRINGS.strActionDownloadSomething, getToolbarTitle())
                    , objMessage.arg2);
            btnSync.setVisibility(View.GONE);

            // Video list answer: obj is a JSON object whose items array becomes one
            // YouTubeVideoModal per entry. An item that throws a RuntimeException is skipped on
            // its own, while a JSONException ends parsing and keeps what was added before it.
            if (objMessage.arg1 == YoutubeListBL.Download_Youtube_List) {
                adaptor.clear();
                try {
                    JSONObject objJSONObject = new JSONObject(objMessage.obj.toString());
                    JSONArray items = objJSONObject.optJSONArray("items");
                    for (int iCounter = 0; iCounter < items.length(); iCounter++) {
                        try {
                            YouTubeVideoModal temp = new YouTubeVideoModal(items.getJSONObject(iCounter));
                            adaptor.add(temp);
                        } catch (RuntimeException r) {
                            r.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so a partial list is still shown.
                adaptor.notifyDataSetChanged();
            } else if (objMessage.arg1 == YoutubeListBL.Download_Youtube_PlayList) {
                // Playlist answer: obj is a JSON array. The first entry that fails to parse stops
                // the loop, and only the entries before it reach the spinner.
                objYouTubePlayListAdaptor.clear();
                JSONArray objJS = null;
                ArrayList<YoutubePlaylist> objList = new ArrayList<>();
                try {
                    objJS = new JSONArray(objMessage.obj.toString());
                    for (int iCounter = 0; iCounter < objJS.length(); iCounter++) {
                        objList.add(new YoutubePlaylist(objJS.getJSONObject(iCounter)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                objYouTubePlayListAdaptor.addAll(objList);
            }
        }
    }

    @Override
    public void refreshFailed(@NonNull Message objMessage) {
        // obj is shown as text, so it must be non-null; the sync button then offers a retry.
        super.showSnackBar(objMessage.obj.toString());
        btnSync.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Selecting a playlist, including the spinner's own first selection once entries arrive,
        // switches iFunctionID to the video list download for that ID.
        YoutubePlaylist objPlayList = objYouTubePlayListAdaptor.getItem(position);
        YoutubeListBL objYoutubeListBL = new YoutubeListBL(this);
        strPlayListID = objPlayList.strPlayListID;
        iFunctionID = YoutubeListBL.Download_Youtube_List;
        objYoutubeListBL.setPlayList(strPlayListID);
        objYoutubeListBL.execute(iFunctionID);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Spinner entry parsed from one JSON object; strName and strPlayListID are required and throw
     * a JSONException when missing, while iOrderID defaults to 0.
     */
    class YoutubePlaylist implements Comparable<YoutubePlaylist> {
        String strName;
        String strPlayListID;
        int iOrderID;

        YoutubePlaylist(JSONObject item) throws JSONException {
            strName = item.getString("strName");
            strPlayListID = item.getString("strPlayListID");
            iOrderID = item.optInt("iOrderID");
        }

        @Override
        public int compareTo(@NonNull YoutubePlaylist rhs) {
            // Sorts in ascending order by iOrderID: orders 2 and 5 give -3, so 2 sorts first.
            return iOrderID - rhs.iOrderID;
        }

        @Override
        public String toString() {
            return strName;
        }
    }
}
