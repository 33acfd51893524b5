/*
 * Shows one user's profile details as a single headered item. The title is the own-info form when
 * userId is empty or matches the logged-in user. Null details show a could-not-load message
 * instead, and the first option returns to the desktop.
 */
package unnamed;

// 个人信息screen
public final class PersonalInfoScreen extends Screen
{
	public PersonalInfoScreen(String userId, String userName, String[] details)
	{
		FormItem item;
		
		setOptionsMenu(this, MenuLabels.homeOnlyMenuAlt5);
		
		softKeys.setText("个人信息");
		
		if (userId.equals("") || userId.equals(AppConfig.currentUserId)) {
			setTitle("我的个人信息");
		} else {
			setTitle(userName + " 的个人信息");
		}
		
		item = new FormItem();
		
		if (details == null) {
			item.setWrappedText("无法获取个人资料");
			addItem(item);
			return;
		}
		
		item.setHeaderedBody(details);
		addItem(item);
	}
	
	public final void onRefresh() {}
	
	public final void onOptionChosen()
	{
		switch (optionsMenu.selectedIndex)
		{
		case 0:
			Screen.showDesktop();
			break;
		}
	}
}
