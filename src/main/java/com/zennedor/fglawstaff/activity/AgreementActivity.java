/*
 * Shows a first-run consent screen before login. initView reads the "isFirst" flag from the
 * "myapp" preferences and, once that flag is false, goes straight to LoginActivity and closes this
 * screen. Otherwise initData calls showDialog, which wires the agree and cancel buttons and builds
 * the consent text with two tappable titles that open WebActivity. Agreeing is the only path that
 * writes the flag, so the screen keeps coming back until the user accepts.
 */
package com.zennedor.fglawstaff.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zennedor.fglawstaff.R;
import com.common.myapplibrary.BaseActivity;

public class AgreementActivity extends BaseActivity {
    /**
     * Empty because the click handlers are attached in showDialog instead.
     */
    protected void addListener() {
    }

    protected int findViewByLayout() {
        return R.layout.dialog_layout_ysxyi;
    }

    public void initView() {
        setImmerseLayout(true);
        SharedPreferences settings = this.getSharedPreferences("myapp", Context.MODE_PRIVATE);
        settings.edit();
        // The flag defaults to true, so a fresh install with no stored value shows the consent
        // screen; only a stored false skips it.
        if (!settings.getBoolean("isFirst", true)) {
            mystartActivity(LoginActivity.class);
            finish();
        }
    }

    @Override
    public void initData() {
        showDialog();
    }

    /**
     * 显示弹框
     */
    public void showDialog() {
        final SharedPreferences settings = this.getSharedPreferences("myapp", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        final TextView tvAgreement = findViewById(R.id.tvInfo);
        TextView btnAgree = findViewById(R.id.btnAgree);
        TextView btnCancel = findViewById(R.id.btnCancel);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // commit writes synchronously, so the flag is stored before LoginActivity starts
                // and the next launch skips this screen.
                editor.putBoolean("isFirst", false);
                editor.commit();
                mystartActivity(LoginActivity.class);
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel leaves the flag untouched, so consent is asked again on the next launch.
                AgreementActivity.this.finish();
            }
        });
        tvAgreement.setText("尊敬的客户,为了向您提供优质的服务及保障您的信息安全,在使用我们的产品前,请您务必审慎阅读、充分理解");
        // 创建一个 SpannableString对象

        SpannableString sp = new SpannableString("《用户协议》");
        // The span covers the whole bracketed title, from index 0 to sp.length(), so a tap
        // anywhere on it opens the agreement page.
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A transparent highlight stops the TextView from tinting the tapped link.
                tvAgreement.setHighlightColor(Color.TRANSPARENT);
                Bundle bundle = new Bundle();
                bundle.putString("title", "用户协议");
                // Both links send the same type and differ only in title and key.
                bundle.putString("type", "staff_paction");
                bundle.putString("key", "员工端服务协议");
                mystartActivity(WebActivity.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);      //去除超链接的下划线
                // Draws the link in the theme color rather than the default link color.
                ds.setColor(getResources().getColor(R.color.theme));
            }
        }, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.append(sp);

        sp = new SpannableString(" 和 ");
        tvAgreement.append(sp);

        sp = new SpannableString("《隐私政策》");
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                tvAgreement.setHighlightColor(Color.TRANSPARENT);
                Bundle bundle = new Bundle();
                bundle.putString("title", "隐私政策");
                bundle.putString("type", "staff_paction");
                bundle.putString("key", "员工端隐私政策");
                mystartActivity(WebActivity.class, bundle);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);      //去除超链接的下划线
                ds.setColor(getResources().getColor(R.color.theme));
            }
        }, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.append(sp);
        tvAgreement.append("各条款，特向您说明：\n" +
                "1、为向您提供基本服务，我们会遵循正当、合法、必要的原则收集和使用必要信息;\n" +
                "2、系统在使用过程中我们会收集和使用设备IMEI，用于消息推送服务使用;\n" +
                "3、其他权限:使用过程中可能需要使用相机、麦克风、拨打电话、内存读写等相关权限;\n" +
                "4、您的账号开通、变更、注销均由企业内部管理员进行管理。如果您希望更改或注销本应用账户，可以联系本企业的客服进行操作；我们决定响应您的注销账户的请求或者删除信息的请求，当您从我们的服务中删除信息后，我们会尽快从备份系统中删除相应的信息。为保障您的个人信息安全，在您访问、修改和删除相关信息、注销个人账户时，我们可能会要求您可能需要提供书面请求，或以其他方式验证您自己的身份，然后再处理您的请求。当您从我们的服务中删除信息后，我们会在15个工作日内从备份系统中删除相应的信息。\n" +
                "若您不同意获取上述权限，将无法享有对应权限的相应服务。如您同意,请点击“同意并继续”开始接受我们的服务,我们会全力保护您的个人隐私及信息安全。");
        // Without LinkMovementMethod the ClickableSpan onClick callbacks never fire and the spans
        // would only be styled.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setLongClickable(false);
    }
}
