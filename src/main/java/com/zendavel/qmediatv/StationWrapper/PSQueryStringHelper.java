/*
 * Builds the filter part of a query string from search criteria. createStringBuilder returns a
 * FilterStringBuilder whose add methods each store a finished fragment beginning with "&" in a map
 * keyed by its prefix, returning the builder so calls chain. Adding a key again replaces its
 * fragment, except ratings and ordinary tags, which are joined with ";". build concatenates the
 * fragments in HashMap iteration order, so parameter order in the output is not fixed.
 */
package com.zendavel.qmediatv.StationWrapper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class PSQueryStringHelper {

    public static FilterStringBuilder createStringBuilder(){
        return new FilterStringBuilder();
    }

    public static class FilterStringBuilder{
        /**
         * Maps each parameter prefix to its complete fragment, so each key holds at most one
         * fragment.
         */
        HashMap<String, String> filterStringSet;

        public FilterStringBuilder(){
            filterStringSet = new HashMap<String, String>();
        }

        public FilterStringBuilder addRating(float rate){
            return addRating(rate, 1);
        }

        public FilterStringBuilder addRating(float rate, int mode){
            // Converts a 0–5 star rate to a percentage, truncated, e.g. 3.5 gives 70. Later
            // ratings are appended, so 3 then 4 gives "&m=60;80".
            int rating = (int)(rate*100/5);
            String subString = Integer.toString(rating);
            if (filterStringSet.get("&m=") != null){
                subString = filterStringSet.get("&m=") + ";" + subString;
            }
            else{
                subString = "&m=" + subString;
            }
            filterStringSet.put("&m=", subString);
            return this;
        }

        public FilterStringBuilder addTimeRange(long startTime, long endTime){
            // A startTime of -1 skips the range entirely; an endTime of -1 leaves only the start
            // date. Both are epoch milliseconds formatted as yyyy/MM/dd in the default time zone.
            if (startTime != (long)-1){
                SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy/MM/dd");
                String subString = "&r="+iso8601Format.format(new Date(startTime)).toString();
                if (endTime != (long)-1)
                    subString += "-"+iso8601Format.format(new Date(endTime)).toString();
                filterStringSet.put("&r=", subString);
            }
            return this;
        }

        public FilterStringBuilder addFileSize(int size, String unit, int compare){
            // Multiplies by 1024 for any unit except "MB" (1024^2) and "GB" (1024^3). BigInteger
            // keeps large results exact: 3 GB is 3221225472, beyond int range, and 5 MB with
            // compare 2 gives "&fs=%3E5242880". A null unit throws NullPointerException from the
            // switch.
            BigInteger filesize = new BigInteger(Integer.toString(size)) ;
            BigInteger delta = new BigInteger("1024");
            String subString = "&fs="+getCompareString(compare);
            switch (unit){
                case "MB":
                    delta = delta.pow(2);
                    break;
                case "GB":
                    delta = delta.pow(3);
                    break;
            }
            filesize = filesize.multiply(delta);
            subString += filesize.toString();
            filterStringSet.put("&fs=", subString);
            return this;
        }

        public FilterStringBuilder addTitle(String title){
            // If encoding fails, the unencoded title is kept.
            String encodedTitle = new String(title);
            try {
                encodedTitle = URLEncoder.encode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            filterStringSet.put("&mt=", "&mt="+encodedTitle);
            return this;
        }

        public FilterStringBuilder addCameraMaker(String cameraMaker){
            // Maker and color values are inserted as given, without URL encoding.
            String substring = "&maker="+cameraMaker;
            filterStringSet.put("&maker=", substring);
            return this;
        }

        public FilterStringBuilder addColorLabel(String color){
            String substring = "&l="+color;
            filterStringSet.put("&l=", substring);
            return this;
        }

        public FilterStringBuilder addTAG(String tag){
            String encodedTag = tag;
            try {
                encodedTag = URLEncoder.encode(tag, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String substring="";
            // Once a tag exists, "//tagged" or "//untagged" replaces the whole list, while other
            // tags are appended, e.g. "a" then "b" gives "&k=a;b". A first tag always goes through
            // URLEncoder, even when it is one of these markers.
            if (filterStringSet.get("&k=") != null){
                switch (tag){
                    case "//tagged":
                        substring = "&k=" + "//tagged";
                        break;
                    case "//untagged":
                        substring = "&k=" + "//untagged";
                        break;
                    default:
                        substring = filterStringSet.get("&k=")+";"+encodedTag;
                        break;
                }
            }
            else{
                substring = "&k="+encodedTag;
            }
            filterStringSet.put("&k=", substring);
            return this;
        }

        public FilterStringBuilder addDescription(String desc){
            try {
                desc = URLEncoder.encode(desc, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String substring = "&md="+desc;
            filterStringSet.put("&md=", substring);
            return this;
        }

        /**
         * compare sign:
         * 1: "=", 2: ">" , 4: "<"
         */
        public FilterStringBuilder addDimension(int x, int y, int compare){
            // Both dimensions share the single key "&fw=&fh=", so a later call replaces width and
            // height together; (1920, 1080, 2) stores "&fw=%3E1920&fh=%3E1080".
            String subStringX = "&fw="+getCompareString(compare)+x;
            String subStringY = "&fh="+getCompareString(compare)+y;
            String substring = subStringX + subStringY;
            filterStringSet.put("&fw=&fh=", substring);
            return this;
        }

        /**
         * Maps 1, 2 and 4 to "=", ">" and "<", URL-encoded as %3D, %3E and %3C. Any other value
         * yields "", leaving just the bare number after the prefix.
         */
        private String getCompareString(int compare){
            String s = "";
            switch(compare){
                case 1:
                    s="=";
                    break;
                case 2:
                    s=">";
                    break;
                case 4:
                    s="<";
                    break;
            }
            try {
                s = URLEncoder.encode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return s;
        }

        public String build(){
            // Returns "" when nothing was added.
            String s = "";
            if (filterStringSet != null){
                for (String str: filterStringSet.values()){
                    s+=str;
                }
            }
            return s;
        }
    }

}
