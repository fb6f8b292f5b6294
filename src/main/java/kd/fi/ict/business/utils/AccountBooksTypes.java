/*
 * Turns the result of AccSysUtil.getMainBookType into a combo item for selection lists.
 */
package kd.fi.ict.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.fi.ict.accsys.AccSysUtil;

public class AccountBooksTypes {
    /**
     * 主账簿类型作为下拉项：内码为值，名称为标题
     */
    public static ComboItem getDefaultComboItem() {
        DynamicObject mainBookType = AccSysUtil.getMainBookType();
        ComboItem item = new ComboItem();
        // With no main book type the item comes back with neither value nor caption set.
        if (mainBookType != null) {
            item.setValue(mainBookType.getString("id"));
            item.setCaption(new LocaleString(mainBookType.getString("name")));
        }
        return item;
    }
}
