/*
 * Builds the equality hash and the bracketed text form for ScanResult from its three field values,
 * treating a null field as hash 0.
 */
package za.co.melsania.standalonetill.control;

/** hashCode and toString helpers for ThirdPartyUtil.ScanResult. */
final class ScanResultRecordHelper {

    static int hash(Object p0,Object p1,Object p2) {
        // Equals 961*h0 + 31*h1 + h2 in int arithmetic, wrapping on overflow; three null values
        // give 0.
        return 31 * (31 * (p0 != null ? p0.hashCode() : 0) + (p1 != null ? p1.hashCode() : 0)) + (p2 != null ? p2.hashCode() : 0);
    }

    static String recordToString(Object[] values, Class<?> recordClass, String names) {
        String[] namesArray = (names.isEmpty() ? new String[0] : names.split(";"));
        StringBuilder sb = new StringBuilder();
        sb.append(recordClass.getSimpleName()).append("[");
        for (int index = 0; index < namesArray.length; index++) {
            // values is read by the same index as the names, so it must hold at least one entry
            // per name.
            sb.append(namesArray[index]).append("=").append(values[index]);
            if (index != namesArray.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
