/*
 * Binds a file message bubble that shows the file's type icon, its name, and either its size or a
 * transfer progress bar, with share and download buttons. Both buttons and downloadFile use one
 * local copy under the app's external cache folder nim/file, named after the attachment's display
 * name, so a file downloaded here is the one share later finds. Tapping the bubble opens a preview
 * screen for the remote URL instead. A message-status observer closes the download progress dialog
 * once the watched message finishes or fails. It unregisters itself when events stop concerning
 * this holder.
 */
package com.zennedor.fglawstaff.nim.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennedor.fglawstaff.R;
import com.zennedor.fglawstaff.activity.FilePreviewActivity;
import com.zennedor.fglawstaff.nim.activity.file.FileIcons;
import com.zennedor.fglawstaff.utils.FileShareUtils;
import com.common.myapplibrary.httpclient.DownLoadUtil;
import com.common.myapplibrary.utils.ToastUtils;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.IOException;

/**
 * 文件消息体
 */
public class MsgViewHolderFile extends MsgViewHolderBase {

    private ImageView fileIcon;
    private TextView fileNameLabel;
    private TextView fileStatusLabel;
    private ProgressBar progressBar;
    private RelativeLayout layout;
    private LinearLayout layoutTools;
    private TextView btnShare;
    private TextView btnDownload;
    /**
     * Set on each bind from the current message; the click listeners and the status observer read
     * it later, so they act on the last bound message.
     */
    private FileAttachment msgAttachment;

    public MsgViewHolderFile(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        fileIcon = (ImageView) view.findViewById(R.id.message_item_file_icon_image);
        fileNameLabel = (TextView) view.findViewById(R.id.message_item_file_name_label);
        fileStatusLabel = (TextView) view.findViewById(R.id.message_item_file_status_label);
        progressBar = (ProgressBar) view.findViewById(R.id.message_item_file_transfer_progress_bar);
        layout = (RelativeLayout) view.findViewById(R.id.message_item_file_detail_layout);
        layoutTools = (LinearLayout) view.findViewById(R.id.layoutTools);
        btnShare = (TextView) view.findViewById(R.id.btnShare);
        btnDownload = (TextView) view.findViewById(R.id.btnDownload);
    }

    @Override
    public void bindContentView() {
        msgAttachment = (FileAttachment) message.getAttachment();
        msgAttachment.setMd5(msgAttachment.getDisplayName());
        String path = msgAttachment.getPath();

        initDisplay();
        // A non-empty local path takes precedence and only the size is shown; otherwise the
        // attachment's transfer state decides the label.
        if (!TextUtils.isEmpty(path)) {
            showFileSize();
        } else {
            AttachStatusEnum status = message.getAttachStatus();
            switch (status) {
                case def:
                    updateFileStatusLabel();
                    break;
                case fail:
                    updateFileStatusLabel();
                    break;
                case transferred:
                    updateFileStatusLabel();
                    break;
                // The size label gives way to the progress bar only while transferring.
                case transferring:
                    fileStatusLabel.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    float fraction = getMsgAdapter().getProgress(message);
                    // The adapter reports progress as a fraction, so the bar runs 0 to 100; for
                    // example 0.375 becomes 37 because the int cast truncates.
                    int progress = (int) (fraction * 100);
                    progressBar.setProgress(progress);
                    break;
            }
        }
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String downloadDir = context.getExternalCacheDir() + File.separator + "nim" + File.separator + "file";
                File file = new File(downloadDir + File.separator + msgAttachment.getDisplayName());
                // The canonical-path check rejects display names that resolve outside the download
                // folder, such as one starting with ../, before the existence test runs.
                if (isInsideDir(new File(downloadDir), file) && file.exists()){
                    String path = file.getAbsolutePath();
                    FileShareUtils.INSTANCE.shearFile((Activity) context,path);
                }else {
                    ToastUtils.showToast("当前文件还未下载,请先下载");
                }
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String downloadDir = context.getExternalCacheDir() + File.separator + "nim" + File.separator + "file";
                File fileFolder = new File(downloadDir);
                File file = new File(fileFolder, msgAttachment.getDisplayName());
                // Only the name is checked: any existing file with that name in the folder counts
                // as downloaded, whatever its content.
                if (file.exists()){
                    ToastUtils.showToast("当前文件已下载");
                }else {
                    downloadFile();
                }
            }
        });
    }

    private void showFileSize() {
        fileStatusLabel.setVisibility(View.VISIBLE);
        String size = FileUtil.formatFileSize(msgAttachment.getSize());
        fileStatusLabel.setText(size);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fires for message status changes while registered. An event for a different message, or a
     * host activity already destroyed, unregisters the observer and dismisses the dialog.
     * Otherwise the dialog closes only on a finished transfer with a local path, or on failure.
     */
    private Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            boolean isDestroyOrOnStop = false;
            // A context that is not an activity is treated as still alive.
            if (context instanceof Activity) {
                isDestroyOrOnStop = ((Activity) context).isDestroyed();
            }
            if (!message.isTheSame(MsgViewHolderFile.this.message) || isDestroyOrOnStop) {
                registerObservers(false);
                DialogMaker.dismissProgressDialog();
                return;
            }
            if (message.getAttachStatus() == AttachStatusEnum.transferred && isOriginDataHasDownloaded(message)) {
                DialogMaker.dismissProgressDialog();
            } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                DialogMaker.dismissProgressDialog();
            }
        }
    };

    private void initDisplay() {
        int iconResId = FileIcons.smallIcon(msgAttachment.getDisplayName());
        fileIcon.setImageResource(iconResId);

        fileNameLabel.setText(msgAttachment.getDisplayName());
    }

    private void updateFileStatusLabel() {
        fileStatusLabel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        String size = FileUtil.formatFileSize(msgAttachment.getSize());
        msgAttachment.getPathForSave();
        fileStatusLabel.setText(size + "  ");
    }

    @Override
    public void onItemClick() {
        Bundle bundle = new Bundle();
        bundle.putString("url", msgAttachment.getUrl());
        bundle.putString("name", msgAttachment.getDisplayName());
        Intent intent = new Intent(context, FilePreviewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_file;
    }


    private void downloadFile() {
        String downloadDir = context.getExternalCacheDir() + File.separator + "nim" + File.separator + "file";
        // Returns silently, with no dialog or toast, when the display name would place the file
        // outside the download folder.
        if (!isInsideDir(new File(downloadDir), new File(downloadDir, msgAttachment.getDisplayName()))) {
            return;
        }
        DialogMaker.showProgressDialog(context, "下载中....");
        // DownLoadUtil writes into downloadDir under the display name, the same place the share
        // and download buttons test; the dialog closes on both success and error.
        DownLoadUtil.getInstance().download(msgAttachment.getUrl(), downloadDir, msgAttachment.getDisplayName(), new DownLoadUtil.OnDownloadListener() {
            @Override
            public void onResponse(File file) {
                DialogMaker.dismissProgressDialog();
            }

            @Override
            public void onError(Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtils.showToast("下载失败");
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onProgress(float progress, long total) {
            }
        });
    }


    /**
     * Appending the separator makes the prefix test match whole path segments: with dir /a/file,
     * /a/file2/x fails while /a/file/x passes. Canonicalising resolves .. and symlinks first; an
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds or removes statusObserver on the SDK's message status stream depending on the flag.
     */
    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver,
                register);
    }


    /**
     * Treats a non-empty attachment path as meaning the original file is stored locally.
     */
    private boolean isOriginDataHasDownloaded(IMMessage message) {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        return !TextUtils.isEmpty(attachment.getPath());
    }

}
