/*
 * Color picker dialog built in code: three seek bars set red, green and blue from 0 to 255,
 * starting at the channels of the initial color, and a preview strip below them shows the color
 * being composed. Every bar move rebuilds the current color from all three bars and repaints the
 * preview. Pressing OK clears the canceled flag, dismisses the dialog and then reports the color
 * to the confirm listener; closing the dialog any other way leaves wasCanceled() true and calls no
 * listener. getColor() returns the initial color unchanged until a bar moves.
 */
package de.renlezo.generalclasses.android.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends Dialog{
  /**
   * Must not be null: okActionPerformed calls it without a check.
   */
  private OnColorConfirmedListener listener;
  /**
   * Only seeds the three seek bars; currentColor tracks later changes.
   */
  private int initialColor;
  /**
   * Starts as the initial color, alpha included; after any bar move it is fully opaque.
   */
  private int currentColor;
  
  private SeekBar customColorRedSeekBar;
  private SeekBar customColorGreenSeekBar;
  private SeekBar customColorBlueSeekBar;
  /**
   * Maximum of each seek bar, the 8-bit range of one color channel.
   */
  private static final int COLOR_MAX_VALUE = 255; 
  private String title;
  private String redLabel;
  private String greenLabel;
  private String blueLabel;
  /**
   * Starts true and is cleared only by the OK button.
   */
  private boolean canceled = true;
  /**
   * Created in onCreate, so selectionChanged must not run before onCreate.
   */
  private TextView selectionView;
  
  
  public interface OnColorConfirmedListener{
    public void colorConfirmed(int color);
  }
  public interface OnColorChangedListener{
    public void colorChanged(int color);
  }
  
  public ColorPickerDialog(Context context, int initColor, String title, String redLabel, String greenLabel, String blueLabel, OnColorConfirmedListener listener) {
    super(context);
    this.listener = listener;
    this.initialColor = initColor;
    this.currentColor = initColor;
    this.title = title;
    this.redLabel = redLabel;
    this.greenLabel = greenLabel;
    this.blueLabel = blueLabel;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(title);
    
    LinearLayout panel = new LinearLayout(getContext());
    panel.setOrientation(LinearLayout.VERTICAL);
    customColorRedSeekBar = new SeekBar(getContext());
    customColorGreenSeekBar = new SeekBar(getContext());
    customColorBlueSeekBar = new SeekBar(getContext());
    customColorRedSeekBar.setMax(COLOR_MAX_VALUE);
    customColorGreenSeekBar.setMax(COLOR_MAX_VALUE);
    customColorBlueSeekBar.setMax(COLOR_MAX_VALUE);
    // The progress is set before the listeners are attached, so these initial values do not call
    // selectionChanged while selectionView is still null.
    customColorRedSeekBar.setProgress(Color.red(initialColor));
    customColorGreenSeekBar.setProgress(Color.green(initialColor));
    customColorBlueSeekBar.setProgress(Color.blue(initialColor));
    
    // Each of the three listeners reads all bars rather than only the one that moved, so the color
    // always reflects the full current selection.
    customColorRedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
      
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
  
      }
      
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        selectionChanged(customColorRedSeekBar.getProgress(), customColorGreenSeekBar.getProgress(), customColorBlueSeekBar.getProgress());
      }
    });
    customColorGreenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
      
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
  
      }
      
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        selectionChanged(customColorRedSeekBar.getProgress(), customColorGreenSeekBar.getProgress(), customColorBlueSeekBar.getProgress());
      }
    });
    customColorBlueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
      
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
  
      }
      
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        selectionChanged(customColorRedSeekBar.getProgress(), customColorGreenSeekBar.getProgress(), customColorBlueSeekBar.getProgress());
      }
    });

    panel.addView(EasyAndroidGUIUtil.createTextView(getContext(), redLabel + ":"), new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    panel.addView(customColorRedSeekBar, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    panel.addView(EasyAndroidGUIUtil.createTextView(getContext(), greenLabel + ":"), new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    panel.addView(customColorGreenSeekBar, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    panel.addView(EasyAndroidGUIUtil.createTextView(getContext(), blueLabel + ":"), new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    panel.addView(customColorBlueSeekBar, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // An empty text view serves as spacing between the bars and the preview.
    panel.addView(EasyAndroidGUIUtil.createTextView(getContext(), ""), new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    // The one-space text gives the preview row content, and its background color shows the current
    // selection.
    this.selectionView = EasyAndroidGUIUtil.createTextView(getContext(), " ");
    selectionView.setBackgroundColor(this.currentColor);
    panel.addView(selectionView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    panel.addView(EasyAndroidGUIUtil.createTextView(getContext(), ""), new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    Button button = new Button(getContext());
    // Uses the platform's own OK string rather than a passed label.
    button.setText(getContext().getResources().getText(android.R.string.ok));
    button.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(View v) {
        okActionPerformed();
      }
    });
    panel.addView(button, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    setContentView(panel);

    
  }
  private void selectionChanged(int red, int green, int blue) {
    // Alpha is fixed at 255, so any transparency of the initial color is lost on the first move;
    // for example red 255, green 128, blue 0 gives 0xFFFF8000.
    this.currentColor = Color.argb(255, red, green, blue);
    selectionView.setBackgroundColor(this.currentColor);
  }
  public int getColor(){
    return currentColor;
  }
  public boolean wasCanceled(){
    return canceled;
  }

  private void okActionPerformed() {
    // The flag is cleared before dismissing, so anything reacting to the dismissal already sees
    // wasCanceled() false; the listener is called only after dismiss.
    this.canceled = false;
    dismiss();
    this.listener.colorConfirmed(currentColor);
  }

}
