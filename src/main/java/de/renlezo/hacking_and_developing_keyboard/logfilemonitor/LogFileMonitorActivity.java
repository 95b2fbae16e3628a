/*
 * Screen that shows a log file monitor and lets the user pick which file it watches. onCreate
 * builds the layout, then hands the position, text and running flag from the starting intent to
 * the monitor view, starting it if needed. The chosen file is kept in the app options, and the
 * path label and the monitor view are both updated from it. In the dev version an extra button
 * appends a random test line to the monitored file.
 */
package de.renlezo.hacking_and_developing_keyboard.logfilemonitor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class LogFileMonitorActivity extends Activity {
    private LogFileMonitorView logFileMonitorView;
    private TextView filePathTextView;

    /**
     * Intent extra keys read in onCreate; a starter passes the monitor's read position, its
     * collected text and whether it was running.
     */
    public static final String EXTRA_NAME_CURRENT_POS = "currentPos";
    public static final String EXTRA_NAME_ALL_DATA = "allData";
    public static final String EXTRA_NAME_IS_RUNNING = "isRunning";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            initGUI();
            // initGUI must run first because it creates logFileMonitorView. Missing extras fall
            // back to position 0, empty text and not running, and the position and text are set
            // before the monitor starts.
            long currentPos = getIntent().getLongExtra(EXTRA_NAME_CURRENT_POS, 0);
            logFileMonitorView.setCurrentPos(currentPos);
            String allDataString = EasyUtil.nullValue(getIntent().getStringExtra(EXTRA_NAME_ALL_DATA), "");
            logFileMonitorView.setAllData(allDataString);

            boolean isRunning = getIntent().getBooleanExtra(EXTRA_NAME_IS_RUNNING, false);
            if (isRunning) {
                logFileMonitorView.startMonitor();
            }
        } catch(Exception ex) {
            // Any failure during setup is shown as a toast and the activity closes.
            handleError(ex);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a vertical panel with an optional test button, a heading, a row holding the file
     * chooser button and the path label, and the monitor view taking the remaining space.
     */
    private void initGUI() throws Exception {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        this.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (BrightKeyboardUtil.isDevVersion()) {
            Button testButton = new Button(this);
            testButton.setText("add");
            testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTextActionPerforemed();
                }
            });
            panel.addView(testButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView fileHeadingTextView = EasyAndroidGUIUtil.createTextView(this, "Monitored File:");
        panel.addView(fileHeadingTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout filePathPanel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);

        Button testButton2 = new Button(this);
        testButton2.setText("Choose File");
        testButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePathActionPerforemed();
            }
        });
        filePathPanel.addView(testButton2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        filePathTextView =new TextView(this);
        filePathPanel.addView(filePathTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        panel.addView(filePathPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        logFileMonitorView = new LogFileMonitorView(this);
        logFileMonitorView.setMonitoredLogFile(BrightKeyboardOptions.getMonitoredLogFile(this));
        // Must come after filePathTextView is created, since it writes into that view.
        updateFilePathTextView();
        panel.addView(logFileMonitorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Reads the file from the options, not from the monitor view. It shows the absolute path with
     * a hint when the file is missing, or a placeholder when no file is set.
     */
    private void updateFilePathTextView() {
        File monitoredFile = BrightKeyboardOptions.getMonitoredLogFile(this);
        if (monitoredFile != null) {
            String infoHint = "";
            if (!monitoredFile.exists()) {
                infoHint = " (File does not exist)";
            }
            filePathTextView.setText(monitoredFile.getAbsolutePath() + infoHint);
        } else {
            filePathTextView.setText("(no file selected)");
        }
    }

    /**
     * A null selection is ignored. Otherwise the file is stored in the options first, so the label
     * refresh that reads the options shows the new path, and then the monitor is pointed at it.
     */
    private void choosePathActionPerforemed() {
        EasyAndroidGUIUtil.showOpenFileDialog(this, "Choose Log File", null, new EasyAndroidGUIUtil.FileDialogListener() {
            @Override
            public void selectActionPerformed(File value) {
                if (value != null) {
                    BrightKeyboardOptions.setMonitoredLogFile(LogFileMonitorActivity.this, value);
                    updateFilePathTextView();
                    logFileMonitorView.setMonitoredLogFile(value);
                }
            }
        });
    }

    /**
     * Builds one test line of "HelloActivity!", the current date and 10 to 109 X characters.
     * Math.random() is in [0, 1), so (int)(r * 100) is 0 to 99 before adding 10. If no file is
     * set, the FileWriter constructor throws and the toast reports it.
     */
    private void addTextActionPerforemed() {
        try {
            String s = "HelloActivity! " + new Date();

            int length = (int)(Math.random() * 100.0) + 10;
            for (int i=0; i<length; i++) {
                s += "X";
            }
            appendText(BrightKeyboardOptions.getMonitoredLogFile(this), s + "\n");
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Opens the file in append mode so existing content stays. The finally block closes the writer
     * even when the write fails.
     */
    private static void appendText(File f, String text) throws Exception {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(f, true);
            fileWriter.write(text, 0, text.length());
        } finally {
            //close outputstreams if they where opened
            if (fileWriter != null) fileWriter.close();
        }
    }

    /**
     * Shows the exception's toString in a long toast.
     */
    private void handleError(Exception ex) {
        Toast.makeText(this, "Error: " + ex, Toast.LENGTH_LONG).show();
    }
}
