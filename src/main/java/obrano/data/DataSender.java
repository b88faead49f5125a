package obrano.data;

import java.io.OutputStream;

import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

public class DataSender extends Thread{
	OutputStream os = null;
	byte[] msg = null;
	boolean m_run = true;
	
	public void stopRun(){
		m_run = false;
	}
	
	public DataSender(StreamConnection conn){
		try{
			os = ((OutputConnection)conn).openOutputStream();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public synchronized void send(byte msg[]){
		this.msg  = msg;
	}
	
	public synchronized byte[] getMsg(){
		return msg;
	}
	
	public void run(){
		while(m_run){
			try{
				msg = getMsg();
				if(msg!=null){
					os.write(msg);
					os.flush();
					
					send(null);
				}
				System.gc();
				Thread.sleep(500);
			}catch(Exception e){
				e.printStackTrace();
				try{
					os.close();
				}catch(Exception e1){
				}
				System.gc();
			}
		}
	}
}
