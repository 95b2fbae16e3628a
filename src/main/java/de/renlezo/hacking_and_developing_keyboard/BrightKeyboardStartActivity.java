/*
 * Builds the keyboard's start screen in code: a vertical panel with buttons that open the settings
 * and editor screens, a checkbox that shows or hides a blue log box, and a test field whose key
 * and editor callbacks are written into that log. Each callback in the test field calls the
 * superclass first, then puts a separated entry on top of the log, so the newest event appears
 * first. A long press on the log copies its text to the clipboard, clears it, and posts a task
 * that moves focus back to the test field and asks for the soft keyboard. A helper also appends a
 * timestamped line to a monitored log file.
 */
package de.renlezo.hacking_and_developing_keyboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.renlezo.generalclasses.android.bl.EasyAndroidUtil;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.hacking_and_developing_keyboard.editor.EditKeyboardActivity;
import de.renlezo.hacking_and_developing_keyboard.menu.SettingsActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class BrightKeyboardStartActivity extends Activity
{
    /**
     * Log box for the test field's events; it is hidden until the checkbox is checked.
     */
    private EditText infoTextView;
    private CheckBox showKeyCodesCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        LinearLayout mainPanel = new LinearLayout(this);
        mainPanel.setOrientation(LinearLayout.VERTICAL);
        // The panel fills the whole window, and views appear in the order they are added below.
        this.addContentView(mainPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
              ViewGroup.LayoutParams.MATCH_PARENT));
        
        Button dummyButton = new Button(this);
        
        Button keyboardSettingsButton = new Button(this);
        keyboardSettingsButton.setText(getText(R.string.start_keyboard_options));
        keyboardSettingsButton.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
              BrightKeyboardStartActivity.this.startActivity(new Intent(BrightKeyboardStartActivity.this, SettingsActivity.class));
           }
        });
        mainPanel.addView(keyboardSettingsButton);
        
        Button openKeyboardEditorButton = new Button(this);
        openKeyboardEditorButton.setText(getText(R.string.start_keyboard_editor));
        openKeyboardEditorButton.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
              BrightKeyboardStartActivity.this.startActivity(new Intent(BrightKeyboardStartActivity.this, EditKeyboardActivity.class));
           }
        });
        mainPanel.addView(openKeyboardEditorButton);

        showKeyCodesCheckBox = new CheckBox(this);
        showKeyCodesCheckBox.setText(R.string.start_key_codes);
        // Starts unchecked to match the log box, which is set to GONE below.
        showKeyCodesCheckBox.setChecked(false);
        mainPanel.addView(showKeyCodesCheckBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
              ViewGroup.LayoutParams.WRAP_CONTENT));

        
        infoTextView = new EditText(this);
        infoTextView.setTextSize(9); 
        infoTextView.setBackgroundColor(Color.BLUE); 
        infoTextView.setTextColor(Color.WHITE); 
        // A null key listener stops typing into the log box, while code can still set its text and
        // it still receives long clicks.
        infoTextView.setKeyListener(null); 
        infoTextView.setVisibility(View.GONE);
        infoTextView.setLongClickable(true);
        // Width is 90% of the screen width and height is 2 cm in pixels; for example, a 1080 px
        // wide screen gives a 972 px wide box.
        mainPanel.addView(infoTextView, (int)(EasyAndroidGUIUtil.getScreenWidthInPixels(this) * 0.9), (int)EasyAndroidGUIUtil.getPixelHeightForCM(this, 2));
        
        // The listener is attached only after the log box exists, because it reads infoTextView.
        showKeyCodesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
           {
              infoTextView.setVisibility(isChecked? View.VISIBLE : View.GONE);
           }
        });
        
        // A single-space text view adds a vertical gap between the checkbox area and the test
        // field.
        mainPanel.addView(EasyAndroidGUIUtil.createTextView(this, " "), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
              ViewGroup.LayoutParams.WRAP_CONTENT));

        // The log box is passed in so that the test field's overridden callbacks can write into
        // it.
        final EditText editText = createCustomEditText(this, infoTextView); 
        editText.setText("");
        editText.setHint(getString(R.string.start_type_text_to_test_the_keyboard));
        
        // Registered after editText is created, because the handler moves focus back to it.
        infoTextView.setOnLongClickListener(new View.OnLongClickListener()
        {

           @Override
           public boolean onLongClick(View v)
           {
              EasyAndroidUtil.copyTextToClipboard(BrightKeyboardStartActivity.this, ""+infoTextView.getText());
              EasyAndroidGUIUtil.toast(BrightKeyboardStartActivity.this, BrightKeyboardStartActivity.this.getString(R.string.start_copied_to_clipboard), 3000);
              infoTextView.setText("");
              setFocusTo(editText);
              // Returning false marks the long click as not consumed, so the framework's default
              // long-press handling can still run.
              return false;
           }
        });
        
        
        // Uses the same size rule as the log box.
        mainPanel.addView(editText, (int)(EasyAndroidGUIUtil.getScreenWidthInPixels(this) * 0.9), (int)EasyAndroidGUIUtil.getPixelHeightForCM(this, 2));
                
    }
    
    /**
     * Returns an anonymous EditText subclass. Each override calls the superclass first and returns
     * its result unchanged, so logging never changes how events are handled. A null
     * messageEditText turns logging off.
     */
    private EditText createCustomEditText(final Activity activity, final EditText messageEditText)
    {
        
        return new EditText(activity)
        {
           
           // puts the newest message above the previous log content
           private void logInfo(EditText editText, String text)
           {
              // Example: with the log holding "B", logging "A" gives "A", a line of 80
              // underscores, "B", and another 80 underscores. Each call therefore adds a trailing
              // separator line as well as a leading one.
              editText.setText(text + "\n" + EasyUtil.repeat("_", 80) + "\n" + editText.getText() + "\n" + EasyUtil.repeat("_", 80));
           }
           
           @Override
           public void onEditorAction(int actionCode)
           {
              super.onEditorAction(actionCode);
              
              if (messageEditText != null)
              {
                 // Editor actions, such as the IME's done or next action code, are logged after
                 // the default handling has run.
                 logInfo(messageEditText, "onEditorAction, code = " + actionCode);
              }
           }
           
           @Override
           public boolean onKeyDown(int keyCode, KeyEvent event)
           {
              boolean result = super.onKeyDown(keyCode, event);
              
              if (messageEditText != null)
              {
                 logInfo(messageEditText, "onKeyDown, event = " + EasyAndroidUtil.toString(event));
              }
              return result;
           }
           
           @Override
           public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
           {
              boolean result =  super.onKeyMultiple(keyCode, repeatCount, event);
              if (messageEditText != null)
              {
                 logInfo(messageEditText, "onKeyMultiple, repeatCount = " + repeatCount + ", event = " + EasyAndroidUtil.toString(event));
              }
              return result;
           }
           
           @Override
           public boolean onKeyPreIme(int keyCode, KeyEvent event)
           {
              // Pre-IME events reach the view before the input method handles them, so this entry
              // can come before the matching onKeyDown entry.
              boolean result = super.onKeyPreIme(keyCode, event);
              if (messageEditText != null)
              {
                 logInfo(messageEditText, "onKeyPreIme, event = " + EasyAndroidUtil.toString(event));
              }
              return result;
           }
           
           @Override
           public boolean onKeyLongPress(int keyCode, KeyEvent event)
           {
              boolean result = super.onKeyLongPress(keyCode, event);
              if (messageEditText != null)
              {
                 logInfo(messageEditText, "onKeyLongPress, event = " + EasyAndroidUtil.toString(event));
              }
              return result;
           }
           
           @Override
           public boolean onKeyUp(int keyCode, KeyEvent event)
           {
              boolean result = super.onKeyUp(keyCode, event);              
              if (messageEditText != null)
              {
                 logInfo(messageEditText, "onKeyUp, event = " + EasyAndroidUtil.toString(event));
              }
              return result;
           }
        };
    };
    

    /**
     * Passes straight to the default activity handling, so no extra key handling happens at
     * activity level.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the file in append mode so existing content is kept. The writer is closed in finally
     * even if write throws, and any exception goes to the caller.
     */
    private static void appendText(File f, String text) throws Exception
    {
       FileWriter w = null;
       try
       {
          w = new FileWriter(f, true);
          w.write(text, 0, text.length());
       } 
       finally
       {
          if (w != null)
          {
             w.close();
          }
       }
    }
    
    private void writeToLogFileActionPerformed()
    {
       try
       {
          String data = "Hello! " + new Date();
          
          // Math.random() is in [0, 1), so count runs from 10 to 109; for example, 0.5 gives 60 X
          // characters after the greeting and date.
          int count = (int)(Math.random() * 100) + 10; 
          
          for (int i = 0; i < count; i ++)
          {
             data += "X";
          }
          
          // A newline ends each entry, so repeated calls add one line each to the monitored file.
          appendText(BrightKeyboardOptions.getMonitoredLogFile(this), data + "\n");
       } catch (Exception e)
       {
          // Any failure, including file errors from appendText, is passed to the shared error
          // handler.
          BrightKeyboardUtil.handleError(this, e, true);
       }
    }
    
    private void setFocusTo(final EditText editText)
    {
       // Posting delays the focus change until the current event, here the long click, has
       // finished processing on the UI thread.
       editText.post(new Runnable()
       {
           public void run()
           {
              editText.setSelected(true);
              // Focus in touch mode must be allowed before requestFocus can take effect while the
              // device is in touch mode.
              editText.setFocusableInTouchMode(true);
              editText.requestFocus();
              editText.requestFocusFromTouch();
              InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
              // Asks the active input method to show its keyboard for the field that now has
              // focus.
              inputManager.showSoftInput(editText, 0);
           }
       });
    }

}
