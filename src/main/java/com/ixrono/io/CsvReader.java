/*
 * Turns a CSV asset into objects by building the text of a JSON array and handing it to Gson. The
 * first line gives the keys. Each later line becomes one object whose values are all JSON strings,
 * paired with the keys by position. A failure to open or read the asset is logged and gives null,
 * and so does a failure in Gson's parse or conversion.
 */
package com.ixrono.io;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvetix.publics.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CsvReader {
    /**
     * splitterStr goes to String.split, so it is a regular expression, and trailing empty cells
     * are dropped. Example: header "id,color" and line "1,red" build [{"id":"1","color":"red"}].
     * An empty file, or one with only a header, builds [].
     */
    public static final <T> T readCsvToObject(Context context, String filename, String splitterStr, boolean exposeOnly, Type expectedObjType) {
        AssetManager am = context.getAssets();

        try {
            List<String> columns = new ArrayList<String>();
                //******* building json
            InputStream is = am.open(filename);
            InputStreamReader inputReader = new InputStreamReader (is, Charset.forName("UTF-8"));
            BufferedReader bufferedReader = new BufferedReader (inputReader);
            StringBuilder jsonbuilder = new StringBuilder();
            int linenum = 0;
            jsonbuilder.append("[");
            String line="";

            while ((line = bufferedReader.readLine ()) != null) {
                String[] splittedStrs = line.split(splitterStr);
                if(linenum==0){
                    //column row
                    for (String column : splittedStrs) {
                        columns.add(column);
                    }
                }
                else
                {
                    if (linenum>1){
                        jsonbuilder.append(",");
                    }
                    jsonbuilder.append("{");
                    int columnNum = 0;
                    for (String cellValue : splittedStrs) {
                        if(columnNum>0)
                            jsonbuilder.append(",");
                        // A row with fewer cells than the header leaves out the trailing keys.
                        jsonbuilder.append("\"" + columns.get(columnNum) + "\":\"" + cellValue + "\"");
                        columnNum =columnNum+1;
                    }
                    jsonbuilder.append("}");
                }
                linenum = linenum +1;
            }
            jsonbuilder.append("]");
            Logger.Log(jsonbuilder.toString());
                is.close();
                bufferedReader.close();
                //********** end building Json

                //******** deserialize json to expectedObjType
                Gson gson = new Gson();
                // When exposeOnly is set, Gson fills only the fields marked @Expose.
                if(exposeOnly)
                {
                    GsonBuilder builder = new GsonBuilder();
                    builder.excludeFieldsWithoutExposeAnnotation();
                    gson = builder.create();
                }
                try
                {
                    return  gson.fromJson(jsonbuilder.toString(), expectedObjType);
                }
                catch (Exception e)
                {
                    Log.e("", "Convert CSV Error:" + e.getMessage());
                    Log.e("com.ixrono.csv.reader", "Convert csv json to targetType was not successfull. JSON: "+ jsonbuilder.toString());
                    return null;
                }
            } catch (IOException e) {
                Log.e("com.ixrono.csv.reader","Convert csv json to targetType was not successfull.Error "+e.getMessage());
            }
        // Reached only after an IOException from opening or reading the asset.
        return  null;
    }
}
