package ai.begin.android.feature.instructions.date;

import ai.begin.android.fcmobject.Params;
import ai.begin.android.feature.Feature;
import ai.begin.android.feature.instructions.Instruction;
import ai.begin.android.feature.instructions.text.TextFeature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Model class for providing instructions for date values
 */

public class DateInstruction extends Instruction {

    String           instruction;
    Map<String, Feature> features;
    Params params;

    public DateInstruction(String instruction, Params params,Map<String, Feature> features ) {

        this.instruction = instruction;
        this.params = params;
        this.features =  features;
    }

    /**
     *
     * @param feature prior to calculation
     */
    @Override
    public Double execute(Feature feature){
        try {
            if (feature == null) return ERR_NUMBER;
            if (((TextFeature) feature).value == null) return EMPTY_NUMBER;
            // "Age" measures against the current date. Every other instruction name compares with
            // the feature named by params.getField().
            if (instruction.equals("Age")) {
                return ageCalculation(((TextFeature) feature).value);
            } else {
                return compareCalculation(((TextFeature) feature).value);
            }
        }
        catch (Exception e){ return ERR_NUMBER;}
    }

    /**
     *
     * @return Age in years
     */
    Double ageCalculation(String value){
        return (double) getDiffYears(getDate(value), new Date());
    }

    Double compareCalculation(String value){
        // Looks up the other feature in the shared map at execute time, so that feature must
        // already be present. A missing one throws, and execute returns ERR_NUMBER.
        return (double) getDiffYears(getDate(value), getDate(((TextFeature) features.get(params.getField())).value));
    }

    /**
     * String to Date object - which should assume format "dd-M-yyyy"
     * @param dateString
     * @return Date
     */
    Date getDate(String dateString) {
        // SimpleDateFormat is lenient by default, so out-of-range parts roll over instead of
        // failing.
        SimpleDateFormat format = new SimpleDateFormat("dd-M-yyyy");
        Date date;
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            // A date that cannot be parsed is treated as now. Age then comes out as 0 rather than
            // an error.
            return new Date();
        }
        return date;
    }

    /**
     * Diff in years betwwen two dates
     * @param first is the start date
     * @param last is the end date
     * @return difference in years between end and start date
     */
    int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        // Whole years, one nearer zero when the anniversary has not yet come. For example,
        // 15-6-2000 to 14-6-2010 gives 9, and back again -9. Only the year is compared when the
        // years are equal.
        if (diff == 0) {
            return 0;
        } else if (diff > 0) {
            if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                    (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DAY_OF_MONTH) > b.get(Calendar.DAY_OF_MONTH))) {
                diff--;
            }
        } else if (a.get(Calendar.MONTH) < b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) {
            diff++;
        }
        return diff;
    }

    /**
     * Returns a calendar for Date object
     */
    Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

}
