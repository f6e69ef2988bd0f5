/*
 * Formats and compares times as text. It gives the current clock time as hours and minutes with
 * the seconds fixed at 00, the whole hours elapsed since such a time, and the milliseconds between
 * two full date-time strings.
 */
package com.velnetro.sousvide.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {

    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:00");
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd，HH:mm:ss");

    public String GetDateTime() {
        Date d = new Date();
        return sdf.format(d);
    }

    public String TimeDiffNowTime(String DateTime1) {
        Date dt1 = new Date();
        String TimeDiffNowTime = null;
        try{
                Date dt2 = sdf.parse(DateTime1);

                // The time string has no date, so now is read back through the same format: both
                // fall on the same day.
                Long ut1 = sdf.parse(sdf.format(dt1)).getTime();
                Long ut2 = dt2.getTime();
                Long timeP = ut1-ut2;

                // Rounds up, then keeps the text before the dot: at 14:30 with 12:00 given, 2.5
                // becomes 3.0 and then "3"; at 10:00 with 12:30 given, -2.5 becomes -2.0 and then
                // "-2". A parse failure returns null.
                float hour = timeP/3600000f;
                TimeDiffNowTime = String.valueOf(Math.ceil(hour)).split("\\.")[0];

        } catch (ParseException e) {
                e.printStackTrace();
        }
        return TimeDiffNowTime;
    }

    public int TimeDiffTime(String firstTime, String SecondTime) {

        int TimeDiffTime = 0;
        try{
            Date dt1 = sdf2.parse(firstTime);
            Date dt2 = sdf2.parse(SecondTime);

            Long ut1 = dt1.getTime();
            Long ut2 = dt2.getTime();
            Long timeP = ut2-ut1;

            // The result is the second time minus the first, in milliseconds; a parse failure
            // returns 0.
            TimeDiffTime = timeP.intValue();

        }catch(ParseException e) {
            e.printStackTrace();
        }
        return TimeDiffTime;

    }

}
