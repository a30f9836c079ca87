/*
 * Bare custom View that, on every draw, searches for a product_label TextView under itself and,
 * when one is found, sets fixed text on it.
 */
package com.brinotix.panels;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.examfunda.apex.R;

public class CListItem extends View
{

    public CListItem( Context context )
    {
        super( context );
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        TextView oText  = (TextView)findViewById( R.id.product_label );
        if ( oText != null )
            oText.setText( "FGDFGD" );
    }

}
