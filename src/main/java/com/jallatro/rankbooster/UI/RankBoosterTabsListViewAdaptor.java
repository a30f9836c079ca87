/*
 * Adapter that renders each tab entity as a list row: an HTML title and subtitle, plus an image
 * with a background color and a picture. The background is the entity's RGB color or a default
 * color, and the picture is loaded by Picasso from the entity's URL or is a bundled drawable. Rows
 * are recycled through convertView, and each row's view is tagged with the entity it shows.
 */
package com.jallatro.rankbooster.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.squareup.picasso.Picasso;
import com.jallatro.rankbooster.DataAccess.tblRankBoosterTabsEntity;

import org.json.JSONArray;

public class RankBoosterTabsListViewAdaptor extends ArrayAdapter<tblRankBoosterTabsEntity> {

    public RankBoosterTabsListViewAdaptor(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when the list has none to recycle; a recycled view keeps its old
        // content until each field below is overwritten.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.page_tab_layout, null);
        }
        // The holder is rebuilt on every call rather than kept in the view's tag, which holds the
        // entity instead.
        Holder oView = new Holder();
        oView.title = (TextView) convertView.findViewById(R.id.PageTabTitle);
        oView.subtitle = (TextView) convertView.findViewById(R.id.PageTabSubTitle);
        oView.imgListImage = (ImageView)convertView.findViewById(R.id.imgListImage);


        tblRankBoosterTabsEntity oData = getItem(position);

        String strTitle = oData.strTabName;
        // Keeps only the text before the first colon, so "Verbal: Set 1" shows as "Verbal".
        if(strTitle.contains(":"))
            strTitle = strTitle.substring(0, strTitle.indexOf(":"));
        oView.title.setText(Html.fromHtml(strTitle));
        oView.subtitle.setText(Html.fromHtml(oData.strDescription));

        JSONArray ImgColor = oData.getImgColor();
        // Only a three-element array is used as red, green and blue. The empty array from a
        // missing or bad color string falls through to the default color.
        if(ImgColor != null && ImgColor.length() == 3){
            try {
                int color = Color.rgb(ImgColor.optInt(0, 0), ImgColor.optInt(1,0), ImgColor.optInt(2,0));
                // Uses setBackground above API 16 and setBackgroundColor on older versions.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
                    oView.imgListImage.setBackground(new ColorDrawable(color));
                }else{
                    oView.imgListImage.setBackgroundColor(color);
                }
            }catch (Exception e) {
                Log.d(this.getClass().getName(), "Error in number format number must be in hex");
            }
        }else {
            int color = getContext().getResources().getColor(R.color.pow_color);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
                oView.imgListImage.setBackground(new ColorDrawable(color));
            }else{
                oView.imgListImage.setBackgroundColor(color);
            }
        }

        String ImgURL = oData.strImgURL;
        if(ImgURL!=null) {
            Picasso.with(getContext()).load(ImgURL).noFade().error(R.drawable.rankbooster).fit().into(oView.imgListImage);
        }
        else{
            // Cancels any pending Picasso load for this recycled ImageView so an earlier row's
            // image cannot land on it after the default is set.
            Picasso.with(getContext()).cancelRequest(oView.imgListImage);
            oView.imgListImage.setImageResource(R.drawable.rankbooster);
        }

        // Lets the row's entity be read back from the view itself.
        convertView.setTag(oData);

        return convertView;
    }

    class Holder {
        TextView title;
        TextView subtitle;
        ImageView imgListImage;
    }
}
