package com.rennero.raymedi.webreporter.util;

import java.util.List;

/**
 * One entry of the WebReporter menu tree (MenuServlet).
 */
public class NewMenu {

	private int menuId;
	private String menuName;
	private String menuLink;
	private int parentId;
	/**
	 * Null until setChildMenu is called, so readers must not assume an empty list.
	 */
	private List<NewMenu> childMenu;

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuLink() {
		return menuLink;
	}

	public void setMenuLink(String menuLink) {
		this.menuLink = menuLink;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public List<NewMenu> getChildMenu() {
		return childMenu;
	}

	public void setChildMenu(List<NewMenu> childMenu) {
		this.childMenu = childMenu;
	}
}
