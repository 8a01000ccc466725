/*
 * Drives the order screens under Robolectric after a login made through direct posts. The tests
 * cover the order list and its status tabs, the new-order form with its shop and file pickers,
 * files handed over by other apps, failing requests, and the order detail actions. A picker is
 * either run for real, with its result passed back through receiveResult, or skipped by answering
 * its start intent with a result built in the test. Uploads are then confirmed in a dialog, and
 * outcomes are checked through toasts, the views, and the orders the server keeps, read back with
 * orders().
 */
package com.elrolin.cloudprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrolin.cloudprinter.activity.AddOrderActivity;
import com.elrolin.cloudprinter.activity.ChoseShopActivity;
import com.elrolin.cloudprinter.activity.MainTabActivity;
import com.elrolin.cloudprinter.activity.OrderDetailActivity;
import com.elrolin.cloudprinter.application.MainApplication;
import com.elrolin.cloudprinter.config.Code;
import com.elrolin.cloudprinter.control.CRHelper;
import com.elrolin.cloudprinter.utils.PreferencesUtils;
import com.elrolin.cloudprinter.utils.VoidCallBack;
import com.elrolin.cloudprinter.view.RefreshLayout;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import zhou.tools.fileselector.FileSelectorActivity;

/**
 * Jobs 5 to 8: the order list, a new order, a file from another app and the order detail.
 */
public class OrderTest extends AppTestBase {

    @Before
    public void logIn() throws Exception {
        logIn("13812345678", "secret1");
    }

    /** Waits until the list shows the given number of rows. */
    private static ListView rows(Activity activity, int id, int count) throws Exception {
        ListView list = (ListView) activity.findViewById(id);
        // The adapter may be missing until the first load ends, and the count must match exactly,
        // so a list with more rows keeps waiting until the timeout.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Waits until the list shows one row, with the given file name; returns that row. */
    private static View onlyRow(ListView list, String fileName) throws Exception {
        View[] row = new View[1];
        // Each check builds row 0 again from the adapter, with no view to reuse, and keeps it for
        // the caller; the wait ends only when there is a single row and its order_tv shows the
        // name.
        waitFor(() -> list.getAdapter().getCount() == 1 && fileName.equals(((TextView) (row[0] =
                list.getAdapter().getView(0, null, list)).findViewById(R.id.order_tv)).getText().toString()));
        return row[0];
    }

    /** Hands what the picker chose back to the screen that opened it. */
    private static void choose(Activity from, Activity picker, ListView list, int position) {
        // Clicking the row makes the picker set its result. receiveResult finds the request that
        // started the picker by its intent and delivers the result as if the picker had finished.
        list.performItemClick(null, position, position);
        shadowOf(from).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static void pickFile(AddOrderActivity add, String name) throws Exception {
        click(add, R.id.file_ll);
        FileSelectorActivity picker = next(add, FileSelectorActivity.class);
        // The picker's list is the first child of its content view; items are compared with the
        // name, and a name that is not listed fails the test.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                choose(add, picker, list, i);
                return;
            }
        }
        fail(name + " is not listed");
    }

    @Test
    public void newOrderFromTheOrderTabAppearsInTheList() throws Exception {
        File file = pdf("report.pdf", 3);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        RefreshLayout refresh = (RefreshLayout) main.findViewById(R.id.refresh);
        // Waits for the first load to end, so the empty count below is the loaded count and not
        // the starting one.
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(0, ((ListView) main.findViewById(R.id.order_list)).getCount());
        click(main, R.id.header_right_btn);
        AddOrderActivity add = next(main, AddOrderActivity.class);

        click(add, R.id.shop_ll);
        ChoseShopActivity shops = next(add, ChoseShopActivity.class);
        // The shop list must load two shops, and the first one is chosen.
        choose(add, shops, rows(shops, R.id.shop_list, 2), 0);
        assertEquals("东区打印店", text(add, R.id.shop_name_tv));
        // Choosing a shop loads its services into spinner2; this shop has three.
        waitFor(() -> ((Spinner) add.findViewById(R.id.spinner2)).getCount() == 3);

        pickFile(add, "report.pdf");
        // Picking a file asks for confirmation before the upload starts.
        confirmDialog();
        waitForToast("上传成功");
        // The page count comes from the three pages written into the PDF, and the end page
        // defaults to that count.
        assertEquals("(共3页)", text(add, R.id.total_number));
        assertEquals("3", text(add, R.id.end_picker));

        click(add, R.id.header_right_btn);
        waitForToast("提交订单成功");
        assertTrue(add.isFinishing());
        JSONArray orders = orders();
        assertEquals(1, orders.length());
        // The server stored 0.3 as the money for this three-page order; the delta absorbs
        // floating-point error.
        assertEquals(0.3, orders.getJSONObject(0).getDouble("money"), 1e-9);
    }

    /** Opens the picker of the given row and hands back the given result without showing it. */
    private static void chooseDirectly(AddOrderActivity add, int rowId, Intent result) {
        click(add, rowId);
        // The picker is never built; its start intent is answered directly.
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** Hands back a new one-page PDF as the picker's choice and confirms its upload. */
    private static void upload(AddOrderActivity add, String name) throws Exception {
        ArrayList<String> file = new ArrayList<>();
        file.add(pdf(name, 1).getPath());
        chooseDirectly(add, R.id.file_ll, new Intent().putStringArrayListExtra("result", file));
        confirmDialog();
    }

    @Test
    public void submittingChecksShopAndFileFirstAndWarnsOfAClosedShop() throws Exception {
        AddOrderActivity add = Robolectric.buildActivity(AddOrderActivity.class).setup().get();
        // With nothing chosen, submitting stops first at the shop check; once a shop is set, it
        // stops at the file check.
        click(add, R.id.header_right_btn);
        assertEquals("请选择店铺", ShadowToast.getTextOfLatestToast());
        chooseDirectly(add, R.id.shop_ll, new Intent().putExtra("shopId", 2L).putExtra("shopName", "图书馆复印室"));
        // Shop 2 has two services.
        waitFor(() -> ((Spinner) add.findViewById(R.id.spinner2)).getCount() == 2);
        click(add, R.id.header_right_btn);
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());

        // btn_right answers this new user with a toast.
        click(add, R.id.btn_right);
        assertEquals("您当前未成功打印过文件,仅支持到店打印", ShadowToast.getTextOfLatestToast());

        upload(add, "closed.pdf");
        waitForToast("上传成功");
        // An empty copy count is refused before submitting; with 1 restored, submitting to shop 2
        // opens a dialog that must be confirmed.
        type(add, R.id.number_tv, "");
        click(add, R.id.header_right_btn);
        assertEquals("请设置正确的打印份数", ShadowToast.getTextOfLatestToast());
        type(add, R.id.number_tv, "1");
        click(add, R.id.header_right_btn);
        confirmDialog();
        waitForToast("提交订单成功");
        // orders() lists the newest order first, so index 0 is the order just made.
        assertEquals(2, orders().getJSONObject(0).getInt("shopId"));
    }

    private static void chooseShop(AddOrderActivity add, long shopId, int services) throws Exception {
        chooseDirectly(add, R.id.shop_ll, new Intent().putExtra("shopId", shopId).putExtra("shopName", "店" + shopId));
        // Waits until spinner2 holds exactly the given number of services; 0 is a valid count.
        waitFor(() -> ((Spinner) add.findViewById(R.id.spinner2)).getCount() == services);
    }

    @Test
    public void theOrderGoesWithTheChosenShopsOwnService() throws Exception {
        AddOrderActivity add = Robolectric.buildActivity(AddOrderActivity.class).setup().get();
        upload(add, "one.pdf");
        waitForToast("上传成功");
        // Shop 1 has three services and shop 5 has none. After switching to shop 5, submitting
        // gets the same toast as when no shop is chosen, so shop 1's service is not carried over.
        chooseShop(add, 1, 3);
        chooseShop(add, 5, 0);
        click(add, R.id.header_right_btn);
        assertEquals("请选择店铺", ShadowToast.getTextOfLatestToast());

        chooseShop(add, 4, 1);
        click(add, R.id.header_right_btn);
        waitForToast("提交订单成功");
        // The order carries shop 4's only service, serviceId 8 on the server, and none of shop 1's
        // services.
        assertEquals(8, orders().getJSONObject(0).getInt("serviceId"));
    }

    @Test
    public void aRefusedOrderOrAnUnreachableServerEndsTheRequest() throws Exception {
        long[] refused = new long[1];
        // The order names a target key that no upload returned, and the failed callback must
        // report Code.INTERNAL_SERVER_ERRER.
        new CRHelper(MainApplication.getInstance()).createPrintOrder(1, "gone.pdf", "no-such-file", 4, 100, 1, 1, 1, 1, "", 1,
                new VoidCallBack() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void failed(long status) {
                        refused[0] = status;
                    }

                    @Override
                    public void error() {
                    }
                });
        waitFor(() -> refused[0] == Code.INTERNAL_SERVER_ERRER);

        // With the server stopped, the order tab's load must still end its refreshing state, and
        // an upload must end with the failure toast instead of hanging.
        server.stop();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        RefreshLayout refresh = (RefreshLayout) main.findViewById(R.id.refresh);
        waitFor(() -> !refresh.isRefreshing());
        AddOrderActivity add = Robolectric.buildActivity(AddOrderActivity.class).setup().get();
        upload(add, "late.pdf");
        waitForToast("上传失败");
    }

    @Test
    public void aDocumentSharedOrOpenedFromAnotherAppIsUploaded() throws Exception {
        File file = pdf("shared.pdf", 2);
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The app's manifest must send both a SEND of a PDF and a VIEW of a PDF file to
        // AddOrderActivity.
        assertEquals(AddOrderActivity.class.getName(), MainApplication.getInstance().getPackageManager()
                .resolveActivity(send, 0).activityInfo.name);
        AddOrderActivity add = Robolectric.buildActivity(AddOrderActivity.class, send).setup().get();
        // A shared file still needs its upload confirmed.
        confirmDialog();
        waitForToast("上传成功");
        assertEquals("shared.pdf", text(add, R.id.file_name_tv));
        assertEquals("(共2页)", text(add, R.id.total_number));

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf");
        assertEquals(AddOrderActivity.class.getName(), MainApplication.getInstance().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        AddOrderActivity opened = Robolectric.buildActivity(AddOrderActivity.class, view).setup().get();
        confirmDialog();
        // Waits on the page count instead of the toast, because the first activity's identical
        // toast would satisfy waitForToast at once.
        waitFor(() -> "(共2页)".equals(text(opened, R.id.total_number)));
        assertEquals("shared.pdf", text(opened, R.id.file_name_tv));
    }

    @Test
    public void anUnsupportedOrPrivateFileIsRefused() throws Exception {
        // pdf() writes PDF content under a .txt name, so only its name sets it apart from an
        // accepted file.
        File text = pdf("notes.txt", 1);
        File privateFile = new File(MainApplication.getInstance().getFilesDir(), "mine.pdf");
        Files.write(privateFile.toPath(), new byte[]{1});
        for (File file : new File[]{text, privateFile}) {
            AddOrderActivity add = Robolectric.buildActivity(AddOrderActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
            // Each file is refused with the same toast, and the activity finishes at once, without
            // a dialog.
            assertEquals("错误的文件类型", ShadowToast.getTextOfLatestToast());
            assertTrue(add.isFinishing());
        }
    }

    @Test
    public void theOrderTabsListTheOrdersOfEachStatusAndOpenTheDetail() throws Exception {
        placeOrder("a.pdf");
        placeOrder("b.pdf");
        // orders() lists the newest first, so index 1 is a.pdf's order; its status is set to 3
        // directly on the server.
        String firstId = orders().getJSONObject(1).getString("orderId");
        post("action", "changeOrderStatusForUser", "orderId", firstId, "orderStatus", "3",
                "userId", PreferencesUtils.getString(MainApplication.getInstance(), "userId"),
                "sessionId", PreferencesUtils.getString(MainApplication.getInstance(), "sessionId"));

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = rows(main, R.id.order_list, 2);
        // btn_center and btn_right filter the same ListView, and each filter must leave exactly
        // one row.
        click(main, R.id.btn_center);
        onlyRow(list, "b.pdf");
        click(main, R.id.btn_right);
        View row = onlyRow(list, "a.pdf");
        assertEquals("已完成", ((TextView) row.findViewById(R.id.order_status_tv)).getText().toString());

        // Clicking the row must open the detail screen with that order's id.
        list.performItemClick(row, 0, 0);
        OrderDetailActivity detail = next(main, OrderDetailActivity.class);
        assertEquals(firstId, detail.getIntent().getStringExtra("orderId"));
    }

    /** What the refresh layout does once the list has been pulled down and let go. */
    private static void pullDown(RefreshLayout refresh) throws Exception {
        // Reads SwipeRefreshLayout's private mListener field and calls it, as a pull gesture
        // would, without simulating any touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    @Test
    public void pullingTheListDownReloadsItAndLeavingMeanwhileIsHarmless() throws Exception {
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        RefreshLayout refresh = (RefreshLayout) main.get().findViewById(R.id.refresh);
        waitFor(() -> !refresh.isRefreshing());
        placeOrder("new.pdf");
        pullDown(refresh);
        // Gives the refresh 2 s of looper time; the order placed after the first load must then
        // show as the only row.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        rows(main.get(), R.id.order_list, 1);

        pullDown(refresh);
        // The second refresh is still running while the activity is torn down; the test passes if
        // running the looper afterwards throws nothing.
        main.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void theDetailCancelsConfirmsAndDeletesOrders() throws Exception {
        placeOrder("a.pdf");
        placeOrder("b.pdf");
        String first = orders().getJSONObject(1).getString("orderId");
        String second = orders().getJSONObject(0).getString("orderId");

        // a.pdf's order is the older one, at index 1, and costs 0.20.
        OrderDetailActivity detail = open(first);
        assertEquals("东区打印店(营业中)", text(detail, R.id.shop_name_tv));
        assertEquals("未打印", text(detail, R.id.order_status_tv));
        assertEquals("0.20", text(detail, R.id.order_money_tv));
        click(detail, R.id.cancel);
        confirmDialog();
        waitForToast("取消订单成功");

        detail = open(first);
        assertEquals("已取消", text(detail, R.id.order_status_tv));
        // Delete is shown once the order has been cancelled.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.delete).getVisibility());
        click(detail, R.id.delete);
        confirmDialog();
        waitForToast("删除订单成功");

        detail = open(second);
        click(detail, R.id.confirm);
        confirmDialog();
        waitForToast("确认取件成功");
        // a.pdf's order is gone after the delete; b.pdf's order remains, at status 3 after the
        // confirm action.
        JSONArray orders = orders();
        assertEquals(1, orders.length());
        assertEquals(3, orders.getJSONObject(0).getInt("orderStatus"));
    }

    private static OrderDetailActivity open(String orderId) throws Exception {
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        // mainView becomes visible only once the detail has loaded, so its texts can be read as
        // soon as this returns.
        waitFor(() -> detail.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
        return detail;
    }
}
