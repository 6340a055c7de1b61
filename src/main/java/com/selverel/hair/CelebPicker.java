/*
 * A LinearLayout that builds ROWS child row layouts in its constructor and adds each of them to
 * itself.
 */
package com.selverel.hair;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class CelebPicker extends LinearLayout{
    
    /**
     * Field initializers run in order, so ROWS is set before the rows array on the next line is
     * sized from it.
     */
    int ROWS=5,COLUMNS=4, PADDING=5;
    LinearLayout [] rows = new LinearLayout[ROWS];
    
    public CelebPicker(Context context){
        super(context);
        for(int i=0;i<ROWS;i++){
            rows[i] = new LinearLayout(getContext());
            addView(rows[i]);
            for(int j=0;j<COLUMNS;j++){
                new ImageButton(getContext());
            }
        }
    }
    
}
