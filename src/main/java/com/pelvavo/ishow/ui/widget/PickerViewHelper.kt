package com.pelvavo.ishow.ui.widget

import androidx.fragment.app.FragmentManager
import com.devilist.recyclerwheelpicker.dialog.WheelPicker
import com.pelvavo.ishow.util.AreaUtil
import com.pelvavo.ishow.util.TimeUtil
import java.util.Calendar

/**
 * Opens the wheel pickers of the profile, publish and crew forms. The listener gets the picked
 * values in column order: gender [男|女], date [yyyy, MM, dd], area [areaId, areaName], height,
 * weight and bust/waist/hip [value].
 */
object PickerViewHelper {

    fun gender(fm: FragmentManager?, tag: String, default: String, listener: WheelPicker.OnPickerListener) {
        show(fm, tag, listOf(listOf("男", "女")), listOf(default), listener)
    }

    /**
     * default is [year, month, day]; "1990", "1" and "01" style parts are all understood. A day past
     * the end of the picked month is brought back to its last day.
     */
    fun date(fm: FragmentManager?, tag: String, default: Array<out String?>, listener: WheelPicker.OnPickerListener) {
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        val years = (thisYear - 100..thisYear + 10).map { it.toString() }
        val months = (1..12).map { String.format("%02d", it) }
        val days = (1..31).map { String.format("%02d", it) }
        val selected = default.map { it?.toIntOrNull()?.let { v -> if (v < 100) String.format("%02d", v) else v.toString() } ?: "" }
        show(fm, tag, listOf(years, months, days), selected, WheelPicker.OnPickerListener { t, result ->
            val lastDay = TimeUtil.getMonthLastDay(result[0].toInt(), result[1].toInt())
            val day = if (result[2].toInt() > lastDay) lastDay.toString() else result[2]
            listener.onPickResult(t, result[0], result[1], day)
        })
    }

    /**
     * The provinces of AreaUtil, with the 6-digit area id (province code + "0000"). default may be an
     * area id ("310000") or a name ("上海", "上海市").
     */
    fun area(fm: FragmentManager?, tag: String, default: String?, listener: WheelPicker.OnPickerListener) {
        val names = AreaUtil.area.map { it[0] }
        val def = default ?: ""
        val index = AreaUtil.area.indexOfFirst {
            (def.length >= 2 && (def.startsWith(it[1]) || it[0].startsWith(def.substring(0, 2))))
        }
        val selected = if (index < 0) "" else names[index]
        show(fm, tag, listOf(names), listOf(selected), WheelPicker.OnPickerListener { t, result ->
            val area = AreaUtil.area[names.indexOf(result[0])]
            listener.onPickResult(t, area[1] + "0000", area[0])
        })
    }

    /**
     * cm
     */
    fun height(fm: FragmentManager?, tag: String, default: String, listener: WheelPicker.OnPickerListener) {
        numbers(fm, tag, 140..220, default, listener)
    }

    /**
     * kg
     */
    fun weight(fm: FragmentManager?, tag: String, default: String, listener: WheelPicker.OnPickerListener) {
        numbers(fm, tag, 30..120, default, listener)
    }

    /**
     * Bust, waist or hip, cm.
     */
    fun bwh(fm: FragmentManager?, tag: String, default: String, listener: WheelPicker.OnPickerListener) {
        numbers(fm, tag, 40..150, default, listener)
    }

    /**
     * A default outside the range (such as "0", not filled in) starts the wheel in the middle.
     */
    private fun numbers(fm: FragmentManager?, tag: String, range: IntRange, default: String, listener: WheelPicker.OnPickerListener) {
        val items = range.map { it.toString() }
        show(fm, tag, listOf(items), listOf(if (items.contains(default)) default else items[items.size / 2]), listener)
    }

    /**
     * One wheel per column; each wheel starts on its selected value, or on its first item when the
     * value is not in it.
     */
    private fun show(fm: FragmentManager?, tag: String, columns: List<List<String>>, selected: List<String>,
                     listener: WheelPicker.OnPickerListener) {
        if (fm == null) {
            return
        }
        val positions = IntArray(columns.size) { i -> columns[i].indexOf(selected.getOrNull(i)).coerceAtLeast(0) }
        val picker = WheelPicker.newInstance(columns, positions)
        picker.setOnPickerListener(listener)
        picker.show(fm, tag)
    }
}
