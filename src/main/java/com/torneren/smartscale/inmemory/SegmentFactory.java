/*
 * Groups stored scale measurements that fall between two timestamps into time segments: calendar
 * days, weeks, quarter-month slices, calendar months, one segment per measurement, or one segment
 * for the whole span. getSegmentsList loads every measurement through DBWorker and reverses the
 * list, because the calculate methods expect dates to rise with the index. It then hands the list
 * and one shared output list to the calculate method chosen by the period code. The windowed
 * calculators keep a moving from/to window and close it when a measurement lies past its end. Each
 * new Segment is linked to the last one appended. The finished list is optionally reversed and
 * trimmed.
 */
package com.torneren.smartscale.inmemory;

import android.content.Context;

import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.scalelibrary.MeasureData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class SegmentFactory {

    /**
     * Period codes chosen by the switch in getSegmentsList; DAY, QUARTER and MONTH are also the
     * only codes getPrevSegment can build a seed segment for.
     */
    public static final int DAY = 1;
    public static final int QUARTER = 2;
    public static final int MONTH = 3;
    public static final int WEEK = 4;
    public static final int MEASUREMENTS = 5;
    public static final int SEVEN_DAYS = 6;
    public static final int THIRTY_DAYS = 7;

    /**
     * Passing this as maxSegmentQuantity turns off trimming; any other value, including 0, is
     * treated as a hard cap on the returned list's size.
     */
    public static final int ANY_SEGMENT_QUANTITY = -1;

    /**
     * Returns segments for the chosen period restricted to dateFrom..dateTo inclusive;
     * isSkipSegmentsWithoutData only affects DAY, WEEK, QUARTER and MONTH, the other calculators
     * ignore it.
     */
    public static ArrayList<Segment> getSegmentsList(Context context,
                                                     int maxSegmentQuantity,
                                                     int specificPeriod,
                                                     boolean isAscending,
                                                     boolean isSkipSegmentsWithoutData,
                                                     long dateFrom,
                                                     long dateTo) {
        ArrayList<Segment> listOfSegments = new ArrayList<>();
        DBWorker mDBWorker = new DBWorker(context);
        ArrayList<MeasureData> listMeasureData = mDBWorker.getAllData(SmartScalePreferences.getInstance(context));
        // Every calculator reads this list front to back and only moves its window forward, so it
        // depends on the list being in rising date order after the reverse.
        Collections.reverse(listMeasureData);

        // A period code not listed here matches no case and leaves the result empty.
        switch (specificPeriod) {
            case DAY:
                calculateDay(dateFrom, dateTo, listMeasureData, listOfSegments, isSkipSegmentsWithoutData);
                break;
            case WEEK:
                calculateWeek(dateFrom, dateTo, listMeasureData, listOfSegments, isSkipSegmentsWithoutData);
                break;
            case QUARTER:
                calculateQuarter(dateFrom, dateTo, listMeasureData, listOfSegments, isSkipSegmentsWithoutData);
                break;
            case MONTH:
                calculateMonth(dateFrom, dateTo, listMeasureData, listOfSegments, isSkipSegmentsWithoutData);
                break;
            case MEASUREMENTS:
                calculateMeasurements(dateFrom, dateTo, listMeasureData, listOfSegments);
                break;
            case SEVEN_DAYS:
                calculate7days(dateFrom, dateTo, listMeasureData, listOfSegments);
                break;
            case THIRTY_DAYS:
                calculate30days(dateFrom, dateTo, listMeasureData, listOfSegments);
                break;
        }
        // Calculators append segments as their window advances through time, so reversing puts the
        // latest period first.
        if (isAscending)
            Collections.reverse(listOfSegments);
        // Trimming always removes from the front: with 5 segments and a cap of 3, index 0 is
        // removed twice and the last three remain. That drops the earliest periods when not
        // reversed and the latest when reversed.
        if (maxSegmentQuantity != ANY_SEGMENT_QUANTITY) {
            while (listOfSegments.size() > maxSegmentQuantity)
                listOfSegments.remove(0);
        }
        return listOfSegments;
    }

    /**
     * Calendar-month windows. The first window starts at dateFrom itself, not at the 1st of its
     * month. For example, dateFrom of 10 March 14:00 gives 10 March 14:00 to 31 March 23:59:59,
     * then 1 April 00:00:00 to 30 April 23:59:59.
     */
    private static void calculateMonth(long dateFrom, long dateTo, ArrayList<MeasureData> listMeasureData, ArrayList<Segment> listOfSegments, boolean isSkipSegmentsWithoutData) {
        int lastI = -1;
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(dateFrom);
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(dateFrom);
        // Moves the end to the last day of dateFrom's month, at 23:59:59.
        to.set(to.get(Calendar.YEAR),
                to.get(Calendar.MONTH),
                to.getActualMaximum(Calendar.DAY_OF_MONTH),
                23, 59, 59);
        ArrayList<MeasureData> collectionMonth = new ArrayList<>();
        for (int i = 0; i < listMeasureData.size(); i++) {
            MeasureData data = listMeasureData.get(i);
            // Measurements outside the caller's bounds are passed over and do not move the window
            // or lastI.
            boolean isMatchesToDateBoundaries = data.getDate() >= dateFrom & data.getDate() <= dateTo;
            if (isMatchesToDateBoundaries) {
                boolean isContainsInRange = data.getDate() >= from.getTimeInMillis() & data.getDate() <= to.getTimeInMillis();
                if (isContainsInRange) {
                    collectionMonth.add(data);
                } else if (data.getDate() > to.getTimeInMillis()) {
                    i--;//this is needed to repeat this iteration
                    if (isSkipSegmentsWithoutData) {
                        if (collectionMonth.size() > 0) {
                            Segment prevSegment;
                            if (listOfSegments.size() > 0)
                                prevSegment = listOfSegments.get(listOfSegments.size() - 1);
                            else {
                                // No earlier segment exists, so a seed is built around the
                                // measurement just before this month's batch. If the batch holds
                                // indices 3, 4 and 5 and index 6 closed it, i is now 5 after the
                                // decrement, and 5 - 3 = 2. A negative index yields a null seed.
                                prevSegment = getPrevSegment(listMeasureData, i - collectionMonth.size(), MONTH);
                            }
                            listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionMonth, MONTH, prevSegment));
                        }
                    } else {
                        // Without skipping, the very first segment gets no predecessor, even if
                        // earlier measurements exist.
                        Segment prevSegment = null;
                        if (listOfSegments.size() > 0)
                            prevSegment = listOfSegments.get(listOfSegments.size() - 1);
                        listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionMonth, MONTH, prevSegment));
                    }
                    // A fresh list is needed because the closed Segment was given the old list
                    // object.
                    collectionMonth = new ArrayList<>();
                    if (from.get(Calendar.MONTH) == 12) {
                        from.set(from.get(Calendar.YEAR) + 1, 1, 1, 0, 0, 0);

                    } else {
                        // Month index plus one; with the default lenient Calendar, index 12 rolls
                        // over to January of the next year.
                        from.set(from.get(Calendar.YEAR),
                                from.get(Calendar.MONTH) + 1,
                                1,
                                0, 0, 0);
                    }
                    // The end is derived from the new start, so it always lies in the same month
                    // as from.
                    to.set(from.get(Calendar.YEAR),
                            from.get(Calendar.MONTH),
                            from.getActualMaximum(Calendar.DAY_OF_MONTH),
                            23, 59, 59);
                }
                // Records the last in-bounds index examined, after any decrement, so the final
                // flush can locate the measurement preceding its batch.
                lastI = i;
            }
        }
        // Closes the still-open window after the loop. Without skipping this adds one segment even
        // when nothing matched, so empty input yields a single empty segment starting at dateFrom.
        if (isSkipSegmentsWithoutData) {
            if (collectionMonth.size() > 0) {
                Segment prevSegment;
                if (listOfSegments.size() > 0)
                    prevSegment = listOfSegments.get(listOfSegments.size() - 1);
                else {
                    prevSegment = getPrevSegment(listMeasureData, lastI - collectionMonth.size(), MONTH);
                }
                listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionMonth, MONTH, prevSegment));
            }
        } else {
            Segment prevSegment = null;
            if (listOfSegments.size() > 0)
                prevSegment = listOfSegments.get(listOfSegments.size() - 1);
            listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionMonth, MONTH, prevSegment));
        }
    }

    /**
     * Splits each month into four equal slices of its length. The first window starts on the 1st
     * of dateFrom's month at midnight, so it can begin before dateFrom; measurements earlier than
     * dateFrom are still excluded by the bounds check.
     */
    private static void calculateQuarter(long dateFrom, long dateTo, ArrayList<MeasureData> listMeasureData, ArrayList<Segment> listOfSegments, boolean isSkipSegmentsWithoutData) {
        int lastI = -1;
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(dateFrom);
        from.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1, 0, 0, 0);
        Calendar temp = Calendar.getInstance();
        temp.set(from.get(Calendar.YEAR),
                from.get(Calendar.MONTH),
                from.getActualMaximum(Calendar.DAY_OF_MONTH),
                23, 59, 59);
        Calendar to = Calendar.getInstance();
        // End is one quarter of the month's span after the start. In a 30-day month that is about
        // 7 days 12 hours, so the first slice ends around noon on the 8th.
        to.setTimeInMillis(from.getTimeInMillis() + (temp.getTimeInMillis() - from.getTimeInMillis()) / 4);
        ArrayList<MeasureData> collectionQuoter = new ArrayList<>();
        for (int i = 0; i < listMeasureData.size(); i++) {
            MeasureData data = listMeasureData.get(i);
            boolean isMatchesToDateBoundaries = data.getDate() >= dateFrom & data.getDate() <= dateTo;
            if (isMatchesToDateBoundaries) {
                boolean isContainsInRange = data.getDate() >= from.getTimeInMillis() & data.getDate() <= to.getTimeInMillis();
                if (isContainsInRange) {
                    collectionQuoter.add(data);
                } else if (data.getDate() > to.getTimeInMillis()) {
                    // Re-examines this measurement against the next slice after the current one is
                    // closed, exactly as in calculateMonth.
                    i--;
                    if (isSkipSegmentsWithoutData) {
                        if (collectionQuoter.size() > 0) {
                            Segment prevSegment;
                            if (listOfSegments.size() > 0)
                                prevSegment = listOfSegments.get(listOfSegments.size() - 1);
                            else {
                                prevSegment = getPrevSegment(listMeasureData, i - collectionQuoter.size(), QUARTER);
                            }
                            listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionQuoter, QUARTER, prevSegment));
                        }
                    } else {
                        Segment prevSegment = null;
                        if (listOfSegments.size() > 0)
                            prevSegment = listOfSegments.get(listOfSegments.size() - 1);
                        listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionQuoter, QUARTER, prevSegment));
                    }
                    collectionQuoter = new ArrayList<>();
                    // getDayOfQuoterStart moves the same Calendar object forward in place, and the
                    // end is then computed from that new start. The order of these two calls
                    // cannot be swapped.
                    from = getDayOfQuoterStart(from);
                    to = getDayOfQuoterEnd(from);
                }
                lastI = i;
            }
        }
        // Final flush of the open slice, with the same empty and seed rules as the flush in
        // calculateMonth.
        if (isSkipSegmentsWithoutData) {
            if (collectionQuoter.size() > 0) {
                Segment prevSegment;
                if (listOfSegments.size() > 0)
                    prevSegment = listOfSegments.get(listOfSegments.size() - 1);
                else {
                    prevSegment = getPrevSegment(listMeasureData, lastI - collectionQuoter.size(), QUARTER);
                }
                listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionQuoter, QUARTER, prevSegment));
            }
        } else {
            Segment prevSegment = null;
            if (listOfSegments.size() > 0)
                prevSegment = listOfSegments.get(listOfSegments.size() - 1);
            listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionQuoter, QUARTER, prevSegment));
        }
    }

    /**
     * Advances the given Calendar in place by one quarter of the length of the month it currently
     * lies in, and returns that same object.
     */
    private static Calendar getDayOfQuoterStart(Calendar from) {
        Calendar temp = Calendar.getInstance();
        temp.set(from.get(Calendar.YEAR),
                from.get(Calendar.MONTH),
                1,
                0, 0, 0);
        Calendar temp2 = Calendar.getInstance();
        temp2.set(from.get(Calendar.YEAR),
                from.get(Calendar.MONTH),
                from.getActualMaximum(Calendar.DAY_OF_MONTH),
                23, 59, 59);
        // In a 31-day month a quarter is about 7 days 18 hours. Starting from 1 Jan 00:00, four
        // steps reach about 31 Jan 23:59:59.
        from.setTimeInMillis(from.getTimeInMillis() + (temp2.getTimeInMillis() - temp.getTimeInMillis()) / 4);
        // Landing on the month's last day snaps the start to the 1st of the next month at
        // midnight, as in the 31 Jan example. This keeps the next slices aligned to the new month.
        if (from.get(Calendar.DAY_OF_MONTH) == from.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            if (from.get(Calendar.MONTH) == 12) {
                from.set(from.get(Calendar.YEAR) + 1,
                        1,
                        1,
                        0, 0, 0);
            } else {
                from.set(from.get(Calendar.YEAR),
                        from.get(Calendar.MONTH) + 1,
                        1,
                        0, 0, 0);
            }
        }
        return from;
    }

    /**
     * Returns a new Calendar one quarter-month after from, measured by from's own month, and
     * leaves from itself unchanged.
     */
    private static Calendar getDayOfQuoterEnd(Calendar from) {
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(from.getTimeInMillis());
        Calendar temp = Calendar.getInstance();
        temp.set(to.get(Calendar.YEAR),
                to.get(Calendar.MONTH),
                1,
                0, 0, 0);
        Calendar temp2 = Calendar.getInstance();
        temp2.set(to.get(Calendar.YEAR),
                to.get(Calendar.MONTH),
                to.getActualMaximum(Calendar.DAY_OF_MONTH),
                23, 59, 59);
        to.setTimeInMillis(to.getTimeInMillis() + (temp2.getTimeInMillis() - temp.getTimeInMillis()) / 4);
        return to;
    }

    /**
     * Calendar-day windows. The first window runs from dateFrom itself to 23:59:59 that day; later
     * windows cover whole days. For example, dateFrom of 5 June 08:30 gives 5 June 08:30 to
     * 23:59:59, then 6 June 00:00:00 to 23:59:59.
     */
    private static void calculateDay(long dateFrom, long dateTo, ArrayList<MeasureData> listMeasureData, ArrayList<Segment> listOfSegments, boolean isSkipSegmentsWithoutData) {
        int lastI = -1;
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(dateFrom);
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(dateFrom);
        to.set(to.get(Calendar.YEAR),
                to.get(Calendar.MONTH),
                to.get(Calendar.DAY_OF_MONTH),
                23, 59, 59);
        ArrayList<MeasureData> collectionDay = new ArrayList<>();
        for (int i = 0; i < listMeasureData.size(); i++) {
            MeasureData data = listMeasureData.get(i);
            boolean isMatchesToDateBoundaries = data.getDate() >= dateFrom & data.getDate() <= dateTo;
            if (isMatchesToDateBoundaries) {
                boolean isContainsInRange = data.getDate() >= from.getTimeInMillis() & data.getDate() <= to.getTimeInMillis();
                if (isContainsInRange) {
                    collectionDay.add(data);
                } else if (data.getDate() > to.getTimeInMillis()) {
                    // Repeats this measurement against the following day once the current day is
                    // closed.
                    i--;
                    if (isSkipSegmentsWithoutData) {
                        if (collectionDay.size() > 0) {
                            Segment prevSegment;
                            if (listOfSegments.size() > 0)
                                prevSegment = listOfSegments.get(listOfSegments.size() - 1);
                            else {
                                prevSegment = getPrevSegment(listMeasureData, i - collectionDay.size(), DAY);
                            }
                            listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionDay, DAY, prevSegment));
                        }
                    } else {
                        Segment prevSegment = null;
                        if (listOfSegments.size() > 0)
                            prevSegment = listOfSegments.get(listOfSegments.size() - 1);
                        listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionDay, DAY, prevSegment));
                    }
                    collectionDay = new ArrayList<>();

                    // Both helpers step their own Calendar forward one day, so start and end stay
                    // on the same date as long as they started on one.
                    from = getDayStart(from);
                    to = getDayEnd(to);
                    // The last day's end is clamped to dateTo, so the final segment does not reach
                    // past the caller's bound.
                    if (to.getTimeInMillis() > dateTo)
                        to.setTimeInMillis(dateTo);
                }
                lastI = i;
            }
        }

        // Final flush of the open day, following the same empty and seed rules as the other
        // calculators.
        if (isSkipSegmentsWithoutData) {
            if (collectionDay.size() > 0) {
                Segment prevSegment;
                if (listOfSegments.size() > 0)
                    prevSegment = listOfSegments.get(listOfSegments.size() - 1);
                else {
                    prevSegment = getPrevSegment(listMeasureData, lastI - collectionDay.size(), DAY);
                }
                listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionDay, DAY, prevSegment));
            }
        } else {
            Segment prevSegment = null;
            if (listOfSegments.size() > 0)
                prevSegment = listOfSegments.get(listOfSegments.size() - 1);
            listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionDay, DAY, prevSegment));
        }
    }

    /**
     * Moves from to midnight of the day after its current date, rolling the month at month end.
     * For example, 31 Jan gives d = 1 and month index 0 + 1, so 1 Feb 00:00:00.
     */
    private static Calendar getDayStart(Calendar from) {
        int d = from.get(Calendar.DAY_OF_MONTH);
        int m = from.get(Calendar.MONTH);
        int y = from.get(Calendar.YEAR);
        if (d == from.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            d = 1;
            if (m == 12) {
                m = 1;
                y++;
            } else {
                m++;
            }
        } else {
            d++;
        }
        from.set(y, m, d, 0, 0, 0);
        return from;
    }

    /**
     * Same one-day step as getDayStart, applied to the end boundary and set to 23:59:59.
     */
    private static Calendar getDayEnd(Calendar to) {
        int d = to.get(Calendar.DAY_OF_MONTH);
        int m = to.get(Calendar.MONTH);
        int y = to.get(Calendar.YEAR);
        if (d == to.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            d = 1;
            if (m == 12) {
                m = 1;
                y++;
            } else {
                m++;
            }
        } else {
            d++;
        }
        to.set(y, m, d, 23, 59, 59);
        return to;
    }

    // Builds the segment of the given period that contains the measurement at pos.
    private static Segment getPrevSegment(ArrayList<MeasureData> listMeasureData, int pos, int period) {
        Segment segment = null;
        // A position before the list start, such as when the batch begins at index 0, yields null,
        // so the first segment then has no predecessor.
        if (pos >= 0) {
            Calendar temp = Calendar.getInstance();
            temp.setTimeInMillis(listMeasureData.get(pos).getDate());
            Calendar from = Calendar.getInstance();
            Calendar to = Calendar.getInstance();
            // The seed is built from every stored measurement in that period, not just those
            // between dateFrom and dateTo. Period codes other than the three cases return null.
            switch (period) {
                case DAY:
                    from.set(temp.get(Calendar.YEAR),
                            temp.get(Calendar.MONTH),
                            temp.get(Calendar.DAY_OF_MONTH),
                            0, 0, 0);
                    to.set(temp.get(Calendar.YEAR),
                            temp.get(Calendar.MONTH),
                            temp.get(Calendar.DAY_OF_MONTH),
                            23, 59, 59);
                    ArrayList<MeasureData> collectionDay = new ArrayList<>();
                    for (int i = 0; i < listMeasureData.size(); i++) {
                        MeasureData data = listMeasureData.get(i);
                        boolean isContainsInRange = data.getDate() >= from.getTimeInMillis() & data.getDate() <= to.getTimeInMillis();
                        if (isContainsInRange) {
                            collectionDay.add(data);
                        }
                    }
                    segment = new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionDay, DAY, null);
                    break;
                case QUARTER:
                    // Seed slices use fixed day ranges, 1–7, 8–15, 16–24 and 25 to month end,
                    // rather than the computed quarter lengths used in calculateQuarter.
                    int startDay = 0, endDay = 0;
                    int dayOfMonth = temp.get(Calendar.DAY_OF_MONTH);
                    // For example, a measurement on the 20th falls in the 16–24 range, so the seed
                    // covers the 16th 00:00:00 to the 24th 23:59:59.
                    if (dayOfMonth <= 7) {
                        startDay = 1;
                        endDay = 7;
                    } else if (dayOfMonth <= 15) {
                        startDay = 8;
                        endDay = 15;
                    } else if (dayOfMonth <= 24) {
                        startDay = 16;
                        endDay = 24;
                    } else {
                        startDay = 25;
                        endDay = temp.getActualMaximum(Calendar.DAY_OF_MONTH);
                    }

                    from.set(temp.get(Calendar.YEAR),
                            temp.get(Calendar.MONTH),
                            startDay,
                            0, 0, 0);
                    to.set(temp.get(Calendar.YEAR),
                            temp.get(Calendar.MONTH),
                            endDay,
                            23, 59, 59);
                    ArrayList<MeasureData> collectionQuoter = new ArrayList<>();
                    for (int i = 0; i < listMeasureData.size(); i++) {
                        MeasureData data = listMeasureData.get(i);
                        boolean isContainsInRange = data.getDate() >= from.getTimeInMillis() & data.getDate() <= to.getTimeInMillis();
                        if (isContainsInRange) {
                            collectionQuoter.add(data);
                        }
                    }
                    segment = new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionQuoter, QUARTER, null);
                    break;
                case MONTH:
                    // The seed spans the whole calendar month holding the measurement, from its
                    // first day at midnight to its last day at 23:59:59.
                    from.set(temp.get(Calendar.YEAR),
                            temp.get(Calendar.MONTH),
                            temp.getActualMinimum(Calendar.DAY_OF_MONTH),
                            0, 0, 0);
                    to.set(temp.get(Calendar.YEAR),
                            temp.get(Calendar.MONTH),
                            temp.getActualMaximum(Calendar.DAY_OF_MONTH),
                            23, 59, 59);
                    ArrayList<MeasureData> collectionMonth = new ArrayList<>();
                    for (int i = 0; i < listMeasureData.size(); i++) {
                        MeasureData data = listMeasureData.get(i);
                        boolean isContainsInRange = data.getDate() >= from.getTimeInMillis() & data.getDate() <= to.getTimeInMillis();
                        if (isContainsInRange) {
                            collectionMonth.add(data);
                        }
                    }
                    segment = new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionMonth, MONTH, null);
                    break;
            }
        }
        return segment;
    }

    /**
     * Fixed seven-day windows starting at the beginning of the week that contains dateFrom. The
     * weekly segments and any seed segment use the QUARTER period code.
     */
    private static void calculateWeek(long dateFrom, long dateTo, ArrayList<MeasureData> listMeasureData, ArrayList<Segment> listOfSegments, boolean isSkipSegmentsWithoutData) {
        long weekTime = 1000L * 60 * 60 * 24 * 7;
        int lastI = -1;
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(dateFrom);
        from.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Moves back to the Calendar's locale-dependent first day of the week, so the first window
        // can begin before dateFrom.
        from.set(Calendar.DAY_OF_WEEK, from.getFirstDayOfWeek());
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(dateFrom);
        to.set(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        to.set(Calendar.DAY_OF_WEEK, from.getFirstDayOfWeek());
        // The end is 7 days minus 1 ms after the start, so consecutive windows abut without
        // overlapping. When Monday is the first day, that is Monday 00:00 to Sunday 23:59:59.999.
        to.setTimeInMillis(to.getTimeInMillis() + weekTime - 1);
        ArrayList<MeasureData> collectionWeek = new ArrayList<>();
        for (int i = 0; i < listMeasureData.size(); i++) {
            MeasureData data = listMeasureData.get(i);
            boolean isMatchesToDateBoundaries = data.getDate() >= dateFrom & data.getDate() <= dateTo;
            if (isMatchesToDateBoundaries) {
                boolean isContainsInRange = data.getDate() >= from.getTimeInMillis() & data.getDate() <= to.getTimeInMillis();
                if (isContainsInRange) {
                    collectionWeek.add(data);
                } else if (data.getDate() > to.getTimeInMillis()) {
                    // Re-tests this measurement against the next week after the current one is
                    // closed.
                    i--;
                    if (isSkipSegmentsWithoutData) {
                        if (collectionWeek.size() > 0) {
                            Segment prevSegment;
                            if (listOfSegments.size() > 0)
                                prevSegment = listOfSegments.get(listOfSegments.size() - 1);
                            else {
                                // The seed comes from the quarter-month lookup, so it covers the
                                // day range of the month that holds the preceding measurement.
                                prevSegment = getPrevSegment(listMeasureData, i - collectionWeek.size(), QUARTER);
                            }
                            listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionWeek, QUARTER, prevSegment));
                        }
                    } else {
                        Segment prevSegment = null;
                        if (listOfSegments.size() > 0)
                            prevSegment = listOfSegments.get(listOfSegments.size() - 1);
                        listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionWeek, QUARTER, prevSegment));
                    }
                    collectionWeek = new ArrayList<>();

                    // Both bounds advance by the same fixed millisecond count, keeping the window
                    // exactly one week wide.
                    from.setTimeInMillis(from.getTimeInMillis() + weekTime);
                    to.setTimeInMillis(to.getTimeInMillis() + weekTime);
                }
                lastI = i;
            }
        }

        // Final flush of the open week, with the same empty and seed rules as the other
        // calculators.
        if (isSkipSegmentsWithoutData) {
            if (collectionWeek.size() > 0) {
                Segment prevSegment;
                if (listOfSegments.size() > 0)
                    prevSegment = listOfSegments.get(listOfSegments.size() - 1);
                else {
                    prevSegment = getPrevSegment(listMeasureData, lastI - collectionWeek.size(), QUARTER);
                }
                listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionWeek, QUARTER, prevSegment));
            }
        } else {
            Segment prevSegment = null;
            if (listOfSegments.size() > 0)
                prevSegment = listOfSegments.get(listOfSegments.size() - 1);
            listOfSegments.add(new Segment(from.getTimeInMillis(), to.getTimeInMillis(), collectionWeek, QUARTER, prevSegment));
        }
    }

    /**
     * Adds one zero-length segment per in-bounds measurement, with start and end both equal to
     * that measurement's time, chained to the segment before it.
     */
    private static void calculateMeasurements(long dateFrom, long dateTo, ArrayList<MeasureData> listMeasureData, ArrayList<Segment> listOfSegments) {
        ArrayList<MeasureData> collectionMeasurement = new ArrayList<>();
        for (int i = 0; i < listMeasureData.size(); i++) {
            MeasureData data = listMeasureData.get(i);
            boolean isMatchesToDateBoundaries = data.getDate() >= dateFrom & data.getDate() <= dateTo;
            if (isMatchesToDateBoundaries) {
                collectionMeasurement.add(data);
                Segment prevSegment;
                if (listOfSegments.size() > 0)
                    prevSegment = listOfSegments.get(listOfSegments.size() - 1);
                else {
                    // The first segment's seed is the DAY segment around the stored measurement
                    // directly before it, even if that one lies before dateFrom; index 0 gives i -
                    // 1 = -1 and a null seed.
                    prevSegment = getPrevSegment(listMeasureData, i - 1, DAY);
                }
                listOfSegments.add(new Segment(data.getDate(), data.getDate(), collectionMeasurement, DAY, prevSegment));
            }
        }
    }

    /**
     * Collects every in-bounds measurement into one segment spanning exactly dateFrom..dateTo. The
     * span is whatever the caller passes, and no predecessor is set.
     */
    private static void calculate7days(long dateFrom, long dateTo, ArrayList<MeasureData> listMeasureData, ArrayList<Segment> listOfSegments) {
        ArrayList<MeasureData> collection7days = new ArrayList<>();
        for (int i = 0; i < listMeasureData.size(); i++) {
            MeasureData data = listMeasureData.get(i);
            boolean isMatchesToDateBoundaries = data.getDate() >= dateFrom & data.getDate() <= dateTo;
            if (isMatchesToDateBoundaries) {
                collection7days.add(data);
            }
        }
        // Tagged with the QUARTER period code; an empty range still yields one segment.
        listOfSegments.add(new Segment(dateFrom, dateTo, collection7days, QUARTER, null));
    }

    /**
     * Same single-span grouping as calculate7days, differing only in the period code.
     */
    private static void calculate30days(long dateFrom, long dateTo, ArrayList<MeasureData> listMeasureData, ArrayList<Segment> listOfSegments) {
        ArrayList<MeasureData> collection30days = new ArrayList<>();
        for (int i = 0; i < listMeasureData.size(); i++) {
            MeasureData data = listMeasureData.get(i);
            boolean isMatchesToDateBoundaries = data.getDate() >= dateFrom & data.getDate() <= dateTo;
            if (isMatchesToDateBoundaries) {
                collection30days.add(data);
            }
        }
        // Tagged with the MONTH period code and given no predecessor; an empty range still yields
        // one empty segment.
        listOfSegments.add(new Segment(dateFrom, dateTo, collection30days, MONTH, null));
    }

}
