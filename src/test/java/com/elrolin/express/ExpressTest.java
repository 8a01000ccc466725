package com.elrolin.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrolin.cloudprinter.AppTestBase;
import com.elrolin.cloudprinter.activity.HelloActivity;
import com.elrolin.cloudprinter.activity.MainTabActivity;
import com.elrolin.cloudprinter.application.MainApplication;
import com.elrolin.cloudprinter.model.Exp;
import com.elrolin.express.activity.ChoseComActivity;
import com.elrolin.express.view.ZSwipeItem;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Jobs 11 and 12: track a parcel from the query tab, and the saved history.
 */
public class ExpressTest extends AppTestBase {

    /** From the query tab: picks the courier at the position, types the number and queries. */
    private HelloActivity query(int courier, String number) throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        click(main, R.id.tab_query);
        click(main, R.id.com_ll);
        ChoseComActivity chose = next(main, ChoseComActivity.class);
        ((ListView) chose.findViewById(R.id.com_list)).performItemClick(null, courier, courier);
        shadowOf(main).receiveResult(chose.getIntent(), Activity.RESULT_OK, shadowOf(chose).getResultIntent());
        type(main, R.id.number_tv, number);
        click(main, R.id.enter);
        return next(main, HelloActivity.class);
    }

    private static ListView records(HelloActivity hello) throws Exception {
        waitFor(() -> hello.findViewById(R.id.main_list).getVisibility() == View.VISIBLE);
        return (ListView) hello.findViewById(R.id.main_list);
    }

    @Test
    public void aParcelIsTrackedAndSaved() throws Exception {
        HelloActivity hello = query(0, "SF1234567890");
        assertEquals("顺丰速运", text(hello, R.id.header_title));
        ListView list = records(hello);
        assertEquals(4, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("已签收, 签收人: 本人", ((TextView) newest.findViewById(R.id.record_tv)).getText().toString());
        assertEquals("已送达", text(hello, R.id.status_tv));
        List<Exp> saved = FinalDb.create(hello).findAll(Exp.class, "id");
        assertEquals(1, saved.size());
        assertEquals("shunfeng", saved.get(0).getComName());

        HelloActivity unknown = query(0, "SF0000000000");
        waitFor(() -> unknown.findViewById(R.id.error_content).getVisibility() == View.VISIBLE);
        assertEquals("查询失败，请核对单号与快递公司后重试", text(unknown, R.id.tv_error));
        HelloActivity tooShort = query(0, "SF1");
        waitFor(() -> "运单号长度不对".equals(text(tooShort, R.id.tv_error)));
    }

    @Test
    public void theHistoryListsQueriesNewestFirstQueriesAgainAndDeletes() throws Exception {
        // The second number is the end of the first: each query keeps its own row.
        records(query(0, "SF1234567890"));
        records(query(1, "1234567890"));

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        click(main, R.id.tab_query);
        assertEquals("中通快递", text(main, R.id.com_tv));
        assertEquals("1234567890", text(main, R.id.number_tv));

        click(main, R.id.tab_history);
        ListView list = (ListView) main.findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());
        ZSwipeItem row = (ZSwipeItem) list.getChildAt(0);
        assertEquals("1234567890", ((TextView) row.findViewById(R.id.history_number_tv)).getText().toString());
        assertEquals("在途中", ((TextView) row.findViewById(R.id.history_status_tv)).getText().toString());

        list.performItemClick(row, 0, 0);
        HelloActivity again = next(main, HelloActivity.class);
        assertEquals(2, records(again).getAdapter().getCount());

        swipeLeft(row);
        assertTrue(row.isOpen());
        row.findViewById(R.id.timer_ll).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, FinalDb.create(MainApplication.getInstance()).findAll(Exp.class, "id").size());
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y, 0));
        for (int x = view.getWidth() - 20; x > view.getWidth() / 2; x -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, view.getWidth() / 2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
