/*
 * Collects a six-digit code, two alert prices and an SMS choice, validates them, then hands a new
 * Holding to the parent HoldingCanvas and shows that canvas again. commandAction reads the items
 * back by position (0 code, 1 high, 2 low, 3 SMS choice, and optionally 4 market), so the
 * constructor's append order must match. When Tool.isUnclearSymbol reports the code as ambiguous,
 * the first OK only appends a market ChoiceGroup. A second OK, with five items on the form, builds
 * the prefixed symbol.
 */
package obrano.ui;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import obrano.data.Holding;
import obrano.util.Tool;

/**
 * Form for adding a holding with its alert prices.
 */
public class AddHoldingForm  extends Form implements CommandListener
{
    /**
     * This is the screen both commands return to, and it also receives the new holding through
     * addHolding.
     */
    private HoldingCanvas parent = null;
    private Command ok = new Command("\u786e\u5b9a", Command.OK, 2);
    private Command back = new Command("\u53d6\u6d88", Command.BACK, 1);
    
    public AddHoldingForm(HoldingCanvas parent, String title)
    {
        super(title);
        
        // A limit of 6 and the NUMERIC constraint keep input to digits, and checkData then
        // requires exactly 6 of them.
        TextField symbol = new TextField("\u80a1\u7968\u4ee3\u7801", null, 6,
            TextField.NUMERIC);
        this.append(symbol);
        TextField high = new TextField("\u9ad8\u4f4d\u9884\u8b66\u4ef7",
            null, 8, TextField.DECIMAL);
        this.append(high);
        TextField low = new TextField("\u4f4e\u4f4d\u9884\u8b66\u4ef7", null, 8,
            TextField.DECIMAL);
        this.append(low);
        ChoiceGroup receiveWarn = new ChoiceGroup("\u662f\u5426\u63a5\u6536\u77ed\u4fe1\u9884\u8b66"
            ,ChoiceGroup.EXCLUSIVE);
        receiveWarn.append("\u63a5\u6536", null);
        receiveWarn.append("\u4e0d\u63a5\u6536", null);
        this.append(receiveWarn);
        this.addCommand(back);
        this.addCommand(ok);
        this.setCommandListener(this);
        this.parent = parent;
    }
    public void commandAction(Command c, Displayable d)
    {
        int type = c.getCommandType();

        if(Command.BACK == type)
        {
            ObraNo.getMIDlet().display.setCurrent(parent);
        }
        else if(Command.OK == type)
        {
            Form f = (Form) d;
            // Items are fetched by index and cast, so changing the append order in the constructor
            // breaks these casts.
            String symbol = ((TextField) f.get(0)).getString();
            
            // A blank code is ignored without a message, and the form stays on screen.
            if(symbol.trim().length() == 0)
            {
                return;
            }
            String highPriceStr = ((TextField) f.get(1)).getString();
            String lowPriceStr = ((TextField) f.get(2)).getString();
            // 接收 (0) is kept as acceptSMS 1
            int acceptSMS = (0 == ((ChoiceGroup) f.get(3)).getSelectedIndex()) ? 1 : 0;
            long highPrice = HoldingCanvas.strToLong(highPriceStr);
            long lowPrice = HoldingCanvas.strToLong(lowPriceStr);

            if (checkData(symbol, highPrice, lowPrice))
            {
                // an ambiguous code needs the market chosen first
            	if(Tool.isUnclearSymbol(symbol) && f.size() != 5)
                {
                    ChoiceGroup marketGroup = new ChoiceGroup(
                        "\u4ee3\u7801\u91cd\u590d\uff0c\u8bf7\u9009\u62e9\u5e02\u573a", ChoiceGroup.EXCLUSIVE);
                    marketGroup.append("\u4e0a\u8bc1", null);
                    marketGroup.append("\u6df1\u8bc1", null);
                    this.append(marketGroup);                	
                }
            	else
            	{
                    String realSymbol;
                    
                    // Five items means the market group was appended by an earlier OK. The first
                    // option gives the SH prefix and any other gives SZ. For example, an ambiguous
                    // code 600000 with the second option chosen becomes SZ600000, while a code
                    // that is not ambiguous gets TD.
                    if(f.size() == 5)
                    {
                        int index = ((ChoiceGroup) f.get(4)).getSelectedIndex();
                        
                        if(0 == index)
                        {
                            realSymbol = "SH"+symbol;
                        }
                        else
                        {
                            realSymbol = "SZ"+symbol;
                        }
                    }
                    else
                    {
                        realSymbol = "TD"+symbol;
                    }                    
                    Holding holding = new Holding();
                    holding.symbol = realSymbol;
                    // The name is a fixed text here, not a value looked up from the code.
                    holding.name = "\u8fd8\u672a\u53d6\u5f97";
                    holding.highPrice = highPrice;
                    holding.lowPrice = lowPrice;
                    holding.acceptSMS = acceptSMS;
                    parent.addHolding(holding);
	                
	                ObraNo.getMIDlet().display.setCurrent(parent);
            	}
            }
        }
    }

    /**
     * Prices are rejected only when both are nonzero and high is not above low, so a 0 in either
     * field skips the bound test: high 0 with low 500 passes. The code must then be exactly 6
     * characters long. Each failure shows a message box over this form and returns false.
     */
    private boolean checkData(String symbol, long highPrice, long lowPrice)
    {
        try
        {

	        if(highPrice <= lowPrice && highPrice != 0 && lowPrice != 0)
	        {
	            TextMessage.messageBox(this, "\u6ce8\u610f",
	                "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u9884\u8b66\u4ef7", TextMessage.OK);
	            
	            return false;
	        }
	        
	        if(symbol.length() == 6)
	        {
	            return true;
	        }
	        else
	        {
	            TextMessage.messageBox(this, "\u6ce8\u610f",
	                "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8bc1\u5238\u4ee3\u7801", TextMessage.OK);
	            
	            return false;
	        }        	
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return true;
    }
}
