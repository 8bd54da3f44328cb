/*
 * Draws a month as eight equal rows: row 0 is the title, row 1 the weekday initials, and rows 2 to
 * 7 six weeks of seven days. The grid starts on the locale's first day of the week, so days from
 * the months before and after are shown faded. A GestureDetector turns touches into cells through
 * dayAt; a single tap moves the selection and reports it. A double tap is only reported. Marks are
 * asked of the listener for each cell on every draw.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sydato.android.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Month grid: a title, weekday initials and six week rows. Days the listener marks get a dot, the
 * selected day a filled circle. A tap selects a day (also one of a neighbouring month, which the
 * listener may then go to); a double tap is reported separately.
 */
public class CalendarView extends View {

    public interface CalendarViewListener {
        /**
         * The month passed to the listener is the zero-based Calendar.MONTH value.
         */
        void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth);

        void onDayDoubleTap(CalendarView calendarView, int year, int month, int dayOfMonth);

        /**
         * Returning null counts as not marked.
         */
        Boolean isDateMarked(CalendarView calendarView, int year, int month, int dayOfMonth);
    }

    private static final int ROWS = 6;
    /**
     * The title row and the weekday row that sit above the six week rows.
     */
    private static final int HEADER_ROWS = 2;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always kept on the 1st of the shown month; drawing and hit testing both begin from it.
     */
    private final Calendar month = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private final GestureDetector gestureDetector;
    private final String[] weekdays;
    private CalendarViewListener listener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        // DateFormatSymbols returns an array indexed by the Calendar day constants, 1 for Sunday
        // to 7 for Saturday.
        weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        month.set(Calendar.DAY_OF_MONTH, 1);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture; without it the detector would never see the
                // tap that follows.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Null when the touch falls in the title or weekday rows, which is then ignored.
                Calendar day = dayAt(e.getX(), e.getY());
                if (day != null) {
                    selected.setTimeInMillis(day.getTimeInMillis());
                    invalidate();
                    if (listener != null) {
                        listener.onSelectedDayChange(CalendarView.this, day.get(Calendar.YEAR),
                                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Calendar day = dayAt(e.getX(), e.getY());
                if (day != null && listener != null) {
                    listener.onDayDoubleTap(CalendarView.this, day.get(Calendar.YEAR),
                            day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                }
                return true;
            }
        });
    }

    public void setCalendarViewListener(CalendarViewListener listener) {
        this.listener = listener;
        invalidate();
    }

    /**
     * Shows the month of date; with setSelected the date also becomes the selected day. There is
     * no scrolling between months, so animate and forceScroll only redraw.
     */
    public void goTo(Calendar date, boolean animate, boolean setSelected, boolean forceScroll) {
        month.setTimeInMillis(date.getTimeInMillis());
        // Only the month of date is kept; the day is set back to the 1st.
        month.set(Calendar.DAY_OF_MONTH, 1);
        if (setSelected) {
            selected.setTimeInMillis(date.getTimeInMillis());
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) (ROWS + HEADER_ROWS);
        int textColor = getResources().getColor(R.color.picker_text_main);
        // Half of ascent plus descent; subtracting it from a cell's centre puts the text's
        // vertical middle there.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;

        textPaint.setColor(textColor);
        String title = DateUtils.formatDateTime(getContext(), month.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
        canvas.drawText(title, getWidth() / 2f, cellHeight / 2 - textOffset, textPaint);

        int firstDayOfWeek = month.getFirstDayOfWeek();
        for (int column = 0; column < 7; column++) {
            // Maps a column to the symbols' 1 to 7 index. With Monday as first day (2), column 0
            // gives (1 + 0) % 7 + 1 = 2, Monday, and column 6 gives (1 + 6) % 7 + 1 = 1, Sunday.
            String name = weekdays[(firstDayOfWeek - 1 + column) % 7 + 1];
            canvas.drawText(name, cellWidth * (column + 0.5f), cellHeight * 1.5f - textOffset, textPaint);
        }

        Calendar day = firstShownDay();
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < 7; column++) {
                float x = cellWidth * (column + 0.5f);
                float y = cellHeight * (row + HEADER_ROWS + 0.5f);
                boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
                boolean isSelected = sameDay(day, selected);
                if (isSelected) {
                    circlePaint.setColor(getResources().getColor(R.color.picker_bgd_selected));
                    canvas.drawCircle(x, y, radius, circlePaint);
                }
                // setColor also resets the alpha, so the fade below must come after it.
                textPaint.setColor(isSelected ? getResources().getColor(R.color.picker_text_selected) : textColor);
                // Days of other months are drawn at alpha 80 of 255, unless selected.
                textPaint.setAlpha(inMonth || isSelected ? 255 : 80);
                canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), x, y - textOffset, textPaint);
                if (isMarked(day)) {
                    circlePaint.setColor(isSelected ? getResources().getColor(R.color.picker_text_selected)
                            : getResources().getColor(R.color.picker_bgd_selected));
                    // The dot sits below the number, at 0.7 of the circle radius, with a tenth of
                    // the radius as its size.
                    canvas.drawCircle(x, y + radius * 0.7f, radius * 0.1f, circlePaint);
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // Leaves the paint opaque for the title drawn at the start of the next frame.
        textPaint.setAlpha(255);
    }

    private boolean isMarked(Calendar day) {
        if (listener == null) {
            return false;
        }
        Boolean marked = listener.isDateMarked(this, day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        return marked != null && marked;
    }

    private Calendar firstShownDay() {
        Calendar day = (Calendar) month.clone();
        // Days to step back from the 1st to the start of its week. With the 1st on a Wednesday (4)
        // and Monday first (2), (4 - 2 + 7) % 7 = 2, so the grid starts two days before. With the
        // 1st on the first day of the week, the offset is 0.
        int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);
        return day;
    }

    private Calendar dayAt(float x, float y) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) (ROWS + HEADER_ROWS);
        // The two header rows are subtracted, so on an 800-pixel-high view (cells 100 high) a tap
        // at y = 250 is week row 0.
        int row = (int) (y / cellHeight) - HEADER_ROWS;
        int column = (int) (x / cellWidth);
        if (row < 0 || row >= ROWS || column < 0 || column >= 7) {
            return null;
        }
        Calendar day = firstShownDay();
        // Counts cells from the first shown day, so row 1, column 3 is ten days after it.
        day.add(Calendar.DAY_OF_MONTH, row * 7 + column);
        return day;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
