/*
 * Carries the display text, links, icon and menu settings of one menu tile as plain string
 * properties.
 */
package com.rennero.raymedi.common.forms;

public class TileMenuBean {
	/**
	 * Every property starts as null and stays null until its setter is called; no getter
	 * substitutes a default.
	 */
	private String value = null;
	private String link = null;
	private String product = null;
	private String resource = null;
	private String icon = null;
	private String directLink = null;
	private String id = null;
        private String menuid=null;
        private String submenu=null;
        private String wap=null;
        private String wapSubMenu=null;
        private String target=null;
        private String tabname=null;
         private String menupopup=null;
        private String displaymenu=null;
         
         
	

	/**
	 * Returns the link exactly as set, including any leading slash, unlike getRelativeLink.
	 */
	public String getLink() {
		return link;
	}
	
	/**
	 * Drops a single leading slash, so "/home/list" becomes "home/list" and "home/list" is
	 * returned unchanged; only one slash is removed, so "//x" gives "/x". Throws
	 * NullPointerException if setLink was never called, because link starts as null.
	 */
	public String getRelativeLink() {
		if(link.startsWith("/"))
			return link.substring(1);
		
		return link;
	}

	/**
	 * Stores the value as given with no trimming or slash handling; getRelativeLink adjusts the
	 * slash only when the link is read.
	 */
	public void setLink(String link) {
		this.link = link;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public static void main(String asd[]) {
		
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDirectLink() {
		return directLink;
	}

	public void setDirectLink(String directLink) {
		this.directLink = directLink;
	}

    /**
     * @param wap the wap to set
     */
    public void setWap(String wap) {
        this.wap = wap;
    }
    public String getWap() {
        return wap;
    }



    public void setWapSubMenu(String wapSubMenu) {
        this.wapSubMenu = wapSubMenu;
    }
    public String getWapSubMenu() {
        return wapSubMenu;
    }
    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target; 
    }
    public String getMenuid() {
        return menuid;
    }

    public void setMenuid(String menuid) {
        this.menuid = menuid;
    }

    public String getSubmenu() {
        return submenu;
    }

    public void setSubmenu(String submenu) {
        this.submenu = submenu;
    }
     public String getTabname() {
        return tabname;
    }

    public void setTabname(String tabname) {
        this.tabname = tabname;
    }
     public String getMenupopup() {
        return menupopup;
    }

    public void setMenupopup(String menupopup) {
        this.menupopup = menupopup;
    }
     public String getDisplaymenu() {
        return displaymenu;
    }

    public void setDisplaymenu(String displaymenu) {
        this.displaymenu = displaymenu;
    }
}
