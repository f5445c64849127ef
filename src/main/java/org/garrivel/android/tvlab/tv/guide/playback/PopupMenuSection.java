/*
 * Holds one popup menu section: an id, a title, the item titles kept as the same list reference
 * that was passed in, and a selected index that may be null and is the only field that can change
 * after construction.
 */
package org.garrivel.android.tvlab.tv.guide.playback;

import java.util.List;

public class PopupMenuSection {
    public PopupMenuSection(int sectionId, String sectionTitle, List<String> itemTitles, Integer selectIndex) {
        this.sectionId = sectionId;
        this.sectionTitle = sectionTitle;
        this.itemTitles = itemTitles;
        this.selectIndex = selectIndex;
    }

    public int getSectionId() {
        return sectionId;
    }
    public String getSectionTitle() {
        return sectionTitle;
    }

    public List<String> getItemTitles() {
        return itemTitles;
    }

    public Integer getSelectIndex() {
        return selectIndex;
    }
    public void setSelectIndex(Integer newSelectIndex) {
        this.selectIndex = newSelectIndex;
    }

    private int sectionId;
    private String sectionTitle;
    private List<String> itemTitles;
    private Integer selectIndex;
}
