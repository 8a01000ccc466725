/*
 * Shows the tracking history of one parcel. The carrier code, parcel number and display name
 * arrive as intent extras, and doGet fetches tracking JSON over HTTP from a base URL read from
 * preferences. getFromJson parses the reply: on a non-negative errcode it fills the list with one
 * Record per event and shows the header, otherwise it shows the error view with a message for the
 * code. On success it also writes the parcel's number, carrier kind, status and the current date
 * to a local FinalDb table, updating the row with the same number or inserting a new one.
 * Pull-to-refresh and the retry button both repeat doGet with the same extras.
 */
package com.elrolin.cloudprinter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.adapter.AdapterRecord;
import com.elrolin.cloudprinter.model.Exp;
import com.elrolin.cloudprinter.model.Record;
import com.elrolin.cloudprinter.utils.PreferencesUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

import net.tsz.afinal.FinalDb;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HelloActivity extends BaseActivity {
    /**
     * Replaced with a fresh list on each successful parse, so refreshing never appends to old
     * events.
     */
    List<Record> listData = new ArrayList<>();

    String comName;
    String number, expName;
    AdapterRecord adapter;
    private TextView status_tv, error_tv, number_tv;
    private ListView list;
    private Button Again;
    private View mainView, title, errorView;
    String url;
    WaveSwipeRefreshLayout mWaveSwipeRefreshLayout;
    long status;
    private FinalDb db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        mWaveSwipeRefreshLayout=(WaveSwipeRefreshLayout)findViewById(R.id.main_swipe);
        mWaveSwipeRefreshLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doGet(comName,number);
            }
        });
        db=FinalDb.create(this);
        // If the intent has no extras, getExtras returns null and the exception is only logged,
        // leaving comName, number and expName null and the title unset.
        try {
            Bundle bundle = getIntent().getExtras();
            comName = bundle.getString("comName");
            number = bundle.getString("number");
            expName = bundle.getString("expName");
            setTitle(expName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a back button is set; HandleTitleBarEvent maps LEFT to finish.
        setNavBtn(R.drawable.back, 0);
        // initViews runs before the first request so the views the response handler writes to are
        // already looked up.
        initViews();
        doGet(comName, number);
    }


    public void initViews() {
        status_tv = (TextView) findViewById(R.id.status_tv);
        list = (ListView) findViewById(R.id.main_list);
        mainView = findViewById(R.id.content);
        title = findViewById(R.id.title_rl);
        errorView = findViewById(R.id.error_content);
        error_tv = (TextView) findViewById(R.id.tv_error);
        number_tv = (TextView) findViewById(R.id.number_tv_query);
        Again=(Button)findViewById(R.id.again);
        // The list, header and error areas all start hidden until the first response decides which
        // ones to show.
        list.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        Again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGet(comName,number);
            }
        });
    }

    public void doGet(String com, String number) {
        mWaveSwipeRefreshLayout.setRefreshing(true);
        // The "expressUrl" preference overrides the built-in base address. com and number are
        // appended as given, and sort=desc asks for the newest event first, which the list shows
        // in the order received.
        url = PreferencesUtils.getString(this, "expressUrl", "http://api.kuaidiwo.cn:88/api/") + "?key=YOUR_API_KEY&com=" + com + "&cno=" + number + "&encode=utf-8&sort=desc";
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, Header[] headers, final byte[] responseBody) {
                try {
                    mWaveSwipeRefreshLayout.setRefreshing(false);
                    System.out.println("response is :" + new String(responseBody, "utf-8"));
                    getFromJson(new String(responseBody, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final int statusCode, Header[] headers, byte[] responseBody, final Throwable error) {
                // A network failure only stops the spinner and logs the error, so the views keep
                // whatever they showed before.
                mWaveSwipeRefreshLayout.setRefreshing(false);
                error.printStackTrace();
            }
        });

    }


    public void getFromJson(String res) {
        try {
            JSONObject dataJson = new JSONObject(res);
            JSONObject response = dataJson.optJSONObject("track_data");
            // errcode arrives as a string and is parsed. Zero or any positive value takes the
            // success branch; negative values fall through to the error view.
            int errcode = Integer.valueOf(dataJson.getString("errcode"));
            if (errcode >= 0) {
                JSONObject ems_info = dataJson.getJSONObject("ems_info");
                int status = Integer.valueOf(ems_info.getString("state"));

                String comNet = ems_info.getString("kind");

                JSONArray explist = response.getJSONArray("data");
                listData = new ArrayList<Record>();
                for (int i = 0; i < explist.length(); i++) {
                    JSONObject object = explist.getJSONObject(i);
                    Record record = new Record();
                    record.setTv(object.getString("info"));
                    record.setTime(object.getString("datetime"));
                    listData.add(record);
                }
                adapter = new AdapterRecord(this, listData);
                list.setAdapter(adapter);
                title.setVisibility(View.VISIBLE);
                list.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                number_tv.setText(number);
                // Appending "" turns the label from getStatus into text, so a status outside 0 to
                // 10 is shown as the word null.
                status_tv.setText(getStatus(status) + "");
                Exp exp=new Exp();
                exp.setExpName(comNet);
                exp.setDate(new Date());
                exp.setComName(comName);
                exp.setStatus(status);
                exp.setNumber(number);
                // Upsert keyed by parcel number. isExist uses the same where clause as the update,
                // so repeated queries for one number keep a single row with the latest status and
                // date.
                if(isExist(number)){
                    db.update(exp,"number = '"+escapeSql(number)+"'");
                }else {
                    db.save(exp);
                }
            } else {
                String msg = getErrorMsg(errcode);
                title.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                error_tv.setText(msg + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a service error code to a message. -1 and -2 share the same text, and 0 is listed
     * although getFromJson only calls this for negative codes. Any other code, such as -5, returns
     * an empty string, so the error view shows no text.
     */
    public String getErrorMsg(int errcode) {
        String msg = "";
        switch (errcode) {
            case 0:
                msg = "追踪成功";
                break;
            case -1:
                msg = "查询失败，请核对单号与快递公司后重试";
                break;
            case -2:
                msg = "查询失败，请核对单号与快递公司后重试";
                break;
            case -3:
                msg = "运单号长度不对";
                break;
            case -9:
                msg = "密钥key值错误或未传递参数key";
                break;
            case -10:
                msg = "当天调用次数超过限制";
                break;
        }
        return msg;
    }

    /**
     * Returns true when at least one stored row has this number, matched exactly after quote
     * escaping.
     */
    public boolean isExist(String number){
        List<Exp> exps=db.findAllByWhere(Exp.class,"number = '"+escapeSql(number)+"'");
        if(exps!=null&&exps.size()>0){
            return true;
        }else{
            return false;
        }

    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example ab'c becomes ab''c; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Maps the numeric state from the reply to a label for codes 0 to 10, after casting the long
     * to int. Any other value leaves s as null.
     */
    public String getStatus(long status) {
        String s = null;
        switch ((int) status) {
            case 0:
                s = "未发货";
                break;
            case 1:
                s = "已发货";
                break;
            case 2:
                s = "在途中";
                break;
            case 3:
                s = "已送达";
                break;
            case 4:
                s = "超时";
                break;
            case 5:
                s = "扣关";
                break;
            case 6:
                s = "地址错误";
                break;
            case 7:
                s = "快件丢失";
                break;
            case 8:
                s = "退件";
                break;
            case 9:
                s = "其它异常";
                break;
            case 10:
                s = "销毁";
                break;

        }
        return s;
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }


}
