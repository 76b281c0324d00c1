package com.talvovia.finaletools;

import java.time.LocalDate;

/**
 * The {@code IsoDate} class gives dates in ISO 8601 form (year-month-day).
 */

final class IsoDate
{
    private IsoDate()
    {
    }

    /**
     * @return today's date in ISO 8601 form.
     */
    static String now()
    {
        return LocalDate.now().toString();
    }
}
