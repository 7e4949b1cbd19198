package com.zalnobex.blindchathelper.model.adapter;

import android.content.Context;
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
    /**
     * Set when a row has just been appended. It tells getView to write that last row's text once.
     */
    private boolean isAdd = false;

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
        // notifyDataSetChanged only schedules a relayout, so setting the flag afterwards still
        // comes before getView runs for the new row.
        isAdd = true;
    }

    public void clearAllUser(){
        mBlindUsers.clear();
        this.notifyDataSetChanged();
        isAdd = false;
    }

    /**
     * Reads the typed numbers from the row views, since mBlindUsers holds only the ""
     * placeholders. getOrigPhone removes display formatting. Children that return null are
     * skipped.
     */
    public List<String> getAllUser(ListView lv){
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < getCount();i++){
            View v = lv.getChildAt(i);
            if(v != null) {
                ViewHolder holder = (ViewHolder) v.getTag();
                String phone = PhoneTextWatcher.getOrigPhone(holder.etUser.getText().toString());
                result.add(phone);
            }
        }
        return result;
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
            holder.etUser = (EditText)view.findViewById(R.id.et_blind_user);
            holder.btnDelete = (ImageButton) view.findViewById(R.id.btn_blind_del);
            view.setTag(holder);
         }else{
             holder = (ViewHolder)view.getTag();
        }

        if (i < mBlindUsers.size()) {
            // Only the newly appended last row has its text set, to its "" entry, and only once.
            // Other rows keep what their EditText already holds.
            if(isAdd && (i + 1) == mBlindUsers.size()) {
                holder.etUser.setText(mBlindUsers.get(i));
                isAdd = false;
            }

            // A watcher is attached on each bind and stored on the delete button under
            // key_blind_btn_3, so onClick can detach it.
            PhoneTextWatcher textWatcher = new PhoneTextWatcher(holder.etUser);
            holder.etUser.addTextChangedListener(textWatcher);

            holder.btnDelete.setOnClickListener(this);
            holder.btnDelete.setTag(R.id.key_blind_btn_1, i);
            holder.btnDelete.setTag(R.id.key_blind_btn_2, holder.etUser);
            holder.btnDelete.setTag(R.id.key_blind_btn_3, textWatcher);
        }

        return view;
    }

    public class ViewHolder{
        public EditText etUser;
        public ImageButton btnDelete;
    }

    @Override
    public void onClick(View view) {
        // The callback runs before the row is removed, so it still sees the row in the list.
        if(mCallback != null) {
            mCallback.onBtnClick(view);
        }

        LogUtils.d( "remove:" + (Integer)view.getTag(R.id.key_blind_btn_1));

        final EditText etUser = (EditText)view.getTag(R.id.key_blind_btn_2);
        etUser.removeTextChangedListener((PhoneTextWatcher) view.getTag(R.id.key_blind_btn_3));

        // Cleared so the relayout after removal does not rewrite the last row's text.
        isAdd = false;
        // intValue() makes this call remove(int index) rather than remove(Object), which would
        // look for an Integer in a String list.
        mBlindUsers.remove(((Integer)view.getTag(R.id.key_blind_btn_1)).intValue());
        this.notifyDataSetChanged();
    }

    public interface  Callback{
        public void onBtnClick(View v);
    }
}
