/*
 * Shows the saved query history from FinalDb in a ListView, highest id first. Tapping a row opens
 * HelloActivity with that row's company code, number and express name. The adapter is built over
 * an empty list in onCreate, and each onResume reloads every Exp row. A delete click in the
 * adapter calls back into delData, which removes the rows matching that number, reloads the list
 * and closes open swipe items. After each reload, exps and the adapter's list are the same object,
 * so row positions index the same records in both.
 */
package com.elrolin.express.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrolin.express.R;
import com.elrolin.cloudprinter.activity.HelloActivity;
import com.elrolin.express.adapter.AdapterHistory;
import com.elrolin.cloudprinter.model.Exp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class FavoritesFragment extends Fragment {
    private TextView title2;
    ListView list;
    AdapterHistory adapter;
    FinalDb db;
    /**
     * Starts empty and is shared with the adapter until getData replaces it with the query result.
     */
    List<Exp> exps = new ArrayList<>();
    private TextView iv_left;
    private TextView iv_right;
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = FinalDb.create(getActivity());

        // Built before the view exists; onCreateView attaches it to the ListView.
        adapter = new AdapterHistory(exps, getActivity(),new AdapterHistory.DelListener(){
            public void delAction(int pos){
                delData(pos);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_tab_2, container, false);
        title = (TextView) view.findViewById(R.id.header_title);
        title.setText("查询历史");

        list =(ListView)view.findViewById(R.id.history_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // These extra keys match those MyHomeFragment.doQuery sends to the same activity.
                Intent i = new Intent(getActivity(), HelloActivity.class);
                Bundle bundle = new Bundle();
                // exps is the same list the adapter shows, so a row position indexes the same
                // record here.
                bundle.putString("comName", exps.get(position).getComName());
                bundle.putString("number", exps.get(position).getNumber());
                bundle.putString("expName", exps.get(position).getExpName());
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setView();
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    private void getData(){
        // Rows come back ordered by id, and reversing puts the highest id at position 0.
        exps = db.findAll(Exp.class,"id");
        if(exps.size()>0 && exps!=null) {
            Collections.reverse(exps);
        }
        // With exactly one row, a fresh adapter is created and attached. For any other size, the
        // existing adapter is pointed at the new list.
        if(exps.size() == 1){
            adapter = new AdapterHistory(exps, getActivity(),new AdapterHistory.DelListener(){
                public void delAction(int pos){
                    delData(pos);
                }
            });
            list.setAdapter(adapter);
        }else{
            adapter.setData(exps);
            adapter.notifyDataSetChanged();
        }
    }

    public void setView(){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Deletes the rows with this entry's number, then reloads the list and closes any open swipe
     * items.
     */
    public void delData(int pos){
        // quotes are doubled so the number cannot break out of the SQL literal
        db.deleteByWhere(Exp.class, "number = '"+exps.get(pos).getNumber().replace("'", "''")+"'");
        // The toast is shown before the reload. Because pos indexes the reversed list, pos 0
        // removes entries sharing the highest-id row's number.
        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
        getData();
        // Runs after getData, so it closes whatever swipe items the current adapter still has
        // open.
        adapter.closeAll();
    }
}
