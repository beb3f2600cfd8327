/*
 * Turns an upload-result broadcast into user feedback. Gson parses the JSON in the "result" extra.
 * On code 0 the returned avatar URL is saved into the stored user and a centred success toast
 * appears; any other code shows the server message in a short upper toast.
 */
package com.pelvafen.parking.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelvafen.parking.config.AppConfig;
import com.pelvafen.parking.entity.Login;
import com.pelvafen.parking.entity.UploadAvatar;
import com.pelvafen.parking.util.DialogUtil;

public class UploadImageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Gson gson = new Gson();
        UploadAvatar entity = gson.fromJson(intent.getStringExtra("result"), UploadAvatar.class);
        if (entity.getCode() == 0) {
            // Reads the whole stored Login, changes only its icon URL and writes it back under the
            // same key.
            Login login = AppConfig.readUser();
            login.setIconUrl(entity.getAvatarUrl());
            AppConfig.writeUser(login);
            DialogUtil.showToastCenter("上传成功");
        } else {
            DialogUtil.showToastUpper(entity.getMessage(), Toast.LENGTH_SHORT);
        }
    }
}
