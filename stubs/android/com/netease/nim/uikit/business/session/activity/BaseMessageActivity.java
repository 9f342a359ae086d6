// Stand-in for the NetEase IM UI kit's session screen base: reads the session from the extra
// "account", lets the subclass set up its views, then shows fragment() in its container. Screen
// results go to the fragment, which hands them to the actions.
package com.netease.nim.uikit.business.session.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;

public abstract class BaseMessageActivity extends FragmentActivity {

    protected String sessionId;
    private MessageFragment messageFragment;

    protected abstract MessageFragment fragment();

    protected abstract int getContentViewId();

    protected void initToolBar() {
    }

    protected void findViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NimUIKit.getContext() == null) {
            NimUIKit.init(this);
        }
        setContentView(getContentViewId());
        sessionId = getIntent().getStringExtra("account");
        initToolBar();
        findViews();
        messageFragment = fragment();
        int containerId = messageFragment.getContainerId() != 0 ? messageFragment.getContainerId() : android.R.id.content;
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, messageFragment)
                .commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // another session in the same screen: build it again for the new extras
        setIntent(intent);
        recreate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageFragment != null) {
            messageFragment.onActionResult(requestCode, resultCode, data);
        }
    }
}
