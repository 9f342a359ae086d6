/*
 * Lets the user pick a file from the device and sends it as a file message. A click first checks
 * that external storage may be read, asking for that permission if needed, then launches a file
 * manager with request code 3. onActivityResult resolves the returned Uri to a filesystem path and
 * sends that file under its file name.
 */
package com.zennedor.fglawstaff.nim.action;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zennedor.fglawstaff.R;
import com.zennedor.fglawstaff.utils.FileUtils;
import com.common.myapplibrary.permissions.PermissionListener;
import com.common.myapplibrary.permissions.PermissionsUtil;
import com.common.myapplibrary.utils.ToastUtils;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * 发送文件action
 *
 */
public class FileAction extends BaseAction {
    public FileAction() {
        super(R.drawable.icon_nim_scwj, R.string.nim_panel_file);
    }

    private void chooseFile() {
        int requestCode = makeRequestCode(3);
        // 启动文件管理器
        FileUtils.openFileManager(getActivity(), requestCode);
    }

    @Override
    public void onClick() {
        boolean hasPermission = PermissionsUtil.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without the permission, the picker is launched only from the grant callback. The early
        // return keeps it from opening before the user answers.
        if (!hasPermission) {
            PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {

                @Override
                public void permissionGranted(String[] permissions) {
                    chooseFile();
                }

                @Override
                public void permissionDenied(String[] permissions) {

                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE);
            return;


        }

        // 选择文件
        chooseFile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            // Cancelling the picker yields no Intent or no Uri, and both cases are ignored
            // silently.
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            if (uri != null) {
                // The File handed to createFileMessage needs a local path, so a Uri that cannot be
                // resolved is reported and dropped.
                String path = FileUtils.getPath(getActivity(), uri);
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.showToast("文件路径获取失败");
                    return;
                }
                File file = new File(path);
                IMMessage message = MessageBuilder.createFileMessage(getAccount(), getSessionType(), file, FileUtils.getName(path));
                sendMessage(message);
            }
        }
    }
}
