// Part of the NetEase IM SDK stand-in: the IM cloud, which here is the server stand-in's /imcloud/
// (at scheme://host:port of the setting fglaw.api, as OssUtils.getEndpoint; without it there is
// none). At login it loads the account's teams, the profiles and the messages; a team message sent
// is kept there, its file uploaded first. Calls run on one background thread; what they bring is
// handed to the app on the main thread.
package com.netease.nimlib.sdk.msg;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.IMMessageImpl;
import com.netease.nimlib.sdk.uinfo.UserService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImCloud {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static String token;
    /** Counts the syncs: only the latest one's data is taken. */
    private static int generation;

    private ImCloud() {
    }

    /** What the stand-in held is dropped at once; the logged-in account's data comes from the cloud. */
    public static void sync(String account, String loginToken) {
        token = loginToken;
        int mine = ++generation;
        TeamProvider.clearTeams();
        MessageStore.clear();
        worker.execute(() -> {
            try {
                // The data comes from the app's own server at /imcloud/ rather than from the IM
                // vendor's servers as in the real SDK; a failure is only logged, so the teams and
                // messages cleared above are not reloaded.
                JSONObject data = (JSONObject) call("sync", account, null, null);
                Set<String> teams = new HashSet<>();
                JSONArray list = data.getJSONArray("teams");
                for (int i = 0; i < list.length(); i++) {
                    teams.add(list.getJSONObject(i).getString("id"));
                }
                List<IMMessage> messages = new ArrayList<>();
                list = data.getJSONArray("messages");
                for (int i = 0; i < list.length(); i++) {
                    IMMessage m = message(list.getJSONObject(i), teams);
                    if (m != null) {
                        messages.add(m);
                    }
                }
                new Handler(Looper.getMainLooper()).post(() -> load(mine, account, data, messages));
            } catch (Exception e) {
                Log.w("ImCloud", "sync: " + e);
            }
        });
    }

    /** Keeps a team message in the cloud; when the cloud refuses it, its status becomes fail. */
    static void send(IMMessage message) {
        String account = NIMClient.getCurrentAccount();
        worker.execute(() -> {
            try {
                JSONObject row = new JSONObject();
                row.put("id", message.getUuid());
                row.put("receiveId", message.getSessionId());
                row.put("type", message.getMsgType() == MsgTypeEnum.image ? "PICTURE" : message.getMsgType().name().toUpperCase(Locale.ROOT));
                row.put("bodyJson", message.getMsgType() == MsgTypeEnum.text ? message.getContent() : "");
                MsgAttachment attachment = message.getAttachment();
                if (attachment instanceof FileAttachment && ((FileAttachment) attachment).getPath() != null) {
                    FileAttachment file = (FileAttachment) attachment;
                    byte[] bytes = Files.readAllBytes(new File(file.getPath()).toPath());
                    file.setUrl(call("upload", account, file.getDisplayName(), bytes).toString());
                }
                row.put("attach", attachment == null ? "" : attachment.toJson(true));
                call("send", account, null, row.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                Log.w("ImCloud", "send: " + e);
                new Handler(Looper.getMainLooper()).post(() -> {
                    message.setStatus(MsgStatusEnum.fail);
                    MessageStore.notifyStatus(message);
                });
            }
        });
    }

    private static void load(int mine, String account, JSONObject data, List<IMMessage> messages) {
        if (mine != generation || !account.equals(NIMClient.getCurrentAccount())) {
            return; // logged in again, or out, meanwhile
        }
        JSONArray list = data.optJSONArray("teams");
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.optJSONObject(i);
            TeamProvider.addTeam(t.optString("id"), t.optString("name"), t.optString("icon"), t.optString("extServer"));
        }
        list = data.optJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject u = list.optJSONObject(i);
            UserService.addUser(u.optString("id"), u.optString("nickname"), u.optString("headImg"));
        }
        MessageStore.load(messages);
    }

    /** A chatLogs row as a received message (team, or one-to-one from its sender); null for a kind the stand-in lacks. */
    private static IMMessage message(JSONObject row, Set<String> teams) throws Exception {
        boolean team = teams.contains(row.optString("receiveId"));
        JSONObject attach = row.optString("attach").startsWith("{") ? new JSONObject(row.optString("attach")) : new JSONObject();
        MsgTypeEnum type;
        String content = row.optString("bodyJson");
        MsgAttachment attachment = null;
        switch (row.optString("type")) {
            case "TEXT":
                type = MsgTypeEnum.text;
                break;
            case "PICTURE":
            case "FILE":
                boolean picture = "PICTURE".equals(row.optString("type"));
                FileAttachment file = picture ? new ImageAttachment() : new FileAttachment();
                file.setUrl(attach.optString("url"));
                file.setDisplayName(attach.optString("name"));
                file.setSize(attach.optLong("size"));
                type = picture ? MsgTypeEnum.image : MsgTypeEnum.file;
                content = picture ? "[图片]" : "[文件]";
                attachment = file;
                break;
            case "CUSTOM":
                type = MsgTypeEnum.custom;
                attachment = MessageStore.parse(row.optString("attach"));
                break;
            default:
                return null;
        }
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(row.getString("createTime")).getTime();
        IMMessageImpl message = new IMMessageImpl(row.optString("id"), time, team ? row.optString("receiveId") : row.optString("sendId"),
                team ? SessionTypeEnum.Team : SessionTypeEnum.P2P, type, content, attachment);
        message.setFromAccount(row.optString("sendId"));
        return message;
    }

    /** One call to the cloud: its data (state 200), else an exception with its message. */
    private static Object call(String name, String account, String fileName, byte[] body) throws Exception {
        String api = System.getProperty("fglaw.api");
        if (api == null) {
            throw new IllegalStateException("no IM cloud");
        }
        Uri root = Uri.parse(api);
        String url = root.getScheme() + "://" + root.getEncodedAuthority() + "/imcloud/" + name
                + "?accid=" + URLEncoder.encode(account, "UTF-8") + "&token=" + token
                + (fileName == null ? "" : "&name=" + URLEncoder.encode(fileName, "UTF-8"));
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
        }
        String answer;
        try (InputStream in = http.getInputStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject result = new JSONObject(answer);
        if (!"200".equals(result.optString("state"))) {
            throw new IllegalStateException(result.optString("msg"));
        }
        return result.opt("data");
    }
}
