/*
 * A dialog that shows a time picker with OK and Cancel text buttons, and touching outside it does
 * not close it. OK sends the picked hour and minute as a fragment result under
 * "time_picker_result" and then closes the dialog. Cancel closes it without sending anything.
 */
package com.galsavik.crack.main.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TimePicker
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.galsavik.crack.R
import com.galsavik.crack.utils.viewUtils.RegularTextView

class TimePickerFragment : DialogFragment(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The fragment must be shown as a dialog, because if it is embedded as a plain fragment,
        // dialog is null and the !! throws.
        dialog!!.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.fragment_time_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RegularTextView>(R.id.txtCancelTP).setOnClickListener(this)
        requireView().findViewById<RegularTextView>(R.id.txtOkTP).setOnClickListener(this)
        // This only switches the display to AM/PM. The hour read in onClick is still 0–23.
        requireView().findViewById<TimePicker>(R.id.tp).setIs24HourView(false)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.txtOkTP -> {
                // A listener registered for this key gets the bundle. For example, 2:30 PM arrives
                // as hour 14 and minute 30.
                setFragmentResult(
                    "time_picker_result", bundleOf(
                        "hour" to requireView().findViewById<TimePicker>(R.id.tp).hour,
                        "minute" to requireView().findViewById<TimePicker>(R.id.tp).minute
                    )
                )
                dismiss()
            }
            R.id.txtCancelTP -> {
                dismiss()
            }
        }
    }
}
