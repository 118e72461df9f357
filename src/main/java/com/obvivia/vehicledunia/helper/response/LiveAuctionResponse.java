/*
 * Holds the live auction rows, one LiveAuctions object per row, each value a String with a
 * read-only getter. No setters or constructors are declared, so every field stays null until
 * something assigns it directly.
 */
package com.obvivia.vehicledunia.helper.response;

/**
 * Reply of the live auction list; NewAuctionAdapter shows its LiveAuctions rows. Every value is
 * text, as the server sends it.
 */
public class LiveAuctionResponse {

    /**
     * Static, so rows can be created without an instance of the outer class.
     */
    public static class LiveAuctions {
        String title;
        String auctionKey;
        String noOfItems;
        String category;
        String mode;
        String venue;
        String state;
        String city;
        /**
         * startDate and endDate stay as the server's text; any parsing or comparison of them is
         * left to the caller.
         */
        String endDate;
        String startDate;
        String id;
        String bidReportUrl;

        public String getTitle() {
            return title;
        }

        public String getAuctionKey() {
            return auctionKey;
        }

        public String getNoOfItems() {
            return noOfItems;
        }

        public String getCategory() {
            return category;
        }

        public String getMode() {
            return mode;
        }

        public String getVenue() {
            return venue;
        }

        public String getState() {
            return state;
        }

        public String getCity() {
            return city;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getId() {
            return id;
        }

        public String getBidReportUrl() {
            return bidReportUrl;
        }
    }
}
