/*
 * Describes one home tab or menu entry: name, type, label, link, icon name, screen title,
 * notification count, display position and a selection flag. compareTo orders tabs by showOrder,
 * so sorting a list puts lower values first. A static lastMenuId is shared by all instances
 * through its own static accessors.
 */
package net.drarimex.bswh.model;

public class HomeTab implements Comparable {
    private String name;
    private String type;
    private String label;
    /**
     * Starts at 0, so a tab with no notifications needs no setter call.
     */
    private int numNotif = 0;
    private String link;

    private String fontawesomeicon,screenTitle;
    private int showOrder;
    //------Selected--------
    private Boolean isSelected;
    /**
     * Static, so one value is shared by every HomeTab rather than held per tab.
     */
    private static int lastMenuId;

    public String getFontawesomeicon() {
        return fontawesomeicon;
    }

    public String getLabel() {
        return label;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public int getNumNotif() {
        return numNotif;
    }

    public String getScreenTitle() {
        return screenTitle;
    }

    /**
     * Returns the boxed Boolean, which is null until setSelected runs, so unboxing it directly can
     * throw NullPointerException.
     */
    public Boolean getSelected() {
        return isSelected;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public String getType() {
        return type;
    }

    public void setFontawesomeicon(String fontawesomeicon) {
        this.fontawesomeicon = fontawesomeicon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumNotif(int numNotif) {
        this.numNotif = numNotif;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int compareTo(Object other){
        // The sign of the difference gives the order; for example, 2 - 5 = -3 puts the tab with
        // showOrder 2 first. A non-HomeTab argument throws ClassCastException.
        return showOrder - ((HomeTab) other).getShowOrder();
    }

    public static int getLastMenuId() {
        return lastMenuId;
    }

    public static void setLastMenuId(int lastMenuId) {
        HomeTab.lastMenuId = lastMenuId;
    }
}
