// Plain stand-in for the MultiImageSelector picker screen, written from this app's calls; see README.
// It lists the paths of the MediaStore images. A tap chooses or unchooses one, up to the count; in
// single mode a tap returns at once. "done" returns RESULT_OK with the chosen paths in "select_result".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {
    private final ArrayList<String> paths = new ArrayList<String>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent in = getIntent();
        final int count = in.getIntExtra(MultiImageSelector.EXTRA_COUNT, 9);
        final boolean multi = in.getBooleanExtra(MultiImageSelector.EXTRA_MULTI, true);
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
            c.close();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        root.addView(done);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Each row is a plain path string with a check box, not the grid of thumbnails with a
        // folder list that the library's picker shows.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        ArrayList<String> origin = in.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
        for (int i = 0; origin != null && i < paths.size(); i++) {
            list.setItemChecked(i, origin.contains(paths.get(i)));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!multi) {
                    done();
                } else if (list.getCheckedItemCount() > count) {
                    // Going over the count only unchecks the tapped row again, with no message,
                    // where the library's picker shows a short toast about the limit.
                    list.setItemChecked(position, false);
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void done() {
        ArrayList<String> chosen = new ArrayList<String>();
        for (int i = 0; i < paths.size(); i++) {
            if (list.isItemChecked(i)) {
                chosen.add(paths.get(i));
            }
        }
        setResult(chosen.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, chosen));
        finish();
    }
}
