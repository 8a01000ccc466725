/*
 * Stand-in for the file selector library's FileSelectorActivity, which no package registry
 * serves: a list of the folders and files under FileConfig.startPath. A tap on a folder opens it,
 * ".." goes up, and a tap on a file returns its path in the "result" string list extra.
 */
package zhou.tools.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zhou.tools.fileselector.config.FileConfig;

public class FileSelectorActivity extends Activity {
    private final List<File> files = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ListView(this);
        setContentView(list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    show(file);
                } else {
                    ArrayList<String> result = new ArrayList<>();
                    result.add(file.getAbsolutePath());
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", result));
                    finish();
                }
            }
        });
        FileConfig config = (FileConfig) getIntent().getSerializableExtra("fileConfig");
        show(new File(config == null || config.startPath == null ? "/" : config.startPath));
    }

    private void show(File dir) {
        setTitle(dir.getAbsolutePath());
        files.clear();
        List<String> names = new ArrayList<>();
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            names.add("..");
        }
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    files.add(child);
                    names.add(child.getName() + "/");
                }
            }
            for (File child : children) {
                if (child.isFile()) {
                    files.add(child);
                    names.add(child.getName());
                }
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
