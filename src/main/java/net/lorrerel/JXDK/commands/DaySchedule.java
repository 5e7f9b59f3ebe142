/*
 * Models on which days something runs, as one of four immutable kinds: never, daily, a fixed day
 * of month, or a set of weekdays. Callers branch on the kind through the Visitor interface and
 * accepts. toDaySchedule parses the compact server string, and toServerString writes it back
 * through ScheduleEncoder. The string is "-" for never, "*" for daily, a number for a day of
 * month, or comma-separated weekday abbreviations such as "M,Th".
 */
package net.lorrerel.JXDK.commands;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public abstract class DaySchedule {
  public static final Weekday MONDAY = new Weekday(Calendar.MONDAY);
  public static final Weekday TUESDAY = new Weekday(Calendar.TUESDAY);
  public static final Weekday WEDNESDAY = new Weekday(Calendar.WEDNESDAY);
  public static final Weekday THURSDAY = new Weekday(Calendar.THURSDAY);
  public static final Weekday FRIDAY = new Weekday(Calendar.FRIDAY);
  public static final Weekday SATURDAY = new Weekday(Calendar.SATURDAY);
  public static final Weekday SUNDAY = new Weekday(Calendar.SUNDAY);
  /**
   * Fixed search order used when looking up a weekday by abbreviation; the list cannot be
   * modified.
   */
  public static final List ALL_WEEK_DAYS =
      Collections.unmodifiableList(Arrays.asList(new Weekday[] {MONDAY, TUESDAY, WEDNESDAY, THURSDAY,
          FRIDAY, SATURDAY, SUNDAY}));

  /**
   * A private constructor means only the nested classes can extend DaySchedule, so the four kinds
   * form a closed set.
   */
  private DaySchedule() {
    /*
     * Intentionally empty
     */
  }

  public abstract void accepts(Visitor visitor);

  /**
   * Never and Daily are stateless shared singletons, so every call returns the same instance.
   */
  public static Never never() {
    return Never.instance;
  }

  public static Daily daily() {
    return Daily.instance;
  }

  public static DayOfMonth dayOfMonth(int day) {
    return new DayOfMonth(day);
  }

  public static DaysInWeek daysInWeek(Set weekdays) {
    return new DaysInWeek(weekdays);
  }

  public static class Never extends DaySchedule {
    private static final Never instance = new Never();

    private Never() {
      /*
       * Intentionally empty
       */
    }

    public void accepts(Visitor visitor) {
      visitor.visitNever(this);
    }
  }

  public static class Daily extends DaySchedule {
    private static final Daily instance = new Daily();

    private Daily() {
      /*
       * Intentionally empty
       */
    }

    public void accepts(Visitor visitor) {
      visitor.visitDaily(this);
    }
  }

  public static class DayOfMonth extends DaySchedule {
    private final int day;

    private DayOfMonth(int day) {
      super();
      // Only days 1 to 28 are accepted: 28 works, and 29 throws IllegalArgumentException.
      if ((day < 1) || (day > 28)) {
        throw new IllegalArgumentException(day + " is an illegal day of month - must be 0 < X < 29");
      }
      this.day = day;
    }

    public void accepts(Visitor visitor) {
      visitor.visitDayOfMonth(this);
    }

    public int getDay() {
      return day;
    }

    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      } else if (obj == null) {
        return false;
      } else if (getClass() != obj.getClass()) {
        return false;
      } else {
        return day == ((DayOfMonth) obj).day;
      }
    }

    public int hashCode() {
      return day;
    }

  }

  public static class DaysInWeek extends DaySchedule {
    private final Set weekdays;

    private DaysInWeek(Set weekdays) {
      super();
      // Copied into a new HashSet and wrapped as unmodifiable, so later changes to the caller's
      // set do not reach this schedule and getWeekdays cannot change it.
      this.weekdays = Collections.unmodifiableSet(new HashSet(weekdays));
    }

    public Set getWeekdays() {
      return weekdays;
    }

    public void accepts(Visitor visitor) {
      visitor.visitDaysInWeek(this);
    }

    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      } else if (obj == null) {
        return false;
      } else if (getClass() != obj.getClass()) {
        return false;
      } else {
        // Two weekday schedules are equal when they hold the same weekdays, whatever order they
        // were given in.
        return weekdays.equals(((DaysInWeek) obj).weekdays);
      }
    }

    public int hashCode() {
      return weekdays.hashCode();
    }
  }

  public static class Weekday {
    private static final DateFormat formater = new SimpleDateFormat("EEEE");
    private final int calendarConstant;

    public Weekday(int calendarConstant) {
      super();
      // Only the seven Calendar day constants have an abbreviation, so any other int is rejected
      // here.
      if (getAbbreviation(calendarConstant) == null) {
        throw new IllegalArgumentException("illegal weekday: " + calendarConstant);
      }
      this.calendarConstant = calendarConstant;
    }

    /**
     * Single letters would clash for Tuesday/Thursday and Saturday/Sunday, so Thursday and Sunday
     * get two letters; lookup by abbreviation relies on all seven being distinct.
     */
    private static String getAbbreviation(int calendarConstant) {
      switch (calendarConstant) {
        case Calendar.MONDAY: {
          return "M";
        }
        case Calendar.TUESDAY: {
          return "T";
        }
        case Calendar.WEDNESDAY: {
          return "W";
        }
        case Calendar.THURSDAY: {
          return "Th";
        }
        case Calendar.FRIDAY: {
          return "F";
        }
        case Calendar.SATURDAY: {
          return "S";
        }
        case Calendar.SUNDAY: {
          return "Su";
        }
        default: {
          return null;
        }
      }
    }

    String getAbbreviation() {
      return getAbbreviation(getCalendarConstant());
    }

    public int getCalendarConstant() {
      return calendarConstant;
    }

    public String toString() {
      Calendar cal = Calendar.getInstance();
      // Moves the current date to the requested day of the week, and the EEEE pattern formats it
      // as the full day name in the default locale, e.g. Monday.
      cal.set(Calendar.DAY_OF_WEEK, getCalendarConstant());
      return formater.format(cal.getTime());
    }

    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      } else if (obj == null) {
        return false;
      } else if (getClass() != obj.getClass()) {
        return false;
      } else {
        return calendarConstant == ((Weekday) obj).calendarConstant;
      }
    }

    public int hashCode() {
      return calendarConstant;
    }
  }

  static DaySchedule toDaySchedule(String data) {
    if (data == null) {
      throw new NullPointerException("data");
    }
    // With assertions disabled, an empty string passes this check and charAt throws
    // StringIndexOutOfBoundsException.
    assert data.length() > 0;
    char firstChar = data.charAt(0);
    if (firstChar == '-') {
      return never();
    } else if (firstChar == '*') {
      return daily();
    } else if (Character.isDigit(firstChar)) {
      // A leading digit means a day of month: "15" gives day 15, "31" fails the 1 to 28 check, and
      // "1x" throws NumberFormatException.
      return dayOfMonth(Integer.parseInt(data));
    } else {
      Set weekDays = new HashSet();
      // Comma-separated abbreviations. StringTokenizer skips empty tokens, so "M,,F" gives Monday
      // and Friday, and a repeat such as "M,M" collapses into one entry in the set.
      StringTokenizer tokenizer = new StringTokenizer(data, ",", false);
      while (tokenizer.hasMoreTokens()) {
        String dayString = tokenizer.nextToken();
        weekDays.add(weekday(dayString));
      }
      return daysInWeek(weekDays);
    }
  }

  private static Weekday weekday(String abbreviation) {
    Iterator iter = ALL_WEEK_DAYS.iterator();
    while (iter.hasNext()) {
      Weekday weekday = (Weekday) iter.next();
      // Matches exactly and with case, so "m" or "Mo" falls through to the
      // IllegalArgumentException below.
      if (weekday.getAbbreviation().equals(abbreviation)) {
        return weekday;
      }
    }
    throw new IllegalArgumentException("No instance of WeekDay exists for abbreviation: "
        + abbreviation);
  }

  String toServerString() {
    // A new encoder on each call; accepts dispatches to the visit method for this kind, which sets
    // the result.
    ScheduleEncoder encoder = new ScheduleEncoder();
    accepts(encoder);
    return encoder.getResult();
  }

  private static class ScheduleEncoder implements Visitor {
    private String result;

    private void setResult(String result) {
      this.result = result;
    }

    public String getResult() {
      return result;
    }

    public void visitNever(Never schedule) {
      setResult("-");
    }

    public void visitDaily(Daily schedule) {
      setResult("*");
    }

    public void visitDayOfMonth(DayOfMonth schedule) {
      setResult(Integer.toString(schedule.getDay()));
    }

    public void visitDaysInWeek(DaysInWeek schedule) {
      StringBuffer sb = new StringBuffer();
      // Abbreviations are written in the set's iteration order, not the order of any string that
      // was parsed; toDaySchedule reads any order back into the same set.
      Iterator iter = schedule.getWeekdays().iterator();
      while (iter.hasNext()) {
        if (sb.length() > 0) {
          sb.append(",");
        }
        Weekday weekDay = (Weekday) iter.next();
        sb.append(weekDay.getAbbreviation());
      }
      setResult(sb.toString());
    }

  }

  public interface Visitor {
    void visitNever(Never schedule);

    void visitDaily(Daily schedule);

    void visitDayOfMonth(DayOfMonth schedule);

    void visitDaysInWeek(DaysInWeek schedule);
  }
}
