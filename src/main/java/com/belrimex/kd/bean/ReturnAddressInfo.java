/*
 * Nested JSON model for a place-suggestion response: an outer result and message wrap webString,
 * which carries the service's own status, message and list of suggestions. Each suggestion has a
 * name and a location whose latitude and longitude are strings.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/** 百度地点输入提示的返回，HttpUtils包装为 {result, message, webString} */
public class ReturnAddressInfo
{
    @Expose private int result;
    @Expose private String message;
    @Expose private WebString webString;

    public WebString getWebString()
    {
        return webString;
    }

    public static class WebString
    {
        @Expose private int status;
        @Expose private String message;
        @Expose private ArrayList<AddressInfo> result;

        public int getStatus()
        {
            return status;
        }
        public String getMessage()
        {
            return message;
        }
        public ArrayList<AddressInfo> getResult()
        {
            return result;
        }
    }

    /**
     * Distinct from the top-level AddressInfo in this package despite the shared simple name;
     * other classes here get the top-level one unless they name this nested class.
     */
    public static class AddressInfo
    {
        @Expose private String name;
        @Expose private Location location;

        public String getName()
        {
            return name;
        }
        public void setName( String name )
        {
            this.name = name;
        }
        public Location getLocation()
        {
            return location;
        }
        public void setLocation( Location location )
        {
            this.location = location;
        }

        public static class Location
        {
            @Expose public String lat;
            @Expose public String lng;

            /**
             * Locations built in code get both coordinates at once.
             */
            public Location( String lat, String lng )
            {
                this.lat = lat;
                this.lng = lng;
            }
        }
    }
}
