/*
 * Gives a showListCanvas an empty list model first, then one with a single float row, and checks
 * by painting that the figure is drawn.
 */
package obrano.ui;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ListCanvasTest {

	@Test
	public void listsOfNoRowsOrOfFiguresOnly() throws Exception {
		Emulator.start();
		showListCanvas list = new showListCanvas("明细");
		ListModel empty = new ListModel();
		empty.addColumn("选项", ListModel.columnString, false, new Vector());
		list.setDataModel(empty);

		Vector figures = new Vector();
		figures.addElement("13.71");
		ListModel floats = new ListModel();
		floats.addColumn("价格", ListModel.columnFloat, false, figures);
		list.setDataModel(floats);
		Image img = Emulator.paint(list);
		// the figure's ink in the first row
		int[] row = new int[100 * 12];
		// Samples a 100 x 12 strip from x 0, five pixels into the first row below the title; any
		// pure black pixel counts as ink.
		img.getRGB(row, 0, 100, 0, UIConstant.titleHeight + UIConstant.rowHeight + 5, 100, 12);
		boolean ink = false;
		for (int i = 0; i < row.length; i++)
			ink |= (row[i] & 0xffffff) == 0;
		assertTrue("13.71 drawn", ink);
	}
}
