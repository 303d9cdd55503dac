/*
 * Serializable value holder for one health-check database result: two integers, a text value and a
 * date, all set in the constructor and exposed only through getters. toString prints the four
 * values in order.
 */
package net.talvomex.rssp.db;

import java.io.Serializable;
import java.util.Date;

public class HealthDBResult implements Serializable {
    private int firstInt, secondInt;
    private String text;
    private Date date;

    public HealthDBResult(int firstInt, int secondInt, String text, Date date) {
        this.firstInt = firstInt;
        this.secondInt = secondInt;
        this.text = text;
        this.date = date;
    }

    public int getInt1() {
        return firstInt;
    }

    public int getInt2() {
        return secondInt;
    }

    public String getString() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "{" +
                "int1=" + firstInt +
                ", int2=" + secondInt +
                ", string='" + text + '\'' +
                ", date=" + date +
                '}';
    }
}
