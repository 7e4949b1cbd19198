/*
 * Backs a ListView of linked users; each row shows a number, a formatted username, an editable
 * remark and delete, locate and track buttons. The adapter owns copies of RelateBlindBean:
 * setUsers fills the list, the add and clear methods change it and refresh the view, and
 * getAllUser builds fresh beans from it. Each inflated row view gets one remark watcher that
 * writes into the bean at ViewHolder.position, which getView updates on every bind, so edits
 * survive view recycling. Button clicks go to Callback, with the row index in each button's
 * key_blind_btn_1 tag.
 */
package com.zalnobex.blindchathelper.model.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.module.setting.user.RelateBlindBean;
import com.zalnobex.blindchathelper.utils.phone.PhoneTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class RelateBlindAdapter extends BaseAdapter implements View.OnClickListener{
    private LayoutInflater mInflater;

    /**
     * Holds clones, so edits in the rows never change the beans passed to setUsers.
     */
    private List<RelateBlindBean> mRelateBlindBeans = new ArrayList<RelateBlindBean>();
    private Callback mCallback = null;

    public RelateBlindAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public RelateBlindAdapter(Context context, Callback callback) {
        mInflater = LayoutInflater.from(context);
        this.mCallback = callback;
    }

    public void setUsers(List<RelateBlindBean> beanList){
        // Unlike the other mutators this does not call notifyDataSetChanged, so the caller must
        // refresh the list, or attach the adapter afterwards, to show the new rows.
        mRelateBlindBeans.clear();
        for (RelateBlindBean bean : beanList) {
            RelateBlindBean newBean = bean.clone();
            mRelateBlindBeans.add(newBean);
        }
    }

    public void addNullUser(){
        mRelateBlindBeans.add(new RelateBlindBean());
        this.notifyDataSetChanged();
    }

    public void addUser(String username, String remark){
        mRelateBlindBeans.add(new RelateBlindBean(username, remark));
        this.notifyDataSetChanged();
    }

    public void clearAllUser(){
        mRelateBlindBeans.clear();
        this.notifyDataSetChanged();
    }

    public void clearUser(int index){
        // An index at or past the end is ignored, and no refresh happens.
        if (mRelateBlindBeans.size() > index) {
            mRelateBlindBeans.remove(index);
            this.notifyDataSetChanged();
        }
    }

    public RelateBlindBean getUser(int index) {
        // Returns the adapter's own bean, not a copy, so changes to it show in the rows; null when
        // the index is out of range.
        if (mRelateBlindBeans != null && mRelateBlindBeans.size() > index) {
            return mRelateBlindBeans.get(index);
        }
        return null;
    }

    /**
     * Every row, on screen or not: remark edits are kept in mRelateBlindBeans as they are typed.
     * Commas are stripped from remarks, and a missing remark reads as "".
     */
    public List<RelateBlindBean> getAllUser(ListView lv){
        List<RelateBlindBean> result = new ArrayList<RelateBlindBean>();
        for (RelateBlindBean bean : mRelateBlindBeans){
            String remark = bean.getRemark() == null ? "" : bean.getRemark().replaceAll(",","");
            // Fresh beans are returned, so callers can change the result without touching the
            // adapter's list.
            result.add(new RelateBlindBean(bean.getUsername(), remark));
        }
        return result;
    }

    @Override
    public int getCount() {
        return mRelateBlindBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return mRelateBlindBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift when an earlier row is removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null){
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_relate_blind, null);
            holder.tvId = view.findViewById(R.id.tv_lv_id);
            holder.tvUsername = view.findViewById(R.id.tv_blind_user);
            holder.etRemark = view.findViewById(R.id.et_blind_remark);
            holder.btnDelete = view.findViewById(R.id.btn_blind_del);
            holder.btnLocate = view.findViewById(R.id.btn_blind_locate);
            holder.btnTrack = view.findViewById(R.id.btn_blind_track);
            view.setTag(holder);
            // One watcher a row view: it keeps the remark in the bean of the row shown, so a
            // rebind shows the edit and getAllUser reads it
            final ViewHolder rowHolder = holder;
            holder.etRemark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mRelateBlindBeans.get(rowHolder.position).setRemark(s.toString());
                }
            });
        }else{
            holder = (ViewHolder) view.getTag();
        }

        if (i < mRelateBlindBeans.size()) {
            // position must be set before setText below. setText fires the watcher, which writes
            // the text into the bean at holder.position, so with the old value still there this
            // row's remark would be copied into the row the view showed before.
            holder.position = i;
            // One-based label, e.g. "1." for index 0.
            holder.tvId.setText(String.valueOf(i + 1) + ".");
            holder.tvUsername.setText(PhoneTextWatcher.getSplitPhone(mRelateBlindBeans.get(i).getUsername()));
            holder.etRemark.setText(mRelateBlindBeans.get(i).getRemark());

            holder.btnDelete.setOnClickListener(this);
            // Tags are reset on every bind because a recycled view's buttons still carry the
            // previous row's index; the Callback reads this tag to find the row.
            holder.btnDelete.setTag(R.id.key_blind_btn_1, i);

            holder.btnLocate.setOnClickListener(this);
            holder.btnLocate.setTag(R.id.key_blind_btn_1, i);

            holder.btnTrack.setOnClickListener(this);
            holder.btnTrack.setTag(R.id.key_blind_btn_1, i);
        }

        return view;
    }

    public class ViewHolder{
        /**
         * Index of the row this view currently shows, set in getView and read by the remark
         * watcher.
         */
        public int position;
        public TextView tvId;
        public TextView tvUsername;
        public EditText etRemark;
        public ImageButton btnDelete;
        public Button btnLocate;
        public Button btnTrack;
    }

    @Override
    public void onClick(View view) {
        // The delete button removes no row here; removal is left to the Callback, e.g. by calling
        // clearUser with the tagged index.
        if(mCallback == null){
            return;
        }
        switch (view.getId()) {
            case R.id.btn_blind_del:
                mCallback.onDeleteBtnClick(view);
                break;
            case R.id.btn_blind_locate:
                mCallback.onLocateBtnClick(view);
                break;
            case R.id.btn_blind_track:
                mCallback.onTrackBtnClick(view);
                break;
            default:
                break;
        }
    }

    public interface  Callback{
        public void onDeleteBtnClick(View v);
        public void onLocateBtnClick(View v);
        public void onTrackBtnClick(View v);
    }
}
