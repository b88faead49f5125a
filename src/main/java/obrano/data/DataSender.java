/*
 * Runs as a thread that takes the pending message every 500 ms and writes and flushes it to the
 * connection's output stream; send stores the message, run takes it, and stopRun ends the loop,
 * after which the stream is closed.
 */
package obrano.data;

import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

public class DataSender extends Thread{
	OutputStream os = null;
	byte[] msg = null;
	volatile boolean m_run = true;
	
	public void stopRun(){
		m_run = false;
	}
	
	public DataSender(StreamConnection conn){
		try{
			os = conn.openOutputStream();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public synchronized void send(byte msg[]){
		// A second send before run takes the first message replaces it.
		this.msg  = msg;
	}
	
	/** Takes the queued message, so a message sent while it is written waits for the next turn. */
	public synchronized byte[] getMsg(){
		byte[] m = msg;
		msg = null;
		return m;
	}
	
	public void run(){
		while(m_run){
			try{
				byte[] msg = getMsg();
				if(msg!=null){
					os.write(msg);
					os.flush();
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
		try{
			os.close();
		}catch(Exception e){
		}
	}
}
