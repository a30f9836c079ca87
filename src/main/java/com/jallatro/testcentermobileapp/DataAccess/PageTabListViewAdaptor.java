/*
 * Renders JSON objects as tab rows, each with an HTML title, an HTML subtitle and a coloured
 * image. getView picks the image background from a three-number ImgColor array, or else from a
 * resource colour. It then either loads ImgURL through Picasso or cancels any pending Picasso load
 * and sets a bundled drawable. Rows come from the ArrayAdapter's own item list, and each row's
 * JSONObject is kept as its view tag.
 */
package com.jallatro.testcentermobileapp.DataAccess;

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
import com.jallatro.common.CNamePairDB;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageTabListViewAdaptor extends ArrayAdapter<JSONObject> {

    public PageTabListViewAdaptor(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows arrive with an earlier item's content, so every widget below is set again
        // for each position, not only after inflating.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(getContext()).inflate(R.layout.page_tab_layout, null);
        }

        // A new Holder is made on each call and never stored on the view, so the three lookups run
        // for every row shown.
        final Holder oHolder = new Holder();
        oHolder.title = (TextView) convertView.findViewById(R.id.PageTabTitle);
        oHolder.subtitle = (TextView) convertView.findViewById(R.id.PageTabSubTitle);
        oHolder.imgListImage = (ImageView) convertView.findViewById(R.id.imgListImage);

        JSONObject oData = getItem(position);

        oHolder.title.setText(Html.fromHtml(oData.optString("TabName", "")));
        oHolder.subtitle.setText(Html.fromHtml(oData.optString("TopMsg", "")));

        boolean bIsGateTab = false ;
        // A row counts as a gate tab only when its displayed title contains "gate" in any letter
        // case and the bIsGateUser preference is true. That choice only affects the fallback
        // colour and drawable.
        if(oHolder.title.getText().toString().toLowerCase().contains("gate") && CNamePairDB.getBoolFromSharedPref(getContext(),"bIsGateUser",false)) bIsGateTab=true ;

        JSONArray ImgColor = oData.optJSONArray("ImgColor");

        // Only an array of exactly three entries is used; a non-numeric entry reads as 0, so [255,
        // "x", 0] gives pure red.
        if (ImgColor != null && ImgColor.length() == 3) {
            try {
                int colour = Color.rgb(ImgColor.optInt(0, 0), ImgColor.optInt(1, 0), ImgColor.optInt(2, 0)) ;
                if(Build.VERSION.SDK_INT>16) {
                    oHolder.imgListImage.setBackground(new ColorDrawable(colour));
                }else {
                    oHolder.imgListImage.setBackgroundColor(colour);
                }
            } catch (Exception e) {
                Log.d(getClass().getName(), "Error in number format number must be in hex");
            }
        } else
        {
            int colour = getContext().getResources().getColor(R.color.testcenter_color);
            if(bIsGateTab) colour= getContext().getResources().getColor(R.color.gateforum_color);
            if(Build.VERSION.SDK_INT>16) {
                oHolder.imgListImage.setBackground(new ColorDrawable(colour));
            }else {
                oHolder.imgListImage.setBackgroundColor(colour);
            }
        }

        // The null fallback applies when the ImgURL key is absent, which routes the row to a
        // bundled drawable.
        String ImgURL = oData.optString("ImgURL",null);

        if(ImgURL!=null){
            Picasso.with(getContext()).load(ImgURL).
                    noFade().error(R.drawable.testcentre).fit().into(oHolder.imgListImage);
        }else
        {

            // The cancel keeps an earlier Picasso request for this recycled ImageView from
            // finishing later and replacing the drawable set next.
            Picasso.with(getContext()).cancelRequest(oHolder.imgListImage);
            if(bIsGateTab) oHolder.imgListImage.setImageResource(R.drawable.gateforum);
            else oHolder.imgListImage.setImageResource(R.drawable.testcentre);
        }

        // Click handlers can read the row's JSON back from the tag.
        convertView.setTag(oData);

        return convertView;
    }


    class Holder {
        ImageView imgListImage;
        TextView title;
        TextView subtitle;
    }


}
