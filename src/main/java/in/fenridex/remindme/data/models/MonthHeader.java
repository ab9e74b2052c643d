/*
 * Stores the year, month number and display name given at construction. Only year and monthName
 * can be read, and nothing here changes any of them.
 */
package in.fenridex.remindme.data.models;

/**
 * One month header of a reminder list. A header reads like "2026  December".
 */
public class MonthHeader {
    private int year;
    private int month;
    private String monthName;

    public MonthHeader(int year, int month, String monthName) {
        this.year = year;
        this.month = month;
        this.monthName = monthName;
    }

    public int getYear() {
        return year;
    }

    public String getMonthName() {
        return monthName;
    }
}
