/*
 * Shows a list of Task.Dir files with an icon, name, size and a check mark, and tracks which
 * entries are chosen in chosenUuids. Only entries marked isVideo can be chosen. getView stores
 * each row's video flag, chosen state and uuid in a map tagged on fileChoose. The row click
 * handler and selectAll read that map back, and the click handler also enables or disables the
 * download button. listView is set only inside getView, so selectAll needs at least one getView
 * call to have happened first.
 */
package com.valdatro.fastqingbuts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.bean.Task;

import media.constants.FileConstants;
import ui.dialog.Alert;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadOpenAdapter extends BaseAdapter {

    public Context context;

    public List<Task.Dir> dirs;

    public List<String> chosenUuids;

    public ListView listView;

    public Button downloadButton;

    /**
     * resetChosen(true) makes every video entry chosen from the start, while non-video entries are
     * never added.
     */
    public DownloadOpenAdapter(Context context, List<Task.Dir> dirs, Button downloadButton) {
        this.context = context;
        this.dirs = dirs;
        this.downloadButton = downloadButton;
        resetChosen(true);
    }

    /**
     * chosenUuids is rebuilt in full, but only the rows on screen are redrawn here. Rows scrolled
     * in later take their state from chosenUuids in getView. Non-video rows keep their radio icon.
     */
    public void selectAll(boolean choose) {
        resetChosen(choose);
        for (int i = 0; i < listView.getChildCount(); i ++) {
            DownloadOpenAdapter.ViewHolder viewHolder = (ViewHolder) listView.getChildAt(i).getTag();
            Map<String, Object> tag = (Map<String, Object>) viewHolder.fileChoose.getTag();
            if ((Boolean) tag.get("isVideo")) {
                tag.put("isChoose", choose);
                viewHolder.fileChoose.setImageDrawable(context.getResources().getDrawable(choose ? R.mipmap.btn_success : R.mipmap.btn_radio));
            }
        }
    }

    public List<String> getChosenUuids() {
        return this.chosenUuids;
    }

    /**
     * A fresh list is made on each call, so a list returned earlier by getChosenUuids no longer
     * reflects changes. With all false, nothing is chosen.
     */
    public final void resetChosen(boolean all) {
        this.chosenUuids = new ArrayList<>();
        if (!all) return;
        for (Task.Dir dir : dirs) {
            if (dir.isVideo) chosenUuids.add(dir.getUuid());
        }
    }

    @Override
    public int getCount() {
        return dirs.size();
    }

    @Override
    public Object getItem(int position) {
        return dirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ListView is kept here because it is the only place the adapter learns which list it
        // fills.
        listView = (ListView) parent;
        Task.Dir dir = dirs.get(position);
        ViewHolder viewHolder;
        // A recycled row already holds its ViewHolder in the tag, which avoids inflating and
        // binding the layout again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.download_open_adapter, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.fileItem.getLayoutParams();
        // Only the last row gets a 90dp bottom margin. With 5 dirs, position 4 gets 90dp and
        // positions 0 to 3 get 0.
        params.bottomMargin = SystemUtil.dpToPx(context, dirs.size() > 0 && dirs.size() - 1 == position ? 90 : 0);
        viewHolder.fileItem.setLayoutParams(params);
        Map<String, Integer> icons = FileConstants.iconBySuffix;
        // A suffix missing from iconBySuffix falls back to the generic file icon.
        if (icons.containsKey(dir.getSuffix())) {
            viewHolder.fileIcon.setImageDrawable(context.getResources().getDrawable(icons.get(dir.getSuffix())));
        } else {
            viewHolder.fileIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.suffix_file));
        }
        viewHolder.fileName.setText(dir.getFileName());
        viewHolder.fileSize.setText(SystemUtil.formatSize(dir.getFileSize()));
        // The check mark comes from chosenUuids, not from any old tag, so a recycled row always
        // shows the state of its new entry.
        boolean chosen = chosenUuids.contains(dir.getUuid());
        viewHolder.fileChoose.setImageDrawable(context.getResources().getDrawable(chosen ? R.mipmap.btn_success : R.mipmap.btn_radio));
        // row state read back by the click handler and selectAll
        Map<String, Object> tag = new HashMap<>();
        tag.put("isVideo", dir.isVideo);
        tag.put("isChoose", chosen);
        tag.put("uuid", dir.getUuid());
        viewHolder.fileChoose.setTag(tag);
        return convertView;
    }

    public class ViewHolder {

        @BindView(R.id.file_item)
        public LinearLayout fileItem;

        @BindView(R.id.file_icon)
        public ImageView fileIcon;

        @BindView(R.id.file_name)
        public TextView fileName;

        @BindView(R.id.file_size)
        public TextView fileSize;

        @BindView(R.id.file_choose)
        public ImageView fileChoose;

        public ViewHolder(View view) {
            ButterKnife.bind(ViewHolder.this, view);
        }

        @OnClick({R.id.file_item})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.file_item:
                    Map<String, Object> tag = (Map<String, Object>) fileChoose.getTag();
                    // Non-video rows only show an error and change neither chosenUuids nor the
                    // button.
                    if (!(Boolean) tag.get("isVideo")) {
                        Alert.showError("只支持下载视频格式的文件");
                        return;
                    }
                    // The toggle flips the chosen state stored in the tag. That tag matches
                    // chosenUuids because getView and selectAll keep the two in step.
                    boolean nowChosen = !(Boolean) tag.get("isChoose");
                    String uuid = (String) tag.get("uuid");
                    if (nowChosen) {
                        chosenUuids.add(uuid);
                    } else {
                        chosenUuids.remove(uuid);
                    }
                    tag.put("isChoose", nowChosen);
                    fileChoose.setImageDrawable(context.getResources().getDrawable(nowChosen ? R.mipmap.btn_success : R.mipmap.btn_radio));
                    // The download button is dimmed to half alpha and disabled once nothing is
                    // chosen. It is fully shown again as soon as one entry is chosen.
                    if (chosenUuids.isEmpty()) {
                        downloadButton.setAlpha(0.5f);
                        downloadButton.setEnabled(false);
                    } else {
                        downloadButton.setAlpha(1f);
                        downloadButton.setEnabled(true);
                    }
            }
        }
    }
}
