/*
 * Shows YouTube videos in a RecyclerView. Each YouTubeVideoModal in arrYoutubeList binds to a row
 * that shows its title, its description and a thumbnail loaded by Picasso, and the row keeps the
 * modal as its tag. Tapping a row opens that video in the YouTube standalone player when the
 * YouTube API service is available, and otherwise shows a toast. add and clear only change the
 * list, so callers must notify the adapter afterwards.
 */
package com.jallatro.dailytestprep.View;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.examfunda.apex.R;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.squareup.picasso.Picasso;
import com.jallatro.dailytestprep.Modal.YouTubeVideoModal;
import com.jallatro.dailytestprep.YoutubeListActivity;

import java.util.ArrayList;

public class YoutubeVideoListAdaptor extends RecyclerView.Adapter<YoutubeVideoListAdaptor.YTVLAHolder> implements View.OnClickListener {

    private ArrayList<YouTubeVideoModal> arrYoutubeList = new ArrayList<>();
    private final YoutubeListActivity youtubeListActivity;

    public YoutubeVideoListAdaptor(YoutubeListActivity youtubeListActivity) {
        this.youtubeListActivity = youtubeListActivity;
    }

    public void clear() {
        this.arrYoutubeList.clear();
    }

    public void add(YouTubeVideoModal obj) {
        this.arrYoutubeList.add(obj);
    }

    @Override
    public YTVLAHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View objview = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_youtube_video_list, parent, false);
        // One listener, this adapter, serves every row. onClick identifies the video by the tag
        // that bind sets, not by adapter position.
        objview.setOnClickListener(this);
        YTVLAHolder holder = new YTVLAHolder(objview);
        return holder;
    }

    @Override
    public void onBindViewHolder(YTVLAHolder holder, int position) {
        YouTubeVideoModal obj = arrYoutubeList.get(position);
        holder.bind(obj);
    }

    @Override
    public int getItemCount() {
        return this.arrYoutubeList.size();
    }

    @Override
    public void onClick(View v) {
        // Availability is checked again on each tap. Any result other than SUCCESS, such as a
        // missing or outdated YouTube app, leads to the toast.
        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(youtubeListActivity.getBaseContext()).equals(YouTubeInitializationResult.SUCCESS)) {
            YouTubeVideoModal obj = (YouTubeVideoModal) v.getTag();
            // The player intent gets the API key from the google_api_key string resource and the
            // video id from the tapped row's model.
            Intent objIntent = YouTubeStandalonePlayer.createVideoIntent(youtubeListActivity,
                    v.getResources().getString(R.string.google_api_key), obj.getVideoId());
            youtubeListActivity.startActivity(objIntent);
        } else {
            Toast.makeText(youtubeListActivity.getBaseContext(), "Please install Youtube app to view this video", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the row's three views once when the row is created, so rebinding a recycled row
     * does not search the view tree again.
     */
    class YTVLAHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;
        AppCompatTextView strTitle;
        AppCompatTextView strSubtitle;

        public YTVLAHolder(View itemView) {
            super(itemView);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.imageView);
            strTitle = (AppCompatTextView) itemView.findViewById(R.id.strTitle);
            strSubtitle = (AppCompatTextView) itemView.findViewById(R.id.strSubtitle);
        }

        void bind(YouTubeVideoModal obj) {
            // Setting the tag before anything else ensures that a tap on a recycled row opens the
            // video now shown in it, not the one shown before.
            this.itemView.setTag(obj);
            strTitle.setText(obj.getTitle());
            strSubtitle.setText(obj.getDescription());
            if (null != obj.getThumbnailURL() && obj.getThumbnailURL().length() > 0) {
                Picasso.with(imageView.getContext()).load(Uri.parse(obj.getThumbnailURL())).into(imageView);
            } else {
                // With a null or empty URL, any pending Picasso load for this recycled ImageView
                // is cancelled first, so an earlier thumbnail cannot arrive later, and then the
                // image is cleared.
                Picasso.with(imageView.getContext()).cancelRequest(imageView);
                imageView.setImageBitmap(null);
            }

        }

    }
}
