/*
 * Reads a config file line by line and returns the value on the last line containing PATH, taken
 * from just after the first double quote up to but not including the line's final character.
 */
package any.any;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ConnfigFileContent {
	private static Logger log =Logger.getLogger(ConnfigFileContent.class);
	String configPathParameter;
	FileReader reader = null;
	BufferedReader bfreader = null;
	int b;
	String pathKeyword="PATH";
	String line="";
	
	public String getParametersFromConfigFile(File config_file){
		
		log.debug("getParametersFromConfigFile() starts");
		configPathParameter = "";
		try{
		bfreader = new BufferedReader(new FileReader(config_file));		
		while((line = bfreader.readLine())!= null ){
			if(line.contains(pathKeyword)){
				// For PATH="/opt/app" the quote is at 5, giving substring(6, 14) = /opt/app; a
				// later PATH line overwrites an earlier one.
				configPathParameter = line.substring(line.indexOf("\"")+1,line.length()-1);
				log.debug("configPathParameter "+configPathParameter );
			}
			}					
	  }
	catch(java.io.IOException e){
		log.error("Exception in creating reading stream "+e);
	}
	finally{	
		if(bfreader!=null){
			try{
				bfreader.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}		
	}
	// With no PATH line, or a file that can't be read, this returns "".
	return configPathParameter;
}
}
