package com.zalnobex.blindchathelper.model.adapter;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.utils.phone.PhoneTextWatcher;
import com.zalnobex.common.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * LisView 动态的添加Item的库
 */
public class RelateBlindAddAdapter extends BaseAdapter implements View.OnClickListener{
    private LayoutInflater mInflater;
    private List<String> mBlindUsers = new ArrayList<String>();
    private Callback mCallback = null;

    public RelateBlindAddAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public RelateBlindAddAdapter(Context context, Callback callback) {
        mInflater = LayoutInflater.from(context);
        this.mCallback = callback;
    }

    public void addNullUser(){
        mBlindUsers.add("");
        this.notifyDataSetChanged();
    }

    public void clearAllUser(){
        mBlindUsers.clear();
        this.notifyDataSetChanged();
    }

    /**
     * The numbers of every row, on screen or not: mBlindUsers keeps each number as it is typed,
     * without its display formatting.
     */
    public List<String> getAllUser(ListView lv){
        return new ArrayList<String>(mBlindUsers);
    }

    @Override
    public int getCount() {
        return mBlindUsers.size();
    }

    @Override
    public Object getItem(int i) {
        return mBlindUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null){
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.relate_blind_add_layout, null);
            holder.etUser = view.findViewById(R.id.et_blind_user);
            holder.btnDelete = view.findViewById(R.id.btn_blind_del);
            view.setTag(holder);
            // One watcher a row view: it formats the number and keeps it in mBlindUsers at the
            // row shown, so a rebind shows it and getAllUser reads it
            final ViewHolder rowHolder = holder;
            holder.textWatcher = new PhoneTextWatcher(holder.etUser) {
                @Override
                public void afterTextChanged(Editable content) {
                    super.afterTextChanged(content);
                    mBlindUsers.set(rowHolder.position, getOrigPhone(rowHolder.etUser.getText().toString()));
                }
            };
            holder.etUser.addTextChangedListener(holder.textWatcher);
         }else{
             holder = (ViewHolder)view.getTag();
        }

        if (i < mBlindUsers.size()) {
            holder.position = i;
            holder.etUser.setText(PhoneTextWatcher.getSplitPhone(mBlindUsers.get(i)));

            // The row view's watcher is kept on the delete button under key_blind_btn_3.
            holder.btnDelete.setOnClickListener(this);
            holder.btnDelete.setTag(R.id.key_blind_btn_1, i);
            holder.btnDelete.setTag(R.id.key_blind_btn_2, holder.etUser);
            holder.btnDelete.setTag(R.id.key_blind_btn_3, holder.textWatcher);
        }

        return view;
    }

    public class ViewHolder{
        public int position;
        public PhoneTextWatcher textWatcher;
        public EditText etUser;
        public ImageButton btnDelete;
    }

    @Override
    public void onClick(View view) {
        // The callback runs before the row is removed, so it still sees the row in the list.
        if(mCallback != null) {
            mCallback.onBtnClick(view);
        }

        LogUtils.d( "remove:" + view.getTag(R.id.key_blind_btn_1));

        // The relayout after removal binds every row again from mBlindUsers.
        // intValue() makes this call remove(int index) rather than remove(Object), which would
        // look for an Integer in a String list.
        mBlindUsers.remove(((Integer)view.getTag(R.id.key_blind_btn_1)).intValue());
        this.notifyDataSetChanged();
    }

    public interface  Callback{
        public void onBtnClick(View v);
    }
}
