/*
 * Edits one travel-time entry in a dialog and passes the edited copy to onSave before closing. The
 * fields start from prefillEntry. The time fields open a 24-hour picker whose choice is rounded to
 * the quarter hour, and the date text opens a date picker whose choice is kept in selectedDate. On
 * save, calculateTravelTime turns the two times into hours. Two hours are then deducted for the
 * paid time, unless the entry disables the deduction or the date is a Sunday or a holiday at the
 * start place. onStart sizes the window to 90% of the screen width.
 */
package com.example.trackitall.ui.reisezeiten

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.example.trackitall.R
import com.example.trackitall.util.HolidayChecker

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

import kotlin.math.roundToInt

class TravelTimeDialogFragment(
    private val prefillEntry: TravelTimeEntry? = null,
    private val onSave: (TravelTimeEntry) -> Unit = {}
) : DialogFragment() {

    private lateinit var editFrom: EditText
    private lateinit var editTo: EditText
    private lateinit var editStartTime: EditText
    private lateinit var editEndTime: EditText
    private lateinit var spinnerVehicle: Spinner
    // Stays null until a date is picked; saving then falls back to prefillEntry.date.
    private var selectedDate: LocalDate? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Re-created by the system (rotation, process death), the dialog has neither its entry
        // nor its callback, so it closes.
        if (prefillEntry == null) return View(inflater.context).also { dismiss() }
        val view = inflater.inflate(R.layout.dialog_travel_time_entry, container, false)

        val textDate = view.findViewById<TextView>(R.id.textDate)
        editFrom = view.findViewById(R.id.editFrom)
        editTo = view.findViewById(R.id.editTo)
        editStartTime = view.findViewById(R.id.editStartTime)
        editEndTime = view.findViewById(R.id.editEndTime)
        val buttonSave = view.findViewById<Button>(R.id.buttonSave)
        val buttonCancel = view.findViewById<Button>(R.id.buttonCancel)

        // Pre-fill
        textDate.text = "Datum: ${prefillEntry.date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))}"
        editFrom.setText(prefillEntry.from)
        editTo.setText(prefillEntry.to)
        editStartTime.setText(prefillEntry.startTime)
        editEndTime.setText(prefillEntry.endTime)

        editStartTime.setOnClickListener { showTimePickerDialog(editStartTime) }
        editEndTime.setOnClickListener { showTimePickerDialog(editEndTime) }

        buttonSave.setOnClickListener {
            val startStr = editStartTime.text.toString()
            val endStr = editEndTime.text.toString()

            val duration = calculateTravelTime(startStr, endStr)
            val date = selectedDate ?: prefillEntry.date
            // Same rule as the list: no deduction on a Sunday or a holiday at the start place.
            val place = queryPlaceFromDb(requireContext(), editFrom.text.toString())
            // The place is looked up from the "from" text as it stands when Save is pressed, so
            // editing the start place can change the holiday result.
            val noDeduction = date.dayOfWeek == DayOfWeek.SUNDAY ||
                HolidayChecker.isHoliday(requireContext(), date, place.countryCode, place.admin1Code, place.admin2Code)
            // Example: 5.5 hours on a weekday gives 3.5 paid; 1.5 hours gives 0.0, because the
            // result is floored at zero.
            val paidDuration = if (prefillEntry.abzugDeaktiviert || noDeduction) {
                duration
            } else {
                (duration - 2.0).coerceAtLeast(0.0)
            }

            // copy keeps every field not listed here, such as vehicle and abzugDeaktiviert, from
            // the prefilled entry.
            val updated = prefillEntry.copy(
                from = editFrom.text.toString(),
                to = editTo.text.toString(),
                startTime = startStr,
                endTime = endStr,
                travelTimeHours = duration,
                paidTravelTimeHours = paidDuration,
                date = date // Use the selected date
            )

            onSave(updated)
            dismiss()
        }
        textDate.setOnClickListener {
            val initialDate = prefillEntry.date
            DatePickerDialog(
                requireContext(),
                { _, year, month, dayOfMonth ->
                    val newDate = LocalDate.of(year, month + 1, dayOfMonth)
                    selectedDate = newDate
                    textDate.text = "Datum: ${newDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))}"
                },
                initialDate.year,
                initialDate.monthValue - 1,
                initialDate.dayOfMonth
            ).show()
        }

        buttonCancel.setOnClickListener { dismiss() }

        return view
    }

    private fun calculateTravelTime(start: String, end: String): Double {
        return try {
            // Only the first two parts are used; text that is not a number or has no colon throws
            // and leads to 0.0.
            val (sh, sm) = start.split(":").map { it.toInt() }
            val (eh, em) = end.split(":").map { it.toInt() }

            val startMinutes = sh * 60 + sm
            val endMinutes = eh * 60 + em

            // An end before the start counts as zero minutes rather than running past midnight.
            // Example: 08:10 to 10:20 is 130 minutes, 2.1667 hours; times 4 is 8.67, which rounds
            // to 9, giving 2.25.
            val totalMinutes = (endMinutes - startMinutes).coerceAtLeast(0)
            // Round to nearest 15 minutes (0.25 hours)
            val hours = totalMinutes / 60.0
            (4 * hours).roundToInt() / 4.0
        } catch (e: Exception) {
            0.0
        }
    }

    private fun roundToNearestQuarterHour(time: LocalTime): LocalTime {
        val totalMinutes = time.hour * 60 + time.minute
        // Integer division with +7 rounds to the closest quarter: 08:07 is 487 minutes, and 494/15
        // = 32, giving 480 (08:00). 08:08 gives 495 (08:15).
        val roundedMinutes = ((totalMinutes + 7) / 15) * 15  // +7 für korrektes Runden
        // Rounding can reach 1440 minutes, e.g. 23:53; the modulo turns that into 00:00.
        val hour = (roundedMinutes / 60) % 24
        val minute = roundedMinutes % 60
        return LocalTime.of(hour, minute)
    }

    private fun showTimePickerDialog(target: EditText) {
        // Opens at the time already in the field when it reads as two numbers split by a colon,
        // otherwise at the current time.
        val currentTime = try {
            val parts = target.text.toString().split(":")
            if (parts.size == 2) LocalTime.of(parts[0].toInt(), parts[1].toInt())
            else LocalTime.now()
        } catch (_: Exception) {
            LocalTime.now()
        }

        val timePicker = TimePickerDialog(
            requireContext(),
            { _, hour, minute ->
                val picked = LocalTime.of(hour, minute)
                val rounded = roundToNearestQuarterHour(picked)
                // Writes the zero-padded HH:mm form that calculateTravelTime splits again on save.
                target.setText("%02d:%02d".format(rounded.hour, rounded.minute))
            },
            currentTime.hour,
            currentTime.minute,
            true
        )

        // Runs once the dialog is shown and its buttons exist.
        timePicker.setOnShowListener {
            val white = ContextCompat.getColor(requireContext(), R.color.white)

            timePicker.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(white)
            timePicker.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(white)
        }

        timePicker.show()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Clears the default window background so only the inflated layout draws.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Width is 90% of the screen in pixels, height follows the content.
        val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
