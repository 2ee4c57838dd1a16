package za.co.melsania.genesissystems.widgets.componets.tableview.model;

/**
 * The columns of a table and the share of the row width each one gets: a column of weight 2 is
 * twice as wide as one of weight 1. Every column starts at weight 1.
 */
public class TableColumnWeightModel {

    private final int[] weights;

    public TableColumnWeightModel(int columnCount) {
        weights = new int[Math.max(columnCount, 0)];
        for (int i = 0; i < weights.length; i++) {
            weights[i] = 1;
        }
    }

    /**
     * A column index outside the model is ignored.
     */
    public void setColumnWeight(int columnIndex, int weight) {
        if (columnIndex >= 0 && columnIndex < weights.length) {
            weights[columnIndex] = weight;
        }
    }

    public int getColumnWeight(int columnIndex) {
        return weights[columnIndex];
    }

    public int getColumnCount() {
        return weights.length;
    }
}
