package obrano.ui;

import javax.microedition.lcdui.Displayable;

import obrano.util.Listener;

/**
 * Shows a progress message and forwards data events to the waiting screen.
 */
public class DataProgress implements Listener
{
	/**
	 * One instance is shared. Each showProgress call points it at the latest screen, so only the
	 * most recent waiting screen receives events.
	 */
	private static DataProgress self = null;

    /**
     * Shows the progress message over the given screen.
     * @param parent screen waiting for the data
     * @param title message title
     * @param info message text
     * @throws Exception if the message cannot be shown
     * @return the shared progress listener
     */
    public static DataProgress showProgress(Displayable parent, 
        String title, String info) throws Exception
    {
    	if(null == self)
    	{
    		self = new DataProgress();
    	}
    	self.parent = parent;
    	self.info = info;
        TextMessage.messageBox(parent, title, info, 0);
        return self;
    }
    
    public void setCurSymbol(String _curSymbol)
    {
    }

    private Displayable parent = null;

    /** The progress text, to tell the progress message from one the screen shows. */
    private String info = null;
    
    protected DataProgress()
    {
    }

    public void reqdata()
    {
    }

    /**
     * Passes the event to the waiting screen, or reports a failed request.
     */
    public void propertyChange(Object source, Object oldValue, 
        String propertyName)
    {
		// The parent screen must implement Listener. The cast runs before the error check, so this
		// holds for error events too.
		Listener listener = (Listener)parent;

		if (propertyName.equals("error")) 
		{
	        try
	        {
	            TextMessage.messageBox(parent, "\u51fa\u9519",
	                "\u8bf7\u6c42\u6570\u636e\u5931\u8d25\uff0c\u53ef\u80fd\u7531\u4e8e\u7f51\u7edc\u6545\u969c\u6216\u8f93\u5165\u53c2\u6570\u6709\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8bf7\u6c42",
	                TextMessage.OK);
                // On error the event is not forwarded and the progress message is not cancelled;
                // instead the waiting screen's current symbol is reset to empty.
                listener.setCurSymbol("");
	        }
	        catch(Exception ex)
	        {
	        	ex.printStackTrace();
	        }
            return;
		}

		// The login's fee warning is shown here, not passed to the screen.
		if (propertyName.equals("fee"))
		{
	        try
	        {
	            TextMessage.messageBox(parent, "\u63d0\u793a", (String)source, TextMessage.OK);
	        }
	        catch(Exception ex)
	        {
	        	ex.printStackTrace();
	        }
            return;
		}
        
        // The event reaches the screen before the progress message is cancelled, so the screen
        // shows its new data. A message the screen has shown in its place stays.
        listener.propertyChange(source, oldValue, propertyName);
        // close the progress message
        if (info.equals(TextMessage.getMessage()))
            TextMessage.cancel();
    	  
    }

	
}
