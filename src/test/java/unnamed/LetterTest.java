/*
 * Runs the private-message flow for the first user: letters seeded through the API, the inbox's
 * cached first view and its paging, reading a conversation, replying, and an emptied inbox. Tests
 * run in name order and share state: the inbox screen captured in test a, and the conversation
 * screen that b leaves open for c. The helpers press keys only between slides and message boxes,
 * print a screen's rows as one string, read the letter badge, and select a row by its text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Private messages (Tab3): the inbox page by page, reading a conversation, replying; an empty inbox. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LetterTest {
    static MessageMenu inbox;

    @BeforeClass
    public static void content() throws Exception {
        AppRun.start();
        for (int i = 1; i <= 20; i++)   // 张三's sent letters fill a first page; they are read
            AppRun.api("zhangsan", "zs123456", "method", "phoneclient.sendMessage", "to_ids", "200003", "title", "旧信" + i, "content", "旧信内容" + i);
        // The short pause makes the next letter newer than the twenty old ones, so it heads the
        // inbox as test a checks.
        Thread.sleep(20);
        AppRun.api("lisi", "ls123456", "method", "phoneclient.sendMessage", "to_ids", "200001", "title", "新信", "content", "明天见面聊");
        AppRun.login("zhangsan", "zs123456");
    }

    /** Keys, each once the screen slide has finished and no message box shows (keys are ignored meanwhile). */
    static void press(int... codes) throws Exception {
        for (int code : codes) {
            // All four conditions are polled together, so a slide that starts right after a
            // message box closes still holds back the key.
            AppRun.waitFor("no slide or message", () -> ScreenNavigator.transition == 0 && !AppConfig.messageBox.visible
                    && !(Boolean) AppRun.field(ImageCarousel.class, "scrollingLeft") && !(Boolean) AppRun.field(ImageCarousel.class, "scrollingRight"));
            AppRun.keys(code);
        }
    }

    static String rows(Screen s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.itemCount; i++) {
            ListItem r = s.getItem(i);
            // Each row prints as type:owner:content plus any options, ended by a bar, e.g.
            // 11:name:text|.
            sb.append(r.type).append(':').append(r.ownerName).append(':').append(r.content);
            if (r.options != null) for (String o : r.options) sb.append(o);
            sb.append('|');
        }
        return sb.toString();
    }

    static int badge() throws Exception {
        return (Integer) AppRun.field(ImageCarousel.class, "letterCount");
    }

    /** Selects the first row whose text holds the words, then FIRE. */
    static void open(Screen s, String words) throws Exception {
        AppRun.waitFor("a row " + words, () -> rows(s).contains(words));
        // Counting bars before the first match gives the row index: for rows A|B|C| and words in C
        // the prefix A|B| splits into three parts (limit -1 keeps the trailing empty one), so at
        // is 2.
        int at = rows(s).substring(0, rows(s).indexOf(words)).split("\\|", -1).length - 1;
        // At most 40 moves, each through press so it waits for slides; the assert fails if the row
        // was not reached.
        for (int i = 0; i < 40 && s.selectedIndex != at; i++) press(s.selectedIndex < at ? AppRun.DOWN : AppRun.UP);
        assertEquals(at, s.selectedIndex);
        press(AppRun.FIRE);
    }

    @Test
    public void aInboxShowsTheCacheThenPagesOfLetters() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A hand-written cache record: a count of one letter, six string fields and a trailing
        // int, stored before the inbox opens.
        out.writeInt(1);
        for (String s : new String[] {"9", "200002", "李四", "12-01 10:00", "缓存的信", "旧标题"}) out.writeUTF(s);
        out.writeInt(1);
        IntShortHashMap.writeRecord("letter_2009", bytes.toByteArray());
        AppRun.waitFor("the home load", () -> MainScreen.initialized);
        // Two unread letters before any is read; test b sees the badge drop to one.
        assertEquals(2, badge());
        Object model = AppRun.field(AppRun.server, "m");
        synchronized (model) {   // the server waits: the cached letter shows first
            press(AppRun.LEFT, AppRun.LEFT);
            AppRun.waitFor("the inbox", () -> AppRun.screen() instanceof MessageMenu);
            inbox = (MessageMenu) AppRun.screen();
            AppRun.waitFor("the cached letter", () -> rows(inbox).contains("缓存的信"));
        }
        // Once the lock is released the server answers and the cached row gives way to a page of
        // 20 letters plus the more row, 21 rows.
        AppRun.waitFor("the first page", () -> rows(inbox).contains("更多站内信..."));
        assertEquals(21, inbox.itemCount);
        assertTrue(rows(inbox).startsWith("11:李四:明天见面聊|11:王五:旧信内容20|"));
        // The new letter has loadState 0 and an already read one 1.
        assertEquals(0, inbox.getItem(0).loadState);
        assertEquals(1, inbox.getItem(1).loadState);
        open(inbox, "更多站内信...");
        // The more row gives way to the last two letters, taking the count from 21 to 22.
        AppRun.waitFor("the second page", () -> rows(inbox).endsWith("11:王五:旧信内容1|11:李四:周六晚上一起吃饭吧？|"));
        assertEquals(22, inbox.itemCount);
    }

    @Test
    public void bReadingAConversationShowsItsMessagesAndLowersTheBadge() throws Exception {
        open(inbox, "明天见面聊");
        AppRun.waitFor("the conversation", () -> AppRun.screen() instanceof MessageScreen && rows(AppRun.screen()).contains("回复"));
        Screen talk = AppRun.screen();
        // Type 12 is the title row, 13 each message and 2 the reply action.
        assertEquals("12:李四:标题：新信|13:李四:明天见面聊|2::回复|", rows(talk));
        assertEquals("参与人： 李四 张三", String.join("", (String[]) AppRun.field(talk.getItem(0), "participantLines")));
        // Opening the unread letter lowered the badge from two to one.
        assertEquals(1, badge());
        // Firing on a message row opens its sender's profile.
        open(talk, "明天见面聊");
        AppRun.waitFor("李四's profile", () -> AppRun.screen() instanceof ProfileScreen);
        assertEquals("200002", ((ProfileScreen) AppRun.screen()).account);
        press(AppRun.RSK);
        AppRun.waitFor("the conversation again", () -> AppRun.screen() == talk);
    }

    @Test
    public void cAReplyReloadsTheConversationAndReachesTheOtherUser() throws Exception {
        Screen talk = AppRun.screen();
        open(talk, "回复");
        AppRun.submit("好的，不见不散");
        AppRun.confirm("回复成功。");
        // The conversation is reloaded, so the reply, from the logged-in user, sits just above the
        // reply row.
        AppRun.waitFor("the reply in the conversation", () -> rows(talk).endsWith("|13:张三:好的，不见不散|2::回复|"));
        String lisi = AppRun.api("lisi", "ls123456", "method", "phoneclient.getMessages");
        // Read back as the other user to show the reply reached that inbox on the server.
        assertTrue(lisi, lisi.contains("\"content\":\"好的，不见不散\""));
    }

    @Test
    public void dAnEmptyInboxSaysSoAndClearsTheCache() throws Exception {
        press(AppRun.RSK);
        AppRun.waitFor("the inbox", () -> AppRun.screen() == inbox);
        Map<?, ?> letters = (Map<?, ?>) AppRun.model("letters");
        // Cleared under the model lock so no request is served from a half-changed map.
        synchronized (AppRun.field(AppRun.server, "m")) { letters.clear(); }
        assertTrue(IntShortHashMap.readRecord("letter_2009") != null);
        // Key 42, '*', asks for the list again.
        press(42);
        AppRun.waitFor("no letters", () -> inbox.itemCount == 1 && rows(inbox).startsWith("10::没有站内信..."));
        // The empty answer also deletes the cached record that the assert before the reload found
        // present.
        assertNull(IntShortHashMap.readRecord("letter_2009"));
    }
}
