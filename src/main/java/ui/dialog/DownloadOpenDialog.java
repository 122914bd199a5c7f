/*
 * Shows a dialog listing a task's files so the user can pick which ones to download. The
 * constructor builds the view and wires the select-all and download buttons. bindData then fills
 * the storage line, attaches a DownloadOpenAdapter over task.files and shows the dialog at a fixed
 * size. Download closes the dialog and hands the adapter's chosen uuids to the owning fragment.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatro.fastqingbuts.R;
import com.valdatro.fastqingbuts.adapter.DownloadOpenAdapter;
import com.valdatro.fastqingbuts.bean.Task;
import com.valdatro.fastqingbuts.fragment.DownloadFragment;

import app.util.SystemUtil;

public class DownloadOpenDialog {

  public DownloadFragment fragment;
  public AlertDialog dialog;
  public Context context;
  public DownloadOpenAdapter adapter;

  public Button downloadButton;
  public ListView listView;
  public TextView selectAllButton;
  public TextView memoryText;

  public DownloadOpenDialog(DownloadFragment fragment, Task task) {
    this.fragment = fragment;
    this.context = fragment.getContext();
    this.initDialog(task);
  }

  private void onDownloadClicked(View view) {

    this.dialog.dismiss();

    // The dialog is closed first, so an empty selection simply closes it without calling the
    // fragment.
    if (this.adapter.getChosenUuids().isEmpty()) {
      return;
    }

    this.fragment.addDownloadTasks(this.adapter.getChosenUuids());
  }

  private void onSelectAllClicked(View view) {

    // The button's own label holds the toggle state: "取消全选" means everything is selected, so a
    // click deselects all and disables the download button at half opacity.
    if ("取消全选".equals(this.selectAllButton.getText().toString())) {
      this.selectAllButton.setText("全选");
      this.downloadButton.setEnabled(false);
      this.downloadButton.setAlpha(0.5f);
      this.adapter.selectAll(false);
    } else {
      this.selectAllButton.setText("取消全选");
      this.downloadButton.setEnabled(true);
      this.downloadButton.setAlpha(1);
      this.adapter.selectAll(true);
    }

  }

  public final void initDialog(Task task) {

    // Returns early once a dialog exists, so the view is never built twice for one instance.
    if (this.dialog != null) {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

    View view = View.inflate(this.context, R.layout.download_open_dialog, null);
    this.downloadButton = view.findViewById(R.id.bt_download);
    this.selectAllButton = view.findViewById(R.id.bt_all_choose);
    this.memoryText = view.findViewById(R.id.tv_memory);
    this.listView = view.findViewById(R.id.lv_download_open);

    this.downloadButton.setOnClickListener((v) -> {
      this.onDownloadClicked(v);
    });

    this.selectAllButton.setOnClickListener((v) -> {
      this.onSelectAllClicked(v);
    });

    builder.setView(view);
    builder.setCancelable(true);
    this.dialog = builder.create();

    this.bindData(task);
  }

  public void bindData(Task task) {

    String storageText = "占用" + SystemUtil.formatSize(SystemUtil.getUsedStorage()) + "，本机可用空间" + SystemUtil.formatSize(SystemUtil.getAvailableStorage());
    this.memoryText.setText(storageText);

    this.adapter = new DownloadOpenAdapter(this.context, task.files, this.downloadButton);

    this.listView.setAdapter(this.adapter);

    // The dialog is shown before its size is changed; the attributes are then written back so that
    // its window takes 320 x 410 dp.
    this.dialog.show();

    WindowManager.LayoutParams params = this.dialog.getWindow().getAttributes();

    params.width = SystemUtil.dpToPx(this.context, 320);    //定义dialog的宽度
    params.height = SystemUtil.dpToPx(this.context, 410);   //定义dialog的高度

    this.dialog.getWindow().setAttributes(params);

  }

}
