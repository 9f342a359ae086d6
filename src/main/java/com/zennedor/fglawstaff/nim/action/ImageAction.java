/*
 * Lets the user choose images from the gallery for the current conversation and sends each one as
 * an image message. A click opens the UIKit image picker in multi-select mode, capped at nine
 * images and with a camera entry shown. The result for request code 4 goes to a handler that shows
 * an error toast when no Intent came back. Otherwise SendImageHelper calls back once per file, so
 * the matching message can be built and sent.
 */
package com.zennedor.fglawstaff.nim.action;

import android.content.Intent;

import com.zennedor.fglawstaff.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.helper.SendImageHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * 发送图片action
 */

public class ImageAction extends BaseAction {

    /**
     * Upper bound on images per pick, passed to setSelectMax.
     */
    private static final int PICK_IMAGE_COUNT = 9;

    public static final String MIME_JPEG = "image/jpeg";

    public ImageAction() {
        super(R.drawable.icon_nim_zhaopian, R.string.input_panel_photo);
    }


    @Override
    public void onClick() {
        // Request code that tags this launch so its result can be matched in onActivityResult.
        int requestCode = makeRequestCode(4);
        showSelector(getTitleId(), requestCode, true);

    }

    private void showSelector(int titleId, int requestCode, boolean multiSelect) {
        ImagePickerOption option = DefaultImagePickerOption.getInstance()
                .setShowCamera(true)
                .setPickType(ImagePickerOption.PickType.Image)
                .setMultiMode(multiSelect)
                .setSelectMax(PICK_IMAGE_COUNT);
        // selectImage opens the picker's image list using the options configured above.
        ImagePickerLauncher.selectImage(getActivity(), requestCode, option);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            onPickImageActivityResult(requestCode, data);
        }
    }

    private void onPickImageActivityResult(int requestCode, Intent data) {
        // A null Intent means nothing usable came back, so the user is warned and nothing is sent.
        if (data == null) {
            ToastHelper.showToastLong(getActivity(), R.string.picker_image_error);

            return;
        }
        sendImageAfterSelfImagePicker(data);
    }

    private void sendImageAfterSelfImagePicker(final Intent data) {
        SendImageHelper.sendImageAfterSelfImagePicker(getActivity(), data, new SendImageHelper.Callback() {
            @Override
            public void sendImage(File file, boolean isOrig) {
                IMMessage message;
                // Chat rooms use their own builder, which takes no session type. When the
                // container is null, the ordinary builder with getSessionType() is used.
                if (getContainer() != null && getContainer().sessionType == SessionTypeEnum.ChatRoom) {
                    message = ChatRoomMessageBuilder.createChatRoomImageMessage(getAccount(), file, file.getName());
                } else {
                    message = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
                }
                sendMessage(message);
            }
        });
    }
}
