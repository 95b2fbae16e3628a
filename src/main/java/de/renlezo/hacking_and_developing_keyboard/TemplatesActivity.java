/*
 * Lists the stored templates in a two-column table of key and text, with four buttons to add,
 * remove, edit and copy them. Each action loads the collection from BrightKeyboardOptions, changes
 * it, writes it back with setTemplates and calls updateTable. updateTable reloads the table from
 * the stored options, not from the changed object. initGUI must run before updateTable and the
 * handlers, because createItemsTable is what assigns itemsTable, and each row carries its key so
 * the handlers can learn the selection.
 */
package de.renlezo.hacking_and_developing_keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.renlezo.generalclasses.android.bl.EasyAndroidLogger;
import de.renlezo.generalclasses.android.gui.EasyAndroidGUIUtil;
import de.renlezo.generalclasses.android.gui.EasyAndroidTableView;
import de.renlezo.generalclasses.android.gui.EasyImageView;
import de.renlezo.generalclasses.bl.ReturnableObject;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class TemplatesActivity extends Activity {
    /**
     * Table text height in centimetres, converted to pixels for the device in createItemsTable.
     */
    private static final float TABLE_FONT_SIZE_IN_CM = 0.23f;
    /**
     * Row height as a multiple of the font size; a 20 px font gives 32 px rows.
     */
    private static final double TABLE_ROW_HEIGHT_FACTOR = 1.6;
    
    private static final int TABLE_SELECTED_ROW_BACKGROUND_COLOR = Color.argb(255, 222, 153, 0);
    private static final int TABLE_SELECTED_ROW_FOREGROUND_COLOR = Color.argb(255, 255, 255, 255); 

    private static final int TABLE_EVEN_ROW_BACKGROUND_COLOR = Color.argb(255, 255, 255, 255); 
    private static final int TABLE_EVEN_ROW_FOREGROUND_COLOR = Color.argb(255, 0, 0, 0); 
    
    
    private static final int TABLE_ODD_ROW_BACKGROUND_COLOR = Color.argb(255, 230, 230, 230); 
    private static final int TABLE_ODD_ROW_FOREGROUND_COLOR = Color.argb(255, 0, 0, 0); 
    

    private static final int GENERAL_BACKGROUND_COLOR = Color.argb(255, 0, 0, 0);
    
    /**
     * Assigned by createItemsTable; updateTable and the remove, edit and copy handlers read it.
     */
    private EasyAndroidTableView<String> itemsTable;
    
    /**
     * Any exception during setup is logged instead of ending the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setTitle("BrightKeyboard - Templates");
            initGUI();
            updateTable();
        } catch (Exception e) {
            EasyAndroidLogger.error (e);
        }
    }
    
    /**
     * The button strip gets the full screen width and a fixed height, and the table below fills
     * the remaining space.
     */
    private void initGUI() {
        
        try {
            int mainPanelWidth = EasyAndroidGUIUtil.getScreenWidthInPixels(this);
            
            LinearLayout mainPanel = new LinearLayout(this);
            mainPanel.setOrientation(LinearLayout.VERTICAL);
            mainPanel.setPadding(0, 0, 0, 0);
            this.addContentView(mainPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            
            // Out-parameter: createButtonPanel stores the button height here, and it becomes the
            // strip's height.
            ReturnableObject<Integer> prefergedHeight = new ReturnableObject<Integer>();
            LinearLayout buttonPanel = createButtonPanel(prefergedHeight);
            mainPanel.addView(buttonPanel, mainPanelWidth, prefergedHeight.get());
            
            EasyAndroidTableView<String> templatesTable = createItemsTable();
            mainPanel.addView(templatesTable, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, 
                    new Exception("Could not initialize GUI", e), false);
        }
    }

    /**
     * Four control buttons sit side by side, so the panel is four button widths wide. Each width
     * is cast to int before multiplying, matching the per-button cast in createImageButton. If 0.9
     * cm is 35.4 px, each button is 35 px and the panel is 140 px.
     */
    private LinearLayout createButtonPanel(ReturnableObject<Integer> aPrefferedHeight) throws Exception{
        final float controlButtonWidthInCM = 0.9f;
        try{
            int buttonHeight = (int)EasyAndroidGUIUtil.getPixelHeightForCM(this, 0.6);
            int controlButtonPanelWidth = 4 * (int)EasyAndroidGUIUtil.getPixelWidthForCM(this, controlButtonWidthInCM);
            
            LinearLayout mainPanel = new LinearLayout(this);
            mainPanel.setOrientation(LinearLayout.HORIZONTAL);
            aPrefferedHeight.set(buttonHeight);
            mainPanel.setPadding(0, 0, 0, 0);
            
            LinearLayout controlButtonPanel = createControlButtonPanel(controlButtonWidthInCM, buttonHeight);
            mainPanel.addView(controlButtonPanel, controlButtonPanelWidth, buttonHeight);

            return mainPanel;
        }catch (Exception e) {
            throw new Exception("Could not create button panel", e);
        }
    }

    /**
     * Button order is add, remove, edit, copy. Edit and copy share one handler that differs only
     * by the copy flag.
     */
    private LinearLayout createControlButtonPanel(float aControlButtonWidthInCM, int aButtonHeight) throws Exception{
        LinearLayout rowPanel = new LinearLayout(this);
        rowPanel.setOrientation(LinearLayout.HORIZONTAL);
        rowPanel.setPadding(0, 0, 0, 0);
        
        EasyImageView button;
        button = createImageButton(R.drawable.add, null, aControlButtonWidthInCM, aButtonHeight);
        button.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View aView)
            {
                addActionPerformed();
            }
        });
        rowPanel.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        button = createImageButton(R.drawable.remove, null, aControlButtonWidthInCM, aButtonHeight);
        button.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View aView)
            {
                removeActionPerformed();
            }
        });
        rowPanel.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        button = createImageButton(R.drawable.edit, null, aControlButtonWidthInCM, aButtonHeight);
        button.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View aView)
            {
                editOrCopyActionPerformed(false);
            }
        });
        rowPanel.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        button = createImageButton(R.drawable.copy_template, null, aControlButtonWidthInCM, aButtonHeight); 
        button.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View aView)
            {
                editOrCopyActionPerformed(true);
            }
        });
        rowPanel.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rowPanel;
    }
    
    /**
     * Every caller here passes a null label, so the buttons show only their image inside a 2 px
     * black border.
     */
    private EasyImageView createImageButton(Integer aResourceID, String aLabel, float aButtonWidthInCM, int aButtonHeight) throws Exception{

        EasyImageView button = new EasyImageView(this);
        if(aResourceID != null) {
            button.setImageResource(this, aResourceID);
        }
        button.setFixedSize((int)EasyAndroidGUIUtil.getPixelWidthForCM(this, aButtonWidthInCM), aButtonHeight);
        button.setBorder(2, Color.BLACK);
        if(aLabel != null) {
            button.setLabelText(aLabel);
            button.setLabelInnerColor(Color.BLACK);
            button.setLabelOuterColor(Color.WHITE);
            button.setLabelFontSize(EasyAndroidGUIUtil.getPixelHeightForCM(this, 0.2f));//TODO: configurize this constant
        }
        return button;
    }

    /**
     * Serves three modes chosen by the arguments: add (aOldKey null, aCopy false), edit (aOldKey
     * set, aCopy false) and copy (aCopy true). The first dialog asks for the key, pre-filled with
     * the old key. The collection and a snapshot of its keys are loaded once, when the dialog
     * opens, and reused in both callbacks.
     */
    private void addOrEditActionPerformed(final String aOldKey, String aOldValue, final boolean aCopy) {
        try {
            final TemplateCollection templates = BrightKeyboardOptions.getTemplates(this);
            final SortedSet<String> existingKeys = new TreeSet<String>(templates.getAllKeyValuePairs().keySet());
            String headerText = "Add Template";
            if(aOldKey != null) {
                headerText = "Edit Template";
            }
            // Checked after the edit case so that copy overrides its header.
            if(aCopy) {
                headerText = "Copy Template";
            }
            EasyAndroidGUIUtil.showInputDialog(this, headerText, "Text to replace", aOldKey, new EasyAndroidGUIUtil.InputDialogListener() {
                
                @Override
                public void okActionPerformed(final String aNewKey) {
                    // The duplicate check rejects any key held by another entry. Editing may keep
                    // the entry's own key.
                    if(existingKeys.contains(aNewKey) && (aCopy || !aNewKey.equals(aOldKey))) {
                        // Reached when, e.g., "hbk" is copied under the same key "hbk". An edit
                        // that keeps "hbk" skips this branch.
                        EasyAndroidGUIUtil.showMessageDialog(TemplatesActivity.this, "Entry exists", "There already is an entry with key '" + aNewKey + "'");
                    }
                    else if(aNewKey.contains(" ")) {
                        EasyAndroidGUIUtil.showMessageDialog(TemplatesActivity.this, "Wrong character", "The text to replace may not contain spaces");
                    }
                    else if(aNewKey.contains("\n")) {
                        EasyAndroidGUIUtil.showMessageDialog(TemplatesActivity.this, "Wrong character", "The text to replace may not contain line breaks");
                    }
                    else if(aNewKey.length() > 10) {
                        EasyAndroidGUIUtil.showMessageDialog(TemplatesActivity.this, "Too long", "The text to replace may not be longer than 10 characters");
                    }
                    else if(aNewKey.length() < 3) {
                        EasyAndroidGUIUtil.showMessageDialog(TemplatesActivity.this, "Too short", "The text to replace may must be at least 3 characters long");
                    }
                    else {
                        final String key = aNewKey;
                        // Copy needs no second dialog: the new key takes the old key's text
                        // straight from the collection, and the original entry stays.
                        if(aCopy) {
                            try {
                                templates.put(key, templates.getValue(aOldKey));
                                BrightKeyboardOptions.setTemplates(TemplatesActivity.this, templates);
                                updateTable();
                            } catch (Exception e) {
                                BrightKeyboardUtil.handleError(TemplatesActivity.this, e, true);
                            }
                        }
                        else {
                            // Add and edit ask for the text in a second dialog, pre-filled with
                            // the old text. Its header reads Add Template in both modes.
                            EasyAndroidGUIUtil.showInputDialog(TemplatesActivity.this, "Add Template", "Text to replace with (line break allowed)", aOldValue, new EasyAndroidGUIUtil.InputDialogListener() {
                                
                                @Override
                                public void okActionPerformed(String aValue) {
                                    try {
                                        // Removing the old key first turns a rename into a move
                                        // instead of leaving two entries. When the key is
                                        // unchanged, put simply adds it back with the new text.
                                        if(aOldKey != null) {
                                            templates.remove(aOldKey);
                                        }
                                        templates.put(key, aValue);
                                        BrightKeyboardOptions.setTemplates(TemplatesActivity.this, templates);
                                        updateTable();
                                    } catch (Exception e) {
                                        BrightKeyboardUtil.handleError(TemplatesActivity.this, e, true);
                                    }
                                }
                                
                                @Override
                                public void cancelActionPerformed() {
                                    //do nothing
                                }
                            });
                        }
                    }
                }
                
                @Override
                public void cancelActionPerformed() {
                    //do nothing
                }
            });
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }
    
    /**
     * The collection is loaded only after the user confirms, so the removal applies to the stored
     * state at that moment.
     */
    private void removeActionPerformed() {
        // A null row object is treated as no selection.
        final String selectedKey = itemsTable.getRowObjectOfSelectedRow();
        if(selectedKey == null){
            EasyAndroidGUIUtil.showMessageDialog(this, "No selection", "Please select the item that you want to delete");
        }
        else {
            EasyAndroidGUIUtil.showConfirmDialog(this, "Confirm remove", "Do you really want to remove the template?", 
                    new EasyAndroidGUIUtil.ConfirmDialogListener() {
                
                @Override
                public void okActionPerformed() {
                    try {
                        TemplateCollection templates = BrightKeyboardOptions.getTemplates(TemplatesActivity.this);
                        templates.remove(selectedKey);
                        BrightKeyboardOptions.setTemplates(TemplatesActivity.this, templates);
                        updateTable();
                        updateTable();
                    } catch (Exception e) {
                        BrightKeyboardUtil.handleError(TemplatesActivity.this, e, true);
                    }
                }
                
                @Override
                public void cancelActionPerformed() {
                    //do nothing
                }
            });
        }
    }

    private void addActionPerformed() {
        addOrEditActionPerformed(null, null, false);
    }

    /**
     * Looks up the selected key's current text so the dialog can pre-fill it. The message names
     * edit or copy according to the flag.
     */
    private void editOrCopyActionPerformed(boolean aCopy) {
        String selectedKey = itemsTable.getRowObjectOfSelectedRow();
        if(selectedKey == null){
            String action = "edit";
            if(aCopy) {
                action = "copy";
            }
            EasyAndroidGUIUtil.showMessageDialog(this, "No selection", "Please select the item that you want to " + action);
        }
        else {
            try {
                TemplateCollection templates = BrightKeyboardOptions.getTemplates(this);
                addOrEditActionPerformed(selectedKey, templates.getValue(selectedKey), aCopy);
            } catch (Exception e) {
                BrightKeyboardUtil.handleError(this, e, true);
            }
        }
    }
    
    /**
     * Assigns the itemsTable field as well as returning it.
     */
    private EasyAndroidTableView<String> createItemsTable() {
        itemsTable = new EasyAndroidTableView<String>(this, true, "Shortcut", "Text");
        itemsTable.setSelectable(true);
        double fontSize = EasyAndroidGUIUtil.getPixelHeightForCM(this, TABLE_FONT_SIZE_IN_CM); 
        // The row height comes from the unrounded font size; e.g. 19.6 px gives font 20 and row 31
        // (19.6 × 1.6 = 31.36).
        int rowHeight = (int) Math.round(fontSize * TABLE_ROW_HEIGHT_FACTOR);
        itemsTable.setFontSizeAndRowHeight((int) Math.round(fontSize), rowHeight);
        
        itemsTable.setSelectionRowBackgroundColor(TABLE_SELECTED_ROW_BACKGROUND_COLOR);
        itemsTable.setSelectionRowForegroundColor(TABLE_SELECTED_ROW_FOREGROUND_COLOR);
        
        itemsTable.setEvenRowBackgroundColor(TABLE_EVEN_ROW_BACKGROUND_COLOR);
        itemsTable.setEvenRowForegroundColor(TABLE_EVEN_ROW_FOREGROUND_COLOR);
        
        itemsTable.setOddRowBackgroundColor(TABLE_ODD_ROW_BACKGROUND_COLOR);
        itemsTable.setOddRowForegroundColor(TABLE_ODD_ROW_FOREGROUND_COLOR);
                
        itemsTable.setEmptySpaceBackgroundColor(GENERAL_BACKGROUND_COLOR);
        itemsTable.setScaleImagesToRowHeight(false);
        
        float screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        try {
            // The columns take 25 % and 73 % of the screen width; on a 1080 px screen that is 270
            // and 788 px.
            itemsTable.setColumnWidth(0, (int)(screenWidth * 0.25f));
            itemsTable.setColumnWidth(1, (int)(screenWidth * 0.73f));
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(TemplatesActivity.this, e, true);
        }
        return itemsTable;
    }
    
    /**
     * Clears and rebuilds every row from the stored collection, in alphabetical key order from the
     * flat map.
     */
    private void updateTable(){
        try {
            itemsTable.clearAllRows();
            final TemplateCollection templates = BrightKeyboardOptions.getTemplates(this);
            
            for(Map.Entry<String, String> entry : templates.getAllKeyValuePairs().entrySet()) {
                // The key is the row object that getRowObjectOfSelectedRow later returns. Line
                // breaks, tabs and carriage returns are shown as backslash sequences so each text
                // stays on one row. A text with a line break between Hi and Bye appears as
                // Hi\nBye, with a visible backslash.
                itemsTable.addRow(entry.getKey(), null, entry.getKey(), entry.getValue().replace("\n", "\\n").replace("\t", "\\t").replace("\r", "\\r"));
            }
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(TemplatesActivity.this, e, true);
        }
    }
    
   
}
