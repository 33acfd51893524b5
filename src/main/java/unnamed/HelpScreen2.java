/*
 * Builds the help screen's list of six entries and opens a text view for whichever entry is
 * picked, and it also hides a debug switch in the title area. The constructor adds the entries in
 * a fixed order, and onItemSelected uses that same order through selectedIndex, so the two must
 * change together. Pointer releases update a static tap counter that turns DebugLog.debugMode on
 * and off and opens the recent log lines for reading. Because the counter is static, its value
 * carries over to later instances of this screen.
 */
package unnamed;

import com.meltavex.login.Renren2009;

/**
 * The Help screen with selectable items.
 */
public final class HelpScreen2 extends Screen {
    // taps in the title area; five of them switch debug mode on
    private static int debugTapCount = 0;

    public HelpScreen2() {
        setTitle("帮助");
        setOptionsMenu(this, MenuLabels.homeOnlyMenu);
        softKeys.setText("帮助");
        
        FormItem item;
        
        // Order matters: selectedIndex 0 to 5 in onItemSelected maps to these six entries from top
        // to bottom.
        item= new FormItem(); item.setImageText("意见反馈", null); addItem(item);
        item= new FormItem(); item.setImageText("流量统计", null); addItem(item);
        item= new FormItem(); item.setImageText("流量说明", null); addItem(item);
        item= new FormItem(); item.setImageText("登录说明", null); addItem(item);
        item= new FormItem(); item.setImageText("常见问题解答(FAQ)", null); addItem(item);
        item= new FormItem(); item.setImageText("关于", null); addItem(item);
    }

    public final void onRefresh() {
    }

    public final void onOptionChosen() {
        // Only index 0, the single home entry of the menu, is handled; any other index falls
        // through and does nothing.
        switch (optionsMenu.selectedIndex) {
        case 0:
            Screen.showDesktop();
            return;
        }
    }

    public final void onItemSelected() {
        switch (selectedIndex) {
        // Opens the feedback page in the browser, passing the session ticket, platform name,
        // device model and app version as query parameters.
        case 0: {
            // 在线反馈
            String url = "http://3g.social.example/help/guestbook.do?sid="
                    + AppConfig.ticket + "&mode=" + AppConfig.platformName
                    + "(" + AppConfig.deviceModel + ")&ver="
                    + AppConfig.appVersion + "&stage=client";
            Renren2009.instance.openUrl(url);
            return;
        }

        case 1: {
            // 流量统计
            int sessionFlow = Dispatcher.totalBytes;

            StringBuffer sb = new StringBuffer();
            // Adds the stored monthly byte count to the bytes moved in this session, then uses
            // integer division to get KB, so remainders are dropped: 3000 stored plus 2000 session
            // bytes gives 5000 / 1024 = 4 KB.
            sb.append("当月流量：" + (Renren2009.flowCount + sessionFlow) / 1024 + "KB")
              .append(" \n")
              .append("上月流量：" + Renren2009.flowPrevCount / 1024 + "KB");

            Screen.showView(new HelpScreen("流量统计", sb.toString()));
            return;
        }

        case 2: {
            // 关于流量
            String fluxText = "　　友聚手机客户端通过无线互联网络登录友聚网，浏览和发布相关信息。客户端的使用是完全免费的，"
                    + "其它费用主要来自上网数据流量费。上网数据流量费根据客户手机上网的流量来计算，每个省资费标准不一样，"
                    + "具体情况可以致电当地运营商，建议使用流量包月服务。";

            Screen.showView(new HelpScreen("流量说明", fluxText));
            return;
        }

        case 3: {
            // 关于登录
            String loginText = "　　友聚手机客户端是由友聚网（www.social.example）推出的手机软件，友聚已注册用户直接输入帐号和密码即可登录；"
                    + "非友聚用户，通过[选项]菜单即可“免费注册”成为友聚网用户。";

            Screen.showView(new HelpScreen("登录说明", loginText));
            return;
        }

        case 4: {
            // 常见问题
            String faqText = 
            	"Q:友聚手机客户端要收费吗？\n" +
            	"A:客户端的下载和使用是完全免费的。\n" +
            	"\n" +
                "Q:联通用户接入点如何设置：\n" +
                "A:联通2G手机接入点设置：连接名称：联通2G手机上网，接入点： uniwap" +
                "，代理服务器地址为： 10.0.0.172，端口： 80。" +
                "联通3G手机接入点设置：" +
                " 连接名称：联通3G手机上网，接入点： 3gwap，代理服务器地址为：" +
                " 10.0.0.172，端口： 80。\n" +
                "\n" +
                "Q:移动用户接入点如何设置：\n" +
                "A:CMWAP和CMNET是移动提供的两种GPRS的接入方式，中国移动CMWAP接入也叫“移动梦网”，" +
                "因为是使用代理接入互联网的方式，所以速度相比CMNET要慢些。" +
                "并不是所有品牌的卡都支持CMNET的接入方式，详细可咨询当地运营商。\n" +
                "\n" +
                "Q:登录界面的“使用代理”有什么作用?\n" +
                "A:因为地区网络差异，移动用户在使用移动梦网（CMWAP）如果出现不能登录的情况，" +
                "勾选“使用代理”后再尝试登录，使用CMNET或WIFI的用户，不用勾选这个选项。\n" +
                "\n" +
                "Q:提示“安全设置不允许进行网络访问！”是怎么回事?\n" +
                "A:客户端在访问网络时，手机系统出于安全考虑会询问您“是否允许应用程序使用网络收发数据”，" +
                "如果您不小心选择了“否”，手机友聚将不能访问网络，再次发生网络请求时，" +
                "有些手机系统将不再提示用户，这时您只能通过重启程序，在下次询问时选“是”。\n" +
                "\n" +
                "Q：为什么上传照片时提示“连接服务器失败”？\n" +
                "A：一种情况是有可能您当时的网络服务出现中断，可以稍后再试；\n" +
                "另一种情况是由于您的手机采用了cmwap方式接入网络，而照片的大小过大，" +
                "造成上传失败。建议采用cmnet方式接入网络。"
                ;

            Screen.showView(new HelpScreen("常见问题解答(FAQ)", faqText));
            return;
        }

        case 5: {
            // 关于
            Screen.showView(new HelpScreen("关于", AppConfig.aboutText));
            return;
        }
        }
    }

    protected final void onPointerReleased(int x, int y) {
        // Only releases in the top 20 pixels count as title taps.
        if (y < 20) {
            // The fifth tap switches debug mode on; the sixth and every later tap opens a text
            // form holding the recent log lines, up to 10000 characters.
            if (++debugTapCount == 5) {
                DebugLog.debugMode = true;
                AppConfig.messageBox.show(MessageBox.MODE_NONE, "Debug mode is opening...");
            } else if (debugTapCount > 5) {
            	InputForm form = new InputForm("Debug", ScreenNavigator.currentScreen);
            	form.initTextMode(null, DebugLog.getLogText(), 10000, 0);
                Renren2009.setScreen(form);// 查看日志
            }
        } else {
            // A release below the title resets the counter only after debug mode was reached; with
            // fewer than five taps the count is kept, so earlier title taps still count.
            if (debugTapCount >= 5) {
                debugTapCount = 0;
                DebugLog.debugMode = false;
                AppConfig.messageBox.show(MessageBox.MODE_NONE, "Debug mode was closed...");
            }
        }
        // Always passes the event on, so normal item handling still runs after the tap
        // bookkeeping.
        super.onPointerReleased(x, y);
    }
}
