// Stand-in for AMap search PoiSearch (search jar: needs amap.com): only the members this app calls.
// Answers from the stand-in data (see com.amap.api.services.core.StandInServer.searchPlaces): the districts,
// cities or provinces a non-empty keyword names (at their centres, in any city; with an empty keyword and a bound,
// all of them), then the places with the keyword in name/address/type in the query's city; within the bound's
// radius (nearest first) if a bound is set.
// Pages: pageNum 0 and 1 are both the first page. searchPOIAsyn hands the page to the listener on the main
// Looper with code 1000, or an empty page and CODE_STAND_IN_NO_DATA when nothing matches; searchPOI returns
// the page (empty when nothing matches) and throws AMapException only when the data cannot be read.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInServer;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String query, String ctgr, String city) {
            this.queryString = query;
            this.category = ctgr;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        /** range: radius in metres. */
        public SearchBound(LatLonPoint center, int range) {
            this.center = center;
            this.range = range;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }
    }

    private final Context context;
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public PoiResult searchPOI() throws AMapException {
        List<PoiItem> all = StandInServer.load().searchPlaces(query.getQueryString(), query.getCity(),
                bound == null ? null : bound.getCenter(), bound == null ? 0 : bound.getRange());
        int size = Math.max(1, query.getPageSize());
        int first = (Math.max(1, query.getPageNum()) - 1) * size;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = first; i < all.size() && i < first + size; i++) {
            page.add(all.get(i));
        }
        return new PoiResult(query, bound, page);
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        PoiResult result;
        int code;
        try {
            result = searchPOI();
            code = result.getPois().isEmpty() ? AMapException.CODE_STAND_IN_NO_DATA : AMapException.CODE_AMAP_SUCCESS;
        } catch (AMapException e) {
            result = new PoiResult(query, bound, new ArrayList<PoiItem>());
            code = e.getErrorCode();
        }
        final PoiResult r = result;
        final int c = code;
        StandInServer.deliver(() -> {
            if (l != null) {
                l.onPoiSearched(r, c);
            }
        });
    }
}
