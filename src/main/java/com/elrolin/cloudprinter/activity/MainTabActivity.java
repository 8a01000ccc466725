/*
 * Tab host: a RadioGroup at the bottom swaps the fragment in tab_content whenever the checked
 * button changes. Each switch builds a new fragment, so a tab does not keep its state when the
 * user leaves and returns. The 我的 tab is the nested MineFragment, which styles its own title bar
 * and links to the profile and feedback screens.
 */
package com.elrolin.cloudprinter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.fragment.MyOrderFragment;
import com.elrolin.express.fragment.FavoritesFragment;
import com.elrolin.express.fragment.MyHomeFragment;

/**
 * The main screen: bottom tabs for the orders, the parcel query, the query history and the 我的
 * page.
 */
public class MainTabActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        // On recreation the fragment manager restores the last fragment, so the first tab is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            showTab(R.id.tab_order);
        }
    }

    private void showTab(int tabId) {
        Fragment fragment;
        if (tabId == R.id.tab_query) {
            fragment = new MyHomeFragment();
        } else if (tabId == R.id.tab_history) {
            fragment = new FavoritesFragment();
        } else if (tabId == R.id.tab_mine) {
            fragment = new MineFragment();
        } else {
            // Any other id, tab_order included, falls through to the orders tab.
            fragment = new MyOrderFragment();
        }
        // replace removes whatever fragment the container held, so one tab is shown at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_content, fragment).commit();
    }

    /**
     * The 我的 page: rows that open the profile and the feedback screens.
     */
    public static class MineFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with attachToRoot false, since the fragment manager adds the view itself.
            View view = inflater.inflate(R.layout.main_tab_mine, container, false);
            // A fragment gets no BaseActivity title handling, so it sets the title text and colors
            // on its own bar here.
            TextView title = (TextView) view.findViewById(R.id.header_title);
            title.setText("我的");
            view.findViewById(R.id.titlebar_layout).setBackgroundColor(Color.parseColor("#00a3ff"));
            title.setTextColor(Color.WHITE);
            view.findViewById(R.id.mine_userinfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                }
            });
            view.findViewById(R.id.mine_feedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), FeedBackActivity.class));
                }
            });
            return view;
        }
    }
}
