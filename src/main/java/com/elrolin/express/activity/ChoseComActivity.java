/*
 * Courier picker backed by a shared list in TestData. The list is built from two resource arrays
 * the first time it is empty and reused afterwards. Rows show names in list order, so a tapped
 * position indexes the same Com.
 */
package com.elrolin.express.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrolin.cloudprinter.activity.BaseActivity;
import com.elrolin.express.R;
import com.elrolin.express.model.Com;
import com.elrolin.express.model.TestData;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a courier company; the choice goes back as comName (its code) and expName (its name).
 */
public class ChoseComActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_com);
        setTitle("选择快递公司");
        setNavBtn(R.drawable.back, 0);
        setColor(Color.parseColor("#00a3ff"));
        setBaseTitleTextColor(Color.WHITE);
        // Filling happens only while the list is empty, so later opens skip the resource reads.
        if (TestData.getComList().isEmpty()) {
            String[] codes = getResources().getStringArray(R.array.com_codes);
            String[] names = getResources().getStringArray(R.array.com_names);
            List<Com> coms = new ArrayList<>();
            // codes[i] pairs with names[i]; names needs at least as many entries as codes, or the
            // loop throws ArrayIndexOutOfBoundsException. Extra names are ignored.
            for (int i = 0; i < codes.length; i++) {
                coms.add(new Com(codes[i], names[i]));
            }
            TestData.setComList(coms);
        }
        // Final so the click listener can read it; the names below follow its order.
        final List<Com> coms = TestData.getComList();
        List<String> names = new ArrayList<>();
        for (Com com : coms) {
            names.add(com.getName());
        }
        ListView list = (ListView) findViewById(R.id.com_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("comName", coms.get(position).getCode())
                        .putExtra("expName", coms.get(position).getName()));
                finish();
            }
        });
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Only the back button is shown, so only LEFT is handled.
        if (component == TitleBar.LEFT) {
            finish();
        }
    }
}
