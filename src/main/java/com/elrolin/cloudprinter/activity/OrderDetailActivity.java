/*
 * Shows one print order, fetched by the id from the launching intent, and lets the user cancel,
 * complete or delete it. getOrderInfo runs on every onResume and passes the result to setView,
 * which fills the text fields, picks the file icon through setIv and decides which of the three
 * buttons to show from the order status and print type. Each button opens a confirmation dialog
 * whose positive choice calls delOrder, cancelOrder or confirmOrder. These delete the order or set
 * its status to 4 or 3, then finish the activity on success. A USER_NOT_LOGIN failure from any
 * request logs out and opens LoginActivity.
 */
package com.elrolin.cloudprinter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.application.MainApplication;
import com.elrolin.cloudprinter.config.Code;
import com.elrolin.cloudprinter.control.CRHelper;
import com.elrolin.cloudprinter.model.PrintOrder;
import com.elrolin.cloudprinter.utils.AppManager;
import com.elrolin.cloudprinter.utils.AppUtils;
import com.elrolin.cloudprinter.utils.PayloadCallBack;
import com.elrolin.cloudprinter.utils.VoidCallBack;
import com.elrolin.cloudprinter.view.LoadingDialog;

public class OrderDetailActivity extends BaseActivity {
    /***
     * status  订单状态 1未打印  2 已打印  3 已完成 4已取消
     * type 1到店打印  2 到店即取
     */

    AppManager app;
    private TextView print_type_tv, order_status_tv;
    private TextView shop_name_tv, shop_address_tv, shop_phone_tv;

    private TextView file_name_tv;
    private ImageView file_iv;
    private TextView number_tv, per_tv, money_tv, time_tv;
    private TextView customer_remark_tv, saler_remark_tv;
    private TextView form_desc_tv, service_desc_tv;
    private View sc;
    private View pickupll;
    private TextView pickup_id_tv;
    private Button cancel, del, confirm;
    /**
     * Id of the shown order; replaced by the intent extra in onCreate and sent with every request.
     */
    private String orderId = "";
    /**
     * Status of the last loaded order, stored by setView; stays 0 until the first load succeeds.
     */
    private long orderStatus = 0;
    /**
     * Loading indicator, used only around the detail request in getOrderInfo.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        this.app = AppManager.getAppManager();
        app.addActivity(this);
        dialog = new LoadingDialog(this);
        setNavBtn(R.drawable.back, 0);
        setTitle("印单详情");
        setColor(Color.parseColor("#00a3ff"));
        setBaseTitleTextColor(Color.WHITE);

        try {
            // getStringExtra yields null when the extra is missing; that null replaces the empty
            // default and is passed on to every request as is.
            orderId = this.getIntent().getStringExtra("orderId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the screen comes back to the front, so the order
        // is reloaded and the buttons follow its current status.
        getOrderInfo(orderId);
    }

    private void initViews() {
        shop_phone_tv = (TextView) findViewById(R.id.shop_phone_tv);
        pickupll = findViewById(R.id.pickup_ll);
        pickup_id_tv = (TextView) findViewById(R.id.pickup_id_tv);
        pickupll.setVisibility(View.GONE);
        sc = findViewById(R.id.mainView);
        print_type_tv = (TextView) findViewById(R.id.print_type_tv);
        shop_name_tv = (TextView) findViewById(R.id.shop_name_tv);
        shop_address_tv = (TextView) findViewById(R.id.shop_address_tv);
        file_name_tv = (TextView) findViewById(R.id.order__file_tv);
        order_status_tv = (TextView) findViewById(R.id.order_status_tv);
        number_tv = (TextView) findViewById(R.id.order_number_tv);
        per_tv = (TextView) findViewById(R.id.order_per_tv);
        money_tv = (TextView) findViewById(R.id.order_money_tv);
        time_tv = (TextView) findViewById(R.id.order_time_tv);
        customer_remark_tv = (TextView) findViewById(R.id.customer_mark_tv);
        saler_remark_tv = (TextView) findViewById(R.id.saler_remark_tv);
        form_desc_tv = (TextView) findViewById(R.id.form_tv);
        service_desc_tv = (TextView) findViewById(R.id.service_desc_tv);

        cancel = (Button) findViewById(R.id.cancel);
        del = (Button) findViewById(R.id.delete);
        confirm = (Button) findViewById(R.id.confirm);

        file_iv = (ImageView) findViewById(R.id.order_file_iv);


        // All three buttons and the main view start hidden and setView reveals them once the order
        // arrives; INVISIBLE keeps the main view's layout space while it waits.
        cancel.setVisibility(View.GONE);
        del.setVisibility(View.GONE);
        confirm.setVisibility(View.GONE);
        sc.setVisibility(View.INVISIBLE);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCancelDialog();
            }
        });

        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDelDialog();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createConfirmDialog();
            }
        });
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


    /**
     * Called with each successful detail response; any field whose code matches no case below
     * keeps its current text.
     */
    private void setView(PrintOrder order) {
        sc.setVisibility(View.VISIBLE);
        String status = "";
        // Shop status 3, 2 and 1 add a paused, closed or open suffix to the shop name; any other
        // value adds nothing.
        if (order.getShopStatus() == 3) {
            status = "(暂停营业)";
        } else if (order.getShopStatus() == 2) {
            status = "(已打烊)";
        } else if(order.getShopStatus() == 1) {
            status = "(营业中)";
        }
        shop_name_tv.setText(order.getShopName() + status);
        shop_address_tv.setText(order.getShopAddress());
        shop_phone_tv.setText(order.getShopPhone());
        file_name_tv.setText(order.getFileName());

        // The pickup number shows only when the status is not 1 and the pickup id is positive:
        // status 2 with pickup id 17 shows 17, while status 1 never shows it.
        if (order.getOrderStatus() != 1) {
            if (order.getPickupId() <= 0) {
                pickupll.setVisibility(View.GONE);
            } else {
                pickupll.setVisibility(View.VISIBLE);
                pickup_id_tv.setText(order.getPickupId() + "");
            }
        } else {
            pickupll.setVisibility(View.GONE);
        }
        if (order.getPrintType() == 1) {
            print_type_tv.setText("到店打印");
        } else if (order.getPrintType() == 2) {
            print_type_tv.setText("到店即取");
        }
        orderStatus = order.getOrderStatus();

        if (orderStatus == 1) {
            order_status_tv.setText("未打印");
        } else if (orderStatus == 2) {
            order_status_tv.setText("已打印");
        }else if (orderStatus == 4) {
            order_status_tv.setText("已取消");
        }else if (orderStatus == 3) {
            order_status_tv.setText("已完成");
        }


        // An unprinted order (1) can be cancelled, and also confirmed when its print type is 1; a
        // printed order (2) can only be confirmed, with cancel made INVISIBLE so it keeps its
        // space; a completed or cancelled order (3 or 4) can only be deleted; any other status
        // leaves the buttons as they were.
        if (orderStatus == 1) {
            cancel.setVisibility(View.VISIBLE);
            del.setVisibility(View.GONE);
            if (order.getPrintType() == 1) {
                confirm.setVisibility(View.VISIBLE);
            } else if (order.getPrintType() == 2) {
                confirm.setVisibility(View.GONE);
            }
        } else if (orderStatus == 2) {
            confirm.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.INVISIBLE);
            del.setVisibility(View.GONE);
        } else if (orderStatus == 3 || orderStatus == 4) {
            del.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }

        number_tv.setText("X " + order.getNumber());
        // Prices arrive as strings and are parsed as numbers: a negative value such as -1 shows
        // the negotiable label, while 0 or above is shown exactly as received.
        if (Double.valueOf(order.getPer()) < 0) {
            per_tv.setText("面议");
        } else {
            per_tv.setText(order.getPer());
        }
        if (Double.valueOf(order.getMoney()) < 0) {
            money_tv.setText("面议");
        } else {
            money_tv.setText(order.getMoney());
        }
        time_tv.setText(order.getTime());
        customer_remark_tv.setText(order.getCustomerRemark());
        saler_remark_tv.setText(order.getSalerRemark());
        form_desc_tv.setText(order.getFormDesc());
        service_desc_tv.setText(order.getServiceDesc());

        setIv(order.getDocType(), file_iv);
    }

    /**
     * Maps document types 1 to 4 to the Word, Excel, PowerPoint and PDF icons and any other type
     * to the launcher icon; the long is narrowed to int for the switch.
     */
    private void setIv(long docType, ImageView iv) {
        switch ((int) docType) {
            case 1:
                iv.setImageResource(R.drawable.word);
                break;
            case 2:
                iv.setImageResource(R.drawable.excel);
                break;
            case 3:
                iv.setImageResource(R.drawable.ppt);
                break;
            case 4:
                iv.setImageResource(R.drawable.pdf);
                break;
            default:
                iv.setImageResource(R.drawable.ic_launcher);
                break;
        }
    }

    private void getOrderInfo(String orderId) {
        // Every callback below dismisses the dialog, so each outcome of the request closes it.
        dialog.show();
        CRHelper helper = new CRHelper(this);
        helper.getOrderDetail(orderId, new PayloadCallBack<PrintOrder>() {
            @Override
            public void success(PrintOrder printOrder) {
                dialog.dismiss();
                setView(printOrder);
            }

            @Override
            public void error() {
                dialog.dismiss();
            }

            @Override
            public void failed(long code) {
                dialog.dismiss();
                // Only the not-logged-in code is acted on: the session is cleared and the login
                // screen opened on top, while this activity is not finished; other codes only
                // close the dialog.
                if (code == Code.USER_NOT_LOGIN) {
                    MainApplication.logout();
                    startActivity(new Intent(OrderDetailActivity.this, LoginActivity.class));
                }
            }
        });

    }

    /**
     * setCancelable(false) means only the two buttons can close the dialog, and the negative one
     * does nothing more than close it.
     */
    private void createDelDialog() {
        new AlertDialog.Builder(OrderDetailActivity.this).setTitle("提示")
                .setMessage("是否删除订单?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delOrder(orderId);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(false).create().show();
    }

    /**
     * Asks before marking the order complete; the positive button sends the current orderId to
     * confirmOrder.
     */
    private void createConfirmDialog() {
        new AlertDialog.Builder(OrderDetailActivity.this).setTitle("提示")
                .setMessage("是否确认已取件,并完成订单?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmOrder(orderId);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(false).create().show();
    }

    /**
     * Built like the delete dialog, ending in cancelOrder instead.
     */
    private void createCancelDialog() {
        new AlertDialog.Builder(OrderDetailActivity.this).setTitle("提示")
                .setMessage("是否确认取消订单?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder(orderId);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setCancelable(false).create().show();
    }

    /**
     * Runs without the loading dialog: success toasts and finishes, error toasts, and a failed
     * response reacts only to the not-logged-in code.
     */
    private void delOrder(String orderId) {
        CRHelper helper = new CRHelper(this);
        helper.deleteOrder(orderId, new VoidCallBack() {
            @Override
            public void success() {
                AppUtils.showToast(getApplicationContext(), "删除订单成功");
                finish();
            }

            @Override
            public void error() {
                AppUtils.showToast(getApplicationContext(), "删除订单失败");
            }

            @Override
            public void failed(long code) {

                if (code == Code.USER_NOT_LOGIN) {
                    MainApplication.logout();
                    startActivity(new Intent(OrderDetailActivity.this, LoginActivity.class));
                }

            }
        });
    }

    private void cancelOrder(String orderId) {
        CRHelper helper = new CRHelper(this);
        // Status 4 is the cancelled state; on success the activity finishes rather than reloading
        // to show it.
        helper.changeOrderStatus(orderId, 4, new VoidCallBack() {
            @Override
            public void success() {
                AppUtils.showToast(getApplicationContext(), "取消订单成功");
                finish();
            }

            @Override
            public void error() {
                AppUtils.showToast(getApplicationContext(), "取消订单失败");
            }

            @Override
            public void failed(long code) {
                if (code == Code.USER_NOT_LOGIN) {
                    MainApplication.logout();
                    startActivity(new Intent(OrderDetailActivity.this, LoginActivity.class));
                }
            }
        });
    }

    private void confirmOrder(String orderId) {
        CRHelper helper = new CRHelper(this);
        // Status 3 marks the order completed; the confirm button leads here both for an unprinted
        // order of print type 1 and for a printed order.
        helper.changeOrderStatus(orderId, 3, new VoidCallBack() {
            @Override
            public void success() {
                AppUtils.showToast(getApplicationContext(), "确认取件成功");
                finish();
            }

            @Override
            public void error() {
                AppUtils.showToast(getApplicationContext(), "确认取件失败");
            }

            @Override
            public void failed(long code) {
                if (code == Code.USER_NOT_LOGIN) {
                    MainApplication.logout();
                    startActivity(new Intent(OrderDetailActivity.this, LoginActivity.class));
                }
            }
        });
    }
}
