/*
 * Builds and paints the rows of a scrolling list or form, one of about two dozen layouts such as a
 * text input, a button, a user entry, a message entry or a photo entry. Each setter picks a
 * numeric layout code for the inherited type field. It also prepares what painting needs: lines
 * wrapped or cut to the width left beside the margin (maxCount) and icon (itemSize or thumbSize),
 * and an itemHeight in multiples of the line pitch MainCanvas.scrollStep. draw(), called each
 * frame, switches on that code to a painter that reads the prepared fields. A setter must run
 * before draw(); image layouts recompute itemHeight while painting, so a row's height can change
 * once its picture arrives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FormItem extends ListItem {

    /**
     * Blink deadline in milliseconds for the type 2 input cursor; draw() pushes it 800 ms ahead
     * each time the clock passes it.
     */
    private long blinkTime;
    /**
     * Count shown in brackets after the text: unread-style count for type 22, photo count for type
     * 17; draw() caps it at 99 for type 22 and writes the capped value back.
     */
    public int badgeCount;
    /**
     * Untruncated title kept by setDetailedItem; only the truncated copy in extra is painted.
     */
    public String detail;

    /**
     * Height in pixels that image layouts use to size the row and to place text; set in draw(),
     * not in the setters.
     */
    private int imageHeight;
    /**
     * Set once the first loaded image height has been recorded, so later frames keep that height.
     */
    private boolean imageSized;

    /**
     * Presence flag for type 7; 1 selects the black first status word, any other value the gray
     * second one.
     */
    public int onlineState;
    /**
     * Number of wrapped participant lines; stays 0 unless setParticipantItem set it on this item.
     */
    private int participantLineCount;
    /**
     * Participant list wrapped to the text width; painted below the title lines by paintDetailRow.
     */
    private String[] participantLines;
    /**
     * Label drawn before the time on the second line of a type 14 row.
     */
    public String statusText;
    /**
     * 1 switches album and comment rows to a fixed label and a different text color; 0 keeps the
     * normal text; other values leave the color as it was.
     */
    public int passwordProtected;

    /**
     * Type 2 row sized to the input background image; setting blinkTime to now makes the first
     * paint reset the cursor period.
     */
    public final void setBlinkText(String text) {
        this.type = 2;
        this.blinkTime = System.currentTimeMillis();
        this.content = text;
        this.itemHeight = AppConfig.inputImages[0].getHeight();
    }

    /**
     * Type 4 row of 16 px background tiles. count is width / 16 + 1 so the tiles cover the full
     * width: for width 176 that gives 12 tiles, 192 px, and the extra tile covers any width not a
     * multiple of 16.
     */
    public final void setDotsText(String text) {
        this.content = text;
        this.type = 4;
        this.count = MainCanvas.width / 16 + 1;
        this.itemHeight = AppConfig.moreBgImages[0].getHeight();
    }

    /**
     * Type 10 multi-line text, drawn in gray-blue by paintBlueLines. Wrap width leaves the left
     * margin plus 18 px; height is one scrollStep per line plus 10 px, so 3 lines at a 16 px step
     * give 58 px.
     */
    public final void setWrappedText(String text) {
        this.type = 10;
        this.content = text;
        this.options = ListMenu.wrapText(MainCanvas.font, text,
                MainCanvas.width - this.maxCount - 18, false);
        this.optionCount = this.options.length;
        this.itemHeight = this.optionCount * MainCanvas.scrollStep + 10;
    }

    /**
     * Same wrap as setWrappedText but type 24 with a highlight bar and only 6 px padding, so 3
     * lines at 16 px give 54 px.
     */
    public final void setIndentedText(String text) {
        this.type = 24;
        this.content = text;
        this.options = ListMenu.wrapText(MainCanvas.font, text,
                MainCanvas.width - this.maxCount - 18, false);
        this.optionCount = this.options.length;
        this.itemHeight = this.optionCount * MainCanvas.scrollStep + 6;
    }

    /**
     * Type 5 button row tiled like type 4; the optional image is drawn at the right edge by draw()
     * and may be null.
     */
    public final void setImageText(String text, Image image) {
        this.content = text;
        this.picture = image;
        this.type = 5;
        this.count = MainCanvas.width / 16 + 1;
        this.itemHeight = AppConfig.buttonHeight;
    }

    /**
     * Type 22 row: text with a bracketed count and an optional leading icon, one line high plus 16
     * px.
     */
    public final void setCountedImageText(String text, int badgeCount, Image photo) {
        this.content = text;
        this.badgeCount = badgeCount;
        this.picture = photo;
        this.type = 22;
        this.itemHeight = MainCanvas.scrollStep + 16;
    }

    /**
     * Type 6 profile header: avatar above the name and wrapped status. The height here assumes a
     * thumbSize-high image; draw() replaces it with the real image height once loaded.
     */
    public final void setTitledText(String userId, String name, String status, String imageUrl) {
        this.type = 6;
        this.ownerId = userId;
        this.imageUrl = imageUrl;
        this.ownerName = ListMenu.truncateText(MainCanvas.font, name,
                MainCanvas.width - this.thumbSize - 22);

        // An empty or null status still gets one blank line, so optionCount is at least 1 and the
        // height keeps a line for it.
        if (status == null || status.length() <= 0) {
            this.options = new String[] { "" };
        } else {
            this.options = ListMenu.wrapText(MainCanvas.font, status,
                    MainCanvas.width - this.maxCount - 18, false);
        }

        this.optionCount = this.options.length;
        // For thumbSize 50, step 16 and two status lines: 15 + 50 + 32 = 97 px.
        this.itemHeight = 15 + this.thumbSize + this.optionCount * MainCanvas.scrollStep;
    }

    /**
     * Type 9 block: fields must hold at least four entries. fields[1] to fields[3] become the
     * first three lines unchanged and fields[0] is wrapped after them.
     */
    public final void setHeaderedBody(String[] fields) {
        this.type = 9;

        String[] bodyLines = ListMenu.wrapText(MainCanvas.font, fields[0],
                MainCanvas.width - this.maxCount - 18, false);

        // Three fixed header lines plus the wrapped body; a body wrapping to 2 lines makes 5 lines
        // and a height of 10 + 5 * scrollStep.
        this.options = new String[3 + bodyLines.length];
        this.optionCount = this.options.length;
        this.options[0] = fields[1];
        this.options[1] = fields[2];
        this.options[2] = fields[3];

        // Copies body line i - 3 into slot i, so the body starts right after the three header
        // lines.
        for (int i = 3; i < this.optionCount; i++) {
            this.options[i] = bodyLines[i - 3];
        }

        this.itemHeight = 10 + this.optionCount * MainCanvas.scrollStep;
    }

    /**
     * Type 20 two-line row: name and note beside an avatar, with an icon at the bottom right added
     * by draw(). The name is cut to the width left after margin, avatar and 22 px; height is two
     * lines plus 6 px.
     */
    public final void setLabeledItem(String userId, String name, String note) {
        this.type = 20;
        this.ownerId = userId;
        this.ownerName = ListMenu.truncateText(MainCanvas.font, name,
                MainCanvas.width - this.maxCount - 22 - this.itemSize);
        this.note = note;
        this.itemHeight = (MainCanvas.scrollStep << 1) + 6;
    }

    /**
     * Type 21 two-line row; both texts are cut to the same width so neither runs under the right
     * edge.
     */
    public final void setDualText(String userId, String firstText, String secondText) {
        this.type = 21;
        this.ownerId = userId;
        this.ownerName = ListMenu.truncateText(MainCanvas.font, firstText,
                MainCanvas.width - this.maxCount - 22 - this.itemSize);
        this.content = ListMenu.truncateText(MainCanvas.font, secondText,
                MainCanvas.width - this.maxCount - 22 - this.itemSize);
        this.itemHeight = (MainCanvas.scrollStep << 1) + 6;
    }

    /**
     * Type 7 contact row; draw() appends one of two status words to note depending on onlineState.
     */
    public final void setUserItem(String userId, String name, String note, int onlineState) {
        this.type = 7;
        this.ownerId = userId;
        this.ownerName = ListMenu.truncateText(MainCanvas.font, name,
                MainCanvas.width - this.maxCount - 22 - this.itemSize);
        this.onlineState = onlineState;
        this.note = note;
        this.itemHeight = (MainCanvas.scrollStep << 1) + 6;
    }

    /**
     * Type 11 four-line row: name, title, content and time. readState goes into loadState, where 0
     * makes paintSelectableRow draw the mark image and the darker colors; the title is cut to the
     * width after the avatar only, without the left margin.
     */
    public final void setDetailedItem(String itemId, String userId, String name, String time,
            String content, String title, int readState) {
        this.type = 11;
        this.itemId = itemId;
        this.ownerId = userId;
        this.ownerName = ListMenu.truncateText(MainCanvas.font, name,
                MainCanvas.width - this.maxCount - 22 - this.itemSize);
        this.note = time;
        this.content = ListMenu.truncateText(MainCanvas.font, content,
                MainCanvas.width - this.maxCount - 18);
        this.detail = title;
        this.extra = ListMenu.truncateText(MainCanvas.font, title,
                MainCanvas.width - 22 - this.itemSize);
        this.loadState = readState;
        // Four lines plus 12 px padding, matching the text positions in paintSelectableRow, which
        // end at 6 + 3 * scrollStep plus one line.
        this.itemHeight = (MainCanvas.scrollStep << 2) + 12;
    }

    /**
     * Type 12 row: name and note, wrapped title, then the participant list. participants must not
     * be null; an empty array still yields the fixed label alone.
     */
    public final void setParticipantItem(String userId, String name, String title, String[] participants,
            String note) {
        this.type = 12;
        this.ownerId = userId;
        this.ownerName = ListMenu.truncateText(MainCanvas.font, name,
                MainCanvas.width - this.maxCount - 22 - this.itemSize);
        this.note = note;

        // A missing title still reserves one blank line so the participant lines start at a
        // consistent offset.
        if (title == null || title.length() <= 0) {
            this.options = new String[] { "" };
        } else {
            this.options = ListMenu.wrapText(MainCanvas.font, "\u6807\u9898："
                    + title, MainCanvas.width - this.maxCount - 18, false);
        }

        this.optionCount = this.options.length;
        StringBuffer buffer = new StringBuffer("\u53c2\u4e0e\u4eba\uff1a");

        // Each name is preceded by a space, so the label and names wrap as one space-separated
        // string.
        for (int i = 0; i < participants.length; i++) {
            buffer.append(" " + participants[i]);
        }

        this.participantLines = ListMenu.wrapText(MainCanvas.font, buffer.toString(),
                MainCanvas.width - this.maxCount - 18, false);
        this.participantLineCount = this.participantLines.length;
        // Two header lines plus title and participant lines, with 15 px padding; paintDetailRow
        // starts those lines at 10 + 2 * scrollStep, leaving 5 px below.
        this.itemHeight = 15
                + (this.optionCount + this.participantLineCount + 2) * MainCanvas.scrollStep;
    }

    /**
     * Type 13 message row: name, time, then body lines wrapped to the text column beside the
     * avatar.
     */
    public final void setBoxedItem(String userId, String userName, String body, String time) {
        this.type = 13;
        this.ownerId = userId;
        this.ownerName = ListMenu.truncateText(MainCanvas.font, userName,
                MainCanvas.width - this.maxCount - 22 - this.itemSize);
        this.note = time;

        // A null time becomes empty so the later drawString receives a string rather than null.
        if (this.note == null) {
            this.note = "";
        }

        if (body == null || body.length() <= 0) {
            this.options = new String[] { "" };
        } else {
            this.options = ListMenu.wrapText(MainCanvas.font, body,
                    MainCanvas.width - this.maxCount - 22 - this.itemSize, false);
        }

        this.optionCount = this.options.length;
        this.itemHeight = 8 + (2 + this.optionCount) * MainCanvas.scrollStep;
    }

    /**
     * Type 8 message row; content must not be null because its length is read. A nonzero whisper
     * shortens the name by the width of the suffix that paintPersonRow appends when flags is 1.
     */
    public final void setPersonItem(String itemId, String userId, String name, String content, String note,
            int whisper) {
        this.type = 8;
        this.itemId = itemId;
        this.ownerId = userId;

        if (whisper == 0) {
            this.ownerName = ListMenu.truncateText(MainCanvas.font, name,
                    MainCanvas.width - this.maxCount - 22 - this.itemSize);
        } else {
            this.ownerName = ListMenu.truncateText(MainCanvas.font, name,
                    MainCanvas.width - this.maxCount - 22 - this.itemSize
                            - MainCanvas.font.stringWidth("(悄悄话)"));
        }

        this.note = note;
        this.flags = whisper;
        this.content = content;

        // Body lines use a narrower width than the header, margin on both sides, since
        // paintPersonRow draws them under the avatar column rather than beside it.
        if (content.length() > 0) {
            this.options = ListMenu.wrapText(MainCanvas.font, content,
                    MainCanvas.width - (this.maxCount << 1), false);
        } else {
            this.options = new String[] { "" };
        }

        this.optionCount = this.options.length;
        this.itemHeight = 8 + (2 + this.optionCount) * MainCanvas.scrollStep;
    }

    /**
     * Type 14 three-line row: title, label plus time, and body, each cut to one line;
     * passwordProtected picks the body color.
     */
    public final void setCommentItem(String itemId, String userId, String title, String body, String time,
            String label, int passwordProtected) {
        this.type = 14;
        this.itemId = itemId;
        this.ownerId = userId;
        this.extra = ListMenu.truncateText(MainCanvas.font, title,
                MainCanvas.width - this.maxCount - 18);
        this.content = ListMenu.truncateText(MainCanvas.font, body,
                MainCanvas.width - this.maxCount - 18);
        this.note = time;
        this.statusText = label;
        this.passwordProtected = passwordProtected;
        this.itemHeight = 3 * MainCanvas.scrollStep + 10;
    }

    /**
     * Type 15 row: name, note and optional title lines. participantLineCount is not set here, so
     * it adds lines to the height only when an earlier setParticipantItem on this item set it.
     */
    public final void setTitledBody(String userId, String userName, String title, String note) {
        this.type = 15;
        this.ownerId = userId;
        this.ownerName = ListMenu.truncateText(MainCanvas.font, userName,
                MainCanvas.width - this.maxCount - 22 - this.itemSize);
        this.note = note;

        if (title != null && title.length() > 0) {
            this.options = ListMenu.wrapText(MainCanvas.font, "\u6807\u9898："
                    + title, MainCanvas.width - this.maxCount - 18, false);
        } else {
            this.options = new String[] { "" };
        }

        this.optionCount = this.options.length;
        this.itemHeight = 17
                + (this.optionCount + this.participantLineCount + 2) * MainCanvas.scrollStep;
    }

    /**
     * Type 16 block of wrapped text with no header; null or empty text still gives one blank line,
     * and the row is painted by paintIndentedScrollable.
     */
    public final void setPlainText(String text) {
        this.type = 16;

        if (text == null || text.length() <= 0) {
            this.options = new String[] { "" };
        } else {
            this.options = ListMenu.wrapText(MainCanvas.font, text,
                    MainCanvas.width - this.maxCount - 18, true);
        }

        this.optionCount = this.options.length;
        this.itemHeight = 10 + this.optionCount * MainCanvas.scrollStep;
    }

    /**
     * Type 17 album row. The name is cut short by the width of three digits because draw() appends
     * the count in brackets; a protected album replaces the note with a fixed label before cutting
     * it.
     */
    public final void setRatedItem(String albumId, String albumName, String userId, String userName, int photoCount,
            String note, String imageUrl, int passwordProtected) {
        this.type = 17;
        this.itemId = albumId;
        this.ownerId = userId;
        this.ownerName = userName;
        this.extra = ListMenu.truncateText(MainCanvas.font, albumName, MainCanvas.width - this.thumbSize
                - 22 - MainCanvas.font.stringWidth("999"));
        this.badgeCount = photoCount;

        if (passwordProtected == 1) {
            note = "[\u5bc6\u7801\u4fdd\u62a4]";
        }

        this.note = ListMenu.truncateText(MainCanvas.font, note, MainCanvas.width - this.thumbSize - 22);
        this.imageUrl = imageUrl;
        this.passwordProtected = passwordProtected;
        // Provisional height; draw() replaces it with the image height plus 10 once the thumbnail
        // or placeholder is drawn.
        this.itemHeight = this.thumbSize;
    }

    /**
     * Type 18 photo row: name and comment count beside a thumbnail, height settled in draw() like
     * type 17.
     */
    public final void setCountedItem(String photoId, String photoName, String userId, int commentCount) {
        this.type = 18;
        this.itemId = photoId;
        this.ownerId = userId;
        this.extra = ListMenu.truncateText(MainCanvas.font, photoName, MainCanvas.width - this.thumbSize - 22);
        this.commentCount = commentCount;
        this.itemHeight = this.thumbSize;
    }

    // Paints the row in the layout chosen by its type.
    public final void draw(Graphics g, int startX, int startY) {
        // Unknown type codes paint nothing; several cases also change itemHeight, offset,
        // thumbImage or badgeCount while painting.
        switch (this.type) {
        case 2:
            // The left cap, a run of middle tiles and a right cap make the input box; selected
            // rows use images 3 to 5, others 0 to 2.
            if (this.selected) {
                g.drawImage(AppConfig.inputImages[3], startX, startY, 0);

                // Tile count is (width - caps) / tileWidth + 1. For width 240, caps of 10 px and 8
                // px tiles: 220 / 8 + 1 = 28 tiles ending at x 234, and the right cap drawn
                // afterwards covers the overshoot.
                for (int i = 0; i < (MainCanvas.width - AppConfig.inputImages[3].getWidth() - AppConfig.inputImages[4]
                        .getWidth())
                        / AppConfig.inputImages[5].getWidth() + 1; i++) {
                    g.drawImage(AppConfig.inputImages[5], startX + AppConfig.inputImages[3].getWidth()
                            + i * AppConfig.inputImages[5].getWidth(), startY, 0);
                }

                // Anchored by its right edge at the screen width, so the cap sits flush right
                // whatever its width.
                g.drawImage(AppConfig.inputImages[4], startX + MainCanvas.width, startY, Graphics.RIGHT
                        | Graphics.TOP);
            } else {
                g.drawImage(AppConfig.inputImages[0], startX, startY, 0);

                for (int i = 0; i < (MainCanvas.width - AppConfig.inputImages[0].getWidth() - AppConfig.inputImages[1]
                        .getWidth())
                        / AppConfig.inputImages[2].getWidth() + 1; i++) {
                    g.drawImage(AppConfig.inputImages[2], startX + AppConfig.inputImages[0].getWidth()
                            + i * AppConfig.inputImages[2].getWidth(), startY, 0);
                }

                g.drawImage(AppConfig.inputImages[1], startX + MainCanvas.width, startY, Graphics.RIGHT
                        | Graphics.TOP);
            }

            g.setColor(3421236);

            if (!this.selected) {
                // Text is vertically centered: top = (itemHeight - scrollStep) / 2.
                g.drawString(this.content, startX + this.maxCount * 3, startY + (this.itemHeight - MainCanvas.scrollStep >> 1), 0);
                return;
            }

            // blinking cursor: visible during the first 400 ms of each 800 ms period
            long now = System.currentTimeMillis();

            // After a reset blinkTime is 800 ms ahead, so the bar shows while more than 400 ms
            // remain and hides for the rest; a frame after the deadline starts a new period.
            if (now < this.blinkTime - 400L) {
                g.drawString("|", startX + this.maxCount * 3, startY + (this.itemHeight - MainCanvas.scrollStep >> 1), 0);
            } else if (now > this.blinkTime) {
                this.blinkTime = now + 800L;
            }

            g.drawString("", startX + this.maxCount * 3, startY + (this.itemHeight - MainCanvas.scrollStep >> 1), 0);
            break;
        case 4:
            if (this.selected) {
                // White text on the selected tiles, black on the normal ones; the color applies to
                // the text drawn below.
                g.setColor(16777215);

                for (int i = 0; i < this.count; i++) {
                    g.drawImage(AppConfig.moreBgImages[1], startX + (i << 4), startY, 0);
                }
            } else {
                g.setColor(0);

                for (int i = 0; i < this.count; i++) {
                    g.drawImage(AppConfig.moreBgImages[0], startX + (i << 4), startY, 0);
                }
            }

            // Centers the text horizontally: half of the width left after the text's pixel width.
            int textX = startX + (MainCanvas.width - MainCanvas.font.stringWidth(this.content) >> 1);

            // While loading, a spinner square sits 5 px left of the text, cut from a strip of
            // frames laid side by side.
            if (this.loadingMore) {
                int iconX = textX - 5 - AppConfig.loadingIconHeight;
                int iconY = startY + (this.itemHeight - AppConfig.loadingIconHeight) / 2;
                ImageResource.drawImageClipped(g, AppConfig.loadingImages[1],
                        iconX, iconY, this.offset * AppConfig.loadingIconHeight, 0, AppConfig.loadingIconHeight,
                        AppConfig.loadingIconHeight);

                // offset steps through frames 0 to 11, one per paint, and wraps to 0; the
                // animation speed follows the repaint rate.
                if (this.offset < 11) {
                    this.offset++;
                } else {
                    this.offset = 0;
                }
            }

            g.drawString(this.content, textX, startY + (this.itemHeight - MainCanvas.scrollStep >> 1), 0);
            break;
        case 5:
            if (this.selected) {
                for (int i = 0; i < this.count; i++) {
                    g.drawImage(AppConfig.buttonImages[1], startX + (i << 4), startY, 0);
                }

                g.setColor(16777215);
            } else {
                g.setColor(0);

                for (int i = 0; i < this.count; i++) {
                    g.drawImage(AppConfig.buttonImages[0], startX + (i << 4), startY, 0);
                }
            }

            g.drawString(this.content, startX + (this.maxCount << 1), startY + (this.itemHeight - MainCanvas.scrollStep >> 1), 0);

            if (this.picture != null) {
                g.drawImage(this.picture, startX + MainCanvas.width - 15, startY + (this.itemHeight - this.picture.getHeight() >> 1), Graphics.RIGHT
                        | Graphics.TOP);
            }
            break;
        case 6:
            // The avatar is drawn at its own size above the text; until it loads the default head
            // icon stands in and the row uses thumbSize.
            loadAvatar();

            if (this.thumbImage != null) {
                g.drawImage(this.thumbImage, startX + this.maxCount, startY + 5, 0);

                // Records the loaded image height only once, so the row settles at that height on
                // later frames.
                if (!this.imageSized) {
                    this.imageSized = true;
                    this.imageHeight = this.thumbImage.getHeight();
                }
            } else {
                g.drawImage(AppConfig.headIconImage, startX + this.maxCount, startY + 5, 0);
                this.imageHeight = this.thumbSize;
            }

            // Recomputed every frame so the height follows the image: 15 + imageHeight + one
            // scrollStep per status line.
            this.itemHeight = 15 + this.imageHeight + this.optionCount * MainCanvas.scrollStep;
            g.setColor(0);
            g.drawString(this.ownerName, startX + this.thumbSize + (this.maxCount << 1), startY + 15, 0);

            for (int i = 0; i < this.optionCount; i++) {
                g.drawString(this.options[i], startX + this.maxCount, startY + 10 + this.imageHeight
                        + i * MainCanvas.scrollStep, 0);
            }
            break;
        case 7:
            loadPhotoIfNeeded();

            if (this.selected) {
                drawHighlight(g, startX, startY);
            } else {
                this.drawBar(g, startX, startY);
            }

            // The avatar is vertically centered on the row; the friend icon stands in until a
            // scaled image exists.
            if (this.scaledImage != null) {
                g.drawImage(this.scaledImage, startX + this.maxCount + 2, startY + (this.itemHeight >> 1), Graphics.LEFT
                        | Graphics.VCENTER);
            } else {
                g.drawImage(AppConfig.friendListIcon, startX + this.maxCount + 3, startY + (this.itemHeight >> 1), Graphics.LEFT
                        | Graphics.VCENTER);
            }

            g.setColor(0);
            g.drawString(this.ownerName, startX + this.maxCount + 7 + this.itemSize, startY + 3, 0);

            // Only state 1 gets black text and the first status word; any other value is treated
            // as the second state in gray-blue.
            if (this.onlineState == 1) {
                g.setColor(0);
                g.drawString(this.note + " 在线", startX + this.maxCount + 7 + this.itemSize, startY + 3
                        + MainCanvas.scrollStep, 0);
            } else {
                g.setColor(7305601);
                g.drawString(this.note + " 离线", startX + this.maxCount + 7 + this.itemSize, startY + 3
                        + MainCanvas.scrollStep, 0);
            }
            break;
        case 8:
            this.paintPersonRow(g, startX, startY);
            break;
        case 9:
            this.paintPlainLines(g, startX, startY);
            break;
        case 10:
            this.paintBlueLines(g, startX, startY);
            break;
        case 11:
            this.paintSelectableRow(g, startX, startY);
            break;
        case 12:
            this.paintDetailRow(g, startX, startY);
            break;
        case 13:
            this.paintScrollableRow(g, startX, startY);
            break;
        case 14:
            // Three lines start 4 px below the row top, one scrollStep apart.
            if (this.selected) {
                this.drawHighlight(g, startX, startY);
            } else {
                this.drawBar(g, startX, startY);
            }

            g.setColor(24236);
            g.drawString(this.extra, startX + this.maxCount + 5, startY + 4, 0);
            g.setColor(256724301);
            g.drawString(this.statusText + " " + this.note, startX + this.maxCount + 5, startY + 4
                    + MainCanvas.scrollStep, 0);

            // Body color depends on the protection flag; other values keep the previous note
            // color.
            if (this.passwordProtected == 0) {
                g.setColor(0);
            } else if (this.passwordProtected == 1) {
                g.setColor(5771023);
            }

            g.drawString(this.content, startX + this.maxCount + 4, startY + 4 + 2 * MainCanvas.scrollStep, 0);
            break;
        case 15:
            this.paintHeaderRow(g, startX, startY);
            break;
        case 16:
            this.paintIndentedScrollable(g, startX, startY);
            break;
        case 17:
            // Album thumbnails are narrowed to 50 x 50 the first time they are wider than 50 px;
            // the result replaces thumbImage, so the scaling happens once.
            loadImageUrl();

            if (this.selected) {
                drawHighlight(g, startX, startY);
            } else {
                this.drawBar(g, startX, startY);
            }

            if (this.thumbImage != null) {
                if (this.thumbImage.getWidth() > 50) {
                    this.thumbImage = ImageResource.fitImage(this.thumbImage, 50, 50, true);
                }

                g.drawImage(this.thumbImage, startX + this.maxCount, startY + 5, 0);

                if (!this.imageSized) {
                    this.imageSized = true;
                    this.imageHeight = this.thumbImage.getHeight();

                    // At least two text lines high, so the name and note fit beside a short
                    // thumbnail.
                    if (this.imageHeight < MainCanvas.scrollStep << 1) {
                        this.imageHeight = MainCanvas.scrollStep << 1;
                    }
                }
            } else {
                g.drawImage(AppConfig.photoLoadImage, startX + this.maxCount, startY + 5, 0);
                this.imageHeight = AppConfig.photoLoadImage.getHeight();
            }

            this.itemHeight = this.imageHeight + 10;
            // Centers the two text lines against the image: for imageHeight 50 and step 16, (50 -
            // 32) / 2 = 9 px down.
            int textDy = this.imageHeight - (MainCanvas.scrollStep << 1) >> 1;
            g.setColor(24236);

            // Unprotected albums show the name with the photo count; protected ones show the name
            // alone and a different note color.
            if (this.passwordProtected == 0) {
                g.drawString(this.extra + "(" + this.badgeCount + ")", startX + this.thumbSize + (this.maxCount << 1), startY + textDy, 0);
                g.setColor(256724301);
            } else if (this.passwordProtected == 1) {
                g.drawString(this.extra, startX + this.thumbSize + (this.maxCount << 1), startY + textDy, 0);
                g.setColor(5771023);
            }

            g.drawString(this.note, startX + this.thumbSize + (this.maxCount << 1), startY + textDy + MainCanvas.scrollStep, 0);
            break;
        case 18:
            // Photo rows follow the same sizing as albums, without narrowing the thumbnail.
            loadThumbnail();

            if (this.selected) {
                drawHighlight(g, startX, startY);
            } else {
                this.drawBar(g, startX, startY);
            }

            if (this.thumbImage != null) {
                g.drawImage(this.thumbImage, startX + this.maxCount, startY + 5, 0);

                if (!this.imageSized) {
                    this.imageSized = true;
                    this.imageHeight = this.thumbImage.getHeight();

                    if (this.imageHeight < MainCanvas.scrollStep << 1) {
                        this.imageHeight = MainCanvas.scrollStep << 1;
                    }
                }
            } else {
                g.drawImage(AppConfig.photoLoadImage, startX + this.maxCount, startY + 5, 0);
                this.imageHeight = AppConfig.photoLoadImage.getHeight();
            }

            this.itemHeight = this.imageHeight + 10;
            int countDy = this.imageHeight - (MainCanvas.scrollStep << 1) >> 1;
            g.setColor(24236);
            g.drawString(this.extra, startX + this.thumbSize + (this.maxCount << 1), startY + countDy, 0);
            g.setColor(0);
            g.drawString("评论(" + this.commentCount + ")", startX + this.thumbSize + (this.maxCount << 1), startY
                    + countDy + MainCanvas.scrollStep, 0);
            break;
        case 19:
            loadLargePhoto();

            // Until the large photo is loaded, a loading text is drawn and itemHeight is left
            // unchanged.
            if (this.mainImage == null) {
                g.setColor(0);
                g.drawString("加载照片中...", startX + (this.maxCount << 1), startY + 5, 0);
                return;
            }

            if (!this.imageSized) {
                this.imageSized = true;
                this.imageHeight = this.mainImage.getHeight();
            }

            // The photo is centered horizontally and the row takes its height plus 10 px.
            this.itemHeight = this.imageHeight + 10;
            g.drawImage(this.mainImage, startX + MainCanvas.centerX, startY + 5, Graphics.HCENTER
                    | Graphics.TOP);
            break;
        case 20:
            loadPhotoIfNeeded();

            if (this.selected) {
                drawHighlight(g, startX, startY);
            } else {
                this.drawBar(g, startX, startY);
            }

            if (this.scaledImage != null) {
                g.drawImage(this.scaledImage, startX + this.maxCount + 2, startY + (this.itemHeight >> 1), Graphics.LEFT
                        | Graphics.VCENTER);
            } else {
                g.drawImage(AppConfig.friendListIcon, startX + this.maxCount + 3, startY + (this.itemHeight >> 1), Graphics.LEFT
                        | Graphics.VCENTER);
            }

            g.setColor(0);
            g.drawString(this.ownerName, startX + this.maxCount + 7 + this.itemSize, startY + 3, 0);
            g.drawString(this.note, startX + this.maxCount + 7 + this.itemSize, startY + 3
                    + MainCanvas.scrollStep, 0);
            // The icon is anchored at its bottom right, 15 px from the right edge and 5 px above
            // the row bottom.
            g.drawImage(AppConfig.birthdayIcon, startX + MainCanvas.width - 15, startY + this.itemHeight
                    - 5, Graphics.BOTTOM | Graphics.RIGHT);
            break;
        case 21:
            loadPhotoIfNeeded();

            if (this.selected) {
                drawHighlight(g, startX, startY);
            } else {
                this.drawBar(g, startX, startY);
            }

            if (this.scaledImage != null) {
                g.drawImage(this.scaledImage, startX + this.maxCount + 2, startY + (this.itemHeight >> 1), Graphics.LEFT
                        | Graphics.VCENTER);
            } else {
                g.drawImage(AppConfig.friendListIcon, startX + this.maxCount + 3, startY + (this.itemHeight >> 1), Graphics.LEFT
                        | Graphics.VCENTER);
            }

            g.setColor(0);
            g.drawString(this.ownerName, startX + this.maxCount + 7 + this.itemSize, startY + 3, 0);
            g.drawString(this.content, startX + this.maxCount + 7 + this.itemSize, startY + 3
                    + MainCanvas.scrollStep, 0);
            break;
        case 22:
            if (this.selected) {
                drawHighlight(g, startX, startY);
            } else {
                this.drawBar(g, startX, startY);
            }

            g.setColor(0);
            String display;

            // Counts of 99 and above are stored as 99 and shown with a plus: 150 becomes
            // name(99+), and exactly 99 also shows 99+.
            if (this.badgeCount >= 99) {
                this.badgeCount = 99;
                display = this.content + "(" + this.badgeCount + "+)";
            } else {
                display = this.content + "(" + this.badgeCount + ")";
            }

            // With an icon the text moves 15 px right to make room for it; the icon is vertically
            // centered.
            if (this.picture == null) {
                g.drawString(display, startX + (this.maxCount << 1), startY + (this.itemHeight - MainCanvas.scrollStep >> 1), 0);
            } else {
                g.drawString(display, startX + (this.maxCount << 1) + 15, startY + (this.itemHeight - MainCanvas.scrollStep >> 1), 0);
            }

            if (this.picture != null) {
                g.drawImage(this.picture, startX + (this.maxCount << 1), startY + (this.itemHeight - this.picture.getHeight() >> 1), 0);
            }
            break;
        case 23:
            // Draws the stored picture centered horizontally, 5 px below the row top.
            g.drawImage(this.picture, startX + MainCanvas.centerX, startY + 5, Graphics.HCENTER
                    | Graphics.TOP);
            break;
        case 24:
            this.paintIndentedLines(g, startX, startY);
            break;
        case 32:
            this.paintRatingBar(g, startX, startY);
            break;
        default:
            return;
        }
    }

    /**
     * Type 32 bar: label at the left margin, a slider track of left cap, count 16 px middle tiles
     * and a right cap, and options[0] centered above it.
     */
    private void paintRatingBar(Graphics g, int startX, int startY) {
        Image left = this.selected ? AppConfig.settingImages[0] : AppConfig.settingImages[3];
        Image middle = this.selected ? AppConfig.settingImages[1] : AppConfig.settingImages[4];
        Image right = this.selected ? AppConfig.settingImages[2] : AppConfig.settingImages[5];

        // Selected rows first get tileColumns background tiles, 16 px apart.
        if (this.selected) {
            for (int i = 0; i < AppConfig.tileColumns; i++) {
                g.drawImage(AppConfig.onOffBgImage, startX + i * 16, startY, 0);
            }
        }

        g.setColor(0);

        if (this.content != null) {
            g.drawString(this.content, startX + this.maxCount, startY + (this.itemHeight - MainCanvas.scrollStep >> 1), 0);
        }

        // The track starts at twice the margin and is vertically centered on the row.
        int barX = startX + (this.maxCount << 1);
        int barY = this.itemHeight >> 1;
        g.drawImage(left, barX, startY + barY, Graphics.LEFT | Graphics.VCENTER);
        barX += left.getWidth();

        for (int i = 0; i < this.count; i++) {
            g.drawImage(middle, barX, startY + barY, Graphics.LEFT
                    | Graphics.VCENTER);
            barX += 16;
        }

        // The right cap is anchored at the right margin, independent of how many middle tiles were
        // drawn.
        g.drawImage(right, startX + MainCanvas.width - this.maxCount, startY + barY, Graphics.RIGHT
                | Graphics.VCENTER);

        if (this.options != null && 0 < this.options.length) {
            // Centered on (maxCount + width) / 2, the midpoint between the left margin and the
            // screen edge.
            g.drawString(this.options[0], startX + (this.maxCount + MainCanvas.width >> 1), startY + (this.itemHeight - MainCanvas.scrollStep >> 1), Graphics.HCENTER
                    | Graphics.TOP);
        }
    }

    /**
     * Black lines from the top, 5 px down and one scrollStep apart; used by type 9.
     */
    private void paintPlainLines(Graphics g, int startX, int startY) {
        g.setColor(0);

        for (int i = 0; i < this.optionCount; i++) {
            g.drawString(this.options[i], startX + this.maxCount,
                    startY + 5 + i * MainCanvas.scrollStep, 0);
        }
    }

    /**
     * Same layout as paintPlainLines in gray-blue; used by type 10.
     */
    private void paintBlueLines(Graphics g, int startX, int startY) {
        g.setColor(7305601);

        for (int i = 0; i < this.optionCount; i++) {
            g.drawString(this.options[i], startX + this.maxCount,
                    startY + 5 + i * MainCanvas.scrollStep, 0);
        }
    }

    /**
     * Lines on a highlight or plain bar, 3 px in from the margin and 3 px down; used by type 24.
     */
    private void paintIndentedLines(Graphics g, int startX, int startY) {
        if (this.selected) {
            this.drawHighlight(g, startX, startY);
        } else {
            this.drawBar(g, startX, startY);
        }

        g.setColor(0);

        for (int i = 0; i < this.optionCount; i++) {
            g.drawString(this.options[i], startX + this.maxCount + 3,
                    startY + 3 + i * MainCanvas.scrollStep, 0);
        }
    }

    /**
     * Type 11 painter. Selected rows are filled with a solid color first so gaps between the
     * background tiles are covered.
     */
    private void paintSelectableRow(Graphics g, int startX, int startY) {
        this.loadPhotoIfNeeded();

        if (this.selected) {
            g.setColor(10472181);
            g.fillRect(startX, startY, MainCanvas.width, this.itemHeight);

            for (int i = 0; i < AppConfig.tileColumns; i++) {
                g.drawImage(AppConfig.itemSelectedBgImage, startX + i * 16, startY, 0);
            }
        } else {
            this.drawBar(g, startX, startY);
        }

        if (this.scaledImage != null) {
            g.drawImage(this.scaledImage, startX + this.maxCount + 3, startY + 6, 0);
        } else {
            g.drawImage(AppConfig.friendListIcon, startX + this.maxCount + 3, startY + 6, 0);
        }

        // loadState 0 draws the mark at the row's bottom left and makes the first three lines
        // black; other values gray them.
        if (this.loadState == 0) {
            g.setColor(0);
            g.drawImage(AppConfig.unreadMarkImage, startX, startY + this.itemHeight, Graphics.BOTTOM
                    | Graphics.LEFT);
        } else {
            g.setColor(7305601);
        }

        g.drawString(this.ownerName, startX + this.maxCount + 7 + this.itemSize, startY + 4, 0);
        g.drawString(this.extra, startX + this.maxCount + 7 + this.itemSize, startY + 4
                + MainCanvas.scrollStep, 0);
        // Content starts 2 px closer to the margin than the header text and below the two header
        // lines.
        g.drawString(this.content, startX + this.maxCount + 5, startY + 6 + (MainCanvas.scrollStep << 1), 0);

        // The time line gets its own color depending on loadState.
        if (this.loadState == 0) {
            g.setColor(256724301);
        } else {
            g.setColor(7305601);
        }

        g.drawString(this.note, startX + this.maxCount + 5, startY + 6 + MainCanvas.scrollStep * 3, 0);
    }

    /**
     * Type 12 painter: header beside the avatar, then title lines and participant lines stacked
     * from 10 + 2 * scrollStep.
     */
    private void paintDetailRow(Graphics g, int startX, int startY) {
        this.loadPhotoIfNeeded();

        if (this.selected) {
            drawHighlight(g, startX, startY);
        } else {
            this.drawBar(g, startX, startY);
        }

        if (this.scaledImage != null) {
            g.drawImage(this.scaledImage, startX + this.maxCount + 3, startY + 6, 0);
        } else {
            g.drawImage(AppConfig.friendListIcon, startX + this.maxCount + 3, startY + 6, 0);
        }

        g.setColor(340340);
        g.drawString(this.ownerName, startX + this.maxCount + 7 + this.itemSize, startY + 4, 0);
        g.setColor(0);
        g.drawString(this.note, startX + this.maxCount + 7 + this.itemSize, startY + 4
                + MainCanvas.scrollStep, 0);

        for (int i = 0; i < this.optionCount; i++) {
            g.drawString(this.options[i], startX + this.maxCount + 5,
                    startY + 10 + (MainCanvas.scrollStep << 1) + i * MainCanvas.scrollStep, 0);
        }

        // Participant lines start after all title lines, continuing the same scrollStep spacing.
        for (int i = 0; i < this.participantLineCount; i++) {
            g.drawString(this.participantLines[i], startX + this.maxCount + 5, startY + 10 + (2 + this.optionCount)
                    * MainCanvas.scrollStep + i * MainCanvas.scrollStep, 0);
        }
    }

    /**
     * Type 13 painter; body lines are indented past the avatar column, in line with the header
     * text.
     */
    private void paintScrollableRow(Graphics g, int startX, int startY) {
        this.loadPhotoIfNeeded();

        if (this.selected) {
            drawHighlight(g, startX, startY);
        } else {
            this.drawBar(g, startX, startY);
        }

        if (this.scaledImage != null) {
            g.drawImage(this.scaledImage, startX + this.maxCount + 3, startY + 6, 0);
        } else {
            g.drawImage(AppConfig.friendListIcon, startX + this.maxCount + 3, startY + 6, 0);
        }

        g.setColor(340340);
        g.drawString(this.ownerName, startX + this.maxCount + 7 + this.itemSize, startY + 4, 0);
        g.setColor(0);
        g.drawString(this.note, startX + this.maxCount + 7 + this.itemSize, startY + 4
                + MainCanvas.scrollStep, 0);

        for (int i = 0; i < this.optionCount; i++) {
            // lineY is the top of the line in screen coordinates, since startY is where the row is
            // drawn.
            int lineY = startY + 4 + (MainCanvas.scrollStep << 1) + i * MainCanvas.scrollStep;

            // only lines inside the area above the menu bar are drawn
            if (lineY >= 0 && lineY <= MainCanvas.height - AppConfig.menuBarHeight) {
                g.drawString(this.options[i], startX + this.maxCount + this.itemSize + 7, lineY, 0);
            }
        }
    }

    /**
     * Type 8 painter: header and body, with the body starting under the avatar column.
     */
    private void paintPersonRow(Graphics g, int startX, int startY) {
        if (this.selected) {
            drawHighlight(g, startX, startY);
        } else {
            this.drawBar(g, startX, startY);
        }

        this.loadPhotoIfNeeded();

        if (this.scaledImage != null) {
            g.drawImage(this.scaledImage, startX + this.maxCount + 3, startY + 6, 0);
        } else {
            g.drawImage(AppConfig.friendListIcon, startX + this.maxCount + 3, startY + 6, 0);
        }

        g.setColor(24236);

        // Flag 1 appends the fixed suffix to the name; the name was already cut short to leave
        // room for it.
        if (this.flags == 0) {
            g.drawString(this.ownerName, startX + this.maxCount + 7 + this.itemSize, startY + 4, 0);
        } else if (this.flags == 1) {
            g.drawString(this.ownerName + "(悄悄话)", startX + this.maxCount + 7 + this.itemSize, startY + 4, 0);
        }

        g.setColor(256724301);
        g.drawString(this.note, startX + this.maxCount + 7 + this.itemSize, startY + 4
                + MainCanvas.scrollStep, 0);

        // Flag 1 also draws the body in gray-blue instead of black.
        if (this.flags == 0) {
            g.setColor(0);
        } else if (this.flags == 1) {
            g.setColor(7305601);
        }

        for (int i = 0; i < this.optionCount; i++) {
            int lineY = startY + 4 + (MainCanvas.scrollStep << 1) + i * MainCanvas.scrollStep;

            // Lines above the screen top or below the area above the menu bar are not drawn.
            if (lineY >= 0 && lineY <= MainCanvas.height - AppConfig.menuBarHeight) {
                g.drawString(this.options[i], startX + this.maxCount + 3, lineY, 0);
            }
        }
    }

    /**
     * Type 15 painter; selected background tiles start 2 px above the row top.
     */
    private void paintHeaderRow(Graphics g, int startX, int startY) {
        this.loadPhotoIfNeeded();

        if (this.selected) {
            g.setColor(10472181);
            g.fillRect(startX, startY, MainCanvas.width, this.itemHeight);

            for (int i = 0; i < AppConfig.tileColumns; i++) {
                g.drawImage(AppConfig.itemSelectedBgImage, startX + i * 16, startY - 2, 0);
            }
        } else {
            this.drawBar(g, startX, startY);
        }

        if (this.scaledImage != null) {
            g.drawImage(this.scaledImage, startX + this.maxCount + 3, startY + 6, 0);
        } else {
            g.drawImage(AppConfig.friendListIcon, startX + this.maxCount + 3, startY + 6, 0);
        }

        g.setColor(340340);
        g.drawString(this.ownerName, startX + this.maxCount + 7 + this.itemSize, startY + 4, 0);
        g.setColor(0);
        g.drawString(this.note, startX + this.maxCount + 7 + this.itemSize, startY + 4
                + MainCanvas.scrollStep, 0);

        // Title lines start 10 px below the two header lines.
        for (int i = 0; i < this.optionCount; i++) {
            g.drawString(this.options[i], startX + this.maxCount + 5,
                    startY + 10 + (MainCanvas.scrollStep << 1) + i * MainCanvas.scrollStep, 0);
        }
    }

    private void paintIndentedScrollable(Graphics g, int startX, int startY) {
        g.setColor(0);

        for (int i = 0; i < this.optionCount; i++) {
            int lineY = startY + 5 + i * MainCanvas.scrollStep;

            if (lineY >= 0 && lineY <= MainCanvas.height - AppConfig.menuBarHeight) {
                g.drawString(this.options[i], startX + this.maxCount + 5, lineY, 0);
            }
        }
    }
}
