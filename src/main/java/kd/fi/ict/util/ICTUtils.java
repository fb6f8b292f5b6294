/*
 * Static helpers for Base64 deserialization, month boundary dates and the book types the module
 * works on. Both month helpers go through dayOf, which cuts the time of day to midnight in the
 * default time zone before the day of month is moved. The book type list comes from the system
 * property named by ACCT_BOOKS_TYPES, and getAcctBooksTypesOrDefaultByConfig falls back to the
 * main book type when that property yields no ids.
 */
package kd.fi.ict.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.fi.ict.accsys.AccSysUtil;

public class ICTUtils {
    /**
     * 模块参数：内部交易使用的账簿类型内码，逗号分隔
     */
    public static final String ACCT_BOOKS_TYPES = "ict.acctbookstypes";

    /**
     * 还原以 Base64 序列化传递的对象，如手工对账的 autoParam
     */
    public static Object fromSerializedString(String serialized) {
        return SerializationUtils.deSerializeFromBase64(serialized);
    }

    /**
     * 日期所在月的第一天，不含时分秒
     */
    public static Date getMonthFirstCurDate(Date date) {
        Calendar calendar = dayOf(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * 日期所在月的最后一天，不含时分秒
     */
    public static Date getMonthLastCurDate(Date date) {
        Calendar calendar = dayOf(date);
        // getActualMaximum follows the month length, so any day in February 2024 gives the 29th.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * Calendar.getInstance uses the default time zone and locale, so midnight is local midnight.
     */
    private static Calendar dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 模块参数配置的账簿类型，未配置时为空
     */
    public static List<Long> getAcctBooksTypesByConfig() {
        List<Long> bookTypes = new ArrayList<>();
        // A missing property becomes one empty token that the blank check skips, giving an empty
        // list; a token that is not a number makes Long.valueOf throw NumberFormatException.
        for (String id : System.getProperty(ACCT_BOOKS_TYPES, "").split(",")) {
            if (!id.trim().isEmpty()) {
                bookTypes.add(Long.valueOf(id.trim()));
            }
        }
        return bookTypes;
    }

    /**
     * 模块参数配置的账簿类型，未配置时为主账簿
     */
    public static List<Long> getAcctBooksTypesOrDefaultByConfig() {
        List<Long> bookTypes = getAcctBooksTypesByConfig();
        // A copy is returned rather than the immutable singleton list, so callers may add to
        // either result.
        return bookTypes.isEmpty() ? new ArrayList<>(Collections.singletonList(getMainBookTypeId())) : bookTypes;
    }

    public static Long getMainBookTypeId() {
        DynamicObject mainBookType = AccSysUtil.getMainBookType();
        // Returns 0 when AccSysUtil finds no main book type.
        return mainBookType == null ? 0L : mainBookType.getLong("id");
    }
}
