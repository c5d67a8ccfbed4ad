/*
 * Supplies the two pieces SearchFragment leaves to subclasses: the string resource holding the
 * request address, and collect, which turns a parsed answer into image URLs appended to found.
 */
package com.velradex.photo.pix.instagram;

import com.velradex.photo.pix.R;
import com.velradex.photo.pix.search.SearchFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * INSTAGRAM tab of the picker (TabsPagerAdapter page 1): the images of a tag, otherwise the same
 * search screen as the GOOGLE tab.
 */
public class InstagramFragment extends SearchFragment {

    @Override
    protected int addressId() {
        return R.string.instagram_search_url;
    }

    /** Tag media answer: data[].images.standard_resolution.url. */
    @Override
    protected void collect(JSONObject answer, ArrayList<String> found) throws JSONException {
        // A missing key or wrong type makes the get calls throw JSONException, which collect
        // passes on to its caller.
        JSONArray data = answer.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            found.add(data.getJSONObject(i).getJSONObject("images").getJSONObject("standard_resolution").getString("url"));
        }
    }
}
