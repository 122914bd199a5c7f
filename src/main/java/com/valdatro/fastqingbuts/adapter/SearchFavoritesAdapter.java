/*
 * Feeds favorite search terms, grouped into rows of up to four strings, to an AdapterView, with
 * one row layout per group. getView reuses row views through the ViewHolder stored in each view's
 * tag. It fills a text slot for each string, hides the unused slots, and shows every slot's delete
 * control while editMode is on. A long press on a term reveals that slot's delete control. Tapping
 * the control passes the term to Android.deleteSearchUrl and parses the reply as JSON; on Code 0
 * the term is removed, the rest is regrouped into rows of four, and the adapter refreshes through
 * updateData. The adapter, its holders and the host activity share the favorites state, so context
 * must be a SearchFavoritesActivity.
 */
package com.valdatro.fastqingbuts.adapter;

import Android.Android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.activity.search.SearchFavoritesActivity;

import ui.dialog.Alert;
import app.util.LoginHelper;
import app.util.JsonUtil;
import app.util.ListUtils;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchFavoritesAdapter extends BaseAdapter {
    /**
     * Each inner list is one row. getView shows at most the first four strings of a row.
     */
    public List<List<String>> favorites;
    public Context context;
    /**
     * When true, getView shows every slot's delete control. When false the controls start
     * invisible and appear one slot at a time on long press.
     */
    public boolean editMode = false;

    public SearchFavoritesAdapter(Context context, List<List<String>> favorites, boolean editMode) {
        this.context = context;
        this.favorites = favorites;
        this.editMode = editMode;
    }

    /**
     * Replaces both the mode and the list reference, then redraws. onClick calls this after a
     * delete with a freshly grouped list.
     */
    public void updateData(boolean editMode, List<List<String>> favorites) {
        this.editMode = editMode;
        this.favorites = favorites;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int i) {
        return favorites.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so a delete that shifts rows changes the ids of the rows
        // after it.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        SearchFavoritesAdapter.ViewHolder viewHolder;

        // A new row is inflated and its views are looked up once. A recycled row reuses the holder
        // from its tag and skips the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_favorites_adapter, viewGroup, false);
            viewHolder = new SearchFavoritesAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchFavoritesAdapter.ViewHolder) convertView.getTag();
        }

        List<String> items = favorites.get(position);
        viewHolder.bind(items);
        // The outer layout's params are cast to LinearLayout.LayoutParams, so its parent in the
        // row layout must be a LinearLayout.
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) viewHolder.deleteItem.getLayoutParams());
        int bottom = 10;
        // Only the last row gets 25 dp of bottom margin. For example, with three rows, position 2
        // gets 25 dp and positions 0 and 1 get 10 dp.
        if (favorites.size() > 0 && favorites.size() - 1 == position) bottom = 25;

        params.bottomMargin = SystemUtil.dpToPx(context, bottom);

        // A row of two strings gives maxIndex 1: slots 0 and 1 show text, while slots 2 and 3 are
        // invisible with empty text. An empty row gives -1 and hides all four. Invisible slots
        // still take their space.
        int maxIndex = items.size() - 1;
        int maxLines = 4;

        // each row holds up to four entries; empty slots stay invisible
        for (int i = 0; i < maxLines; i++) {
            boolean hasItem = i <= maxIndex;
            viewHolder.getItemLayout(i).setVisibility(hasItem ? View.VISIBLE : View.INVISIBLE);
            viewHolder.getRowLayout(i).setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
            // The delete control carries its term as a tag, and onClick reads that tag as the key
            // to delete.
            if (hasItem) viewHolder.getRowLayout(i).setTag(items.get(i));
            viewHolder.getTextView(i).setText(hasItem ? items.get(i) : "");
        }

        return convertView;
    }

    /**
     * Non-static, so its handlers can reach the adapter's favorites, context, editMode and
     * updateData.
     */
    public class ViewHolder {
        @BindView(R.id.delete_item)
        public LinearLayout deleteItem;
        @BindView(R.id.delete_item1)
        public RelativeLayout deleteItem1;
        @BindView(R.id.delete_item2)
        public RelativeLayout deleteItem2;
        @BindView(R.id.delete_item3)
        public RelativeLayout deleteItem3;
        @BindView(R.id.delete_item4)
        public RelativeLayout deleteItem4;
        @BindView(R.id.delete_r1)
        public RelativeLayout deleteR1;
        @BindView(R.id.delete_r2)
        public RelativeLayout deleteR2;
        @BindView(R.id.delete_r3)
        public RelativeLayout deleteR3;
        @BindView(R.id.delete_r4)
        public RelativeLayout deleteR4;
        @BindView(R.id.delete_tv1)
        public TextView deleteTv1;
        @BindView(R.id.delete_tv2)
        public TextView deleteTv2;
        @BindView(R.id.delete_tv3)
        public TextView deleteTv3;
        @BindView(R.id.delete_tv4)
        public TextView deleteTv4;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void bind(List<String> data) {
        }

        /**
         * Maps slots 0 to 3 to the matching view; any other index falls through to the fourth
         * slot.
         */
        public RelativeLayout getItemLayout(int index) {
            return index == 0 ? deleteItem1 : index == 1 ? deleteItem2 : index == 2 ? deleteItem3 : deleteItem4;
        }

        public RelativeLayout getRowLayout(int index) {
            return index == 0 ? deleteR1 : index == 1 ? deleteR2 : index == 2 ? deleteR3 : deleteR4;
        }

        public TextView getTextView(int index) {
            return index == 0 ? deleteTv1 : index == 1 ? deleteTv2 : index == 2 ? deleteTv3 : deleteTv4;
        }

        @OnClick({R.id.delete_r1, R.id.delete_r2, R.id.delete_r3, R.id.delete_r4})
        public void onClick(View v) {
            String key = (String) v.getTag();
            JSONObject response = JsonUtil.parseJson(Android.deleteSearchUrl(key));
            int code = response.optInt("Code");
            // Code -20000 starts the login flow and leaves the list unchanged. Any other non-zero
            // code shows the reply's Message and also leaves the list unchanged.
            if (code == -20000) {
                LoginHelper.startLogin(context);
                return;
            }
            if (code != 0) {
                Alert.showError(response.optString("Message"));
                return;
            }

            // Builds one flat list of every term except those equal to key. For example, rows
            // [a,b,c,d],[e] with key b give [a,c,d,e], and regrouping by four yields [a,c,d,e] as
            // one row.
            List<String> remaining = new ArrayList<>();
            for (List<String> row : favorites) {
                for (String value : row) {
                    if (!value.equals(key)) {
                        remaining.add(value);
                    }
                }
            }

            ((SearchFavoritesActivity) context).favorites.remove(key);
            // regroup the remaining entries into rows of four
            updateData(editMode, ListUtils.group(remaining, 4));
        }

        @OnLongClick({R.id.delete_tv1, R.id.delete_tv2, R.id.delete_tv3, R.id.delete_tv4})
        public boolean itemLongClick(View v) {
            // Maps the pressed text view to its slot; any id other than the first three counts as
            // slot 3. Returning true marks the long press as handled.
            int index = v.getId() == R.id.delete_tv1 ? 0 : v.getId() == R.id.delete_tv2 ? 1 : v.getId() == R.id.delete_tv3 ? 2 : 3;
            getRowLayout(index).setVisibility(View.VISIBLE);
            return true;
        }
    }
}
