/*
 * Lists the user's orders for the state given at creation, reloading from the backend on every
 * resume. Tapping an order opens a detail screen chosen by the order's state. newInstance stores
 * the state in the arguments, and onCreateView reads it and wires a ListView with an empty view to
 * a MyOrderAdapter over the shared orders list. loadOrders posts the state and userId through
 * KJHttp, refills the list and notifies the adapter. Parse errors take the same toast path as
 * network errors.
 */
package com.project.electrician.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.project.electrician.R;
import com.project.electrician.adapter.MyOrderAdapter;
import com.project.electrician.bean.OrderBean;
import com.project.electrician.bizentity.AppResponseData;
import com.project.electrician.fw.MyEsb;
import com.project.electrician.ui.activity.OrderDetail.CommitActivity;
import com.project.electrician.ui.activity.OrderDetail.CompletedActivity;
import com.project.electrician.ui.activity.OrderDetail.FeedbackActivity;
import com.project.electrician.ui.activity.OrderDetailActivity;
import com.project.electrician.utils.ToastUtils;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrdersListFragment extends Fragment {

    private static final String API_LIST = "http://www.repair-service.example/EMS/service/fault/list";
    /**
     * The array is indexed by order state minus one: state 1 opens CommitActivity, 2
     * FeedbackActivity, 3 OrderDetailActivity and 4 CompletedActivity.
     */
    private static final Class<?>[] SCREENS = {CommitActivity.class, FeedbackActivity.class,
            OrderDetailActivity.class, CompletedActivity.class};

    private String state;
    /**
     * The list is created once and never replaced, because the adapter holds this same list.
     * Reloads clear and refill it instead.
     */
    private List<OrderBean> orders = new ArrayList<OrderBean>();
    private MyOrderAdapter adapter;

    /**
     * Use this rather than the constructor so the state survives fragment re-creation through the
     * arguments bundle.
     */
    public static OrdersListFragment newInstance(String state) {
        OrdersListFragment fragment = new OrdersListFragment();
        Bundle args = new Bundle();
        args.putString("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This needs the arguments that newInstance sets.
        state = getArguments().getString("state");
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_orders);
        listView.setEmptyView(view.findViewById(R.id.tv_orders_empty));
        adapter = new MyOrderAdapter(state, getActivity(), orders);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                OrderBean order = orders.get(position);
                // Example: an order with state 2 picks SCREENS[1], FeedbackActivity. The whole
                // OrderBean travels as a Serializable extra.
                Intent intent = new Intent(getActivity(), SCREENS[order.getState() - 1]);
                intent.putExtra("OrderBean", order);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on resume refreshes the list each time the screen returns, for example after a
        // detail screen has been closed.
        loadOrders();
    }

    private void loadOrders() {
        HttpParams params = new HttpParams();
        params.put("state", state);
        if (MyEsb.mUserBean != null) {
            // Without a logged-in user, only the state is sent.
            params.put("userId", MyEsb.mUserBean.mId);
        }
        new KJHttp().post(API_LIST, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                try {
                    AppResponseData<OrderBean[]> resp = new Gson().fromJson(t,
                            new TypeToken<AppResponseData<OrderBean[]>>() {
                            }.getType());
                    // The list is cleared before filling, so a reload replaces rather than
                    // appends. A null result leaves the list empty, and the empty view shows.
                    orders.clear();
                    if (resp != null && resp.result != null) {
                        orders.addAll(Arrays.asList(resp.result));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JsonParseException e) {
                    // A bad body goes through onFailure with errorNo -1, so it shows the same
                    // toast as a network error.
                    onFailure(-1, e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // The answer can arrive after the fragment has left its activity, and then no
                // toast is shown.
                if (getActivity() != null) {
                    ToastUtils.show(getActivity(), "获取订单失败: " + strMsg);
                }
            }
        });
    }
}
