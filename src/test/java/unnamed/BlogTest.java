/*
 * UI tests of 张三's own blogs, run in name order on one app session, plus the static helpers that
 * the other test classes import. Every helper waits through AppRun.waitFor polling instead of
 * fixed sleeps. row, has and select find a row by a substring of its joined text, and pick moves
 * the selection there and presses FIRE. open waits for a settled screen of a given class, fill
 * types into a form and presses a command, ask answers a MessageBox, and alert presses an Alert's
 * command. myBlogs reads the server directly, so the UI can be checked against stored data.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** My own blogs (张三): list, read, comment / reply, write, delete. Steps shared with the Album tests. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BlogTest {
    /** Everything a row shows as text. */
    static String text(ListItem it) {
        // Joins every text field with '|' so one substring search covers them all; a null field
        // becomes "null".
        StringBuffer b = new StringBuffer(it.content + "|" + it.extra + "|" + it.ownerName + "|" + it.note);
        // options may be null; the guard then skips the loop.
        for (int i = 0; it.options != null && i < it.options.length; i++) b.append('|').append(it.options[i]);
        return b.toString();
    }

    static int row(String t) throws Exception {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // pass the found index out.
        int[] at = {-1};
        AppRun.waitFor("a row " + t, () -> {
            // The assignment always yields an index of 0 or more, so the first matching row ends
            // the wait with true.
            for (int i = 0; i < AppRun.screen().itemCount; i++) if (text(AppRun.screen().getItem(i)).indexOf(t) >= 0) return (at[0] = i) >= 0;
            return false;
        });
        return at[0];
    }

    /**
     * Checks once without waiting, which suits negative assertions.
     */
    static boolean has(String t) {
        for (int i = 0; i < AppRun.screen().itemCount; i++) if (text(AppRun.screen().getItem(i)).indexOf(t) >= 0) return true;
        return false;
    }

    /** Moves the selection to the row showing t (DOWN / UP). */
    static ListItem select(String t) throws Exception {
        // Presses one key at a time toward row i and re-reads the selection after each press.
        int i = row(t);
        while (AppRun.screen().selectedIndex != i) AppRun.keys(AppRun.screen().selectedIndex < i ? AppRun.DOWN : AppRun.UP);
        return AppRun.screen().getItem(i);
    }

    static void pick(String t) throws Exception {
        select(t);
        AppRun.keys(AppRun.FIRE);
    }

    /** Waits for a screen of class c, with its slide-in done. */
    static <T> T open(Class<T> c) throws Exception {
        // Besides the class, waits for the slide-in to finish and the message box to close, so the
        // screen is settled before the next keys.
        AppRun.waitFor(c.getSimpleName(), () -> c.isInstance(AppRun.screen()) && ScreenNavigator.transition == 0 && !AppConfig.messageBox.visible);
        return c.cast(AppRun.screen());
    }

    static void login() throws Exception {
        AppRun.login("zhangsan", "zs123456");
        // Login is followed by the update-check notice, which must be dismissed.
        AppRun.confirm("当前已是最新版本");
    }

    /** Fills the form's text fields in order, ticks its first choice when asked, and presses the named command. */
    static void fill(String command, boolean tick, String... values) throws Exception {
        AppRun.waitFor("a form", () -> AppRun.shown() instanceof Form);
        Form f = (Form) AppRun.shown();
        // v counts the values used. Extra text fields keep their text and extra values are
        // ignored; e.g. ("", "内容") sets the title to "" and the body to 内容.
        for (int i = 0, v = 0; i < f.size(); i++) {
            if (f.get(i) instanceof TextField && v < values.length) ((TextField) f.get(i)).setString(values[v++]);
            // With tick, index 0 of each ChoiceGroup is selected.
            if (f.get(i) instanceof ChoiceGroup && tick) ((ChoiceGroup) f.get(i)).setSelectedIndex(0, true);
        }
        AppRun.command(f, command);
    }

    /** Waits for the MessageBox question and answers it with LSK (确认). */
    static void ask(String q) throws Exception {
        // Matches the question text exactly, not as a substring.
        AppRun.waitFor("the question " + q, () -> AppConfig.messageBox.visible && AppRun.message().equals(q));
        AppRun.keys(AppRun.LSK);
    }

    /** Waits for the Alert and presses its command (as the phone's soft key does); returns its text. */
    static String alert() throws Exception {
        AppRun.waitFor("the alert", () -> AppRun.shown() instanceof Alert);
        Alert a = (Alert) AppRun.shown();
        // Both methods are non-public on Displayable, hence the lookup and setAccessible.
        Method l = Displayable.class.getDeclaredMethod("getCommandListener"), c = Displayable.class.getDeclaredMethod("getCommands");
        l.setAccessible(true);
        c.setAccessible(true);
        ((CommandListener) l.invoke(a)).commandAction((Command) ((Vector<?>) c.invoke(a)).elementAt(0), a);
        return a.getString();
    }

    static String myBlogs() throws Exception {
        // Reads page 1 (up to 20 blogs) straight from the server, independent of what the list
        // shows.
        return AppRun.api("zhangsan", "zs123456", "method", "phoneclient.getBlogs", "uid", "200001", "page", "1", "count", "20");
    }

    @Test
    public void aMyBlogListShowsMyBlogsPageByPageAndCachesTheFirst() throws Exception {
        // Twenty new blogs fill the first page, pushing the seeded 北京一日游 onto page two.
        for (int i = 1; i <= 20; i++) AppRun.api("zhangsan", "zs123456", "method", "phoneclient.addBlog", "v", "1.1", "title", "随笔" + i, "content", "第" + i + "篇");
        login();
        AppRun.keys(AppRun.RIGHT);
        open(ProfileScreen.class);
        pick("日志");
        open(BlogList.class);
        // Blog rows in the list have type 14.
        assertEquals(14, AppRun.screen().getItem(row("随笔1")).type);
        assertFalse(has("北京一日游"));
        // The first page is cached in the record blogs_2009 after loading; the next assertion
        // shows it holds page one only.
        AppRun.waitFor("the cache", () -> IntShortHashMap.readRecord("blogs_2009") != null);
        String cache = new String(IntShortHashMap.readRecord("blogs_2009"), "UTF-8");
        assertTrue(cache.contains("随笔20") && !cache.contains("北京一日游"));
        pick("更多日志...");
        // Page two appends after rows 0–19, so 北京一日游 lands at index 20 where the more row was.
        assertEquals(20, row("北京一日游"));
    }

    @Test
    public void bARowOpensTheBlogWithTitleAuthorBodyAndComments() throws Exception {
        pick("北京一日游");
        open(CommentScreen.class);
        row("写得真好，下次带上我");
        // Row 0 holds author and title, row 1 the body, and comments follow.
        assertEquals("张三", AppRun.screen().getItem(0).ownerName);
        assertEquals("标题：北京一日游", AppRun.screen().getItem(0).options[0]);
        assertTrue(text(AppRun.screen().getItem(1)).contains("早上去了长城"));
        assertEquals("李四", AppRun.screen().getItem(row("写得真好")).ownerName);
    }

    @Test
    public void cACommentAndAWhisperedReplyShowAfterTheReload() throws Exception {
        pick("发表评论");
        fill("okCommand", false, "我也想再去一次");
        AppRun.confirm("评论回复成功。");
        row("我也想再去一次");
        pick("写得真好");
        // The reply popup's first entry names the comment's author.
        assertEquals("回复李四", ((String[]) AppRun.field(AppRun.screen().popupMenu, "items"))[0]);
        AppRun.keys(AppRun.FIRE);
        // tick selects the form's choice, and the resulting row has flags 1.
        fill("okCommand", true, "下次一起去");
        AppRun.confirm("评论回复成功。");
        assertEquals(1, AppRun.screen().getItem(row("下次一起去")).flags);
        // The reply shows up on lisi's home data as an entry of type 32.
        assertTrue(AppRun.api("lisi", "ls123456", "method", "phoneclient.getHome", "v", "1.2", "feilds", "fangle").contains("\"type\":32"));
    }

    @Test
    public void dWriteABlogFromTheListAndItIsListed() throws Exception {
        AppRun.keys(AppRun.RSK);
        open(BlogList.class);
        AppRun.menu(1);
        fill("sendCommand", false, "长城游记", "爬到了好汉坡。");
        AppRun.confirm("添加日志成功^^");
        // A new blog heads the list at row 0.
        assertEquals(0, row("长城游记"));
        assertTrue(myBlogs().contains("长城游记"));
    }

    @Test
    public void eAnEmptyTitleOrBodyShowsItsAlert() throws Exception {
        AppRun.menu(1);
        fill("sendCommand", false, "", "内容");
        assertEquals("请输入标题", alert());
        // A body of only a space is refused like an empty one.
        fill("sendCommand", false, "标题", " ");
        assertEquals("请输入日志内容", alert());
        // Cancel with no values leaves the form's fields untouched.
        fill("cancelCommand", false);
        assertFalse(myBlogs().contains("标题"));
    }

    @Test
    public void fDeleteMyBlogAndTheListReloadsWithoutIt() throws Exception {
        open(BlogList.class);
        select("长城游记");
        AppRun.menu(2);
        ask("确定要删除该日志吗？");
        AppRun.confirm("日志已成功删除。");
        // Waits for both conditions so a list still reloading is not mistaken for the result.
        AppRun.waitFor("the reload", () -> !has("长城游记") && has("随笔20"));
        assertFalse(myBlogs().contains("长城游记"));
    }
}
