/*
 * Holds one feed or notification entry and paints it as a row of a scrolling list on a MIDP
 * canvas. Each constructor fills the inherited shared fields and ends by calling layout. layout
 * picks the text for the entry's type code, wraps it to the available width and sets the row
 * height. draw uses the same type code to choose a drawing pattern, reading the wrapped lines,
 * icon width and note prepared earlier. layout must run before draw, and again whenever a field
 * that feeds its text changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FeedItem2 extends ListItem
{
	
	public String title;
	public String author;
	public String albumName;
	public String tag;
	/**
	 * Count shown in the upload text built for type 701.
	 */
	public int photoCount;

	
	public FeedItem2(int type,String itemId,String userId,String userName,String title,String author,String extra,String time,String content,String album,String tag,int photoCount,int commentCount,String note,int loadState)
	{
		this.title = "";
		this.author = "";
		this.albumName = "";
		this.tag = "";
		this.type=type;
		this.itemId=itemId;
		this.ownerId=userId;
		// ownerName is replaced only for a non-empty name; a null userName throws
		// NullPointerException here because length() is called on it.
		if(userName.length()>0)
		this.ownerName=ListMenu.truncateText(MainCanvas.font,userName,MainCanvas.width-maxCount-22);
		this.title=title;
		String prefix="来自：";
		// The prefix width is subtracted so the author still fits once draw puts the same prefix
		// before it on the share rows.
		final int w1=MainCanvas.font.stringWidth(prefix);
		if(author.length()>0)
			this.author=ListMenu.truncateText(MainCanvas.font,author,MainCanvas.width-maxCount-22-w1);
		else
			this.author=ListMenu.truncateText(MainCanvas.font,"原作者",MainCanvas.width-maxCount-22-w1);
		this.extra=extra;


		this.time=time;
		this.content=content;
		this.albumName=album;
		this.tag=tag;
		this.photoCount=photoCount;
		this.commentCount=commentCount;
		this.loadState=loadState;
		this.note=note;

		// layout runs last because it reads type, content, extra, albumName and commentCount, all
		// set above.
		layout();
		
	}
	public FeedItem2(int type,String itemId,String userId,String userName,String title,String author,String time,String content,String note,int loadState)
	{
		this.title = "";
		this.author = "";
		this.albumName = "";
		this.tag = "";
		this.type=type;
		this.itemId=itemId;
		this.ownerId=userId;
		// Unlike the first constructor, this width also subtracts itemSize.
		if(userName.length()>0)
		this.ownerName=ListMenu.truncateText(MainCanvas.font,userName,MainCanvas.width-maxCount-22-itemSize);
		this.title=title;
		this.author=author;

		
		this.time=time;
		this.content=content;
		this.loadState=loadState;
		this.note=note;
		layout();
	}
	public FeedItem2(int type,String itemId,String ownerId,String userName,String content,String note,int count,int flags)
	{
		this.title = "";
		this.author = "";
		this.albumName = "";
		this.tag = "";
		this.type=type;
		this.itemId=itemId;
		this.ownerId=ownerId;
		// No empty check here, so ownerName is always overwritten with the truncated name.
		this.ownerName=ListMenu.truncateText(MainCanvas.font,userName,MainCanvas.width-maxCount-18);
		this.content=content;
		this.note=note;
		this.commentCount=count;
		// draw reads flags only for type 91102, to decide how the name is shown.
		this.flags=flags;
		
		layout();
	}
	public final void layout()
	{
		// Types not listed leave options, optionCount and picture as they were.
		switch(type)
		{
		case 1:
		case 32:
			options=ListMenu.wrapText(MainCanvas.font,"在日志："+content+" 中回复我",MainCanvas.width-maxCount-22-itemSize,false);
			optionCount=options.length;
			// Height is the wrapped lines plus two steps for the name and note, plus padding; with
			// 2 lines and scrollStep 20 it is (2+2)*20+16 = 96.
			itemHeight=(2+optionCount)*MainCanvas.scrollStep+16;
			break;
		case 4:
		case 128:
			options=ListMenu.wrapText(MainCanvas.font,"在照片："+content+" 中回复我",MainCanvas.width-maxCount-22-itemSize,false);
			optionCount=options.length;
			itemHeight=(2+optionCount)*MainCanvas.scrollStep+16;
			break;
		case 16:
			options=ListMenu.wrapText(MainCanvas.font,"给你留言了",MainCanvas.width-maxCount-22-itemSize,false);
			optionCount=options.length;
			itemHeight=(2+optionCount)*MainCanvas.scrollStep+16;
			break;
		case 102:
			picture=AppConfig.shareIcon;
			iconWidth=picture.getWidth();
			// Icon rows wrap to the width minus maxCount on each side, which matches the
			// x+maxCount start used in paintLines.
			options=ListMenu.wrapText(MainCanvas.font,"分享日志："+extra,MainCanvas.width-(maxCount<<1),false);
			optionCount=options.length;
			// One step more than the other types leaves room for the author line that draw adds to
			// share rows.
			itemHeight=(3+optionCount)*MainCanvas.scrollStep+16;
			break;
		case 103:
			picture=AppConfig.shareIcon;
			iconWidth=picture.getWidth();
			options=ListMenu.wrapText(MainCanvas.font,"分享照片："+albumName,MainCanvas.width-(maxCount<<1),false);
			optionCount=options.length;
			itemHeight=(3+optionCount)*MainCanvas.scrollStep+16;
			break;
		case 104:
			picture=AppConfig.shareIcon;
			iconWidth=picture.getWidth();
			options=ListMenu.wrapText(MainCanvas.font,"分享相册："+albumName,MainCanvas.width-(maxCount<<1),false);
			optionCount=options.length;
			itemHeight=(3+optionCount)*MainCanvas.scrollStep+16;
			break;
		case 502:
		case 506:
		case 91101:
			picture=AppConfig.statusIcon;
			iconWidth=picture.getWidth();
			// The reply count is baked into the wrapped text, so a new commentCount only shows
			// after layout runs again.
			options=ListMenu.wrapText(MainCanvas.font,content+" 回复数("+commentCount+")",MainCanvas.width-(maxCount<<1),false);
			optionCount=options.length;
			itemHeight=(2+optionCount)*MainCanvas.scrollStep+16;
			break;
		case 512:
			options=ListMenu.wrapText(MainCanvas.font,"给你留言了",MainCanvas.width-maxCount-22-itemSize,false);
			optionCount=options.length;
			itemHeight=(2+optionCount)*MainCanvas.scrollStep+16;
			break;
		case 601:
			picture=AppConfig.icon5Image;
			iconWidth=picture.getWidth();
			options=ListMenu.wrapText(MainCanvas.font,"发表日志："+extra,MainCanvas.width-(maxCount<<1),false);
			optionCount=options.length;
			itemHeight=(2+optionCount)*MainCanvas.scrollStep+16;
			break;
		case 701:
			picture=AppConfig.icon4Image;
			iconWidth=picture.getWidth();
			// The default label is written into albumName itself, so the field keeps it after
			// layout.
			if(albumName.length()==0)
			albumName="手机相册";
			options=ListMenu.wrapText(MainCanvas.font,"上传了("+this.photoCount+")张照片至："+this.albumName,MainCanvas.width-(maxCount<<1),false);
			optionCount=options.length;
			itemHeight=(2+optionCount)*MainCanvas.scrollStep+16;
			break;
		case 65549:
		case 65552:
			options=ListMenu.wrapText(MainCanvas.font,"在状态 "+content+" 中回复了你",MainCanvas.width-maxCount-22-itemSize,false);
			optionCount=options.length;
			itemHeight=(2+optionCount)*MainCanvas.scrollStep+16;
			break;
		case 91102:
			options=ListMenu.wrapText(MainCanvas.font,content,MainCanvas.width-(maxCount<<1),false);
			optionCount=options.length;
			itemHeight=(2+optionCount)*MainCanvas.scrollStep+16;
			break;
		}
	}
	public final void draw(Graphics g,int x,int y)
	{
		if(selected)
			drawHighlight(g,x,y);
		else
			drawBar(g,x,y);
		switch(type)
		{
		case 1:
		case 32:
		case 4:
		case 128:
		case 16:
		case 512:
		case 65549:
		case 65552:
			// The avatar is requested on each draw; until scaledImage is set, a fixed list icon is
			// drawn in its place.
			loadPhotoIfNeeded();
			if(scaledImage!=null)
				g.drawImage(scaledImage,maxCount+x+3,8+2+y,0);
			else
				g.drawImage(AppConfig.friendListIcon,maxCount+x+3,8+2+y,0);
			g.setColor(340340);
			g.drawString(ownerName,maxCount+x+7+itemSize,8+y,0);
			g.setColor(0);
			for(int i=0;i<optionCount;i++)
			{
				// Line i sits i+1 steps below the name, so the note drawn after the loop lands one
				// step below the last line.
				g.drawString(options[i],maxCount+x+itemSize+7,8+y+MainCanvas.scrollStep+MainCanvas.scrollStep*i,0);
			}
			g.setColor(256724301);
			g.drawString(this.note,maxCount+x+7+itemSize,8+y+MainCanvas.scrollStep+MainCanvas.scrollStep*optionCount,0);
			break;
		case 102:
		case 103:
		case 104:
			g.drawImage(picture,x+(maxCount>>1),y+8,0);
			g.setColor(24236);
			g.drawString(ownerName,x+iconWidth+maxCount,y+8,0);
			g.setColor(0);
			paintLines(g,x,y);
			g.setColor(340340);
			// The author goes one step below the last line and the note one step further down;
			// these are the two extra lines that layout counted.
			g.drawString("来自："+this.author,x+maxCount,y+8+MainCanvas.scrollStep+MainCanvas.scrollStep*optionCount,0);
			g.setColor(256724301);
			g.drawString(this.note,x+maxCount,y+8+(MainCanvas.scrollStep<<1)+MainCanvas.scrollStep*optionCount,0);
			break;
		case 502:
		case 506:
		case 91101:
			paintReplyCard(g,x,y);
			break;
		case 601:
			g.drawImage(picture,x+(maxCount>>1),y+8,0);
			g.setColor(24236);
			g.drawString(ownerName,x+iconWidth+maxCount,y+8,0);
			g.setColor(0);
			paintLines(g,x,y);
			g.setColor(256724301);
			g.drawString(this.note,x+maxCount,y+8+MainCanvas.scrollStep+MainCanvas.scrollStep*optionCount,0);
			break;
		case 701:
			g.drawImage(picture,x+(maxCount>>1),y+8,0);
			g.setColor(24236);
			g.drawString(ownerName,x+iconWidth+maxCount,y+8,0);
			g.setColor(0);
			paintLines(g,x,y);
			g.setColor(256724301);
			g.drawString(this.note,x+maxCount,y+8+MainCanvas.scrollStep+MainCanvas.scrollStep*optionCount,0);
			break;
		case 91102:
			g.setColor(24236);
			// Only flags 0 and 1 draw a name. iconWidth is still 0 for this type because layout
			// sets no picture, so the name starts at x+maxCount.
			if(flags==1)
				g.drawString(ownerName+" (悄悄话)",x+iconWidth+maxCount,y+8,0);
			else if(flags==0)
				g.drawString(ownerName,x+iconWidth+maxCount,y+8,0);
			g.setColor(0);
			paintLines(g,x,y);
			g.setColor(256724301);
			g.drawString(this.note,x+maxCount,y+8+MainCanvas.scrollStep+MainCanvas.scrollStep*optionCount,0);
			break;
		}

	}
	private void paintReplyCard(Graphics g,int x,int y)
	{
		g.drawImage(picture,x+(maxCount>>1),y+8,0);
		g.setColor(24236);
		g.drawString(ownerName,x+iconWidth+maxCount,y+8,0);
		g.setColor(0);
		paintLines(g,x,y);
		g.setColor(256724301);
		g.drawString(this.note,x+maxCount,y+8+MainCanvas.scrollStep+MainCanvas.scrollStep*optionCount,0);
	}
	//只绘制落在屏幕内的行
	private void paintLines(Graphics g,int x,int y)
	{
		for(int i=0;i<optionCount;i++)
		{
			int k=y+8+MainCanvas.scrollStep+MainCanvas.scrollStep*i;
			// MIDP treats anchor 0 as top-left, so k is the top of the line; a line that starts
			// just above the bottom edge is still drawn.
			if(k>=0&&k<=MainCanvas.height)
			g.drawString(options[i],x+maxCount,k,0);
		}
	}
	/**
	 * Taken from picture in layout; it stays 0 for types that set no icon.
	 */
	private int iconWidth;
}
