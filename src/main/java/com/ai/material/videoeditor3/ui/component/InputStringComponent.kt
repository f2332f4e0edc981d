/*
 * Shows one string input as a title and a value line, and fills the value either from a date or
 * time dialog or from InputStringActivity, depending on the bean's stringType. The bean arrives
 * through onInputBeanSet, which sets the first value or restores the saved one. Every change goes
 * through the same steps: set value, call onInitialize to copy it into the view, then
 * dispatchInputChangeEvent to notify listeners. Text entry comes back through onActivityResult
 * under sequenceNumber. A value queued with setPendingValue opens the text screen on the next
 * onResume.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.interfaces.AppServices
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.InputStringActivity
import com.yy.bi.videoeditor.utils.TextWrapper
import com.yy.bi.videoeditor.utils.isTitleFile
import com.yy.bi.videoeditor.utils.loadTextList
import logging.Logger
import saveme.Save
import java.util.Calendar
import java.util.Locale

open class InputStringComponent(
  context: Context,
  container: ViewGroup,
) : BaseInputComponent<String>(context, container) {

  @JvmField
  @Save // 数据保存
  var value: String? = null
  /**
   * Text to prefill the text screen on the next onResume; it is cleared once that screen is
   * started.
   */
  private var pendingValue: String? = null

  private var titleView: TextView? = null
  private var valueView: TextView? = null

  /**
   * -1 means no date has been picked yet, so the dialog starts from the current date; after a pick
   * it reopens on the last choice.
   */
  private var selectedYear: Int = -1
  private var selectedMonth: Int = -1
  private var selectedDay: Int = -1
  private var selectedHour: Int = -1
  private var selectedMinute: Int = -1

  override fun initViews() {
    val clickListener = View.OnClickListener {
      pickValue()
    }
    valueView?.setOnClickListener(clickListener)
    titleView?.setOnClickListener(clickListener)
  }

  open fun currentText(): String? {
    // An empty or null value falls back to whatever the value view shows.
    return if (value.isNullOrEmpty()) {
      valueView?.text.toString()
    } else {
      value
    }
  }

  /** Opens the picker or the text screen for this input, as a tap on it does. */
  fun onValueClicked() = pickValue()

  private fun pickValue() {
    // Only "date" and "time" get dialogs; any other type, including null, opens the text screen
    // with the current text.
    when (inputBean.stringType) {
      "date" -> {
        showDatePicker()
      }

      "time" -> {
        showTimePicker()
      }

      else -> {
        val v = currentText()
        openInputActivity(v)
      }
    }
  }

  override fun onInputBeanSet(bean: InputBean) {
    titleView?.text = bean.title
    valueView?.hint = bean.tips

    // 只初始化一次。
    if (value == null) {
      // Title-file beans get a random default from the resource text list; for any bean, a missing
      // dropdown entry throws and is only logged.
      val random = bean.isTitleFile
      if (random) {
        pickRandomName(bean)
      }
      try {
        if (random) {
          value = bean.dropdown[0].name
          onInitialize()
          dispatchInputChangeEvent()
        } else {
          value = bean.dropdown[0].name
          onInitialize()
        }
      } catch (e: Exception) {
        Logger.debug("InputStringComponent", "InputStringComponent initData failed", e)
      }
    } else {
      onInitialize()
      // Restored values are sent to listeners again, so they see the saved text without a new
      // edit.
      dispatchInputChangeEvent() // 保存以后恢复也抛到上面去。
    }
  }

  // 从资源文件的文本列表中随机挑选一条作为默认值
  fun pickRandomName(bean: InputBean) {
    try {
      val names = bean.loadTextList(inputResourcePath)
      if (names.isNotEmpty()) {
        // Gives an index from 0 to size - 1; with 4 names and a random value of 0.73 the product
        // is 2.92, so names[2] is used.
        val index = (Math.random() * names.size).toInt()
        bean.dropdown[0].name = wrapText(bean, names[index])
      }
    } catch (e: Exception) {
      Logger.error("InputStringComponent", "resetBeanNameWithFile fail", e)
    }
  }

  // 多行输入且设置了自动换行长度时，超长文本按该长度换行
  fun wrapText(bean: InputBean, text: String): String {
    // With autoWrapLength 10, a 25-character text is wrapped but an 8-character one is returned
    // unchanged; single-line beans are never wrapped.
    if (bean.multiline == 1 && bean.autoWrapLength > 0 && text.length > bean.autoWrapLength) {
      return TextWrapper.autoWrap(text, bean.autoWrapLength)
    }
    return text
  }

  open fun setPendingValue(text: String?) {
    pendingValue = text
  }

  override fun handleEnabledChange(enabled: Boolean): Boolean {
    if (inputBean.ignoreValid) return true
    if (currentText().isNullOrEmpty()) {
      // The tip is shown only when enabling is attempted; either way an empty value reports false.
      if (enabled) {
        AppServices.getInstance().getToastService().showToast(inputBean.tips)
      }
      return false
    }
    return true
  }

  // 保存恢复也会走到这里。
  override fun onInitialize() {
    setValueText(value)
  }

  open fun setValueText(text: String?) {
    valueView?.text = text
  }

  override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
    val view = inflater.inflate(R.layout.video_editor_3_input_string, container, false)
    titleView = view.findViewById(R.id.title_tv)
    valueView = view.findViewById(R.id.value_et)
    return view
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    // Both request codes are consumed and return true, but only an OK result under sequenceNumber
    // changes the value.
    if (requestCode == sequenceNumber || requestCode == this.requestCode) {
      if (requestCode == sequenceNumber) {
        if (resultCode == Activity.RESULT_OK) {
          value = InputStringActivity.getResultText(data)
          onInitialize()
          dispatchInputChangeEvent()
        }
      }
      return true
    }
    return false
  }

  override fun onResume() {
    super.onResume()
    val text = pendingValue
    if (text != null) {
      // Posted to the root view so the screen is started after resume has finished.
      getRootView().post {
        openInputActivity(text)
        pendingValue = null
      }
    }
  }

  private fun openInputActivity(text: String?) {
    InputStringActivity.start(fragment, inputBean, text, sequenceNumber, macroKey, macroValue, inputResourcePath)
  }

  private fun showDatePicker() {
    val activity = fragment.activity ?: return
    if (selectedYear < 0) {
      val calendar = Calendar.getInstance()
      selectedYear = calendar.get(Calendar.YEAR)
      selectedMonth = calendar.get(Calendar.MONTH)
      selectedDay = calendar.get(Calendar.DAY_OF_MONTH)
    }
    DatePickerDialog(
      activity,
      R.style.VideoEditorTheme_DatePickerDialog,
      { _, year, month, dayOfMonth ->
        selectedYear = year
        selectedMonth = month
        selectedDay = dayOfMonth
        // The dialog month is zero-based, so month index 0 and day 5 are written as "01" and "05"
        // after the year.
        value = String.format(Locale.US, "%02d-%02d-%02d", year, month + 1, dayOfMonth)
        onInitialize()
        dispatchInputChangeEvent()
      },
      selectedYear,
      selectedMonth,
      selectedDay,
    ).show()
  }

  private fun showTimePicker() {
    val activity = fragment.activity ?: return
    if (selectedHour < 0) {
      val calendar = Calendar.getInstance()
      selectedHour = calendar.get(Calendar.HOUR_OF_DAY)
      selectedMinute = calendar.get(Calendar.MINUTE)
    }
    TimePickerDialog(
      activity,
      R.style.VideoEditorTheme_DatePickerDialog,
      { _, hourOfDay, minute ->
        selectedHour = hourOfDay
        selectedMinute = minute
        // Uses the 24-hour clock set below; hour 9 and minute 5 give "09:05".
        value = String.format(Locale.US, "%02d:%02d", hourOfDay, selectedMinute)
        onInitialize()
        dispatchInputChangeEvent()
      },
      selectedHour,
      selectedMinute,
      true,
    ).show()
  }

}
