package za.co.melsania.genesissystems.widgets.componets.tableview.toolkit;

import android.graphics.Color;

/**
 * The marks a table header shows beside a sortable column: an up or down arrow for the column the
 * rows are sorted by, a double arrow for the other sortable columns.
 */
public final class SortStateViewProviders {

    public enum SortState {
        SORTABLE, SORTED_ASC, SORTED_DESC, NOT_SORTABLE
    }

    public interface SortStateViewProvider {
        /** The mark for a header in this state; "" for none. */
        String getSortMark(SortState state);

        /** The mark's colour, or 0 to use the header's own text colour. */
        int getMarkColor();
    }

    private SortStateViewProviders() {
    }

    /**
     * Arrows in the header's own text colour.
     */
    public static SortStateViewProvider plainArrows() {
        return new ArrowProvider(0);
    }

    /**
     * White arrows, for headers on a dark background.
     */
    public static SortStateViewProvider brightArrows() {
        return new ArrowProvider(Color.WHITE);
    }

    private static final class ArrowProvider implements SortStateViewProvider {
        private final int color;

        ArrowProvider(int color) {
            this.color = color;
        }

        @Override
        public String getSortMark(SortState state) {
            switch (state) {
                case SORTED_ASC:
                    return "\u25B2";
                case SORTED_DESC:
                    return "\u25BC";
                case SORTABLE:
                    return "\u21C5";
                default:
                    return "";
            }
        }

        @Override
        public int getMarkColor() {
            return color;
        }
    }
}
