/*
 * Shows two side-by-side scrolling lists of integer date values. setLeftDateRange and
 * setRightDateRange fill each list with an inclusive range, ascending for months and descending
 * for years. A shared adapter class maps each row position to a value and back, and renders the
 * value through a month-name formatter or a plain-number formatter. Selecting a value runs a
 * programmatic click, so each list's click listener records the chosen value in a field that the
 * getters read. The range setters must run before selectLeftDate or selectRightDate, which do
 * nothing while a list has no adapter.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;

public class DatesPicker extends LinearLayout {

    public enum DateUsage {
        MONTH,
        YEAR
    }

    private enum DisplayOrder {
        ASCENDING,
        DESCENDING
    }

    public interface DateFormatter {
        String format(Context ctx, int value);
    }

    private static class ListViewHolder {
        TextView txtView;
    }

    /**
     * Year rows show -1 as a hyphen and every other value as its decimal number.
     */
    private DateFormatter mYearFormatter = new DateFormatter() {

        @Override
        public String format(Context ctx, int value) {
            return value == -1 ? "-" : String.valueOf(value);
        }

    };
    private MonthsFormatter mMonthFormatter;

    private class MonthsFormatter implements DateFormatter {

        private ArrayList<String> mMonthsList;

        public MonthsFormatter(Context context) {
            String[] months = context.getResources().getStringArray(R.array.months);
            mMonthsList = new ArrayList<String>(Arrays.asList(months));
        }

        @Override
        public String format(Context ctx, int value) {
            if (value == -1) {
                return "-";
            } else {
                // Month values are 1-based, so value 1 shows the first string of the months array.
                // Values beyond the array length show a hyphen.
                return value <= mMonthsList.size() ? mMonthsList.get(value - 1) : "-";
            }
        }
    }

    private class DateListAdapter extends BaseAdapter {

        private int mStartValue;
        private int mEndValue;
        private DisplayOrder mDisplayOrder;
        private DateFormatter mFormatter;

        public DateListAdapter(Context ctx, int startValue, int endValue, DisplayOrder displayOrder,
                DateFormatter dateFormatter) {
            mStartValue = startValue;
            mEndValue = endValue;
            mDisplayOrder = displayOrder;
            mFormatter = dateFormatter;
        }

        @Override
        public int getCount() {
            // Both bounds are inclusive, so start 1 and end 12 give 12 rows.
            return mEndValue - mStartValue + 1;
        }

        @Override
        public Object getItem(int position) {
            int value;
            // For a descending range from 2000 to 2010, position 0 gives 2010 and position 3 gives
            // 2007.
            if (mDisplayOrder == DisplayOrder.DESCENDING) {
                value = mEndValue - position;
            } else {
                value = mStartValue + position;
            }
            // A value equal to Constants.YEARS_WITH_HYPHEN comes back as -1, so both formatters
            // draw that row as a hyphen. The click listeners then store -1 as the selection.
            return value == Constants.YEARS_WITH_HYPHEN ? -1 : value;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inverts getItem for raw values: in the descending range 2000 to 2010, value 2007 maps
         * back to position 3. Any value outside the range falls back to position 0, the top row.
         */
        public int getItemPosition(int value) {
            if (value <= mEndValue && value >= mStartValue) {
                if (mDisplayOrder != DisplayOrder.DESCENDING) {
                    return value - mStartValue;
                } else {
                    return mEndValue - value;
                }
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder;
            // A recycled row keeps its holder in the view tag, so inflation, centering and
            // coloring happen only when a row is first created.
            if (convertView == null) {
                holder = new ListViewHolder();
                convertView = View.inflate(getContext(),
                        android.R.layout.simple_list_item_single_choice, null);
                holder.txtView = (TextView) convertView.findViewById(android.R.id.text1);
                holder.txtView.setGravity(Gravity.CENTER);
                // item text color is white
                holder.txtView.setTextColor(getResources().getColor(R.color.solid_white));
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            String dateText;
            // setDatePickerRange always passes a formatter, so the plain-number branch only
            // applies to adapters built some other way.
            if (mFormatter != null) {
                dateText = mFormatter.format(getContext(), (Integer) getItem(position));
            } else {
                dateText = String.valueOf(getItem(position));
            }

            holder.txtView.setText(dateText);
            return convertView;
        }
    }

    private ListView mLeftList;
    private ListView mRightList;

    /**
     * These hold the value from the last click on each list. They stay 0 until a range is set or a
     * row is clicked.
     */
    private int mSelectedLeftDate;
    private int mSelectedRightDate;

    public int getSelectedLeftDate() {
        return mSelectedLeftDate;
    }

    public int getSelectedRightDate() {
        return mSelectedRightDate;
    }

    public DatesPicker(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.datespicker_layout, this, true);
        mLeftList = (ListView) findViewById(R.id.leftList);
        mRightList = (ListView) findViewById(R.id.rightList);
        mMonthFormatter = new MonthsFormatter(context);
    }

    public void selectLeftDate(int date) {
        selectDate(mLeftList, date);
    }

    public void selectRightDate(int date) {
        selectDate(mRightList, date);
    }

    private void selectDate(ListView list, int date) {
        DateListAdapter adapter = (DateListAdapter) list.getAdapter();
        // A null adapter means no range has been set on this list yet, so the call is ignored.
        if (adapter != null) {
            int index = adapter.getItemPosition(date);
            // setSelection only scrolls the list. performItemClick is what fires the list's
            // listener and updates the stored selected value.
            list.setSelection(index);
            list.performItemClick(list, index, adapter.getItemId(index));
        }
    }

    private void setDatePickerRange(ListView list, int startValue, int endValue, int selectedDate,
            DateUsage dateUsage, AdapterView.OnItemClickListener listener) {
        DisplayOrder displayOrder;
        // Months count up and years count down, so the newest year is at the top.
        if (dateUsage == DateUsage.MONTH) {
            displayOrder = DisplayOrder.ASCENDING;
        } else {
            displayOrder = DisplayOrder.DESCENDING;
        }
        DateFormatter formatter = (dateUsage == DateUsage.MONTH) ? mMonthFormatter : mYearFormatter;
        DateListAdapter adapter = new DateListAdapter(getContext(), startValue, endValue,
                displayOrder, formatter);
        // The adapter and listener must be in place before selectDate. Otherwise the initial
        // selection would neither be scrolled to nor recorded.
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        selectDate(list, selectedDate);
    }

    public void setLeftDateRange(int startValue, int endValue, int selectedDate, DateUsage usage) {
        setDatePickerRange(mLeftList, startValue, endValue, selectedDate, usage,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // getItemAtPosition goes through the adapter's getItem, so the stored
                        // value is the mapped one, including -1 for the hyphen row.
                        mSelectedLeftDate = (Integer) mLeftList.getItemAtPosition(position);
                    }

                });
    }

    public void setRightDateRange(int startValue, int endValue, int selectedDate, DateUsage usage) {
        setDatePickerRange(mRightList, startValue, endValue, selectedDate, usage,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // This mirrors the left listener for the right list, feeding
                        // getSelectedRightDate.
                        mSelectedRightDate = (Integer) mRightList.getItemAtPosition(position);
                    }

                });
    }
}
