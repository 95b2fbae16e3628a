/*
 * Lists every predefined keyboard look with a thumbnail. Tapping a row stores that look as the
 * current one, opens MenuChooseLookActivity and closes this screen. onCreate fixes the look-name
 * order and the click handling. onResume rebuilds the list adapter on every resume from that order
 * and from thumbnails found by reflection over the app's drawable resources.
 */
package de.renlezo.hacking_and_developing_keyboard.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.renlezo.generalclasses.android.gui.EasyAndroidAsyncImageListAdapter;
import de.renlezo.generalclasses.bl.EasyUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKeyboard;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuPredefinedLookActivity extends Activity {
    private static final String LOOK_THUMBNAIL_NAME_PREFIX = "look_thumbnail_";
    private ListView listView;
    private List<String> predefinedLookNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_predefined_look);

        // Copied into a list so that list positions from clicks map to look names in a fixed
        // order.
        predefinedLookNames = new ArrayList<>(BrightKeyboardKeyboard.getAllLookNames());

        listView = (ListView) findViewById(R.id.menu_predefined_look_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                // The row position indexes predefinedLookNames, which matches the order used to
                // build the adapter rows in onResume.
                BrightKeyboardOptions.setCurrentLook(MenuPredefinedLookActivity.this, predefinedLookNames.get(position));
                startActivity(new Intent(MenuPredefinedLookActivity.this, MenuChooseLookActivity.class));
                MenuPredefinedLookActivity.this.finish();
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final int layoutID = R.layout.list_view_row_prefefined_look;
        final int imageViewID = R.id.image;
        final int textViewID = R.id.text;
        // Shown in each row until the async adapter has loaded the thumbnail.
        final int placeholderDrawableID = android.R.drawable.progress_indeterminate_horizontal;
        List<Pair<Integer, String>> listOfResourceIDAndLabel = new ArrayList<Pair<Integer, String>>();

        Map<String, Integer> lookNameToThumbnailImageMap;
        try {
            lookNameToThumbnailImageMap = createLookNameToThumbnailImageMap();
        } catch (Exception e) {
            BrightKeyboardUtil.handleError(this, e, true);
            return;
        }
        for (String lookName : predefinedLookNames) {
            // Looks without a matching thumbnail drawable show the delete icon instead.
            Integer resourceID = EasyUtil.nullValue(lookNameToThumbnailImageMap.get(lookName), R.drawable.delete);
            listOfResourceIDAndLabel.add(new Pair(resourceID, lookName));
        }
        listView.setAdapter(new EasyAndroidAsyncImageListAdapter(this, layoutID, imageViewID, textViewID,
                placeholderDrawableID, listOfResourceIDAndLabel));
    }

    /**
     * Only looks that have a thumbnail get an entry; a missing key later selects the fallback
     * icon.
     */
    private Map<String, Integer> createLookNameToThumbnailImageMap() throws Exception {
        Map<String, Integer> result = new HashMap<String, Integer>();
        for (String lookName : predefinedLookNames) {
            Integer imageID = findThumbnailImageID(lookName);
            if (imageID != null) {
                result.put(lookName, imageID);
            }
        }
        return result;
    }

    /**
     * Scans every field of R.drawable for one named "look_thumbnail_" plus the look name, e.g.
     * "look_thumbnail_black" for the look "black". It reads the static int resource ID and returns
     * null when no field matches. The full scan repeats for each look.
     */
    private Integer findThumbnailImageID(String lookName) throws Exception {

        Field[] allDrawables = EasyUtil.nullValue(R.drawable.class.getDeclaredFields(), new Field[0]);
        for (Field f : allDrawables) {
            if (f.getName().equals(LOOK_THUMBNAIL_NAME_PREFIX + lookName)) {
                int resourceID = f.getInt(null);
                return resourceID;
            }
        }
        return null;
    }
}
