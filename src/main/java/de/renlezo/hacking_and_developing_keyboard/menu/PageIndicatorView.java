/*
 * Draws a row of circles, centred horizontally, marking which of several pages is shown: the
 * circle at pos is filled and the others are outlined. setAmount and setPos each trigger a
 * repaint. In the layout editor it previews 8 circles with the sixth filled.
 */
package de.renlezo.hacking_and_developing_keyboard.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View{
    private Paint paint = new Paint();
    private Paint paintForground;
    private Paint paintBlack;
    private Context context;
    private int foregroundColor;
    private int pos = 0;
    private int amount = 0;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paintForground = new Paint();
        paintBlack = new Paint();
        paintBlack.setColor(Color.BLACK);
        foregroundColor = Color.WHITE;
    }

    public void redraw() {
        try{
            postInvalidate();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        int width = this.getWidth();
        int height = this.getHeight();
        if (this.isInEditMode()) {
            pos = 5;
            amount = 8;
        }

        // Circle size comes from the view height. For example, height 30 gives radius 10 and a
        // slot width of 25. Eight circles then take 200 px, and in a 300 px wide view they start
        // at x=50, so the first centre is at 62.
        int radius = (int)(height*1.0f/3);
        int elementWidth = (int)(radius*5.0f/2);

        int elementsTotalWidth = elementWidth*amount;

        int startPos = width/2 - elementsTotalWidth / 2;
        for(int i = 0; i< amount; i++){
            paint.setStrokeWidth(2);
            // A pos outside 0 to amount-1 leaves every circle outlined.
            if(i == pos){
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }else{
                paint.setStyle(Paint.Style.STROKE);
            }
            paint.setColor(foregroundColor);
            canvas.drawCircle(elementWidth*i + startPos + elementWidth/2, height/2, radius, paint);
        }
    }

    public void setAmount(int amount) {
        this.amount = amount;
        redraw();
    }

    public void setPos(int pos) {
        this.pos = pos;
        redraw();
    }
}
