// Stand-in for savvi rangedatepicker's CalendarPickerView (com.savvi.datepicker:rangepicker is not
// served): a scrolling list of month grids between a first (inclusive) and last (exclusive) day.
// A tap selects a day; in RANGE mode a later second tap selects every day from the first to it.
// Today cannot be picked: tapping it calls the today-click listener.
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarPickerView extends ScrollView {
    public enum SelectionMode { SINGLE, RANGE }

    public interface OnTodayClickListener {
        void onTodayClick();
    }

    private final LinearLayout months;
    private Date minDate, maxDate;
    private SimpleDateFormat monthFormat;
    private SelectionMode mode = SelectionMode.SINGLE;
    private final List<Date> selected = new ArrayList<>();
    private final Set<Date> highlighted = new HashSet<>();
    private Typeface titleTypeface;
    private OnTodayClickListener onTodayClick;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        months = new LinearLayout(context);
        months.setOrientation(LinearLayout.VERTICAL);
        addView(months);
    }

    public FluentInitializer init(Date minDate, Date maxDate, SimpleDateFormat monthFormat) {
        if (!minDate.before(maxDate)) throw new IllegalArgumentException("minDate must be before maxDate");
        this.minDate = dayStart(minDate);
        this.maxDate = dayStart(maxDate);
        this.monthFormat = monthFormat;
        selected.clear();
        highlighted.clear();
        rebuild();
        return new FluentInitializer();
    }

    public final class FluentInitializer {
        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            return this;
        }

        public FluentInitializer withHighlightedDate(Date date) {
            highlighted.add(dayStart(date));
            rebuild();
            return this;
        }
    }

    /** The selected days, in order. */
    public List<Date> getSelectedDates() { return new ArrayList<>(selected); }

    public void setOnTodayClick(OnTodayClickListener listener) { onTodayClick = listener; }

    public void setTitleTypeface(Typeface typeface) {
        titleTypeface = typeface;
        rebuild();
    }

    public void scrollToDate(Date date) {
        Calendar month = calendar(minDate);
        Calendar target = calendar(date);
        int index = (target.get(Calendar.YEAR) - month.get(Calendar.YEAR)) * 12
                + target.get(Calendar.MONTH) - month.get(Calendar.MONTH);
        if (index < 0 || index >= months.getChildCount()) return;
        final LinearLayout monthView = (LinearLayout) months.getChildAt(index);
        post(() -> scrollTo(0, monthView.getTop()));
    }

    private void onDayClick(Date day) {
        if (day.equals(dayStart(new Date()))) {
            if (onTodayClick != null) onTodayClick.onTodayClick();
            return;
        }
        if (mode == SelectionMode.RANGE && selected.size() == 1 && day.after(selected.get(0))) {
            Calendar c = calendar(selected.get(0));
            while (c.getTime().before(day)) {
                c.add(Calendar.DAY_OF_MONTH, 1);
                selected.add(c.getTime());
            }
        } else {
            selected.clear();
            selected.add(day);
        }
        rebuild();
    }

    private void rebuild() {
        months.removeAllViews();
        if (minDate == null) return;
        Calendar month = calendar(minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.getTime().before(maxDate)) {
            LinearLayout monthView = new LinearLayout(getContext());
            monthView.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(getContext());
            title.setText(monthFormat.format(month.getTime()));
            title.setTypeface(titleTypeface);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(18f);
            monthView.addView(title);
            Calendar day = (Calendar) month.clone();
            int lead = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
            day.add(Calendar.DAY_OF_MONTH, -lead);
            while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH) || day.before(month)) {
                LinearLayout week = new LinearLayout(getContext());
                for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1))
                    week.addView(cell(day, month), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                monthView.addView(week);
            }
            months.addView(monthView);
            month.add(Calendar.MONTH, 1);
        }
    }

    private TextView cell(Calendar day, Calendar month) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 16, 0, 16);
        if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) return cell;
        final Date date = day.getTime();
        cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        if (highlighted.contains(date)) cell.setTypeface(Typeface.DEFAULT_BOLD);
        if (date.before(minDate) || !date.before(maxDate)) {
            cell.setTextColor(Color.GRAY);
            return cell;
        }
        if (selected.contains(date)) {
            cell.setBackgroundColor(Color.parseColor("#0080ff"));
            cell.setTextColor(Color.WHITE);
        }
        cell.setOnClickListener(v -> onDayClick(date));
        return cell;
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    private static Date dayStart(Date date) {
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
