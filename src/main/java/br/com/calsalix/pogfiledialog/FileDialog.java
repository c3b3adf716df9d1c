/*
 * Builds its screen in code, with no layout resource: a path label, an optional select button and
 * a list whose id is android.R.id.list, which ListActivity requires. open() rebuilds two parallel
 * lists on every folder change, entries holding each File and the adapter holding its label, so a
 * tapped position indexes straight into entries. current is the shared state: open() sets it, the
 * select button returns it, and onListItemClick either descends through open() or ends with
 * finishWith(). Extras are read from the starting intent each time they are needed.
 */
package br.com.calsalix.pogfiledialog;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.calsalix.filetimestamppro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder and file chooser started for a result. It lists the current folder (".." first, then
 * folders, then the files that pass FORMAT_FILTER; hidden ones only with SHOW_HIDDEN), moves into a
 * folder when one is tapped, and returns in RESULT_PATH the tapped file (CAN_SELECT_FILE) or the
 * current folder (CAN_SELECT_DIR, through the select button). Back returns nothing.
 */
public class FileDialog extends ListActivity {

    public static final int REQUEST_CODE = 1;
    public static final String START_PATH = "START_PATH";
    public static final String FORMAT_FILTER = "FORMAT_FILTER";
    public static final String CAN_SELECT_DIR = "CAN_SELECT_DIR";
    public static final String CAN_SELECT_FILE = "CAN_SELECT_FILE";
    public static final String SHOW_HIDDEN = "SHOW_HIDDEN";
    public static final String RESULT_PATH = "RESULT_PATH";

    /**
     * Kept in the same order as the adapter labels, with the parent first whenever one exists, so
     * list positions line up with it.
     */
    private final List<File> entries = new ArrayList<>();
    private File current;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        pathView.setPadding(16, 16, 16, 16);
        layout.addView(pathView);
        if (getIntent().getBooleanExtra(CAN_SELECT_DIR, false)) {
            Button select = new Button(this);
            select.setText(R.string.selecione);
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(current);
                }
            });
            layout.addView(select);
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        // The list fills the rest of the screen below the label and the optional button.
        layout.addView(list, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(layout);

        String start = getIntent().getStringExtra(START_PATH);
        // Without START_PATH the walk starts at the external storage root.
        open(new File(start != null ? start : Environment.getExternalStorageDirectory().getPath()));
    }

    private void open(File dir) {
        // A path that is not a folder, whether missing or a file, falls back to the filesystem
        // root, so current is always a directory.
        current = dir.isDirectory() ? dir : new File("/");
        pathView.setText(current.getPath());
        boolean showHidden = getIntent().getBooleanExtra(SHOW_HIDDEN, false);
        List<String> formats = getIntent().getStringArrayListExtra(FORMAT_FILTER);
        List<File> dirs = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // listFiles returns null for an unreadable folder; then only the ".." row is listed.
        File[] list = current.listFiles();
        if (list != null) {
            // File sorts by path name, so folders and files each come out in that order,
            // case-sensitively on Android.
            Arrays.sort(list);
            for (File file : list) {
                // Hidden entries are dropped before the folder test, so hidden folders also need
                // SHOW_HIDDEN.
                if (file.isHidden() && !showHidden) {
                    continue;
                }
                if (file.isDirectory()) {
                    dirs.add(file);
                } else if (matches(file.getName(), formats)) {
                    files.add(file);
                }
            }
        }
        entries.clear();
        List<String> labels = new ArrayList<>();
        // The root has no parent, so no ".." row appears there.
        if (current.getParentFile() != null) {
            entries.add(current.getParentFile());
            labels.add("..");
        }
        for (File file : dirs) {
            entries.add(file);
            labels.add(file.getName() + "/");
        }
        for (File file : files) {
            entries.add(file);
            labels.add(file.getName());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    private static boolean matches(String name, List<String> formats) {
        // A missing or empty filter lets every file through.
        if (formats == null || formats.isEmpty()) {
            return true;
        }
        for (String format : formats) {
            // The suffix match ignores case: with the filter ".fts", "a.bkp.FTS" passes and
            // "a.fts.txt" does not.
            if (name.toLowerCase().endsWith(format.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File file = entries.get(position);
        if (file.isDirectory()) {
            open(file);
        } else if (getIntent().getBooleanExtra(CAN_SELECT_FILE, true)) {
            finishWith(file);
        }
    }

    private void finishWith(File file) {
        // The result copies the starting intent, so its extras go back along with RESULT_PATH.
        Intent result = new Intent(getIntent());
        result.putExtra(RESULT_PATH, file.getPath());
        setResult(RESULT_OK, result);
        finish();
    }
}
