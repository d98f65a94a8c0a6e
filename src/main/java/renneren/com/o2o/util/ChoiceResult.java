/*
 * Holds a list of choices plus the index the user picked, where -1 means no pick, and declares the
 * callback that receives the result.
 */
package renneren.com.o2o.util;

public class ChoiceResult {
    public int idx;
    public String title;
    public String[] items;
    /**
     * Parallel to items, and not set by the constructor: the caller must assign it before calling
     * getKey with a chosen index.
     */
    public String[] keys;
    public ChoiceResult(String title,String[] contents){
        items =contents;
        this.title = title;
        idx = -1;
    }

    public interface  ChoiceListener{
        public void onChoiceResult(ChoiceResult c);
    }

    public String getText(){
        if(idx>=0){
            // Any idx of zero or more is used as an array index without checking the upper bound.
            return items[idx];
        }
        return "";
    }

    public String getKey(){
        if(idx>=0){
            return keys[idx];
        }
        return "";
    }
}
