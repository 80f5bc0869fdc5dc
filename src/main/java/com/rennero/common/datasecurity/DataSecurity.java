/*
 * Derives a nine-character code from this machine's UUID, read through the Windows wmic command,
 * and the number after an "enc#" prefix; any failure is logged and returns an empty string.
 */
package com.rennero.common.datasecurity;

import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataSecurity
{
	private final static Logger logger = Logger.getLogger("DataSecurity.class");
	public static String getDataSecurityPassword(String str)
	{
		try
		{
			if(!str.startsWith("enc#"))
			{	
				throw new Exception("Unsupported encoding..... "+str ); 
			}
			String ndx=str.substring(4);
			int n=Integer.parseInt(ndx);
			Process process=Runtime.getRuntime().exec(new String[]{"wmic", "csproduct", "get", "uuid"});
			// Closing stdin lets wmic exit; the first token read is the column header and the
			// second is the UUID itself.
			process.getOutputStream().close();
			Scanner scanner=new Scanner(process.getInputStream());
			scanner.next();
			String line=scanner.next();
			String st;
			st=line;
			int offsets[]={25,20,6,26,2,16,32,5,10,29}, n1;
			String sa="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789",val="";
			char ch;
			
			// Shifts the first nine offsets by n and wraps them into 1..36. For n=4, 32 becomes 36
			// rather than 0, so charAt(offset-1) stays inside a 36-character UUID.
			for(int i=0;i<9;i++)
			{
				offsets[i]=offsets[i]+n;
				offsets[i]=offsets[i]%36;
				if(offsets[i]==0)
				 { 
					offsets[i]=36;
				 }
			}
			if (st.length()!=36) 
				return(val);
		    for(int i=0;i<9;i++)
			{
		        ch=st.charAt(offsets[i]-1);
			    n1=(((int)ch*7)+i+offsets[i]-1)%62;
			    val=val+sa.charAt(n1);
			}
			return val;
			
		}catch(Exception e){
			logger.log(Level.SEVERE , "Exception"+e);
		}
		return "";
	}
}
