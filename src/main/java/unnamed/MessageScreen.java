/*
 * Shows a single private message thread, loading it by messageId and letting the user reply.
 * Results arrive through addPost, which builds a header from the constructor's fields and the
 * participants' names, addMessage for each message, and addReplyPrompt for the reply line. onEnter
 * sends the reply text to senderId, a public field assigned from outside this class.
 */
package unnamed;

public final class MessageScreen extends Screen
{
    public String senderId;
    private String messageId;
    private String title;
    private String userId;
    private String userName;
    private String body;

    public MessageScreen(final String messageId, final String title, final String userId, final String userName, final String body) {
        this.messageId = messageId;
        this.title = title;
        this.userId = userId;
        this.userName = userName;
        this.body = body;
        this.setTitle("站内信");
        super.setOptionsMenu(this, MenuLabels.refreshHomeMenuAlt);
        super.softKeys.setText("站内信");
    }

    @Override
    public final void onRefresh() {
        // Refresh restarts from the first page before reloading the message.
        super.page = 1;
        infoHandler.requestOneMessage(this.messageId);
    }

    @Override
    protected final void onFirstShow() {
        infoHandler.requestOneMessage(this.messageId);
    }

    public final void addPost(final String[] peopleIds, final String[] peopleNames) {
        final FormItem formItem;
        (formItem = new FormItem()).setParticipantItem(this.userId, this.userName, this.title, peopleNames, this.body);
        this.addItem(formItem);
    }

    public final void addMessage(final String pubTime, final String author, final String anchor, final String content) {
        final FormItem formItem;
        (formItem = new FormItem()).setBoxedItem(pubTime, author, anchor, content);
        this.addItem(formItem);
    }

    public final void addReplyPrompt() {
        final FormItem formItem;
        (formItem = new FormItem()).setBlinkText("回复");
        this.addItem(formItem);
    }

    @Override
    protected final void onItemSelected() {
        if (super.itemCount <= 0) {
            return;
        }
        final FormItem formItem;
        // Type 4 reuses the existing input form with its field cleared rather than building a new
        // one.
        if ((formItem = (FormItem)super.items.elementAt(super.selectedIndex)).type == 4) {
            formItem.setLoadingMore(true);
            super.overlay.primaryField.setString("");
            Screen.showForm(super.overlay);
            return;
        }
        // Type 2 opens a fresh reply form whose submission reaches onEnter.
        if (formItem.type == 2) {
            (super.overlay = new InputForm("回复", this)).initTextMode(null, null, 500, 0);
            Screen.showForm(super.overlay);
            return;
        }
        // Any other item opens its author's profile unless the author is the current user.
        if (!formItem.ownerId.equals(AppConfig.currentUserId)) {
            this.showProfile(formItem.ownerId, formItem.ownerName);
        }
    }

    @Override
    public final void onOptionChosen() {
        switch (super.optionsMenu.selectedIndex) {
            case 0: {
                this.onRefresh();
                break;
            }
            case 1: {
                Screen.showDesktop();
                break;
            }
        }
    }

    @Override
    public final void onEnter() {
        infoHandler.sendMessage(this.senderId, this.messageId, super.overlay.primaryField.getString().trim(), "", "");
    }
}
