/*
 * Shared screen sizes, colours and message-box geometry, all held as mutable static ints.
 */
package obrano.ui;

/**
 * This class contains all the static constants of application.
 */
public final class UIConstant {

	public static int screenWidth = 240;
	public static int screenHeight = 288;
	public static int background = RGB(0,0,0);
	public static int foreground = RGB(255,255,255);
	public static int titleHeight = 18;
	public static int titleColor = RGB(23,18,228); //blue-ish

	public static int rowHeight = 15;
	public static int listHeadingHeight = 18;
	public static int headingColor = RGB(90,186,138);
	private UIConstant() {
	}

	public static int RGB(int r,int g,int b) {
		// Packs the channels as 0xRRGGBB, e.g. RGB(23,18,228) gives 1512164.
		return r*65536+g*256+b;
	}

	public static int black = UIConstant.RGB(0,0,0);
	public static int white = UIConstant.RGB(0xff,0xff,0xff);
	public static int gray = UIConstant.RGB(0xa8,0xa9,0xa0);


	public static int msgBoxX = 30;
	public static int msgBoxY = 160;
	/**
	 * Computed once when the class loads: 240 - 2*30 gives 180, and the value does not follow
	 * later changes to screenWidth.
	 */
	public static int msgBoxWidth = screenWidth - msgBoxX*2;
	public static int msgBoxHeight = 100;
	public static int msgBoxTitleHeight = 18;
}
