package obrano.ui;

import java.io.IOException;
import java.util.Vector;

/**
文件功能描述        : List数据模型，ColumnData代表List中每列的数据。
*/
public class ListModel {

    /**
     * addColumn accepts only columnInt to columnChar, so these codes must stay contiguous.
     */
    public static final int columnInt = 0;
    public static final int columnString = 1;
    public static final int columnBoolean = 2;
    public static final int columnByte = 3;
    public static final int columnFloat = 4;
    public static final int columnChar = 5;

    /**
     * Data is stored column by column. Each element is a ColumnData, and row r of the table is
     * element r of every column.
     */
    private Vector data = null; //存放每列数据的向量
    private ListListener listener = null; //事件监听

    /**
     * 每一列数据封装
     */
    public class ColumnData {
        /**
         * 列名
         */
        public String name;
        /**
         * 列类型
         */
        public int type;
        /**
         * 列是否可编辑
         */
        public boolean editable;
        /**
         * add column data
         *
         * @param obj Object
         */
        public void addColumnData(Object obj) {
            // No change event is fired here. Call fireDataChanged so the canvas resizes.
            columndata.addElement(obj);
        }

        /**
         * 存放列数据的向量
         */
        public Vector columndata = new Vector();
    }

    public ListModel() {
        data = new Vector(5);
    }

    public Vector getData() {
        return data;
    }

    public void setListListener(ListListener listener) {
        this.listener = listener;
    }

    /**
     * addColumn
     *
     * @param colName String
     * @param type int
     * @param edit boolean
     * @param d Vector
     */
    public void addColumn(String colName, int type, boolean edit, Vector d) throws
        IOException {
        // Any other type code is rejected with an IOException before anything is added.
        if (type < columnInt || type > columnChar) {
            throw new IOException("Unsupport type exception");
        }
        ColumnData cd = new ColumnData();
        cd.name = colName;
        cd.type = type;
        cd.editable = edit;
        // The elements are copied, so later changes to d do not reach the column. A null d throws.
        int size = d.size();
        if (null != data) {
            for (int i = 0; i < size; i++) {
                cd.columndata.addElement(d.elementAt(i));
            }
        }
        // Adding a column fires no change event.
        data.addElement(cd);
    }

    /**
     * 去除指定列
     *
     * @param col int
     */
    public void removeColumn(int col) {
        // Removing a column fires no change event.
        data.removeElementAt(col);
    }

    /**
     * removeRow
     * @param row int
     */
    public void removeRow(int row) {
        // The same index is removed from every column to keep rows aligned. This throws if any
        // column has no element at that row.
        for (int i = 0; i < data.size(); i++) {
            ((ColumnData) data.elementAt(i)).columndata.removeElementAt(row);
        }
        fireDataChanged();
    }

    /**
     * 获得指定位置的元素
     *
     * @param row int
     * @param col int
     * @return Object
     */
    public Object getValueAt(int row, int col) {
        return ( (ColumnData) data.elementAt(col)).columndata.elementAt(row);
    }

    /**
     * 设置指定位置的元素
     *
     * @param row int
     * @param col int
     * @param obj Object
     */
    public void setValueAt(int row, int col, Object obj) {
        ( (ColumnData) data.elementAt(col)).columndata.setElementAt(obj, row);
    }

    /**
     * 获得列数
     *
     * @return int
     */
    public int getColumnCount() {
        return data.size();
    }

    /**
     * 获得行数
     *
     * @return int
     */
    public int getRowCount() {
        if (data.size() == 0) {
            return 0;
        }
        // Only the first column is counted, so all columns must have equal length. With no columns
        // there are 0 rows.
        return ( (ColumnData) data.elementAt(0)).columndata.size();
    }

    /**
     * 获得列类型
     *
     * @param col int
     * @return int
     */
    public int getColumnType(int col) {
        return ( (ColumnData) data.elementAt(col)).type;
    }

    /**
     * getColumnData
     *
     * @param col int
     * @return ColumnData
     */
    ColumnData getColumnData(int col) {
        // Returns the live column, not a copy.
        return (ColumnData) data.elementAt(col);
    }

    /**
     * 数据改变
     */
    public void fireDataChanged() {
        // Without a listener, a change goes unnoticed.
        if (null != this.listener) {
            this.listener.dataChanged();
        }
    }

    /**
     * removeAllElements
     */
    public void removeAllElements() {
        // Drops all columns without notifying the listener. Row and column counts fall to 0.
        this.data.removeAllElements();
    }
}
