/*
 * Reads a named asset file fully into memory in 10000-byte chunks, decodes it as GBK, logs it and
 * returns it. On any exception it shows a long toast with the exception message and returns the
 * initial empty result.
 */
package com.dravorix.shineu.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class managertoolforqingchang {
	public static String loadTextFile(String filename,Context context) {
		  String res="";
		  try
		  {
		    AssetManager am = context.getAssets();
		    //打开文件资源
		    InputStream input = am.open(filename);
		    ByteArrayOutputStream outputstream = new ByteArrayOutputStream();     
		    
		    int i = -1;     
		    byte[] b = new byte[10000];     
		    while ((i = input.read(b,0,b.length)) > 0)     
		    {     
		      outputstream.write(b, 0, i);
		      outputstream.flush();
		    }     
		    input.close();
		    res = new String(outputstream.toByteArray(),"gbk");
		  }
		  catch (Exception e)
		  {
		    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		    e.printStackTrace();
		  }
		  Logger.d(res);

		  return res;
		}

}
