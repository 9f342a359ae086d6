/*
 * Lists the IM team and one-to-one sessions among the recent contacts, and opens the session that
 * is tapped. The list is refreshed from the SDK on each resume and whenever the SDK reports a
 * change. The view is built in code: a RecyclerView with an empty-state text stacked over it in a
 * FrameLayout. contacts is one list shared by reload and the adapter; reload clears and refills it
 * and then notifies the adapter. The observer is registered in onCreateView and removed in
 * onDestroyView, so it lives only as long as the view.
 */
package com.zennedor.fglawstaff.nim.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.myapplibrary.adapter.CommonRecyclerAdapter;
import com.common.myapplibrary.adapter.CommonRecyclerHolder;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.zennedor.fglawstaff.R;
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

    /**
     * The adapter holds this exact list, so reload must change it in place (clear and add) and
     * never assign a new one, or the adapter would keep showing the old rows.
     */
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
        // Built with each new view; reload checks adapter for null, which covers a callback that
        // arrives before this line runs.
        adapter = new RecentAdapter(context);
        list.setAdapter(adapter);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText("暂无会话");
        emptyView.setGravity(Gravity.CENTER);
        // Added after the list, so when visible it is drawn on top of the list.
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registering with true pairs with the call with false in onDestroyView; the observer
        // posts reload through the view, so it is registered only once a view exists.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is current after returning from a chat even if no
        // observer event arrived.
        reload();
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
        super.onDestroyView();
    }

    private void reload() {
        // Asynchronous query of all recent contacts; the list is rebuilt from the whole result
        // each time and not patched with the changed entries the observer receives.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                // Cleared before the result is checked, so a failed query or a null result leaves
                // an empty list and the empty text shows.
                contacts.clear();
                if (code == ResponseCode.RES_SUCCESS && result != null) {
                    for (RecentContact contact : result) {
                        // only the sessions the app can open
                        if (contact.getSessionType() == SessionTypeEnum.Team || contact.getSessionType() == SessionTypeEnum.P2P) {
                            contacts.add(contact);
                        }
                    }
                }
                // adapter and emptyView are both set in onCreateView, so this one check covers
                // both.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    // E.g. a result of three contacts with two of type Team or P2P shows two rows
                    // and hides the text; if none pass the filter, the text shows over an empty
                    // list.
                    emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> changed) {
            // Read first because an event off the main thread can only be handed over by posting
            // to a live view.
            View view = getView();
            // reload touches the adapter, so an event that arrives off the main thread is posted
            // to the view's thread rather than run here.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                reload();
            } else if (view != null) {
                view.post(() -> reload());
            }
        }
    };

    /**
     * A team is named from the UI kit's team cache, with the raw team id when the team is not
     * found; any other session uses the user info provider's name.
     */
    private static String nameOf(RecentContact contact) {
        if (contact.getSessionType() == SessionTypeEnum.Team) {
            Team team = NimUIKit.getTeamProvider().getTeamById(contact.getContactId());
            return team != null ? team.getName() : contact.getContactId();
        }
        return NimUIKit.getUserInfoProvider().getUserInfo(contact.getContactId()).getName();
    }

    /**
     * reload's filter leaves only Team and P2P contacts, so the else branch is the one-to-one
     * case.
     */
    private void open(RecentContact contact) {
        if (contact.getSessionType() == SessionTypeEnum.Team) {
            SessionHelper.startTeamSession(requireActivity(), contact.getContactId());
        } else {
            SessionHelper.startP2PSession(requireActivity(), contact.getContactId());
        }
    }

    private class RecentAdapter extends CommonRecyclerAdapter<RecentContact> {
        /**
         * One formatter per adapter, used only inside convert; a contact time renders as month-day
         * and 24-hour time, with no year.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        RecentAdapter(Context context) {
            // Shares the fragment's contacts list, so notifyDataSetChanged after reload shows the
            // new rows.
            super(context, contacts, R.layout.item_layout_recent_contact);
        }

        @Override
        public void convert(CommonRecyclerHolder holder, RecentContact contact) {
            holder.setText(R.id.tvTitle, nameOf(contact));
            // getTime is in milliseconds, which is what the Date constructor takes.
            holder.setText(R.id.tvTime, timeFormat.format(new Date(contact.getTime())));
            holder.setText(R.id.tvContent, contact.getContent());
            // A new listener is set on each bind, so a recycled row opens the contact it now
            // shows.
            holder.getConvertView().setOnClickListener(v -> open(contact));
        }
    }
}
