/*
 * Shows the fields of one login as titled rows, each with a flag bitmask that decides how its
 * value appears and whether it can be copied. getItemViewType turns the flags into view types 2 to
 * 5. The holder constructor wires copy actions for types 4 and 5, and configureViewHolder masks
 * type 4 and autolinks type 3. On bind, each item's string tag is stored on its holder, so
 * copyValue can copy the tag instead of the visible text. The landscape row layout is used only on
 * landscape screens that are not tablet landscape.
 */
package com.obdavan.android.password.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.ui.recylerview.IconViewHolder;
import com.obdavan.android.ui.recylerview.RecyclerItemHolder;
import com.obdavan.android.ui.recylerview.SubtitleItem;
import com.obdavan.android.ui.recylerview.SubtitleItemAdapter;
import com.obdavan.android.ui.recylerview.SubtitleViewHolder;
import com.obdavan.android.util.AppUtils;
import com.obdavan.android.util.DisplayUtils;
import com.obdavan.android.util.ViewUtils;

import java.util.List;

public class PasswordDetailAdapter extends SubtitleItemAdapter {

    private static class PasswordDetailViewHolder extends SubtitleViewHolder {
        ImageView copyButton;

        PasswordDetailViewHolder(View itemView, int viewType) {
            super(itemView, viewType);

            copyButton = itemView.findViewById(R.id.login_copy);

            // Only masked (4) and copyable (5) rows get a visible copy button and a long-press
            // copy. Link (3) and plain (2) rows get neither, even if their copyable bit is set.
            if (viewType == 4 || viewType == 5) {
                ViewUtils.setVisibility(copyButton, View.VISIBLE);
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyValue();
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        copyValue();
                        // Returning true marks the long press as consumed.
                        return true;
                    }
                });
            }
        }

        /**
         * When the "copy_both" preference is on, this copies the tag set in bindItemView;
         * otherwise it copies the subtitle's text. For a masked row the text is still the real
         * value, because the transformation only changes what is drawn. Nothing is copied when the
         * chosen value is null or empty.
         */
        void copyValue() {
            String value;
            if (PreferencesHelper.getBoolean(
                    PasswordApplication.getInstance(), "copy_both", false)) {
                value = (String) getItemTag();
            } else {
                value = getSubtitleView().getText().toString();
            }
            if (value != null && value.length() > 0) {
                AppUtils.copyToClipboard(value);
            }
        }
    }

    public static class PasswordDetailItem extends SubtitleItem {
        public PasswordDetailItem(Context ctx, int id, int titleResId,
                                  CharSequence subtitle, int flag) {
            // The id is given for both id arguments of the base item. The flag bitmask is kept in
            // the item's int store under "flag".
            super(id, id, ctx.getText(titleResId), subtitle);
            putInt("flag", flag);
        }

        public void setTag(String tag) {
            putString("tag", tag);
        }

        /**
         * Flag bits: 1 is copyable, 16 is link and 256 is masked. They combine, so 257 is masked
         * and copyable.
         */
        boolean isCopyable() {
            return (getInt("flag") & 1) != 0;
        }

        boolean isLink() {
            return (getInt("flag") & 16) != 0;
        }

        public boolean isMasked() {
            return (getInt("flag") & 256) != 0;
        }

        public String getTag() {
            return getString("tag");
        }
    }

    /**
     * When false, every row hides its icon view in configureViewHolder.
     */
    private final boolean labelsVisible;

    public PasswordDetailAdapter(Context ctx, List items, boolean labelsVisible) {
        super(ctx, items,
                !DisplayUtils.isTabletLandscape() && DisplayUtils.isLandscape() ?
                        R.layout.list_item_password_detail_land :
                        R.layout.list_item_password_detail_portrait,
                false);
        this.labelsVisible = labelsVisible;
    }

    @Override
    public int getLayoutResource(int viewType) {
        return getItemType();
    }

    @Override
    public IconViewHolder createViewHolder(ViewGroup parent, View itemView, View backgroundView, int viewType) {
        return new PasswordDetailViewHolder(itemView, viewType);
    }

    @Override
    protected void configureViewHolder(IconViewHolder holder, int viewType) {
        super.configureViewHolder(holder, viewType);
        PasswordDetailViewHolder vh = (PasswordDetailViewHolder) holder;
        if (viewType == 4) {
            // Each holder gets its own transformation, so the value shows as dots on screen.
            vh.getSubtitleView().setTransformationMethod(new PasswordTransformationMethod());
        } else if (viewType == 3) {
            vh.getSubtitleView().setAutoLinkMask(Linkify.ALL);
        }
        if (!labelsVisible) {
            ViewUtils.setVisibility(vh.getIconView(), View.GONE);
        }
    }

    @Override
    protected boolean isItemClickable(View view, int position) {
        return position == 4 || position == 5;
    }

    @Override
    public RecyclerItemHolder createHolder(ViewGroup parent, View itemView, View backgroundView, int viewType) {
        // createHolder, bindViewHolder and onBindViewHolder all route to the overrides here, so
        // every bind also sets the holder's tag.
        return createViewHolder(parent, itemView, backgroundView, viewType);
    }

    @Override
    public void bindItemView(IconViewHolder holder, int position) {
        super.bindItemView(holder, position);
        PasswordDetailItem item = (PasswordDetailItem) getItem(position);
        holder.setItemTag(item.getTag());
    }

    @Override
    public void bindViewHolder(RecyclerItemHolder holder, int position) {
        bindItemView((IconViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        PasswordDetailItem item = (PasswordDetailItem) getItem(position);
        // Precedence is link, then masked, then copyable, else 2. For example, flag 17 gives 3,
        // 257 gives 4, 1 gives 5 and 0 gives 2.
        return item.isLink() ? 3 : item.isMasked() ? 4 : item.isCopyable() ? 5 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((IconViewHolder) holder, position);
    }
}
