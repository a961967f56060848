/*
 * A launcher cell that shows a themed share icon and, when tapped, shares a random line of text.
 * applyFromShareInfo builds the icon from the theme's art or a bundled fallback through
 * RuiIconUtil, then sets the tag and click listener. onClick picks the text and chooses the share
 * path by the device language. Chinese goes to the social share SDK's panel, and any other
 * language goes to the system chooser. Each tap also logs an analytics event.
 */
package com.android.launcher3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.dorletec.launcher.theme.ThemeHelp;
import com.dorletec.launcher.xiaohuo.R;

import java.util.Locale;
import java.util.Random;

public class RuiShareView extends BubbleTextView implements View.OnClickListener {
    private ItemInfo info;
    private String TAG = RuiShareView.class.getSimpleName();

    public RuiShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyFromShareInfo(ItemInfo info) {
        this.info = info;
        LauncherAppState app = LauncherAppState.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        Bitmap backBg = ThemeHelp.getThemeSharedBack(getContext(),
                app.getThemeInfo());
        if (backBg == null) {
            backBg = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.share_theme);
        }
        Bitmap bitmap = RuiIconUtil.getInstance(getContext()).createRuiBack(
                grid.iconSizePx, grid.iconSizePx, backBg);
        setCompoundDrawables(null,
                Utilities.createIconDrawable(bitmap), null, null);
        setCompoundDrawablePadding((int) ((grid.folderIconSizePx - grid.iconSizePx) / 2.0f));
        setText(info.title);
        setTag(info);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String[] infos = getContext().getResources().getStringArray(
                R.array.share_info);
        Random random = new Random();
        // nextInt throws when the bound is 0, so share_info must hold at least one entry.
        int randomIndex = random.nextInt(infos.length);
        String string = infos[randomIndex];
        // Only the language code is checked, so every Chinese locale, of any region, takes the SDK
        // path.
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            shareForChina(string);
        } else {
            shareForForeign(string);
        }
        MobclickAgent.onEvent(getContext(), "icon_click_share");
    }

    private void shareForChina(String string) {
        // The service is looked up by this descriptor on each tap, and its share content is
        // replaced with the chosen line every time.
        final UMSocialService mController = UMServiceFactory.getUMSocialService(
                "com.xiaohuo.share", RequestType.SOCIAL);
        // 设置分享内容
        mController.setShareContent(string);
        // 移除人人网和豆瓣平台
        mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
                SHARE_MEDIA.DOUBAN);
        // The cast needs the view to be inflated with the Launcher activity as its context; any
        // other context throws ClassCastException.
        Activity launcher = (Launcher) getContext();
        mController.openShare(launcher, false);
    }

    private void shareForForeign(String string) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, string);
        // createChooser asks the user each time instead of using a remembered default.
        getContext().startActivity(
                Intent.createChooser(intent,
                        getResources().getString(R.string.share)));
    }
}
