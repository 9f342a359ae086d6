// Stand-in for the NetEase IM UI kit's SessionCustomization: what a session screen offers
// (here: the action buttons under the input box).
package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionCustomization implements Serializable {

    public ArrayList<BaseAction> actions;
}
