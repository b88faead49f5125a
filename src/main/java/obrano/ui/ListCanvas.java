/*
 * Draws a scrollable table on a MIDP Canvas: a title bar, a column heading row and a window of
 * rows taken from a ListModel, with one focused row highlighted. setDataModel registers the canvas
 * as the model's listener and measures column widths, and dataChanged measures again and repaints.
 * keyPressed and pointerPressed move focusLine, and paint works out the first visible row (start)
 * from it, so pointer hits rely on the start left by the latest paint. FIRE hands the focused
 * index to the subclass through itemSelected, and static floatToString helpers print values held
 * in hundredths.
 */
package obrano.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
文件功能描述        : 仿照Swing JTable实现的列表Canvas类。
*/
public abstract class ListCanvas extends Canvas implements ListListener {

    /**
     * Stays null until setDataModel; both input handlers return at once while it is null.
     */
    private ListModel model = null;
    private int width = UIConstant.screenWidth;
    private int height = UIConstant.screenHeight;
    private int titleHeight = UIConstant.titleHeight;
    private String heading = null;
    /**
     * Null until calculateColumnWidth runs, and paint uses that null to stop after drawing the
     * title bar.
     */
    private int[] columnWidth = null;
    /**
     * -1 means nothing focused yet; paint resets any value outside 0..rows-1 to 0.
     */
    private int focusLine = -1;
    private String title = null;
    /**
     * Counts the rows that fit below the title, the column heading and the 5-pixel gap. Any
     * remainder of the integer division is dropped.
     */
    private int rowsPerScreen = (UIConstant.screenHeight - UIConstant.titleHeight -
                                 UIConstant.listHeadingHeight - 5) /
                                UIConstant.rowHeight; //list中每一页能显示的行数
    /**
     * Arrow images stay null if loading fails, since the constructor only prints the exception.
     */
    private Image up = null;
    private Image down = null;
    /**
     * Recomputed by every paint from focusLine and read by pointerPressed to map a tap to a row
     * index.
     */
    private int start = 0; //paint 时显示的第一项的index
    /**
     * The heading serves both as the stored title and as the text centred in the title bar.
     */
    public ListCanvas(String heading) {
        this.heading = heading;
        this.title = heading;
        try {
            up = Image.createImage("/up.png");
            down = Image.createImage("/down.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Changes both the stored title and the drawn heading, but requests no repaint, so the new
     * text shows on the next paint.
     */
    public void setTitle(String title) {
        this.title = title;
        this.heading = title;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     *
     * @param integerPart long
     * @param fractionPart long
     * @return String
     */
    public static String floatToString(long integerPart, long fractionPart) {
        // The casts keep only the low 32 bits of each part, so values beyond int range wrap before
        // formatting.
        return floatToString( (int) integerPart, (int) fractionPart);
    }

    /**
     * 完成Float的字符串输出，正负小数点等判断
     * 输出格式：-2.00
     * @param f long
     * @return String
     */
    public static String floatToString(long f) {
        // Splits a value held in hundredths: -250 gives parts -2 and -50, which print as "-2.50";
        // -5 gives 0 and -5, which print as "-0.05".
        return floatToString(f / 100, f % 100);
    }

    /**
     *
     * @param f int
     * @return String
     */
    public static String floatToString(int f) {
        return floatToString(f / 100, f % 100);
    }

    /**
     * The sign comes from either part being negative and the digits from absolute values; a
     * fraction below 10 gets a leading zero (7 gives "07"), and one above 99 is printed in full.
     */
    public static String floatToString(int f1, int f2) {
        String integerPart = null;
        String fractionPart = null;
        String minus = "";
        if (f1 < 0) {
            f1 = 0 - f1;
            minus = "-";
        }
        if (f2 < 0) {
            f2 = 0 - f2;
            minus = "-";
        }
        if (0 == f2) {
            fractionPart = "00";
        } else if (f2 <= 9) {
            fractionPart = "0" + String.valueOf(f2);
        } else {
            fractionPart = String.valueOf(f2);
        }
        if (0 == f1) {
            integerPart = "0";
        } else {
            integerPart = String.valueOf(f1);
        }
        return minus + integerPart + "." + fractionPart;
    }

    /**
     * The model must be non-null; widths are measured before the repaint so that paint has
     * columnWidth to lay out the table.
     */
    public void setDataModel(ListModel model) {
        this.model = model;
        this.model.setListListener(this);
        calculateColumnWidth();
        this.repaint();
    }

    public ListModel getDataModel() {
        return this.model;
    }

    /**
    * dataChanged
    */
    public void dataChanged() {
        calculateColumnWidth();
        this.repaint();
    }

    /**
     * item 选中listener
     * @param focusIndex int
     */
    public abstract void itemSelected(int focusIndex);

    public int getCurrentIndex() {
        return this.focusLine;
    }

    /**
     *
     * @param keyCode int
     */
    protected void keyPressed(int keyCode) {
        // UP and DOWN keep focusLine within 0..count-1, so from -1 only DOWN moves it, to 0; FIRE
        // passes focusLine as it is, -1 included.
        int gameAction = getGameAction(keyCode);
        boolean repaint = false;
        if (null == model) {
            return; //没有数据
        }
        int count = model.getRowCount();
        switch (gameAction) {
            case UP:
                if (this.focusLine > 0) {
                    this.focusLine--;
                    repaint = true;
                }
                break;
            case DOWN:
                if (this.focusLine < count - 1) {
                    this.focusLine++;
                    repaint = true;
                }
                break;
            case FIRE:
                this.itemSelected(focusLine);
                break;
            default:
                break;
        }
        if (repaint) {
            this.repaint();
        }
    }

    /**
     * @param x int
     * @param y int
     */
    protected void pointerPressed(int x, int y) {
        boolean repaint = false;
        if (null == model) {
            return; //没有数据
        }
        int count = model.getRowCount();
        // The title band doubles as arrow buttons placed where paint draws the images: x between
        // width-30 and width-15 moves up, x above width-15 moves down. With strict comparisons, x
        // exactly width-15 does neither.
        if (y > 0 && y < UIConstant.titleHeight) { //title 区域
            if ( (x > (UIConstant.screenWidth - 30)) &&
                (x < (UIConstant.screenWidth - 15))) { //up区域
                if (this.focusLine > 0) {
                    this.focusLine--;
                    repaint = true;
                }
            } else if ( (x > (UIConstant.screenWidth - 15)) &&
                       (x < (UIConstant.screenWidth))) { //down区域
                if (this.focusLine < count - 1) {
                    this.focusLine++;
                    repaint = true;
                }
            }
            if (repaint) {
                this.repaint();
            }
            return;
        } else { //list 区域
            // Rows start below the title, the heading and a 5-pixel gap, the first shown being
            // start. Taps outside that band leave the focus as it is.
            int listHeight = UIConstant.titleHeight +
                             UIConstant.listHeadingHeight + 5;
            if (y > listHeight &&
                y < (listHeight + model.getRowCount() * UIConstant.rowHeight)) {
                // With, say, listHeight 41, rowHeight 18 and start 3, a tap at y=80 gives 3 +
                // 39/18 = 5.
                this.focusLine = start + (y - listHeight) / UIConstant.rowHeight;
                this.repaint();
            }
        }
    }

    /**
     * 计算每列的实际宽度
     */
    protected void calculateColumnWidth() {
        // Measures with the bold small font that paint uses for the cells. Each column gets a
        // sample width for its type, and then all are scaled to fill the screen width; for example
        // widths 30, 40 and 50 on a 240-pixel screen become 60, 80 and 100.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                 Font.SIZE_SMALL);
        int columns = model.getColumnCount();
        int rows = model.getRowCount();
        columnWidth = new int[columns];
        int sumWidth = 0;
        for (int i = 0; i < columns; i++) {
            switch (model.getColumnType(i)) {
                case ListModel.columnInt:
                    columnWidth[i] = font.stringWidth(String.valueOf(65535));
                    break;
                case ListModel.columnString:
                    // Every value in a string column must be a non-null String, since it is cast
                    // and its length read; the longest is picked by character count, not by pixel
                    // width.
                    String maxLenString = "";
                    String current = null;
                    for (int j = 0; j < rows; j++) {
                        current = (String) model.getValueAt(j, i);
                        if (current.length() > maxLenString.length()) {
                            maxLenString = current;
                        }
                    }
                    int sw = font.stringWidth(maxLenString);
                    if (sw > (width / 5)) {
                        sw = (width / 5);
                    }
                    columnWidth[i] = sw;
                    break;
                case ListModel.columnBoolean:
                    columnWidth[i] = font.stringWidth("是");
                    break;
                case ListModel.columnByte:
                    columnWidth[i] = font.stringWidth("88888888");
                    break;
                case ListModel.columnFloat:
                    columnWidth[i] = font.stringWidth("65535.00");
                    break;
                case ListModel.columnChar:
                    columnWidth[i] = font.stringWidth("M");
                    break;
            }
            // A type outside the six cases leaves the column at 0, though addColumn already
            // rejects such types.
            sumWidth += columnWidth[i];
        }
        //按比例缩放到屏幕宽度; columns of no width (only empty strings) stay so
        for (int i = 0; sumWidth > 0 && i < columnWidth.length; i++) {
            // Integer division truncates, so the scaled widths can add up to a few pixels less
            // than width.
            columnWidth[i] = (columnWidth[i] * width) / sumWidth;
        }
    }

    /**
     * paint
     * @param g Graphics
     */
    protected void paint(Graphics g) {
        // Clears the screen, fills the title bar and centres the heading horizontally and
        // vertically in it.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        g.setColor(168, 169, 160);
        g.fillRect(0, 0, width, this.titleHeight);
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                              Font.SIZE_MEDIUM);
        g.setColor(23, 18, 228);
        g.setFont(f);

        g.drawString(heading, (width - f.stringWidth(heading)) / 2,
                     (this.titleHeight - f.getHeight()) / 2,
                     Graphics.TOP | Graphics.LEFT);

        if (null == columnWidth) {
            return; //没有数据不用绘图
        }
        int xpos = 0;
        /**
         * heading
         */
        g.setColor(90, 186, 138);
        g.fillRect(xpos, this.titleHeight + 1, width,
                   UIConstant.listHeadingHeight);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                               Font.SIZE_SMALL));
        int rows = model.getRowCount();
        if(0 == rows){
            return;
        }
         //小于第一行 bound检测
        if(focusLine < 0 || focusLine > rows - 1){
            focusLine = 0;
        }
        start = 0; //如果出现滚动条，显示的第一项的index
        // st is the focused row's place within the visible window. With 5 rows per screen and 12
        // rows, focus 3 gives start 0 and st 3; focus 6 gives start 6 and st 0; focus 9 gives
        // start 7 and st 2, so rows 7 to 11 fill the screen.
        int st = focusLine; //绘制焦点的row

        boolean up = false, down = false;
        int num = rows / rowsPerScreen;
        if (focusLine >= rowsPerScreen) { //如果出现滚动条
            if (rows - focusLine >=
                rowsPerScreen) { //focusLine <= rows - 1 - rowsPerScreen
                start = focusLine;
                st = 0;
            } else {
                start = focusLine - (rowsPerScreen - (rows - focusLine));
                st = rowsPerScreen - (rows - focusLine); //>0
            }
        }

        // The up arrow shows whenever rows exist above the window, and the down arrow whenever
        // rows exist past its end.
        if (start > 0) { //大于第一项
            up = true;
        }

        if (start + rowsPerScreen < rows) { //小于最后一项
            down = true;
        }

        if (up) { //绘制上下滑动箭头
            g.drawImage(this.up, UIConstant.screenWidth - 30, 0,
                        Graphics.TOP | Graphics.LEFT);
        }
        if (down) {
            g.drawImage(this.down, UIConstant.screenWidth - 15, 0,
                        Graphics.TOP | Graphics.LEFT);
        }

        /**
         * 突出焦点的颜色
         */
        g.setColor(107, 209, 204);
        // Matches the cell loop, which starts rowY at titleHeight+5 and adds rowHeight before
        // drawing each row, so visible row st sits at titleHeight+5+(st+1)*rowHeight.
        g.fillRect(0,
                   UIConstant.titleHeight +
                   (st + 1) * UIConstant.rowHeight + 5,
                   UIConstant.screenWidth, UIConstant.rowHeight);
        for (int i = 0, x0 = 0, y0 = 0; i < columnWidth.length; i++) {
            y0 = titleHeight;
            g.setColor(0, 0, 0);
            g.drawRect(x0, y0, columnWidth[i], UIConstant.listHeadingHeight);
            ListModel.ColumnData cd = model.
                getColumnData(i);
            g.drawString(cd.name, x0,
                         y0 + (UIConstant.listHeadingHeight - f.getHeight()),
                         Graphics.TOP | Graphics.LEFT);

            // Each column's own size bounds the loop, so a shorter column simply leaves blank
            // cells.
            int rowCount = cd.columndata.size();
            int rowY = titleHeight + 5;
            for (int j = start;
                 j < rowCount && j < (start + rowsPerScreen);
                 j++) { //获得一个元素的最大字符数
                rowY = rowY + UIConstant.rowHeight;
                String content = String.valueOf(cd.columndata.elementAt(j));
                // How many characters fit is estimated from the width of the first character; for
                // a 60-pixel column and a 6-pixel character, only the first 10 are drawn. An empty
                // value is measured with 'a'.
                int charWidth = g.getFont().charWidth( (content.length() > 0) ?
                                            content.charAt(0) : 'a');
                int eleSize = columnWidth[i] / charWidth;
                if (eleSize >= content.length()) {
                    g.drawString(content, x0, rowY,
                                 Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(content.substring(0, eleSize), x0, rowY,
                                 Graphics.TOP | Graphics.LEFT);
                }
            }
            // Columns are laid side by side from the left edge in model order.
            x0 += columnWidth[i];
        }
    }
}
