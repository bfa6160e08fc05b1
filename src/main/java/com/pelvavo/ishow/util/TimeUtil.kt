package com.pelvavo.ishow.util

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 时间工具类
 */
object TimeUtil {

    /**
     * yyyy-MM-dd string to array [yyyy, mm, dd]
     * @param date 包含年月日的字符串
     * @return 年月日字符串数组
     */
    fun dateToArray(date: String?): Array<String> {
        // A null or blank input falls back to today's date, so the result always has the parts of
        // a dash-separated date, e.g. "2020-05-06" gives ["2020", "05", "06"].
        var cal = date
        if (date == null || TextUtils.isEmpty(date.trim())) {
            cal = SimpleDateFormat("yyyy-MM-dd").format(Date())
        }
        return cal!!.split("-").toTypedArray()
    }

    /**
     * 数组转化为 yyyy-MM-dd 字符串
     * @param array 年月日字串数组
     * @return yyyy-MM-dd 字串
     */
    fun arrayToDateString(array: Array<String?>): String {
        val builder = StringBuilder()
        for (i in array.indices) {
            builder.append(array[i] + "-")
        }
        // Drops the trailing dash: ["2020", "5", "6"] gives "2020-5-6". A null element is appended
        // as "null", and an empty array makes this substring call throw.
        return builder.substring(0, builder.length - 1)
    }

    /**
     * 返回在月份数组
     * @return 月份数组
     */
    fun getMonths(): Array<Int?> {
        return arrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12)
    }

    /**
     * 时间毫秒数转化为 mm:ss 字串
     * @param millsecond 毫秒数
     * @return mm:ss 字串
     */
    fun millsecondToMinuteSecond(millsecond: Long): String {
        return "%02d:%02d".format(millsecond / 60000, millsecond / 1000 % 60)
    }

    /**
     *  时间秒数转化为 mm:ss 字串
     *  @param second 秒
     * @return mm:ss 字串
     */
    fun secondToMinuteSecond(second: Float): String {
        // Fractions of a millisecond are dropped.
        return millsecondToMinuteSecond((second * 1000).toLong())
    }

    /**
     * Get the timestmp for saving local filename
     * @param mills millseconds by timeStamp
     * @return string by format yyyyMMddHHmmssSSS
     */
    fun timeForFileName(mills: Long): String {
        return SimpleDateFormat("yyyyMMddHHmmssSSS").format(mills)
    }

    /**
     * format timestamp to time string yyyy-MM-dd HH:mm:ss.SSS
     * @param mills millseconds by timeStamp
     * @return string by format yyyy-MM-dd HH:mm:ss.SSS
     */
    fun timeFormated(mills: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(mills)
    }

    fun formatCrewTime(time: String?): String {
        // Dashes become dots, then a leading zero after a dot is removed: "2020-05-06" gives
        // "2020.5.6".
        return time?.replace("-", ".")
            ?.replace(".0", ".") ?: ""
    }

    /**
     * 获取当前年之前 range 年的年份列表
     * @return 年份列表
     */
    fun getYears(range: Int): ArrayList<Int> {
        val now = SimpleDateFormat("yyyy").format(Date(System.currentTimeMillis()))
        val thisYear = now.toInt()
        // The list covers the range years before this year and leaves out the current year. If
        // this year is Y and range is 3, it holds Y-3, Y-2, Y-1. A range of zero or less gives an
        // empty list.
        val start = thisYear - range
        val t = ArrayList<Int>()
        for (i in 0 until range) {
            t.add(start + i)
        }
        return t
    }

    fun getDays(year: Int, month: Int): ArrayList<Int> {
        val count = getMonthLastDay(year, month)
        val t = ArrayList<Int>()
        for (i in 0 until count) {
            t.add(i + 1)
        }
        return t
    }

    /**
     * 获取当月的 天数
     */
    fun getMonthLastDay(year: Int, month: Int): Int {
        val a = Calendar.getInstance()
        a.set(Calendar.YEAR, year)
        // Month is 1-based here and Calendar is 0-based.
        a.set(Calendar.MONTH, month - 1)
        a.set(Calendar.DATE, 1)//把日期设置为当月第一天
        // roll changes only the day field, so rolling back from day 1 wraps to the last day of the
        // same month, e.g. 29 for February in a leap year.
        a.roll(Calendar.DATE, -1)//日期回滚一天，也就是最后一天
        return a.get(Calendar.DATE)
    }
}
