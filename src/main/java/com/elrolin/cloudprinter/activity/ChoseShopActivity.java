/*
 * Two-pane shop picker. onCreate wires the panes and loads the regions; when they arrive, the
 * first region's shops are loaded, and picking another region reloads the right pane. Each server
 * reply replaces a whole list, and a tap on a shop ends the screen with RESULT_OK. Failed or
 * errored requests leave the panes as they were.
 */
package com.elrolin.cloudprinter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.control.CRHelper;
import com.elrolin.cloudprinter.model.RegionItem;
import com.elrolin.cloudprinter.model.ShopItem;
import com.elrolin.cloudprinter.utils.PayloadCallBack;
import com.elrolin.cloudprinter.view.ScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a print shop: the regions on the left, the shops of the chosen region on the right. The
 * chosen shop goes back as shopId and shopName.
 */
public class ChoseShopActivity extends BaseActivity {
    private ScrollListView regionList;
    private ListView shopList;
    /**
     * Kept in the same order as the names given to regionList, so a selected position indexes
     * straight into this list.
     */
    private List<RegionItem> regions = new ArrayList<>();
    /**
     * Replaced by each shop reply before the adapter is set, so a row position matches an entry
     * here.
     */
    private List<ShopItem> shops = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_shop);
        setTitle("选择打印店");
        setNavBtn(R.drawable.back, 0);
        setColor(Color.parseColor("#00a3ff"));
        setBaseTitleTextColor(Color.WHITE);
        regionList = (ScrollListView) findViewById(R.id.region_list);
        shopList = (ListView) findViewById(R.id.shop_list);
        regionList.setOnSelecedListener(new ScrollListView.OnSelecedListener() {
            @Override
            public void onClick(int position) {
                getShops(regions.get(position).getRegionId());
            }
        });
        shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopItem shop = shops.get(position);
                setResult(RESULT_OK, new Intent().putExtra("shopId", shop.getShopId())
                        .putExtra("shopName", shop.getShopName()));
                finish();
            }
        });
        getRegions();
    }

    private void getRegions() {
        new CRHelper(this).queryRegion(0, new PayloadCallBack<List<RegionItem>>() {
            @Override
            public void success(List<RegionItem> list) {
                // The server's list replaces the old one even when it is empty.
                regions = list;
                List<String> names = new ArrayList<>();
                for (RegionItem region : list) {
                    names.add(region.getRegionName());
                }
                regionList.setData(names);
                // An empty region list loads no shops, and the right pane stays as it was.
                if (list.size() > 0) {
                    getShops(list.get(0).getRegionId());
                }
            }

            @Override
            public void failed(long status) {
            }

            @Override
            public void error() {
            }
        });
    }

    /**
     * Loads one region's shops; it runs for the first region and again on each region selection.
     */
    private void getShops(long regionId) {
        new CRHelper(this).queryShopList(regionId, new PayloadCallBack<List<ShopItem>>() {
            @Override
            public void success(List<ShopItem> list) {
                shops = list;
                List<String> rows = new ArrayList<>();
                for (ShopItem shop : list) {
                    // Each row shows two lines, name over address: a shop named A at address B
                    // reads A, a line break, then B.
                    rows.add(shop.getShopName() + "\n" + shop.getAddress());
                }
                shopList.setAdapter(new ArrayAdapter<>(ChoseShopActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void failed(long status) {
            }

            @Override
            public void error() {
            }
        });
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // Only the back button is shown, so RIGHT is ignored.
        if (component == TitleBar.LEFT) {
            finish();
        }
    }
}
