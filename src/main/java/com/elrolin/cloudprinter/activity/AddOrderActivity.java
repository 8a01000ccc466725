/*
 * Runs the screen where the user builds one print order and submits it. The user picks a shop,
 * which loads that shop's services into the spinner. The user also picks a file, either from the
 * file selector or from another app that sends a file: URI. After a confirmation dialog the file
 * is uploaded, and the response supplies the layout grid, the page count, the "no layout" id and
 * the targetKey that the order refers to. Copies, page range, layout, print type and note live in
 * fields shared by the widget listeners and the network callbacks. The right title button runs
 * checkData, then checkShopStatus, then createPrintOrder, so an order can only be sent after a
 * successful upload has set targetKey.
 */
package com.elrolin.cloudprinter.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.adapter.GirdViewAdapter;
import com.elrolin.cloudprinter.application.MainApplication;
import com.elrolin.cloudprinter.config.Code;
import com.elrolin.cloudprinter.control.CRHelper;
import com.elrolin.cloudprinter.model.FormItem;
import com.elrolin.cloudprinter.model.ServiceItem;
import com.elrolin.cloudprinter.model.ShopItem;
import com.elrolin.cloudprinter.model.UploadFileInfo;
import com.elrolin.cloudprinter.utils.AppManager;
import com.elrolin.cloudprinter.utils.AppUtils;
import com.elrolin.cloudprinter.utils.NetUtils;
import com.elrolin.cloudprinter.utils.PayloadCallBack;
import com.elrolin.cloudprinter.utils.PayloadCallBackWithProgress;
import com.elrolin.cloudprinter.utils.StringUtils;
import com.elrolin.cloudprinter.utils.VoidCallBack;
import com.elrolin.cloudprinter.view.CommittingingDialog;
import com.elrolin.cloudprinter.view.MySelectedTabForTwo;
import com.elrolin.cloudprinter.view.UploadDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import zhou.tools.fileselector.FileSelectorActivity;
import zhou.tools.fileselector.config.FileConfig;

/**
 * The fields below hold the order being built; listeners write them as the user edits, and
 * checkData and createPrintOrder read them at submit time.
 */
public class AddOrderActivity extends BaseActivity{


    private Spinner spinner;
    private ArrayList<String> serviceData = new ArrayList<>();
    /**
     * Holds the chosen shop's id, name and service list; a shop id of 0 means no shop has been
     * chosen, which is the first thing checkData rejects.
     */
    private ShopItem item = new ShopItem();

    private GridView gv;
    private GirdViewAdapter adapter;
    /**
     * Number of copies; the minus button and the focus-loss handler keep it at 1 or more, while
     * the plus button has no upper limit.
     */
    private int number = 1;
    private int selectPos = 0;
    private View mainView;
    /**
     * Stays 0 until the spinner reports a selection, and is then the service id at the selected
     * spinner position.
     */
    private long serviceId = 0;
    /**
     * 1 is the first print-type tab and 2 the second; the tab listener sets only these two values.
     */
    private long printType = 1;
    /**
     * Page count of the uploaded file; it is 1 until an upload succeeds and caps the start page on
     * focus loss.
     */
    private long maxNumber = 1;
    private long startNumber = 1;
    private long endNumber = 1;
    ScrollView sc;

    private TextView totalNumberTv;

    EditText startEt;
    EditText endEt;
    private MySelectedTabForTwo printTypeTab;

    /**
     * Chosen layout id; 0 fails checkData, and after an upload it becomes no_form_id until a grid
     * item is tapped.
     */
    private long formId = 0;

    ArrayAdapter<String> serviceAdapter;

    List<ServiceItem> serviceItemList = new ArrayList<>();

    private File file;

    TextView customerMark;
    EditText customerMarkEt;

    //FileSelector
    private FileConfig fileConfig;
    private String[] themes;
    CommittingingDialog dialog ;
    private List<FormItem> formListData = new ArrayList<>();
    /**
     * Layout id the server returns for printing without a layout; choseNoForm copies it into
     * formId.
     */
    private long no_form_id = 0;

    private TextView shop_name_tv;
    private TextView file_name_tv;
    private EditText number_tv;
    private View number_plus;
    private View number_minus;
    private View file_ll;
    private View shop_ll;
    private View no_form_rl;

    private ArrayList<String> pageNumData = new ArrayList<>();

    /**
     * Server key of the last successful upload; it stays empty until then, so checkData asks for a
     * file.
     */
    private String targetKey = "";

    AppManager app;

    //第三方打开的Activity
    private boolean thirdActivity = false;

    /**
     * Display name of the chosen file; its extension gives the doc type sent with the order and
     * the extension passed to the upload.
     */
    private String fileName = "";

    /**
     * Starts true, so only the first print type is allowed until checkUserIsFirst replies 1.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order);
        app = AppManager.getAppManager();
        app.addActivity(this);
        // The check is asynchronous; until its reply arrives isFirst keeps its default of true.
        checkIsFirst();


        // One progress dialog is shared by the shop-status check, the order submission and the
        // shop-info load, and each sets its own title before showing it.
        dialog = new CommittingingDialog(this);
        setNavBtn(R.drawable.back,"我的印单",0,"提交");

        fileConfig = new FileConfig();
        setTitle("添加印单");
        setColor(Color.parseColor("#00a3ff"));
        setBaseTitleTextColor(Color.WHITE);



        // Must run before the intent handling below, which writes to file_name_tv and may show the
        // upload dialog.
        initViews();

        //第三方打开
        try {

            Intent intent = getIntent();
            // A share intent is handled only when its stream URI has the file scheme; any other
            // scheme falls through, leaving a blank form.
            if (intent.getAction().equals(Intent.ACTION_SEND)) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if(uri != null && uri.getScheme().equals("file")){
                    String fileName = uri.getPath();
                    file = new File(fileName);
                    // The File is never null here; what rejects the file is being inside the app's
                    // own data directory, which gets the same wrong-type toast and closes the
                    // screen.
                    if(file != null && !isAppPrivateFile(file)){
                        thirdActivity = true;
                        // Names taken from a URI path may still carry percent escapes, so
                        // "my%20doc.pdf" is shown and stored as "my doc.pdf".
                        this.fileName = decodeName(file.getName());
                        // A doc type of 0 means the extension is none of doc, docx, xls, xlsx,
                        // ppt, pptx or pdf.
                        if( getDocType(StringUtils.getExtension(this.fileName)) != 0 ) {
                            file_name_tv.setText(this.fileName);
                            createUploadNotice();
                        }else{
                            AppUtils.showToast(getApplicationContext(), "错误的文件类型");
                            finish();
                        }
                    }else{
                        AppUtils.showToast(getApplicationContext(), "错误的文件类型");
                        finish();
                    }
                }
            }else{
                // Any other action is treated as an open request and is handled only for file:
                // data, with the same checks as the share branch.
                if(intent.getScheme().equals("file")){
                    Uri uri = intent.getData();
                    String path = uri.getPath();
                    file = new File(path);
                    if(file != null && !isAppPrivateFile(file)){
                        thirdActivity = true;
                        this.fileName = decodeName(file.getName());
                        if( getDocType(StringUtils.getExtension(this.fileName)) != 0 ) {
                            file_name_tv.setText(this.fileName);
                            createUploadNotice();
                        }else{
                            AppUtils.showToast(getApplicationContext(), "错误的文件类型");
                            finish();
                        }
                    }else{
                        AppUtils.showToast(getApplicationContext(), "错误的文件类型");
                        finish();
                    }
                }
            }

        }catch(Exception e){
            // Any exception in the third-party path is only logged, and the activity stays open as
            // an ordinary empty form.
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both paths are made canonical, so ".." parts and links are resolved before comparing. With
     * dataDir "/data/user/0/app", "/data/user/0/app/files/a.pdf" counts as private, but
     * "/data/user/0/app2/a.pdf" does not, because the separator is appended before the prefix
     * test.
     */
    private boolean isAppPrivateFile(File f) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = f.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is counted as private, so the caller rejects the
            // file.
            return true;
        }
    }

    /**
     * A '%' that starts no escape is part of the name, which is then kept as it is.
     */
    private static String decodeName(String name) throws UnsupportedEncodingException {
        // URLDecoder also turns '+' into a space, so "a+b.pdf" becomes "a b.pdf".
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (IllegalArgumentException e) {
            return name;
        }
    }

    /**
     * A reply of 0 keeps the user on the first print type only, and 1 unlocks the second; any
     * other reply, error or failure leaves isFirst as it was.
     */
    private void checkIsFirst(){

        new CRHelper(this).checkUserIsFirst(new PayloadCallBack<Long>() {

            @Override
            public void success(Long aLong) {
                if(aLong == 0){
                    isFirst = true;
                }else if(aLong == 1){
                    isFirst = false;
                }
            }

            @Override
            public void error() {

            }

            @Override
            public void failed(long code) {

            }
        });

    };


    /**
     * On confirm, a missing network only shows a toast. A file over 1 MiB (1,048,576 bytes) on a
     * non-Wi-Fi network goes to createWarnFile, and anything else uploads at once. Cancel uploads
     * nothing and leaves the fields as they are.
     */
    private void createUploadNotice(){

        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定上传" + fileName + "进行云打印?")
                .setPositiveButton(
                        "确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if(!NetUtils.isConnected(AddOrderActivity.this)){
                                    AppUtils.showToast(getApplicationContext(),
                                            "请连接网络");
                                }else if(file.length() > (1 * 1024 * 1024) && !NetUtils.isWifi(AddOrderActivity.this)){
                                    createWarnFile();
                                }else{
                                    uploadFile();
                                }
                            }
                        })
                .setNegativeButton(
                        "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AppUtils.showToast(getApplicationContext(),
                                        "请重新选择文件后进行上传");
                            }
                        }).setCancelable(false).create().show();
    }



    /**
     * Sets or clears only the translucent-status bit: OR turns it on, AND with its complement
     * turns it off, and all other window flags are kept.
     */
    @TargetApi(19)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);

    }



    /**
     * Looks up a vendor-specific LayoutParams class and window method by reflection; where they do
     * not exist the exception is logged and the status bar is left unchanged.
     */
    public  void setStatusBarDarkMode(boolean darkmode, Activity activity)
    {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try
        {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask; passing the flag as the mask changes only
            // that bit, setting it for dark mode and clearing it otherwise.
            extraFlagField.invoke(activity.getWindow(),darkmode ? darkModeFlag : 0, darkModeFlag);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views, fills the defaults (1 copy and pages 1 to maxNumber, which is 1 before any
     * upload), and installs the listeners that keep the fields in step with the widgets.
     */
    private void initViews(){
        totalNumberTv = (TextView) findViewById(R.id.total_number);
        totalNumberTv.setText("(共" + maxNumber + "页)");
        spinner = (Spinner) findViewById(R.id.spinner2);
        printTypeTab = (MySelectedTabForTwo) findViewById(R.id.print_type_tab);
        customerMark = (TextView) findViewById(R.id.customer_mark);
        startEt = (EditText) findViewById(R.id.start_picker);
        endEt = (EditText) findViewById(R.id.end_picker);
        sc = (ScrollView) findViewById(R.id.sc);
        mainView = findViewById(R.id.main_view);
        number_minus = findViewById(R.id.number_minus);
        number_plus = findViewById(R.id.number_plus);

        shop_name_tv = (TextView) findViewById(R.id.shop_name_tv);
        file_name_tv = (TextView) findViewById(R.id.file_name_tv);
        number_tv = (EditText) findViewById(R.id.number_tv);
        number_tv.setText(number + "");
        number_tv.clearFocus();

        gv = (GridView) findViewById(R.id.gird_view);
        file_ll = findViewById(R.id.file_ll);
        shop_ll = findViewById(R.id.shop_ll);


        startEt.setText("1");
        endEt.setText(maxNumber + "");

        adapter = new GirdViewAdapter(formListData,this);

        no_form_rl = findViewById(R.id.no_form);

        gv.setAdapter(adapter);


        // Tab 1 is preselected to match the initial printType of 1.
        printTypeTab.setCurrentTab(1);
        printTypeTab.setText("到店打印","到店即取");

        // serviceItemList is still empty here, so the spinner starts with no entries until a
        // shop's services are loaded.
        ArrayAdapter<String> serviceAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,getData(serviceItemList));
        serviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);



        spinner.setAdapter(serviceAdapter);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes serviceItemList because the spinner's labels were built by
                // getData from that same list, in the same order.
                serviceId = serviceItemList.get(position).getServiceId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        printTypeTab.setOnTabSelectedButtonListener(new MySelectedTabForTwo.OnTabSelectedButtonListener() {
            @Override
            public void select(int i) {
                if(i == 1){
                    printType = 1;
                }else if(i == 2){

                    // While the user has no completed print, choosing the second tab is undone:
                    // printType returns to 1 and tab 1 is reselected.
                    if(isFirst){
                        printType = 1;
                        printTypeTab.setCurrentTab(1);
                        AppUtils.showToast(getApplicationContext(),"您当前未成功打印过文件,仅支持到店打印");
                    }else{
                        AppUtils.showToast(getApplicationContext(),"如果您对格式有较高要求，建议您选择到店打印");
                        printType = 2;
                    }
                }
            }
        });

        customerMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCustomerMark();
            }
        });


        // Each watcher updates its field on every non-empty change; clearing the box leaves the
        // previous value in place, which is why checkData reads the boxes again.
        number_tv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    number = Integer.valueOf(s.toString());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        number_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, an empty box or "0" is reset to 1 copy.
                if(!hasFocus){
                    if(number_tv.getText().toString().length() <= 0 || number_tv.getText().toString().equals("0")){
                        number = 1;
                        number_tv.setText(number + "");
                    }
                }
            }
        });

        startEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    startNumber = Integer.valueOf(s.toString());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        startEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Empty or "0" becomes page 1; a value above the page count is lowered to it. For
                // example, with 10 pages, typing 15 becomes 10.
                if(!hasFocus){
                    if(startEt.getText().toString().length() <= 0 || startEt.getText().toString().equals("0")){
                        startNumber = 1;
                        startEt.setText(startNumber + "");
                    }
                    if(Long.valueOf(startEt.getText().toString()) > maxNumber){
                        startNumber = maxNumber;
                        startEt.setText(startNumber + "");
                    }
                }
            }
        });


        endEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    endNumber = Integer.valueOf(s.toString());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        endEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Empty or "0" becomes the last page; a value below the start page is raised to
                // it. For example, with start 5, typing 3 becomes 5.
                if(!hasFocus){
                    if(endEt.getText().toString().length() <= 0 || endEt.getText().toString().equals("0")){
                        endNumber = maxNumber;
                        endEt.setText(endNumber + "");
                    }
                    if(Long.valueOf(endEt.getText().toString()) < startNumber){
                        endNumber = startNumber;
                        endEt.setText(endNumber + "");
                    }
                }
            }
        });

        // Touching the background takes focus to it, so the edit boxes lose focus and run their
        // corrections above; returning false lets the touch carry on to the view as usual.
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mainView.setFocusable(true);
                mainView.setFocusableInTouchMode(true);
                mainView.requestFocus();
                hideSoftInput(mainView);
                return false;
            }
        });


        number_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minus button stops at 1 copy.
                if(number > 1){
                    number--;
                    number_tv.setText(number + "");
                }
            }
        });


        number_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number++;
                number_tv.setText(number + "");
            }
        });

        file_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FileSelectorActivity.class);
                // The selector opens at external storage in single-selection mode; its reply
                // arrives in onActivityResult with request code 2.
                fileConfig.startPath = Environment.getExternalStorageDirectory ().getPath ();
                fileConfig.filterModel = 10;
                fileConfig.multiModel = false;
                fileConfig.actionBarMode = true;
                fileConfig.theme = 1;
                fileConfig.rootPath = "/";
                intent.putExtra("fileConfig",fileConfig);
                startActivityForResult(intent, 2);
            }
        });

        shop_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen shop comes back in onActivityResult under request code 1.
                startActivityForResult(new Intent(AddOrderActivity.this,ChoseShopActivity.class),1);
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one layout is checked at a time; the "no layout" row turns white to show it
                // is no longer the choice.
                cancelAllSelect();
                no_form_rl.setBackgroundColor(Color.WHITE);
                formListData.get(position).setCheck(1);
                formId = formListData.get(position).getFormId();
                adapter.setData(formListData);
            }
        });

        no_form_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseNoForm();
            }
        });
    }




    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        // The left button closes the screen; the right one starts the submit checks.
        switch (component){
            case LEFT:
                finish();
                break;
            case RIGHT:
                checkData();
                break;
            default:
                break;
        }
    }

    /**
     * Builds one spinner label per service from paper type, description and price; a negative
     * price shows a negotiable-price label instead of a per-sheet price. A null or empty list
     * gives an empty list.
     */
    private List<String> getData(List<ServiceItem> services){

        List<String> dataList = new ArrayList<>();

        if(services != null && services.size() > 0){

            for (ServiceItem item : services) {
                String service;
                if(Double.valueOf(item.getPrice()) < 0.0){
                    service = item.getPaperTypeName() + item.getServiceDesc() + "  面议";
                }else{

                    service = item.getPaperTypeName() + item.getServiceDesc() + "  " + item.getPrice() + "元/张";
                }
                dataList.add(service);
            }
        }
        return dataList;
    }

    /**
     * The fields are read again here because text watchers skip empty input; an empty field reads
     * as 0. The checks run in this order: shop, uploaded file (targetKey), copies, page range,
     * layout, shop services, and print type. Only the first failing check is reported. A shop
     * with no services asks the user to pick a shop again.
     */
    private void checkData(){
        // For example, an empty copies box makes number 0 here, which fails with the wrong-copies
        // toast.
        number = number_tv.length() > 0 ? Integer.valueOf(number_tv.getText().toString()) : 0;
        startNumber = startEt.length() > 0 ? Long.valueOf(startEt.getText().toString()) : 0;
        endNumber = endEt.length() > 0 ? Long.valueOf(endEt.getText().toString()) : 0;

        if(item.getShopId() == 0){
            AppUtils.showToast(getApplicationContext(),"请选择店铺");
        }else if(targetKey == null || targetKey.length() <= 0){
            AppUtils.showToast(getApplicationContext(),"请选择文件");
        }else if(number <= 0){
            AppUtils.showToast(getApplicationContext(),"请设置正确的打印份数");
        }else if(startNumber <= 0 || endNumber <= 0 || endNumber < startNumber){
            AppUtils.showToast(getApplicationContext(),"请设置正确的起止页码");
        }else if(formId == 0){
            AppUtils.showToast(getApplicationContext(),"请选择打印版式");
        }else if(item.getServiceList() == null || item.getServiceList().size() < 1){
            AppUtils.showToast(getApplicationContext(),"请选择店铺");
        }else {
            // An Excel file with the second print type stops here, after checkPrintType has shown
            // its own toast.
            if(checkPrintType(fileName)){
                checkShopStatus(item.getShopId());
            }
        }
    }


    /**
     * Shown when the shop reports it is closed; "yes" submits the order anyway and "no" only shows
     * a toast.
     */
    private void createShopWarning(){
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您选择的打印店目前暂停营业,是否继续提交印单?")
                .setPositiveButton(
                        "是",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                createPrintOrder();
                            }
                        })
                .setNegativeButton(
                        "否",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AppUtils.showToast(getApplicationContext(),
                                        "请重新选择店铺或稍后重试");
                            }
                        }).setCancelable(false).create().show();
    }

    /**
     * A reply of 0 means closed and opens the warning, and 1 means open and submits. Any other
     * reply only closes the dialog. Network errors and failures show a retry toast.
     */
    private void checkShopStatus(long shopId){
        dialog.show();
        new CRHelper(this).checkShopStatus(shopId, new PayloadCallBack<Long>() {


            @Override
            public void success(Long aLong) {
                dialog.dismiss();
                //0——休息, 1——营业中
                if(aLong == 0){
                    createShopWarning();
                }else if(aLong == 1){
                    createPrintOrder();
                }
            }

            @Override
            public void error() {
                dialog.dismiss();
                AppUtils.showToast(AddOrderActivity.this, "网络异常，请稍后重试");
            }

            @Override
            public void failed(long code) {
                dialog.dismiss();
                AppUtils.showToast(AddOrderActivity.this, "网络异常，请稍后重试");
            }
        });
    }


    /**
     * Sends every field gathered on this screen, with the doc type derived again from the file
     * name's extension; the note is read from the customerMark label that createCustomerMark
     * fills.
     */
    public void createPrintOrder() {
        dialog.setTitle("正在提交...");
        dialog.show();
        new CRHelper(this).createPrintOrder(item.getShopId(),
                fileName,
                targetKey,
                getDocType(StringUtils.getExtension(fileName)),
                formId,
                number,
                serviceId,
                startNumber,
                endNumber,
                customerMark.getText().toString(),
                printType,
                new VoidCallBack() {
                    @Override
                    public void success() {
                        dialog.dismiss();
                        AppUtils.showToast(AddOrderActivity.this, "提交订单成功");
                        // A launch from another app opens MainTabActivity before closing this
                        // screen; an in-app launch just closes it.
                        if(thirdActivity){
                            startActivity(new Intent(AddOrderActivity.this,MainTabActivity.class));
                            finish();
                        }else{
                            finish();
                        }
                    }

                    @Override
                    public void error() {
                        dialog.dismiss();
                        AppUtils.showToast(AddOrderActivity.this, "提交订单失败");
                    }

                    @Override
                    public void failed(long code) {
                        dialog.dismiss();
                        // A not-logged-in failure logs the user out and opens login with
                        // check=true; the failure toast is shown in every case.
                        if (code == Code.USER_NOT_LOGIN) {
                            MainApplication.logout();
                            startActivity(new Intent(AddOrderActivity.this, LoginActivity.class).putExtra("check",true));
                        }
                        AppUtils.showToast(AddOrderActivity.this, "提交订单失败");
                    }
                });

    }

    /**
     * Matches the extension exactly, so only lower-case names count: "pdf" gives 4, "PDF" gives 0.
     */
    public long getDocType(String lastName){
        long docType = 0;
        switch (lastName){
            case "doc":
            case "docx":
                docType =  1;
                break;
            case "xls":
            case "xlsx":
                docType =  2;
                break;
            case "ppt":
            case "pptx":
                docType =  3;
                break;
            case "pdf":
                docType =  4;
                break;
            default:
                docType =  0;
                break;
        }
        return  docType;
    }



    /**
     * Sums the measured height of the first item in each row of 4. For example, 9 items measure
     * positions 0, 4 and 8, which gives three rows. The layout params must be MarginLayoutParams
     * for the margin cast to work; uploadFile catches any exception from this call.
     */
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null || listAdapter.getCount() <= 0) {
            return;
        }
        //每行4项
        int col = 4;
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i += col) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 累加每行的高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = totalHeight;

        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);

        listView.setLayoutParams(params);
    }


    /**
     * Only clears the check flags in the list; callers push the list to the adapter afterwards.
     */
    private void cancelAllSelect(){
        for (int i = 0; i <formListData.size() ; i++) {
            formListData.get(i).setCheck(0);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored unless they come back with RESULT_OK.
        if(resultCode == RESULT_OK){
            if(requestCode == 1)
            {
                item.setShopId(data.getLongExtra("shopId",0));
                item.setShopName(data.getStringExtra("shopName"));
                // The service load starts before the label is set; an id of 0 or an empty name
                // shows the pick-a-shop prompt instead.
                getShopService(item.getShopId());
                if(item.getShopId() == 0 || item.getShopName() == null || item.getShopName().length() <= 0){
                    shop_name_tv.setText("请选择打印店");
                }else{
                    shop_name_tv.setText(item.getShopName());
                }
            }

            if(requestCode == 2){


                // Only the first selected path is used; this name is shown as it is, without the
                // percent decoding used for files from other apps.
                ArrayList<String> list = data.getStringArrayListExtra("result");

                file= new File(list.get(0));
                if(file != null){

                    file_name_tv.setText(file.getName());

                    fileName = file.getName();
                    createUploadNotice();
                }
            }
        }
    }


    /**
     * On success the layout grid, page range, targetKey and no_form_id are all replaced from the
     * response, and the "no layout" option is selected. Error and failure only close the progress
     * dialog and show a toast, leaving the previous upload's values in place.
     */
    private void uploadFile(){
        try {
            final UploadDialog fileDialog = new UploadDialog(this);
            fileDialog.show();
            new CRHelper(this).uploadFile(file, StringUtils.getExtension(fileName),new PayloadCallBackWithProgress<UploadFileInfo>() {

                @Override
                public void success(UploadFileInfo uploadFileInfo) {
                    // The adapter, cancelAllSelect and the grid click handler all work on this new
                    // list from now on.
                    formListData = uploadFileInfo.getFormItemList();

                    adapter.setData(formListData);
                    adapter.notifyDataSetChanged();

                    // Called here only for its warning toast; the result is not used.
                    checkPrintType(fileName);
                    printTypeTab.setCurrentTab(1);
                    try {
                        setListViewHeightBasedOnChildren(gv);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    fileDialog.dismiss();
                    AppUtils.showToast(AddOrderActivity.this, "上传成功");
                    maxNumber = uploadFileInfo.getPageNumber();
                    totalNumberTv.setText("(共" + maxNumber + "页)");
                    startEt.setText("1");
                    startNumber = 1;
                    endNumber = maxNumber;
                    endEt.setText(endNumber + "");
                    no_form_id = uploadFileInfo.getNoFormId();
                    // This is the only place targetKey is set, so checkData's file check passes
                    // only after a successful upload.
                    targetKey = uploadFileInfo.getTargetKey();
                    // Sets formId to the new no_form_id, so the layout check passes without a tap
                    // unless that id is 0.
                    choseNoForm();
                }

                @Override
                public void error() {
                    fileDialog.dismiss();
                    AppUtils.showToast(AddOrderActivity.this, "上传失败");
                }

                @Override
                public void failed(long code) {
                    fileDialog.dismiss();
                    if (code == Code.USER_NOT_LOGIN) {
                        MainApplication.logout();
                        startActivity(new Intent(AddOrderActivity.this, LoginActivity.class));
                    }
                    AppUtils.showToast(AddOrderActivity.this, "上传失败");
                }

                @Override
                public void onProgress(int percent) {
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns false, after a toast, only for an xls or xlsx file with the second print type; every
     * other combination returns true.
     */
    private boolean checkPrintType(String fileName){
        boolean flag = true;
        if(StringUtils.getExtension(fileName).equals("xls") || StringUtils.getExtension(fileName).equals("xlsx")){
            if(printType == 2){
                AppUtils.showToast(getApplicationContext(),"对不起,excel文件仅支持到店打印");
                flag = false;
            }
        }
        return flag;

    }

    /**
     * Shown for files over 1 MiB on a non-Wi-Fi network; "yes" uploads anyway and "no" only shows
     * a toast.
     */
    private void createWarnFile(){
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("上传文件大于1MB,您当前连接的网络为移动网络,是否继续上传?")
                .setPositiveButton(
                        "是",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                uploadFile();
                            }
                        })
                .setNegativeButton(
                        "否",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AppUtils.showToast(getApplicationContext(),
                                        "请连接WIFI后重新选择文件上传");
                            }
                        }).setCancelable(false).create().show();
    }


    /**
     * Inflates a new input layout each time it opens; confirming copies the text into the
     * customerMark label, and cancelling keeps the old text.
     */
    private void createCustomerMark(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.alert_customer_mark, null);
        customerMarkEt = (EditText) layout.findViewById(R.id.customer_mark_et);
        alertDialog.setView(layout, 0, 0, 0, 0);
        alertDialog.setTitle("请输入备注")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        customerMark.setText(customerMarkEt.getText().toString());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false).create().show();
    }



    /**
     * Clears every grid check, points formId at the no-layout id and shades the no-layout row to
     * show it is selected.
     */
    public void choseNoForm(){
        cancelAllSelect();
        adapter.setData(formListData);
        formId = no_form_id;
        no_form_rl.setBackgroundColor(Color.parseColor("#f0f0f0"));
    }


    /**
     * Replaces the spinner's entries with the new shop's services; the spinner's next selection
     * sets serviceId. Error and failure keep the previous list, and a not-logged-in failure also
     * logs out and opens login.
     */
    private void getShopService(long shopId){
        dialog.setTitle("正在加载...");
        dialog.show();
        new CRHelper(this).getShopInfoByShopId(shopId,new PayloadCallBack<ShopItem>() {
            @Override
            public void success(ShopItem newShopItem) {
                dialog.dismiss();
                // A shop with no services empties item's service list too, so checkData asks for
                // another shop instead of ordering the last shop's service.
                serviceItemList = newShopItem.getServiceList();
                serviceData.clear();
                if(serviceItemList != null && serviceItemList.size() > 0){
                    for (ServiceItem serviceItem : serviceItemList) {
                        serviceData.add(serviceItem.getServiceDesc());
                    }
                }
                item.setServiceList(serviceItemList);
                ArrayAdapter<String> serviceAdapter = new ArrayAdapter<String>(AddOrderActivity.this,android.R.layout.simple_spinner_dropdown_item,getData(serviceItemList));
                serviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(serviceAdapter);
            }

            @Override
            public void error() {
                dialog.dismiss();
            }

            @Override
            public void failed(long code) {
                dialog.dismiss();
                if (code == Code.USER_NOT_LOGIN) {
                    MainApplication.logout();
                    startActivity(new Intent(AddOrderActivity.this, LoginActivity.class));
                }
            }
        });
    }
}
