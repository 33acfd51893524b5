/*
 * Form for writing a blog entry, with title and content fields, send and cancel commands, and a
 * category popup that appears only after categories arrive. On send, the title and content are
 * checked, a phoneclient.addBlog ApiRequest is built and dispatched through NetworkManager, and
 * the display goes straight back to the main canvas. onResult later takes the reply, either as the
 * outcome of that send (a message box, plus a refresh of a parent BlogList) or as the category
 * list matched to pendingRequest. Category names and ids are kept in static arrays, so later forms
 * see them too.
 */
package unnamed;

import com.meltavex.login.Renren2009;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/** 日志编辑界面，支持分类信息的异步读取 */
public final class BlogEditForm extends Form implements Renderable, CommandListener {
    /**
     * Both alerts reuse sendCommand, so this object is also what BackCommandListener receives from
     * them.
     */
    private Command sendCommand = new Command("\u53d1\u9001", Command.OK, 1);
    private Command cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 2);
    private TextField titleField = null;
    private TextField contentField = null;
    private ChoiceGroup categoryGroup = null;
    private Screen parentScreen;
    /**
     * categoryNames and categoryIds are parallel arrays indexed like the popup's choices. Index 0
     * is always the default category, with id 0. Because they are static, loaded categories remain
     * for every later BlogEditForm.
     */
    private static String[] categoryNames = null;
    private static long[] categoryIds = null;
    /**
     * This is the most recent addBlog request; onResult tells replies apart by identity, not by
     * content.
     */
    private ApiRequest request = null;
    /**
     * A reply matched to this request carries the "cate_info" category list.
     */
    private ApiRequest pendingRequest = null;

    public BlogEditForm( Screen parentScreen ) {
        super("\u5199\u65e5\u5fd7");
        this.parentScreen = parentScreen;
        titleField = new TextField("\u6807\u9898\uff1a", "", 50, TextField.ANY);
        contentField = new TextField("\u5185\u5bb9\uff1a", "", 3000, TextField.ANY);
        this.append(titleField);
        this.append(contentField);

        // Created here but appended to the form only in onResult, once at least one category has
        // arrived.
        categoryGroup = new ChoiceGroup("\u9009\u62e9\u5206\u7c7b", Choice.POPUP);

        this.addCommand(sendCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }

    public final void commandAction( Command c, Displayable d ) {
        if (c == sendCommand) {
            /* 发布日志命令
             */
            String title = titleField.getString().trim();
            // The title is checked first, then the content; each one that is empty after trimming
            // gets its own alert, and nothing is sent.
            String content = contentField.getString().trim();
            BackCommandListener errorReport = new BackCommandListener(this);
            if (title != null && !title.equals("")) {
                if (content != null && !content.equals("")) {
                    /* 日志分类
                     */
                    long category = 0L;
                    // With no categories loaded, cate_id is 0. Otherwise the popup's selected
                    // index picks the id at the same position, which relies on the choices having
                    // been appended in array order.
                    if (categoryNames != null && categoryIds != null) {
                        category = categoryIds[categoryGroup.getSelectedIndex()];
                    }
                    request = new ApiRequest(AppConfig.restServerUrl, true);
                    request.putParam("method", "phoneclient.addBlog");
                    request.putParam("v", "1.1");
                    request.putParam("title", title);
                    request.putParam("content", content);
                    request.putLongParam("cate_id", category);

                    // Registering this form as the listener is what routes the reply into
                    // onResult.
                    request.setListener(this);
                    NetworkManager.dispatch(request);
                    // The form does not wait for the reply; success or failure appears later
                    // through AppConfig.messageBox.
                    Renren2009.setScreen(AppConfig.mainCanvas);
                } else {
                    /* 没输入日志内容
                     */
                    Alert info = new Alert("\u4fe1\u606f\u63d0\u793a", "\u8bf7\u8f93\u5165\u65e5\u5fd7\u5185\u5bb9", null, AlertType.INFO);
                    info.addCommand(sendCommand);
                    info.setCommandListener(errorReport);
                    // setCurrent with this form as the next displayable brings the form back,
                    // input intact, once the alert is dismissed.
                    Renren2009.display.setCurrent(info, this);
                }
            } else {
                Alert info = new Alert("\u4fe1\u606f\u63d0\u793a", "\u8bf7\u8f93\u5165\u6807\u9898", null, AlertType.INFO);
                info.addCommand(sendCommand);
                info.setCommandListener(errorReport);
                Renren2009.display.setCurrent(info, this);
            }
        } else {
            Renren2009.setScreen(AppConfig.mainCanvas);
        }
    }

    /**
     * Returns true for a reply to either of this form's requests, even when the reply type is not
     * 1 and nothing is done. Returns false for anything else.
     */
    public final boolean onResult( ApiRequest request, int type, String response, Image image ) {
        if (request == this.request) {
            switch (type) {
                case 1:
                    JsonValue result = JsonValue.parse(response);
                    if (result != null && result instanceof JsonObject) {
                        /* 分析当前服务器返回的结果
                         */
                        JsonObject jsonObj = (JsonObject) result;
                        // A true result from checkError is treated as success here; only then is a
                        // BlogList parent refreshed.
                        if (ApiRequestHandler.checkError(jsonObj)) {
                            AppConfig.messageBox.show(MessageBox.MODE_NONE, "\u6dfb\u52a0\u65e5\u5fd7\u6210\u529f^^");
                            if (parentScreen instanceof BlogList) {
                                ((BlogList) parentScreen).onRefresh();
                            }
                        } else {
                            // MODE_OK makes the user confirm the failure message; the success
                            // message uses MODE_NONE.
                            AppConfig.messageBox.show(MessageBox.MODE_OK, "\u6dfb\u52a0\u65e5\u5fd7\u5931\u8d25:(");
                        }
                    }
                    break;
            }
            return true;
        }
        if (request == pendingRequest) {
            switch (type) {
                case 1:
                    JsonValue result = JsonValue.parse(response);
                    if (result != null && result instanceof JsonObject) {
                        try {
                            JsonObject jsonObj = (JsonObject) result;
                            JsonArray arr = jsonObj.getArray("cate_info");
                            if (arr != null) {
                                // An empty "cate_info" returns before anything is changed, so the
                                // arrays keep any earlier values and no popup is added.
                                if (arr.size() > 0) {
                                    JsonObject[] names = new JsonObject[arr.size()];
                                    arr.fill(names);
                                    // One extra slot goes in front for the default category. For
                                    // example, two categories from the server give arrays of
                                    // length 3: index 0 is the default with id 0, and the server's
                                    // entries sit at 1 and 2.
                                    categoryNames = new String[names.length + 1];
                                    categoryIds = new long[names.length + 1];
                                    categoryNames[0] = "\u9ed8\u8ba4\u5206\u7c7b";
                                    categoryIds[0] = 0;
                                    for (int i = 0; i < names.length; i++) {
                                        categoryNames[i + 1] = names[i].getString("cate_name");
                                        categoryIds[i + 1] = names[i].getLong("cate_id");
                                    }
                                } else {
                                    return true;
                                }
                                // Choices are appended in array order so a popup index maps
                                // directly to categoryIds, and then the group itself is added to
                                // the form.
                                for (int i = 0; i < categoryNames.length; i++) {
                                    categoryGroup.append(categoryNames[i], null);
                                }
                                this.append(categoryGroup);
                            }
                        } catch (ApiException e) {
                            // An ApiException thrown part-way leaves the arrays partly filled and
                            // skips appending the group.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            return true;
        }
        return false;
    }
}
