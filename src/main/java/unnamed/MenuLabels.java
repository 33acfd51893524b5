/*
 * Menu label arrays, presumably for the app's option menus. Interface fields are implicitly public
 * static final. Two arrays come from static interface methods, which need Java 8 or later. The
 * references are final, but the array contents can still be changed.
 */
package unnamed;

public interface MenuLabels {
    /**
     * Filled by a static method call when the interface initializes.
     */
    final String[] guestMenu = createGuestMenu();
    final String[] mainMenu = {"刷新", "拍照上传", "本地上传", "发表日志", "检查新版本", "帮助", "切换用户", "退出"};
    final String[] accountMenu = {"帮助", "切换用户", "退出"};
    final String[] homeOnlyMenu = {"返回主界面"};
    /**
     * Each initializer creates its own array, so same-content arrays such as this and homeOnlyMenu
     * are separate objects and can be told apart by identity.
     */
    final String[] homeOnlyMenuAlt = {"返回主界面"};
    final String[] refreshHomeMenu = {"刷新", "返回主界面"};
    final String[] navMenu = createNavMenu();
    final String[] refreshHomeMenuAlt = {"刷新", "返回主界面"};
    final String[] homeOnlyMenuAlt2 = {"返回主界面"};
    final String[] adminMenu = {"刷新", "发状态", "本地上传", "发表日志", "帮助", "切换用户", "退出"};
    final String[] friendMenu = {"刷新", "发站内信", "返回主界面"};
    final String[] addFriendMenu = {"加为好友", "发站内信", "返回主界面"};
    final String[] homeOnlyMenuAlt3 = {"返回主界面"};
    final String[] refreshHomeMenuAlt2 = {"刷新", "返回主界面"};
    final String[] refreshHomeMenuAlt3 = {"刷新", "返回主界面"};
    final String[] homeOnlyMenuAlt4 = {"返回主界面"};
    final String[] logMenu = {"刷新", "写日志", "删除日志", "返回主界面"};
    final String[] refreshHomeMenuAlt4 = {"刷新", "返回主界面"};
    final String[] refreshHomeMenuAlt5 = {"刷新", "返回主界面"};
    final String[] postMenu = {"刷新", "发表评论", "分享日志", "返回主界面"};
    final String[] refreshHomeMenuAlt6 = {"刷新", "返回主界面"};
    final String[] photoMenu = {"刷新", "删除照片", "返回主界面"};
    final String[] albumMenu = {"刷新", "分享相册", "返回主界面"};
    final String[] refreshHomeMenuAlt7 = {"刷新", "返回主界面"};
    final String[] photoPostMenu = {"刷新", "发表评论", "分享照片", "返回主界面"};
    final String[] homeOnlyMenuAlt5 = {"返回主界面"};
    final String[] parentMenu = {"刷新", "上一级", "返回主界面"};
    final String[] friendsMenu = {"看全部好友", "帮助", "切换用户", "退出"};
    final String[] onlineFriendsMenu = {"在线好友"};
    final String[] sessionMenu = {"结束当前会话", "关闭全部"};

    /**
     * Returns a new array on each call, but the field stores only the first one.
     */
    static String[] createGuestMenu() {
        return new String[]{"免费注册", "帮助", "退出"};
    }

    static String[] createNavMenu() {
        return new String[]{"刷新", "帮助", "切换用户", "退出"};
    }

}
