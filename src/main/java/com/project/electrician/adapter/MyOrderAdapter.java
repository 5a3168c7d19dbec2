/*
 * Binds a list of OrderBean records to list rows inflated from the item_malfunction layout,
 * reusing recycled rows through a ViewHolder stored in each row's tag. A mode string given at
 * construction decides, for every row, whether the text, price and time come from the order itself
 * or from its feedback, and whether the price is shown at all.
 */
package com.project.electrician.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.electrician.R;
import com.project.electrician.bean.OrderBean;
import com.project.electrician.utils.TimeUtils;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

    /**
     * Mode code compared with "1" and "2": "1" hides the price, "2" reads from getFeedback(), and
     * anything else reads the order's own fields. It must be non-null because equals is called on
     * it.
     */
    private String state;

    private Context context;

    private List<OrderBean> orderBeanList;

    public MyOrderAdapter(String state, Context context, List<OrderBean> orderBeanList) {

        this.state = state;

        this.context = context;

        this.orderBeanList = orderBeanList;

    }


    @Override
    public int getCount() {

        // A null list yields zero rows, so getView is never reached.
        return orderBeanList != null ? orderBeanList.size() : 0;

    }

    @Override
    public Object getItem(int i) {

        return orderBeanList != null ? orderBeanList.get(i) : null;

    }

    @Override
    public long getItemId(int i) {

        // The position doubles as the id, so an item's id changes if the list is reordered.
        return i;

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;

        // Child views are looked up only for a freshly inflated row, and a recycled row reuses the
        // holder from its tag.
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.item_malfunction, viewGroup, false);

            viewHolder = new ViewHolder();

            viewHolder.tv_order_num = (TextView) view.findViewById(R.id.tv_order_num);

            viewHolder.tv_state = (TextView) view.findViewById(R.id.tv_state);

            viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);

            viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);

            viewHolder.tv_update_time = (TextView) view.findViewById(R.id.tv_update_time);

            view.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) view.getTag();

        }

        setData2View(viewHolder, i);

        return view;

    }

    private void setData2View(ViewHolder viewHolder, int i) {

        viewHolder.tv_order_num.setText("订单号:" + orderBeanList.get(i).getOrderNo());

        // Only codes 1 to 4 set a label, so any other code keeps the text the recycled row last
        // held.
        if (orderBeanList.get(i).getState() == 1) {

            viewHolder.tv_state.setText("已提交");

        } else if (orderBeanList.get(i).getState() == 3) {

            viewHolder.tv_state.setText("派单中");

        } else if (orderBeanList.get(i).getState() == 4) {

            viewHolder.tv_state.setText("已完成");

        } else if (orderBeanList.get(i).getState() == 2) {

            viewHolder.tv_state.setText("已反馈");

        }

        // In mode "2" every order needs a non-null feedback, or this call throws.
        if (state.equals("2")) {

            viewHolder.tv_content.setText(orderBeanList.get(i).getFeedback().getDescription());

        } else {

            viewHolder.tv_content.setText(orderBeanList.get(i).getDescription());

        }

        if (state.equals("1")) {

            viewHolder.tv_price.setVisibility(View.GONE);

        } else {

            viewHolder.tv_price.setVisibility(View.VISIBLE);

            if (state.equals("2")) {

                // The price is formatted to two decimals in the default locale, so 12.5 becomes
                // "12.50".
                viewHolder.tv_price.setText("¥" + String.format("%.2f", orderBeanList.get(i).getFeedback().getPrice()));

            } else {

                viewHolder.tv_price.setText("¥" + String.format("%.2f", orderBeanList.get(i).getPrice()));

            }

        }

        // This value is computed for every mode but only shown outside mode "2".
        String time = TimeUtils.getUpdateTime(orderBeanList.get(i).getCreateTime());

        if (state.equals("2")) {

            viewHolder.tv_update_time.setText("状态更新时间:" + TimeUtils.getUpdateTime(orderBeanList.get(i).getFeedback().getCreateTime()));

        } else {

            viewHolder.tv_update_time.setText("状态更新时间:" + time);

        }

    }

    class ViewHolder {

        TextView tv_order_num;

        TextView tv_state;

        TextView tv_price;

        TextView tv_content;

        TextView tv_update_time;

    }

}
