/*
 * Query form for one shipment. On creation it pre-fills the company label and number from the last
 * stored Exp in date order. Tapping the company row starts ChoseComActivity with request code 1,
 * and its result sets comName and the label. The enter button validates both inputs and then
 * starts HelloActivity with the same three extras FavoritesFragment sends. comName holds the
 * company code sent on, while com_tv only displays the express name.
 */
package com.elrolin.express.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elrolin.express.R;
import com.elrolin.express.activity.ChoseComActivity;
import com.elrolin.cloudprinter.activity.HelloActivity;
import com.elrolin.cloudprinter.model.Exp;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class MyHomeFragment extends Fragment {
    FinalDb db;
    private TextView title;
    private TextView com_tv;
    private TextView number_tv;
    private View choseCom;
    private Button ok;

    /**
     * An empty comName means no company has been picked; the enter handler checks its length.
     */
    String comName = "";
    String number = "";
    /**
     * Display name of the chosen company, shown in com_tv.
     */
    String exp =  "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = FinalDb.create(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_tab_1, container, false);

        title = (TextView) view.findViewById(R.id.header_title);
        com_tv = (TextView) view.findViewById(R.id.com_tv);
        number_tv = (TextView) view.findViewById(R.id.number_tv);
        choseCom = view.findViewById(R.id.com_ll);
        ok = (Button)view.findViewById(R.id.enter);
        title.setText("快递帮");
        // Must run after the views are looked up, because it writes into com_tv and number_tv.
        getInitData();

        choseCom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the value onActivityResult matches to read the chosen company.
                startActivityForResult(new Intent(getActivity(), ChoseComActivity.class),1);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The company is checked first: with no company picked, only that toast shows, even
               // if a number was typed. The number is judged by the text field, not the number
               // field.
               if(comName.length() == 0) {
                   Toast.makeText(getActivity(), "请选择快递公司", Toast.LENGTH_SHORT).show();
               }
               else if(number_tv.getText().toString().length() == 0){
                   Toast.makeText(getActivity(), "请输入快递单号", Toast.LENGTH_SHORT).show();
               }else {
                   doQuery();
               }
            }
        });

        return view;
    }

    public void doQuery(){
        Intent i = new Intent(getActivity(), HelloActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("comName", comName);
        // Reads the field at click time, so edits after pre-filling are what get sent.
        bundle.putString("number", number_tv.getText().toString());
        bundle.putString("expName", com_tv.getText().toString());
        i.putExtras(bundle);
        startActivity(i);
    }

    public void getInitData(){
        // Takes the last element of the date-ordered list. When no rows are stored, the fields
        // stay empty strings and the views keep their layout text.
        List<Exp> exps = db.findAll(Exp.class,"date");
        if(exps != null && exps.size()>0){
            comName = exps.get(exps.size()-1).getComName();
            number = exps.get(exps.size()-1).getNumber();
            exp = exps.get(exps.size()-1).getExpName();
            com_tv.setText(exp);
            number_tv.setText(number);
        }
    }
    public void onListSelect(int position) {

    }

    public void onListDismiss(boolean parentIsFocusable) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored, leaving the previous selection in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                Bundle bundle = data.getExtras();
                comName = bundle.getString("comName");
                exp = bundle.getString("expName");
                com_tv.setText(exp);
                return;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
