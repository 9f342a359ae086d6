package com.zennedor.fglawstaff.nim.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.zennedor.fglawstaff.nim.session.SessionHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会话列表: the sessions that have messages, most recent first (name, latest message, time).
 * A tap opens that session.
 */
public class MyRecentContactsFragment extends Fragment {

    private final List<RecentContact> contacts = new ArrayList<>();
    private RecentAdapter adapter;
    private TextView emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the bubbles and the custom-message parser must be known before messages are shown
        SessionHelper.initCustomization();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        FrameLayout root = new FrameLayout(context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecentAdapter();
        list.setAdapter(adapter);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText("暂无会话");
        emptyView.setGravity(Gravity.CENTER);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
        super.onDestroyView();
    }

    private void reload() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                contacts.clear();
                if (code == 200 && result != null) {
                    for (RecentContact contact : result) {
                        // only the sessions the app can open
                        if (contact.getSessionType() == SessionTypeEnum.Team || contact.getSessionType() == SessionTypeEnum.P2P) {
                            contacts.add(contact);
                        }
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> changed) {
            View view = getView();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                reload();
            } else if (view != null) {
                view.post(() -> reload());
            }
        }
    };

    private static String nameOf(RecentContact contact) {
        if (contact.getSessionType() == SessionTypeEnum.Team) {
            Team team = NimUIKit.getTeamProvider().getTeamById(contact.getContactId());
            return team != null ? team.getName() : contact.getContactId();
        }
        return NimUIKit.getUserInfoProvider().getUserInfo(contact.getContactId()).getName();
    }

    private void open(RecentContact contact) {
        if (contact.getSessionType() == SessionTypeEnum.Team) {
            SessionHelper.startTeamSession(requireActivity(), contact.getContactId());
        } else {
            SessionHelper.startP2PSession(requireActivity(), contact.getContactId());
        }
    }

    private class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.Row> {
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @NonNull
        @Override
        public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Row(parent.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull Row row, int position) {
            final RecentContact contact = contacts.get(position);
            row.name.setText(nameOf(contact));
            row.time.setText(timeFormat.format(new Date(contact.getTime())));
            row.content.setText(contact.getContent());
            row.itemView.setOnClickListener(v -> open(contact));
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        class Row extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView time;
            final TextView content;

            Row(Context context) {
                super(new LinearLayout(context));
                int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
                LinearLayout layout = (LinearLayout) itemView;
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(pad, pad, pad, pad);
                layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout top = new LinearLayout(context);
                name = new TextView(context);
                name.setTextSize(16);
                name.setTypeface(Typeface.DEFAULT_BOLD);
                name.setSingleLine(true);
                top.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                time = new TextView(context);
                time.setTextColor(Color.GRAY);
                time.setTextSize(12);
                top.addView(time);
                layout.addView(top);
                content = new TextView(context);
                content.setTextColor(Color.GRAY);
                content.setSingleLine(true);
                layout.addView(content);
            }
        }
    }
}
