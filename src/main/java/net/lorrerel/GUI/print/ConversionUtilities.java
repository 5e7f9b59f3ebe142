/*
 * Converts lengths between five units through a shared factor table whose base unit is
 * centimetres, and formats them with localized unit names. Values are held internally in the base
 * unit; convertInternToExtern and convertInternToExternDisplay turn them into the unit chosen by
 * getPlatformUnitIndex from the default locale. The index constants below select matching entries
 * of the factor and name arrays.
 */
package net.lorrerel.GUI.print;

import java.util.Locale;

import net.lorrerel.GUI.GuiLocalization;

/**
 * Utilities for measurement conversions.
 */
public class ConversionUtilities {
    //~ Static variables/initializers //////////////////////////////////////////////////////////////
    /**
     * conversion factors relative to the base unit (centimetres, factor 1)
     */
    public static double[] MEASUREMENT_FACTORS = {
            1.0,
            0.3937008,
            10.0,
            2.3622047,
            28.3464567
    };

    /**
     * Localized unit labels, looked up once when the class loads; entry i names the unit whose
     * factor is MEASUREMENT_FACTORS[i].
     */
    public static String[] MEASUREMENT_UNIT = {
            GuiLocalization.getInstance().getString("unit.net.nxn.GUI.print.ConversionUtilities.MEASUREMENT_UNIT.cm"),
            GuiLocalization.getInstance().getString("unit.net.nxn.GUI.print.ConversionUtilities.MEASUREMENT_UNIT.in"),
            GuiLocalization.getInstance().getString("unit.net.nxn.GUI.print.ConversionUtilities.MEASUREMENT_UNIT.mm"),
            GuiLocalization.getInstance().getString("unit.net.nxn.GUI.print.ConversionUtilities.MEASUREMENT_UNIT.pc"),
            GuiLocalization.getInstance().getString("unit.net.nxn.GUI.print.ConversionUtilities.MEASUREMENT_UNIT.pt")
    };

    /**
     * Base and centimetre share index 0, so internal values are in centimetres.
     */
    public static final int BASE_MEASUREMENT_INDEX = 0;
    public static final int CM_MEASUREMENT_INDEX = 0;
    public static final int INCH_MEASUREMENT_INDEX = 1;
    public static final int MM_MEASUREMENT_INDEX = 2;
    public static final int PC_MEASUREMENT_INDEX = 3;
    public static final int PT_MEASUREMENT_INDEX = 4;

    //~ Methods ////////////////////////////////////////////////////////////////////////////////////
    /**
     * convert a measurement unit (needs indices as paramater)
     *
     * @param base_index   index of the original unit
     * @param target_index index of the target unit
     */
    public static double convertToUnit(int base_index, int target_index, double value)
            throws IllegalArgumentException {
        // validate parameters
        if (base_index >= MEASUREMENT_FACTORS.length) {
            throw new IllegalArgumentException("Unknown base index");
        }
        if (target_index >= MEASUREMENT_FACTORS.length) {
            throw new IllegalArgumentException("Unknown target index");
        }

        // Dividing by the base factor gives centimetres, and multiplying by the target factor
        // gives the target unit; e.g. 2.54 cm to inches is 2.54 / 1.0 * 0.3937008, about 1.0, and
        // 1 inch to mm is 1 / 0.3937008 * 10.0, about 25.4.
        value /= MEASUREMENT_FACTORS[base_index];
        value *= MEASUREMENT_FACTORS[target_index];

        return value;
    }

    /**
     * Calls doubleValue on the argument, so a null argument throws NullPointerException.
     */
    public static Double convertInternToExtern(Double intern) {
        return new Double(convertToUnit(BASE_MEASUREMENT_INDEX,
                getPlatformUnitIndex(), intern.doubleValue()));
    }

    public static String convertInternToExternDisplay(Double intern) {
        return convertToUnit(BASE_MEASUREMENT_INDEX,
                getPlatformUnitIndex(), intern.doubleValue())
                + MEASUREMENT_UNIT[getPlatformUnitIndex()];
    }

    public static String getDisplayValue(int unit_index, double value)
            throws IllegalArgumentException {
        // validate parameters
        if (unit_index >= MEASUREMENT_FACTORS.length) {
            throw new IllegalArgumentException("Unknown unit index");
        }

        return value + " " + MEASUREMENT_UNIT[unit_index];
    }

    public static int getPlatformUnitIndex() {
        // German locale uses centimetres, all others inches
        Locale locale = Locale.getDefault();
        // Locale.equals needs both language and country to match, so only German as used in
        // Germany gives centimetres; de_AT or de_CH, for example, get inches.
        if (locale.equals(Locale.GERMANY)) {
            return CM_MEASUREMENT_INDEX;
        } else {
            return INCH_MEASUREMENT_INDEX;
        }
    }
}
