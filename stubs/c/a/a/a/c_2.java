/*
 * Stand-in for the month-year picker library that UpadActivity and ViewHiraByMonth call under
 * these names (the library is not served). This class only holds the picker's listener type.
 */
package c.a.a.a;

public class c_2 {

    /** Told the picked year and month; the month is 0-based, as Calendar.MONTH. */
    public interface a_2 {
        void a(int year, int month);
    }
}
