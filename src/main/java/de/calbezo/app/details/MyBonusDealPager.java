/*
 * Pages through the bonus deals held by ContentDao, creating one bonus deal page per item with the
 * pager's selected text and the item's id as arguments. A selection can arrive as a text id or a
 * numeric id. Both look the deal up and store it as the selected item, and the numeric path also
 * moves to its index. Each selection change is tracked with the deal's id and title.
 */
package de.calbezo.app.details;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.base.Action;
import de.calbezo.core.ui.fragment.DetailPager;

public class MyBonusDealPager extends DetailPager<MyBonusDeal> {

    @Override
    protected void prepareContent() {
        setItems(ContentDao.getBonusDeals());
    }

    @Override
    public void selectText(String text) {
        if (!TextUtils.isEmpty(text)) {
            // The text is parsed as a decimal long id; a non-numeric text makes Long.valueOf throw
            // NumberFormatException.
            setSelectedItem(ContentDao.getBonusDeal(Long.valueOf(text)));
        }
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public long getItemId() {
        // With the "my_bonus_deals" text, the id comes from the selected item, or is 0 when none
        // is selected; otherwise it comes from the item at the selected index.
        if (getSelectedText().equals("my_bonus_deals")) {
            return getSelectedItem() != null ? getSelectedItem().getId() : 0;
        }
        return getItems().get(getSelectedIndex()).getId();
    }

    @Override
    protected int findSelectedIndex() {
        // Linear scan comparing each item's id with getItemId; returns -1 when no item matches.
        for (int i = 0; i < getItems().size(); i++) {
            if (getItems().get(i).getId() == getItemId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected Fragment createPage(int position) {
        return Screen.PAGE_MY_BONUS_DEAL.create().setTextArg(getSelectedText()).setItemId(getItems().get(position).getId());
    }

    @Override
    protected void showPage(int selectedPosition, boolean animate) {

    }

    @Override
    protected void onItemChanged() {

    }

    @Override
    protected void onSelectionChanged() {
        Action.BONUS_DEAL_VIEW.track(MyBonusDeal.formatLabel(getSelectedItem().getId(), getSelectedItem().getTitle()));
    }

    @Override
    public Screen getScreen() {
        return Screen.MY_BONUS_DEAL_DETAILS;
    }

    @Override
    public void selectItemId(long id) {
        setSelectedItem(ContentDao.getBonusDeal(id));
        // An id with no stored deal leaves the current index unchanged.
        if (getSelectedItem() != null) {
            selectIndex(findSelectedIndex());
        }
    }
}
