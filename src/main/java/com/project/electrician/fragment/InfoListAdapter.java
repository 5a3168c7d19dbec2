/*
 * Adapts a caller's list of InfoPojo to item_info rows, each showing a title and an image loaded
 * by URL through ImageUtility. The list is held by reference, so the owner changes it and then
 * calls notifyDataSetChanged.
 */
package com.project.electrician.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.electrician.R;
import com.project.electrician.bizentity.InfoPojo;
import com.project.electrician.fw.ImageUtility;

import java.util.List;

public class InfoListAdapter extends BaseAdapter {

    private Context mContext;
    private List<InfoPojo> mList;

    public InfoListAdapter(Context context, List<InfoPojo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row id is the item's own id.
        return mList.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused. Title and image are set on every call so no earlier item's
        // content remains.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_info, parent, false);
        }
        InfoPojo info = mList.get(position);
        ((TextView) view.findViewById(R.id.tv_info_title)).setText(info.title);
        ImageUtility.displayImageWithAbsUrl(info.imageUrl, (ImageView) view.findViewById(R.id.iv_info));
        return view;
    }
}
