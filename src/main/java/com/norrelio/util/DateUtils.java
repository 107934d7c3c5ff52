/*
 * Turns dates into relative age labels, converts date strings between patterns, and wires a date
 * picker to a text field. The string form of getDateDiff parses through getBirthdayPet and then
 * labels through the Date form. loadDatePicker keeps the field in the DATE_INPUT pattern: it fills
 * in today, parses the field back when clicked to seed the picker, and rewrites the field from the
 * picked parts. All text comes from the application context's resources.
 */
package com.norrelio.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Picks a label from the time elapsed since date. Under one minute gives new, under one whole
     * day gives today, exactly one day gives yesterday, under 720 hours gives a day count, and
     * anything older gives whole 30-day months. For 45 days, diffInHours is 1080, so the months
     * branch runs with mes = 45 / 30 = 1.
     */
    public static String getDateDiff(Date date) {
        Date today = new Date();
        float diffInMin = (today.getTime() - date.getTime()) / 60f / 1000f;
        float diffInHours = diffInMin / 60f;

        // Integer division truncates, so 47 hours counts as 1 day.
        int diffInDays = (int) ((today.getTime() - date.getTime()) / (1000 * 60 * 60 * 24));

        int mes = diffInDays / 30;
        if ((int) (diffInMin) == 0) {
            return NorreLioApplication.getContext().getResources().getString(R.string.newStr);
        } else if (diffInDays == 0) {
            return NorreLioApplication.getContext().getResources().getString(R.string.today);
        } else if (diffInDays == 1) {
            return NorreLioApplication.getContext().getResources().getString(R.string.yesterday);
        } else if (diffInHours < 24 * 30) {
            return NorreLioApplication.getContext().getResources().getString(R.string.diffDays, diffInDays, NorreLioApplication.getContext().getResources().getString(R.string.days));
        } else {
            return NorreLioApplication.getContext().getResources().getString(R.string.diffMonths, mes, NorreLioApplication.getContext().getResources().getString(R.string.months));

        }
    }

    /**
     * An unparsable birthday is treated as now and gives "new". A null or empty one gives null.
     */
    public static String getDateDiff(String birthday, final String format) {
        Date date = getBirthdayPet(birthday, format);
        if (date == null) {
            return null;
        }
        return getDateDiff(date);
    }

    /**
     * Reformats a date string from one pattern to another and returns null for null or empty
     * input. A parse failure does not throw; it returns an error text instead, which
     * loadDatePicker would then show in the field.
     */
    public static String getFormattedBirthdayPet(String fecha, String inputFormat, String outputFormat) {
        if (fecha == null || fecha.equals("")) {
            return null;
        }

        try {
            Log.d("DATEUTILS", "getFormattedBirthdayPet: fecha=" + fecha);
            Log.d("DATEUTILS", "getFormattedBirthdayPet: inputFormat=" + inputFormat);
            Log.d("DATEUTILS", "getFormattedBirthdayPet: outputFormat=" + outputFormat);
            SimpleDateFormat formatterInput = new SimpleDateFormat(inputFormat, Locale.getDefault());
            SimpleDateFormat formatterOutput = new SimpleDateFormat(outputFormat, Locale.getDefault());
            Log.d("DATEUTILS", "getFormattedBirthdayPet: formatterInput=" + formatterInput.toString());
            Log.d("DATEUTILS", "getFormattedBirthdayPet: formatterOutput=" + formatterOutput.toString());
            Date formatted = formatterInput.parse(fecha);
            Log.d("DATEUTILS", "getFormattedBirthdayPet: formatted=" + formatted);
            Log.d("DATEUTILS", "getFormattedBirthdayPet: date result=" + formatterOutput.format(formatted));
            return formatterOutput.format(formatted);

        } catch (ParseException e) {
            e.printStackTrace();
            return "Error en la fecha " + e.getMessage();
        }


    }

    /**
     * Gets the current date and time in the message date format
     *
     * @return current date and time in String format
     */
    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(NorreLioApplication.getContext().getResources().getString(R.string.formatDateMsg), Locale.getDefault());
        Calendar c = Calendar.getInstance();
        return sdf.format(c.getTime());
    }

    /**
     * Parses fecha with inputFormat. On a parse failure it returns the current time rather than
     * null, so callers always get a usable date unless the input is empty.
     */
    private static Date getBirthdayPet(String fecha, String inputFormat) {

        if (fecha == null || fecha.equals("")) {
            return null;
        }

        try {
            Log.d("DATEUTILS", "getFormattedBirthdayPet: fecha=" + fecha);
            Log.d("DATEUTILS", "getFormattedBirthdayPet: inputFormat=" + inputFormat);
            SimpleDateFormat formatterInput = new SimpleDateFormat(inputFormat, Locale.getDefault());
            Log.d("DATEUTILS", "getFormattedBirthdayPet: formatterInput=" + formatterInput.toString());
            Date formatted = formatterInput.parse(fecha);
            Log.d("DATEUTILS", "getFormattedBirthdayPet: formatted=" + formatted);
            return formatterInput.parse(fecha);

        } catch (ParseException e) {
            Log.e("DATEUTILS", "getBirthdayPet: " + e.getMessage());
            return new Date();
        }
    }

    /**
     * month is zero-based, as in Calendar and DatePickerDialog. The hour and minute fields keep
     * the current time, which only matters if the format includes them.
     */
    private static String getStrDatefromParts(int year, int month, int day, String format) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(c.getTime());
    }

    public static void loadDatePicker(final View srcView, final View txtDate, final Activity mActivity) {
        // Today is formatted in DATE_OUTPUT and then converted to DATE_INPUT, the pattern the
        // click handler parses the field with.
        String fecha = new SimpleDateFormat(NorreLioApplication.DATE_OUTPUT, Locale.getDefault()).format(new Date());
        ((TextView) txtDate).setText(getFormattedBirthdayPet(fecha, NorreLioApplication.DATE_OUTPUT, NorreLioApplication.DATE_INPUT));

        srcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();

                // An empty field leaves the picker at today. Text that does not parse, such as the
                // error text from getFormattedBirthdayPet, also falls back to today through
                // getBirthdayPet.
                if (((TextView)txtDate).length() > 0) {
                    calendar.setTime(getBirthdayPet(((TextView) txtDate).getText().toString(), NorreLioApplication.DATE_INPUT));
                    Log.d("DATEUTILS", "onClick: txtDate=" + ((TextView) txtDate).getText().toString());
                    Log.d("DATEUTILS", "onClick: year=" + calendar.get(Calendar.YEAR));
                    Log.d("DATEUTILS", "onClick: month=" + calendar.get(Calendar.MONTH));
                    Log.d("DATEUTILS", "onClick: day=" + calendar.get(Calendar.DATE));

                }
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                DatePickerDialog d = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        ((TextView)txtDate).setText(getFormattedBirthdayPet(getStrDatefromParts(year, month, dayOfMonth, NorreLioApplication.DATE_OUTPUT), NorreLioApplication.DATE_OUTPUT, NorreLioApplication.DATE_INPUT));

                        txtDate.invalidate();

                    }
                }, year, month, day);
                d.show();
            }
        });

    }
}
