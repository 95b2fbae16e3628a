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

/**
 * Lists the user-defined keys and adds, edits or removes them. Entry i is typed by
 * USER_DEFINED_KEY_(i+1). Each change loads the collection, modifies it, stores it through
 * BrightKeyboardOptions and rebuilds the table.
 */
public class UserDefinedKeysActivity extends Activity {
    private static final int MAXIMUM_NUMBER_OF_KEYS = 16;

    private static final float TABLE_FONT_SIZE_IN_CM = 0.23f;
    private static final double TABLE_ROW_HEIGHT_FACTOR = 1.6;
    
    private static final int TABLE_SELECTED_ROW_BACKGROUND_COLOR = Color.argb(255, 222, 153, 0);
    private static final int TABLE_SELECTED_ROW_FOREGROUND_COLOR = Color.argb(255, 255, 255, 255); 

    private static final int TABLE_EVEN_ROW_BACKGROUND_COLOR = Color.argb(255, 255, 255, 255); 
    private static final int TABLE_EVEN_ROW_FOREGROUND_COLOR = Color.argb(255, 0, 0, 0); 
    
    private static final int TABLE_ODD_ROW_BACKGROUND_COLOR = Color.argb(255, 230, 230, 230); 
    private static final int TABLE_ODD_ROW_FOREGROUND_COLOR = Color.argb(255, 0, 0, 0); 

    private static final int GENERAL_BACKGROUND_COLOR = Color.argb(255, 0, 0, 0);
    
    private EasyAndroidTableView<Integer> itemsTable;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setTitle("BrightKeyboard - User-defined keys");
            initGUI();
            updateTable();
        } catch (Exception e) {
            EasyAndroidLogger.error (e);
        }
    }
    
    private void initGUI() {
        
        try {
            int mainPanelWidth = EasyAndroidGUIUtil.getScreenWidthInPixels(this);
            
            LinearLayout mainPanel = new LinearLayout(this);
            mainPanel.setOrientation(LinearLayout.VERTICAL);
            mainPanel.setPadding(0, 0, 0, 0);
            this.addContentView(mainPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            
            ReturnableObject<Integer> preferredHeight = new ReturnableObject<Integer>();
            LinearLayout buttonPanel = createButtonPanel(preferredHeight);
            mainPanel.addView(buttonPanel, mainPanelWidth, preferredHeight.get());
            
            EasyAndroidTableView<Integer> keysTable = createItemsTable();
            mainPanel.addView(keysTable, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, 
                    new Exception("Could not initialize GUI", e), false);
        }
    }

    /**
     * Buttons are 0.6 cm high. The panel is three button widths wide, matching the three buttons
     * in createControlButtonPanel.
     */
    private LinearLayout createButtonPanel(ReturnableObject<Integer> aPreferredHeight) throws Exception{
        final float controlButtonWidthInCM = 0.9f;
        try{
            int buttonHeight = (int)EasyAndroidGUIUtil.getPixelHeightForCM(this, 0.6);
            int controlButtonPanelWidth = 3 * (int)EasyAndroidGUIUtil.getPixelWidthForCM(this, controlButtonWidthInCM);
            
            LinearLayout mainPanel = new LinearLayout(this);
            mainPanel.setOrientation(LinearLayout.HORIZONTAL);
            aPreferredHeight.set(buttonHeight);
            mainPanel.setPadding(0, 0, 0, 0);
            
            LinearLayout controlButtonPanel = createControlButtonPanel(controlButtonWidthInCM, buttonHeight);
            mainPanel.addView(controlButtonPanel, controlButtonPanelWidth, buttonHeight);

            return mainPanel;
        }catch (Exception e) {
            throw new Exception("Could not create button panel", e);
        }
    }

    private LinearLayout createControlButtonPanel(float aControlButtonWidthInCM, int aButtonHeight) throws Exception{
        LinearLayout rowPanel = new LinearLayout(this);
        rowPanel.setOrientation(LinearLayout.HORIZONTAL);
        rowPanel.setPadding(0, 0, 0, 0);
        
        EasyImageView button;
        button = createImageButton(R.drawable.add, aControlButtonWidthInCM, aButtonHeight);
        button.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View aView)
            {
                addActionPerformed();
            }
        });
        rowPanel.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        button = createImageButton(R.drawable.remove, aControlButtonWidthInCM, aButtonHeight);
        button.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View aView)
            {
                removeActionPerformed();
            }
        });
        rowPanel.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        button = createImageButton(R.drawable.edit, aControlButtonWidthInCM, aButtonHeight);
        button.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View aView)
            {
                editActionPerformed();
            }
        });
        rowPanel.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rowPanel;
    }
    
    private EasyImageView createImageButton(int aResourceID, float aButtonWidthInCM, int aButtonHeight) throws Exception{

        EasyImageView button = new EasyImageView(this);
        button.setImageResource(this, aResourceID);
        button.setFixedSize((int)EasyAndroidGUIUtil.getPixelWidthForCM(this, aButtonWidthInCM), aButtonHeight);
        button.setBorder(2, Color.BLACK);
        return button;
    }

    /**
     * aIndex null means add, otherwise the entry at aIndex is edited. The first dialog asks for
     * the label, the second for the text.
     */
    private void addOrEditActionPerformed(final Integer aIndex, String aOldLabel, final String aOldText) {
        String headerText = "Add user-defined key";
        if(aIndex != null) {
            headerText = "Edit user-defined key " + (aIndex + 1);
        }
        final String dialogHeaderText = headerText;
        EasyAndroidGUIUtil.showInputDialog(this, dialogHeaderText, "Label shown on the key", aOldLabel, new EasyAndroidGUIUtil.InputDialogListener() {
            
            @Override
            public void okActionPerformed(final String aLabel) {
                // The label is stored as an XML attribute, which must not be empty and does not
                // keep line breaks.
                if(aLabel.length() == 0) {
                    EasyAndroidGUIUtil.showMessageDialog(UserDefinedKeysActivity.this, "Empty label", "The label may not be empty");
                }
                else if(aLabel.contains("\n")) {
                    EasyAndroidGUIUtil.showMessageDialog(UserDefinedKeysActivity.this, "Wrong character", "The label may not contain line breaks");
                }
                else {
                    EasyAndroidGUIUtil.showInputDialog(UserDefinedKeysActivity.this, dialogHeaderText, "Text to type (line break allowed)", aOldText, new EasyAndroidGUIUtil.InputDialogListener() {
                        
                        @Override
                        public void okActionPerformed(String aText) {
                            try {
                                UserDefinedKeysCollection userDefinedKeys = BrightKeyboardOptions.getUserDefinedKeys(UserDefinedKeysActivity.this);
                                if(aIndex == null) {
                                    userDefinedKeys.add(aLabel, aText);
                                }
                                else {
                                    userDefinedKeys.set(aIndex, aLabel, aText);
                                }
                                BrightKeyboardOptions.setUserDefinedKeys(UserDefinedKeysActivity.this, userDefinedKeys);
                                updateTable();
                            } catch (Exception e) {
                                BrightKeyboardUtil.handleError(UserDefinedKeysActivity.this, e, true);
                            }
                        }
                        
                        @Override
                        public void cancelActionPerformed() {
                            //do nothing
                        }
                    });
                }
            }
            
            @Override
            public void cancelActionPerformed() {
                //do nothing
            }
        });
    }
    
    /**
     * Asks for confirmation, then reloads the collection inside the callback and removes the
     * selected entry. The keys after it move up by one.
     */
    private void removeActionPerformed() {
        final Integer selectedIndex = itemsTable.getRowObjectOfSelectedRow();
        if(selectedIndex == null){
            EasyAndroidGUIUtil.showMessageDialog(this, "No selection", "Please select the item that you want to delete");
        }
        else {
            EasyAndroidGUIUtil.showConfirmDialog(this, "Confirm remove", "Do you really want to remove the user-defined key?", 
                    new EasyAndroidGUIUtil.ConfirmDialogListener() {
                
                @Override
                public void okActionPerformed() {
                    try {
                        UserDefinedKeysCollection userDefinedKeys = BrightKeyboardOptions.getUserDefinedKeys(UserDefinedKeysActivity.this);
                        userDefinedKeys.remove(selectedIndex.intValue());
                        BrightKeyboardOptions.setUserDefinedKeys(UserDefinedKeysActivity.this, userDefinedKeys);
                        updateTable();
                    } catch (Exception e) {
                        BrightKeyboardUtil.handleError(UserDefinedKeysActivity.this, e, true);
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
        try {
            if(BrightKeyboardOptions.getUserDefinedKeys(this).size() >= MAXIMUM_NUMBER_OF_KEYS) {
                EasyAndroidGUIUtil.showMessageDialog(this, "Too many keys", "There may be at most " + MAXIMUM_NUMBER_OF_KEYS + " user-defined keys");
            }
            else {
                addOrEditActionPerformed(null, null, null);
            }
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
        }
    }

    /**
     * A selection is required. Its label and text prefill the dialogs.
     */
    private void editActionPerformed() {
        Integer selectedIndex = itemsTable.getRowObjectOfSelectedRow();
        if(selectedIndex == null){
            EasyAndroidGUIUtil.showMessageDialog(this, "No selection", "Please select the item that you want to edit");
        }
        else {
            try {
                UserDefinedKeysCollection userDefinedKeys = BrightKeyboardOptions.getUserDefinedKeys(this);
                addOrEditActionPerformed(selectedIndex, userDefinedKeys.getLabel(selectedIndex), userDefinedKeys.getText(selectedIndex));
            } catch (Exception e) {
                BrightKeyboardUtil.handleError(this, e, true);
            }
        }
    }
    
    private EasyAndroidTableView<Integer> createItemsTable() {
        itemsTable = new EasyAndroidTableView<Integer>(this, true, "Key", "Label", "Text");
        itemsTable.setSelectable(true);
        double fontSize = EasyAndroidGUIUtil.getPixelHeightForCM(this, TABLE_FONT_SIZE_IN_CM); 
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
            // The columns take 12%, 30% and 56% of the screen width.
            itemsTable.setColumnWidth(0, (int)(screenWidth * 0.12f));
            itemsTable.setColumnWidth(1, (int)(screenWidth * 0.30f));
            itemsTable.setColumnWidth(2, (int)(screenWidth * 0.56f));
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(UserDefinedKeysActivity.this, e, true);
        }
        return itemsTable;
    }
    
    /**
     * Rebuilds all rows from storage. The row object is the entry's index, which
     * getRowObjectOfSelectedRow returns. The first column shows the key number, 1 to 16.
     */
    private void updateTable(){
        try {
            itemsTable.clearAllRows();
            UserDefinedKeysCollection userDefinedKeys = BrightKeyboardOptions.getUserDefinedKeys(this);
            
            for(int i = 0; i < userDefinedKeys.size(); i++) {
                // Newline, tab and CR are shown as escapes so each text fits on one row.
                itemsTable.addRow(i, null, "" + (i + 1), userDefinedKeys.getLabel(i), userDefinedKeys.getText(i).replace("\n", "\\n").replace("\t", "\\t").replace("\r", "\\r"));
            }
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(UserDefinedKeysActivity.this, e, true);
        }
    }
    
}
