/*
 * Handles callbacks from the JPush SDK, and all but the two notification hooks just call the base
 * class. When a notification arrives its extras are only logged. When one is tapped, its extras
 * string is read as a JSON object of strings, and the "type" key picks the screen to launch.
 * Detail screens get the "params" value as the "id" extra, and each launch sets
 * FLAG_ACTIVITY_NEW_TASK because the context here is not an activity.
 */
package com.zennedor.fglawstaff.jpush

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.zennedor.fglawstaff.activity.LoginActivity
import com.zennedor.fglawstaff.activity.group.ContractDetailsActivity
import com.zennedor.fglawstaff.activity.home.ExamineActivity
import com.zennedor.fglawstaff.activity.home.KnowledgeDetailsActivity
import com.zennedor.fglawstaff.activity.order.OrderDetailsActivity
import com.common.myapplibrary.gson.GsonUtils
import com.common.myapplibrary.utils.LogUtil

import com.google.gson.reflect.TypeToken

class MyPushReceiver: JPushMessageReceiver() {
    /**
     * Overrides that only call super keep the SDK's default behaviour for tag, alias, custom
     * message, dismiss, register, command and connection events.
     */
    override fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        super.onTagOperatorResult(context, jPushMessage)
    }

    override fun onAliasOperatorResult(p0: Context?, p1: JPushMessage?) {
        super.onAliasOperatorResult(p0, p1)
    }

    override fun onMessage(p0: Context?, p1: CustomMessage?) {
        super.onMessage(p0, p1)
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        // A null message gives null extras, and TextUtils.isEmpty treats null and "" the same, so
        // the check below skips both.
        val json = message?.notificationExtras
        LogUtil.v("TAG--","json="+json)
        if (!TextUtils.isEmpty(json)) {

        }
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
        val json = message?.notificationExtras
        LogUtil.v("TAG--","json2="+json)
        // A notification without extras opens nothing, because navigation depends entirely on the
        // parsed map.
        if (TextUtils.isEmpty(json))return
        // Parsing goes through a HashMap<String,String> TypeToken, so every value must be a JSON
        // string; for example {"type":"urge","params":"42"} opens ContractDetailsActivity with id
        // "42".
        val extras = GsonUtils.gsonJson(json,object:TypeToken<HashMap<String,String>>(){}.type) as HashMap<String, String>
        // A missing or unrecognised type matches no branch, so tapping the notification launches
        // nothing.
        when(extras["type"]){
            "complain"->{// 新客诉

                // The complain, joinTeam and feedbackReply branches all start LoginActivity with
                // no extras, whatever "params" holds.
                val intent = Intent(context, LoginActivity::class.java)
                intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                // With a null context the safe call skips the launch without any error.
                context?.startActivity(intent)
            }
            "urge"->{// 合同催办

                // The detail screens need an id, so an empty or absent "params" returns before any
                // intent is built.
                if (TextUtils.isEmpty(extras["params"]))return
                val bundle=Bundle()
                bundle.putString("id", extras["params"])
                val intent = Intent(context, ContractDetailsActivity::class.java)
                intent.putExtras(bundle)
                intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                context?.startActivity(intent)
            }
            "assignPm"->{// 合同分配

                if (TextUtils.isEmpty(extras["params"]))return
                val bundle=Bundle()
                bundle.putString("id", extras["params"])
                val intent = Intent(context, ContractDetailsActivity::class.java)
                intent.putExtras(bundle)
                intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                context?.startActivity(intent)
            }
            "workBack"->{// 法顾返单通知

                if (TextUtils.isEmpty(extras["params"]))return
                val bundle=Bundle()
                bundle.putString("id", extras["params"])
                // Both workBack and workShift lead to OrderDetailsActivity, which gets the same
                // "id" extra as the contract branches.
                val intent = Intent(context, OrderDetailsActivity::class.java)
                intent.putExtras(bundle)
                intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                context?.startActivity(intent)
            }
            "workShift"->{// 工单转单通知

                if (TextUtils.isEmpty(extras["params"]))return
                val bundle=Bundle()
                bundle.putString("id", extras["params"])
                val intent = Intent(context, OrderDetailsActivity::class.java)
                intent.putExtras(bundle)
                intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                context?.startActivity(intent)
            }
            "joinTeam"->{// 加入团队

                val intent = Intent(context, LoginActivity::class.java)
                intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                context?.startActivity(intent)
            }
            "feedbackReply"->{// 反馈回复

                val intent = Intent(context, LoginActivity::class.java)
                intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                context?.startActivity(intent)
            }
            "audit_know"->{// 知识审核

                if (TextUtils.isEmpty(extras["params"]))return
                val bundle=Bundle()
                bundle.putString("id", extras["params"])
                // Only this branch adds a second extra, "place" with the value "store", next to
                // the id.
                bundle.putString("place","store")
                val intent = Intent(context, KnowledgeDetailsActivity::class.java)
                intent.putExtras(bundle)
                intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                context?.startActivity(intent)
            }
            "audit_diy"->{

                // This type ignores "params" and opens ExamineActivity without extras.
                val intent = Intent(context, ExamineActivity::class.java)
                intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                context?.startActivity(intent)
            }
        }
    }

    override fun onNotifyMessageDismiss(p0: Context?, p1: NotificationMessage?) {
        super.onNotifyMessageDismiss(p0, p1)
    }

    override fun onRegister(p0: Context?, p1: String?) {
        super.onRegister(p0, p1)
    }

    override fun onCommandResult(p0: Context?, p1: CmdMessage?) {
        super.onCommandResult(p0, p1)
    }

    override fun onConnected(p0: Context?, p1: Boolean) {
        super.onConnected(p0, p1)
    }
}
