/*
 * Backs an editable ListView of linked users in which both the username and the remark can be
 * typed in each row. The adapter keeps cloned RelateBlindBeans. For each inflated row view it
 * attaches a PhoneTextWatcher to the username field and a plain TextWatcher to the remark, and
 * both write into the bean at ViewHolder.position, which getView sets on each bind. getAllUser
 * builds fresh beans from that list. The delete button either drops an incomplete row at once or
 * hands the click to Callback.
 */
package com.zalnobex.blindchathelper.model.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnobex.blindchathelper.R;
import com.zalnobex.blindchathelper.module.setting.user.RelateBlindBean;
import com.zalnobex.blindchathelper.utils.phone.PhoneTextWatcher;
import com.zalnobex.common.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * LisView 动态的添加Item的库
 */
public class RelateBlindManageAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater mInflater;

    private List<RelateBlindBean> mRelateBlindBeans = new ArrayList<RelateBlindBean>();
    private Callback mCallback = null;

    public RelateBlindManageAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public RelateBlindManageAdapter(Context context, Callback callback) {
        mInflater = LayoutInflater.from(context);
        this.mCallback = callback;
    }

    /**
     * Does not call notifyDataSetChanged, so the rows are redrawn only once the caller refreshes
     * the list or sets the adapter.
     */
    public void setUsers(List<RelateBlindBean> beanList) {
        mRelateBlindBeans.clear();
        for (RelateBlindBean bean : beanList) {
            RelateBlindBean newBean = bean.clone();
            mRelateBlindBeans.add(newBean);
        }
    }

    public void addNullUser() {
        mRelateBlindBeans.add(new RelateBlindBean());
        this.notifyDataSetChanged();
    }

    public void clearAllUser() {
        mRelateBlindBeans.clear();
        this.notifyDataSetChanged();
    }

    public void clearUser(int index) {
        // An index at or past the end leaves the list unchanged.
        if (mRelateBlindBeans.size() > index) {
            mRelateBlindBeans.remove(index);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Every row, on screen or not: edits are kept in mRelateBlindBeans as they are typed, the
     * username without its display split. Commas are removed from remarks, and a missing remark
     * reads as "".
     */
    public List<RelateBlindBean> getAllUser(ListView lv) {
        List<RelateBlindBean> result = new ArrayList<RelateBlindBean>();
        for (RelateBlindBean bean : mRelateBlindBeans) {
            String remark = bean.getRemark() == null ? "" : bean.getRemark().replaceAll(",", "");
            // Fresh beans, so changes to the result don't reach the adapter's list.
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.relate_blind_manage_layout, null);
            holder.tvId = view.findViewById(R.id.tv_lv_id);
            holder.etUsername = view.findViewById(R.id.et_blind_user);
            holder.etRemark = view.findViewById(R.id.et_blind_remark);
            holder.btnDelete = view.findViewById(R.id.btn_blind_del);
            view.setTag(holder);
            // One watcher each a row view: they format the number and keep both texts in the bean
            // of the row shown, so a rebind shows the edits and getAllUser reads them
            final ViewHolder rowHolder = holder;
            holder.phoneTextWatcher = new PhoneTextWatcher(holder.etUsername) {
                @Override
                public void afterTextChanged(Editable content) {
                    super.afterTextChanged(content);
                    // Stores getOrigPhone's result for the field text rather than the text as
                    // displayed.
                    mRelateBlindBeans.get(rowHolder.position).setUsername(getOrigPhone(rowHolder.etUsername.getText().toString()));
                }
            };
            holder.etUsername.addTextChangedListener(holder.phoneTextWatcher);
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
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (i < mRelateBlindBeans.size()) {
            // Set before the setText calls: each one fires its watcher, which writes back into the
            // bean at holder.position. This order makes the write land in this row's bean rather
            // than the one the view showed before.
            holder.position = i;
            // One-based with no trailing dot, e.g. "1" for index 0.
            holder.tvId.setText(String.valueOf(i + 1));
            holder.etUsername.setText(PhoneTextWatcher.getSplitPhone(mRelateBlindBeans.get(i).getUsername()));
            holder.etRemark.setText(mRelateBlindBeans.get(i).getRemark());

            holder.btnDelete.setOnClickListener(this);
            // All three tags are rewritten on each bind because a recycled view's button still
            // holds the previous row's values. onClick and the Callback read the index, the
            // username field and its watcher from them.
            holder.btnDelete.setTag(R.id.key_blind_btn_1, i);
            holder.btnDelete.setTag(R.id.key_blind_btn_2, holder.etUsername);
            holder.btnDelete.setTag(R.id.key_blind_btn_3, holder.phoneTextWatcher);
        }

        return view;
    }

    public class ViewHolder {
        public int position;
        /**
         * Kept so it can be handed out through the delete button's key_blind_btn_3 tag.
         */
        public PhoneTextWatcher phoneTextWatcher;
        public TextView tvId;
        public EditText etUsername;
        public EditText etRemark;
        public ImageButton btnDelete;
    }

    @Override
    public void onClick(View view) {
        EditText editText = (EditText) view.getTag(R.id.key_blind_btn_2);
        //手机号不完整，直接删除item
        if (editText.getText().length() != 13) {
            LogUtils.d("remove:" + view.getTag(R.id.key_blind_btn_1));

            // intValue() selects remove(int index); passing the Integer would call remove(Object)
            // and search the beans for it.
            mRelateBlindBeans.remove(((Integer) view.getTag(R.id.key_blind_btn_1)).intValue());
            this.notifyDataSetChanged();
        }else if(mCallback != null){
            mCallback.onBtnClick(view);
        }
    }

    public interface Callback {
        public void onBtnClick(View v);
    }
}
