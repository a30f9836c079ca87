package com.brinotix.panels;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.examfunda.apex.R;

/**
 * Shows one image full screen. The extra "strPath" is the image's file path, or a file:// URL as a
 * page may pass it.
 */
public class CImagePanel extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_panel);

        String strPath = getIntent().getStringExtra("strPath");
        ImageView oImageView = (ImageView) findViewById(R.id.oImageView);
        // A plain path has no scheme, and ImageView then loads it as a file path.
        if (strPath != null)
            oImageView.setImageURI(Uri.parse(strPath));
    }
}
