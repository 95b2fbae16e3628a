/*
 * A custom View that loads the keyboard being edited at the view's own pixel size, draws it, and
 * reports touches and long presses on keys to an EditorKeyboardListener. setActivity must be
 * called before loading can succeed. onSizeChanged starts a reload once the view has a positive
 * size. reloadKeyboard replaces the shared keyboard field and asks for a redraw through
 * postInvalidate. A touch-down stores the key under the finger in currentKey, which the long-click
 * handler later passes to the listener.
 */
package de.renlezo.hacking_and_developing_keyboard.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;

import java.util.ArrayList;
import java.util.List;

public class EditorKeyboardView extends View {
	private Context context;
	private Paint paint;
	
	private Paint paintRed;
	private Paint paintWhite;
	private Paint paintBlack;

	/**
	 * Both start at 1 and are replaced by the real size in onSizeChanged and reloadKeyboard; the
	 * edit-mode drawing uses them as its bounds.
	 */
	private int width = 1;
	private int height = 1;
	private BrightKeyboardKeyboard keyboard = null;
	private Activity activity;
	private EditorKeyboardListener editorKeyboardListener;

	/**
	 * The key under the most recent ACTION_DOWN, or null if that touch hit no key; the long-click
	 * handler reads it.
	 */
	private BrightKeyboardKey currentKey;
	
	public EditorKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paintWhite = new Paint();
		paintWhite.setColor(Color.WHITE);
		paintBlack = new Paint();
		paintBlack.setColor(Color.BLACK);
		paint = new Paint();
		paintRed = new Paint();
		paintRed.setColor(Color.RED);
		paintRed.setStyle(Style.FILL);
		
        // The long-click listener returns true, so the long press counts as handled once it has
        // been forwarded.
        setLongClickable(true);
        setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                onViewLongClick();
                return true;
            }

        });
	}
	
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns false without loading while the view has no size yet (width or height 0), and also
	 * on any exception, which is passed to handleError. If the stored sub-layout name no longer
	 * exists in the loaded keyboard, the first sub-layout is used; if that is null, setSubLayout
	 * is skipped. The listener hears keyboardLoaded before the redraw is posted.
	 */
	public boolean reloadKeyboard() {
		boolean result = true;
		try {
			width = this.getWidth();
			height = this.getHeight();
			if (width == 0 || height == 0) {
				result = false;
			}else{
				String layoutName = BrightKeyboardOptions.getEditorCurrentSubLayoutName(getContext());
				if (activity == null){
					throw new Exception("setActivity() must be used");
				}
				keyboard = EditKeyboardUtil.loadEditedKeyboard(activity, width, height);
				if (!keyboard.doesSubLayoutExist(layoutName)){
					layoutName = keyboard.getFirstSubLayoutName();
				}
				if (layoutName != null){
					keyboard.setSubLayout(this.getContext(), layoutName);
				}
				if (editorKeyboardListener != null){
					editorKeyboardListener.keyboardLoaded();
				}
				redraw();
			}
		} catch (Exception e) {
			BrightKeyboardUtil.handleError(getContext(), e, true);
			result = false;
		}
		return result;
	}
	
	/**
	 * postInvalidate only schedules onDraw, so this can be called from threads other than the UI
	 * thread.
	 */
	public void redraw(){
		try {
			postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        if (keyboard != null){
			try {
				// The list of ten generated history strings is given to draw as its history
				// argument.
				keyboard.draw(canvas, paint, getDummyHistoryEntries(), 0, true);
			} catch (Exception e) {
				BrightKeyboardUtil.handleError(getContext(), e, true);
			}
		}
                
        // isInEditMode is true only inside the IDE layout preview, where a fixed rectangle and
        // text are drawn.
        if (this.isInEditMode()){
        	canvas.drawRect(new Rect(0, 0, width, height), paintWhite);
        	Paint paint = new Paint();
        	paint.setColor(Color.WHITE);
        	canvas.drawText("Hello", width/2, height/3, paint);
            canvas.drawText("Keyboard View", 0, height/2, paintBlack);
        }

    }
    
	/**
	 * Builds a new list on every draw call, holding "Clipboard History #1" through "Clipboard
	 * History #10".
	 */
	private List<String> getDummyHistoryEntries() {
		List<String> result = new ArrayList<String>();
		for (int i=0; i < 10; i++){
			result.add("Clipboard History #"+(i+1));
		}
		return result;
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		if (width > 0 && height > 0){
			reloadKeyboard();
		}
	}
	
	public BrightKeyboardKeyboard getKeyboard() {
		return keyboard;
	}


	public void setKeyboardLoadListener(EditorKeyboardListener keyboardLoadListener) {
		this.editorKeyboardListener = keyboardLoadListener;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Each branch ends in super.onTouchEvent, so the base View still detects the long press
		// that onViewLongClick depends on.
		if (keyboard == null){
			return super.onTouchEvent(event);
		}else{
			try {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            // Coordinates are cut to int for the lookup. Every touch-down overwrites
		            // currentKey, so a press on empty space sets it to null and the long press
		            // that follows does nothing.
		            currentKey = keyboard.getKeyAtPos((int)event.getX(), (int)event.getY());
		            if (currentKey != null){
		            	if (editorKeyboardListener != null){
		            		editorKeyboardListener.keyTouched(currentKey);
		            	}
		            	return super.onTouchEvent(event);
		            }
		        }
			} catch (Exception e) {
				BrightKeyboardUtil.handleError(getContext(), e, true);
			}
			return super.onTouchEvent(event);
		}
	}

    /**
     * Uses the key stored by the last touch-down, not the position of the long press itself.
     */
    private void onViewLongClick() {
        if (currentKey != null && editorKeyboardListener != null){
        	editorKeyboardListener.keyLongClick(currentKey);
        }
    }


}
