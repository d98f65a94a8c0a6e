/*
 * Reads text assets bundled with the app through the Context's AssetManager, either as a list of
 * lines or as one string. Both methods return null when the asset cannot be opened or read.
 */
package renneren.com.o2o.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

public class AssetsUtil {
    /**
     * Keeps every line in file order with its line terminator removed, so an empty asset gives an
     * empty list.
     */
    public static  ArrayList<String> readAssetTxtLines(Context cx,String filename){
        ArrayList<String> lines = new ArrayList<String>();
        try
        {
            InputStreamReader  inputReader = new InputStreamReader(cx.getResources().getAssets().open(filename) );
            BufferedReader bufReader = new BufferedReader(inputReader );
            LineNumberReader li = new LineNumberReader(bufReader);

            String line="";
            line = li.readLine();
            while(line != null)
            {
                lines.add(line);
                line = li.readLine();
            }
            // Closing the outermost reader also closes the readers and asset stream it wraps.
            li.close();
            bufReader.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return lines;
    }

    /**
     * Joins the lines with no separator, so "a\nb" comes back as "ab".
     */
    public static  String readAssetTxt(Context cx,String filename){
        try
        {
            InputStreamReader  inputReader = new InputStreamReader(cx.getResources().getAssets().open(filename) );
            BufferedReader bufReader = new BufferedReader(inputReader );
            LineNumberReader li = new LineNumberReader(bufReader);

            String r = "";
            String line="";
            line = li.readLine();
            while(line != null)
            {
                // Concatenating in a loop copies the growing string on each line, so cost grows
                // quadratically with the line count.
                r += line;
                line = li.readLine();
            }
            li.close();
            bufReader.close();
            return r;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
