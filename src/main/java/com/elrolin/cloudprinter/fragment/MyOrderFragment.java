/*
 * Displays print orders fetched through CRHelper in a list, with four filter tabs, a
 * pull-to-refresh spinner, an add button that opens AddOrderActivity and item taps that open
 * OrderDetailActivity. The field status is the shared filter: 0 loads every order through
 * getOrderList, 1 to 3 go to getOrderListByStatus, and tab n maps to status n − 1. onResume, the
 * refresh gesture and each tab tap reload using status. Every reply whose filter no longer matches
 * status is dropped, so only the current tab's list reaches listData and the adapter. A
 * not-logged-in failure logs out and opens LoginActivity.
 */
package com.elrolin.cloudprinter.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.activity.AddOrderActivity;
import com.elrolin.cloudprinter.activity.LoginActivity;
import com.elrolin.cloudprinter.activity.OrderDetailActivity;
import com.elrolin.cloudprinter.adapter.AdapterOrderList;
import com.elrolin.cloudprinter.application.MainApplication;
import com.elrolin.cloudprinter.config.Code;
import com.elrolin.cloudprinter.control.CRHelper;
import com.elrolin.cloudprinter.model.PrintOrder;
import com.elrolin.cloudprinter.utils.PayloadCallBack;
import com.elrolin.cloudprinter.view.MySelectedTab;
import com.elrolin.cloudprinter.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends Fragment {
    private TextView title;
    private TextView iv_left;
    private TextView iv_right;
    private ListView orderList;
    private MySelectedTab tab;
    private List<PrintOrder> listData = new ArrayList<>();
    private AdapterOrderList adapter;
    private View titleView;
    /**
     * Filter for the list, where tab index = status + 1, so status 2 selects tab 3. Because it is
     * a field, it outlives the view, and a recreated view reselects the same tab.
     */
    private long status = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Assigned in onCreateView; the fetch methods null-check it before toggling the spinner.
     */
    RefreshLayout myRefreshListView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.my_order_frag, container, false);
        title = (TextView) view.findViewById(R.id.header_title);
        title.setText("我的印单");
        titleView = view.findViewById(R.id.titlebar_layout);
        titleView.setBackgroundColor(Color.parseColor("#00a3ff"));
        title.setTextColor(Color.WHITE);
        myRefreshListView = (RefreshLayout) view.findViewById(R.id.refresh);
        myRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh()
            {
                // The reload is delayed by 1000 ms and reads status when it runs, so a tab switch
                // within that second decides which list is fetched. A screen left by then skips it.
                myRefreshListView.postDelayed(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (!isAdded()) return;
                                if (status == 0)
                                    getOrderList();
                                else
                                    getOrderListByStatus(status);
                            }
                        },
                        1000);
            }
        });
        iv_right = (TextView) view.findViewById(R.id.header_right_btn);
        iv_left = (TextView) view.findViewById(R.id.header_left_btn);
        iv_left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        });
        iv_right.setBackgroundResource(R.drawable.add_white);
        iv_right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddOrderActivity.class));
            }
        });
        orderList = (ListView) view.findViewById(R.id.order_list);
        // The adapter gets the current list reference; since replies replace listData instead of
        // filling it, each accepted reply must also call setData.
        adapter = new AdapterOrderList(getActivity(), listData);
        orderList.setAdapter(adapter);
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // position indexes listData, which matches the rows shown because every accepted
                // reply resets listData and the adapter together.
                intent.putExtra("orderId", listData.get(position).getOrderId());
                startActivity(intent);
            }
        });
        tab = (MySelectedTab) view.findViewById(R.id.tab);
        // Maps status 0..3 to tab 1..4; any exception from setCurrentTab is printed and swallowed
        // so view creation still returns the view.
        try {
            tab.setCurrentTab((int) status + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tab.setOnTabSelectedButtonListener(new MySelectedTab.OnTabSelectedButtonListener() {
            @Override
            public void select(int index) {
                // status is set before the fetch so the reply's comparison against it passes, e.g.
                // index 4 sets status 3 and then requests status 3; indexes outside 1..4 change
                // nothing and fetch nothing.
                if (index == 1)
                {
                    status = 0;
                    getOrderList();
                }else if(index == 2)
                {
                    status = 1;
                    getOrderListByStatus(status);
                }else if(index == 3)
                {
                    status = 2;
                    getOrderListByStatus(status);
                }else if(index == 4)
                {
                    status = 3;
                    getOrderListByStatus(status);
                }
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and on every return, such as back from the add or detail screens,
        // reloading the list for the current filter.
        if (status == 0)getOrderList();
        else getOrderListByStatus(status);
    }

    /**
     * Fetches all orders. The spinner is started here and stopped by the reply, whatever it is.
     */
    private void getOrderList() {
        if (myRefreshListView != null)
        {
            myRefreshListView.setRefreshing(true);
        }
        // Each call builds a new CRHelper for the current activity; the reply comes back through
        // one of the three callback methods below.
        new CRHelper(getActivity()).getOrder(new PayloadCallBack<List<PrintOrder>>() {
            @Override
            public void success(List<PrintOrder> list) {
                // A reply that arrives after a switch away from status 0 returns here, before the
                // spinner is stopped.
                if (status != 0) return; // 已切换到其他标签
                listData = list;
                // listData now points at the reply's list, so the adapter is handed that reference
                // and told to redraw.
                adapter.setData(listData);
                adapter.notifyDataSetChanged();
                if (myRefreshListView != null)
                {
                    myRefreshListView.setRefreshing(false);
                }
            }

            @Override
            public void error() {
                if (myRefreshListView != null)
                {
                    myRefreshListView.setRefreshing(false);
                }
            }

            @Override
            public void failed(long errorCode) {
                // Only the not-logged-in code is handled: the session is cleared and login is
                // opened while this screen is still shown. Other codes leave the old list on screen.
                error();
                if(errorCode == Code.USER_NOT_LOGIN)
                {
                    MainApplication.logout();
                    if (isAdded()) startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
    }

    /**
     * The parameter shadows the field, so the callback compares the requested filter with the
     * field's value when the reply lands: a request for 1 answered after a switch to tab 4 (status
     * 3) is discarded.
     */
    private void getOrderListByStatus(long status) {
        if (myRefreshListView != null)
        {
            myRefreshListView.setRefreshing(true);
        }
        new CRHelper(getActivity()).getOrderByStatus(status, new PayloadCallBack<List<PrintOrder>>() {
            @Override
            public void success(List<PrintOrder> list) {
                if (status != MyOrderFragment.this.status) return; // 已切换到其他标签
                listData = list;
                adapter.setData(listData);
                adapter.notifyDataSetChanged();
                if (myRefreshListView != null)
                {
                    myRefreshListView.setRefreshing(false);
                }
            }

            @Override
            public void error() {
                if (myRefreshListView != null)
                {
                    myRefreshListView.setRefreshing(false);
                }
            }

            // Handled as in getOrderList: the spinner stops, and only Code.USER_NOT_LOGIN logs out
            // and opens login, guarded by isAdded in case the fragment was detached first.
            @Override
            public void failed(long errorCode) {
                error();
                if(errorCode == Code.USER_NOT_LOGIN)
                {
                    MainApplication.logout();
                    if (isAdded()) startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
    }

}
